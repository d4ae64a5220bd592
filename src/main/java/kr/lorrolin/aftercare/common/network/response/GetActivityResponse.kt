/*
 * Models an activity reply: an optional list of entries with steps, distance, calories, period and
 * source, each measurement paired with a unit string.
 */
package kr.lorrolin.aftercare.common.network.response

data class GetActivityResponse(
    val entities: List<Activity>?
) {
    data class Activity(
        val steps: Int? = 0,
        val distance: Distance? = null,
        val calories: Calories? = null,
        val period: Period? = null,
        val Source: Source? = null
    )

    data class Distance(
        val value: Float? = 0f,
        val unit: String? = ""
    )

    data class Calories(
        val value: Float? = 0f,
        val unit: String? = ""
    )

    /**
     * Only duration has no default and is non-null, so every Period must be given one.
     */
    data class Period(
        val from: String? = "",
        val to: String? = "",
        val duration: Duration
    )

    data class Duration(
        val value: Float? = 0f,
        val unit: String? = ""
    )

    data class Source(
        val mode: Int? = 0,
        val type: Int? = 0
    )
}
