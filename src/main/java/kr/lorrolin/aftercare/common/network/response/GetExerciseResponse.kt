/*
 * Nested data classes that describe a list of exercise records: each has an optional period with
 * start, end and duration, a source given as two integers, and an exercise code with display name.
 */
package kr.lorrolin.aftercare.common.network.response

/**
 * Only entities has no default, so it must be passed when constructing the response.
 */
data class GetExerciseResponse(
    val entities: List<Exercise>?
) {
    data class Exercise(
        val period: Period? = null,
        val Source: Source? = null,
        val exercise: ExerciseData? = null
    )

    data class Period(
        val from: String? = "",
        val to: String? = "",
        val duration: Duration? = null
    )

    data class Duration(
        val value: Float? = 0.0f,
        val unit: String? = ""
    )

    data class Source(
        val mode: Int? = 0,
        val type: Int? = 0
    )

    data class ExerciseData(
        val code: String? = "",
        val displayName: String? = ""
    )
}
