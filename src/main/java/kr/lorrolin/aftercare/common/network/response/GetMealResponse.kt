/*
 * Nested data classes that describe a list of meal records: each has an integer safety value, a
 * date string, a period, a food code with display name, and a source.
 */
package kr.lorrolin.aftercare.common.network.response

data class GetMealResponse(
    val entities:List<Meal>?,
){
    data class Meal(
        val safety: Int? = 0,
        val date: String? = null,
        val period: Period? = null,
        val food: Food? = null,
        val source: Source? = null
    )

    data class Period(
        val from: String? = "",
        val wh: String? = ""
    )

    data class Food(
        val code: String? = "",
        val displayName: String? = ""
    )

    data class Source(
        val mode: Int? = 0,
        val type: Int? = 0
    )
}
