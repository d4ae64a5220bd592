/*
 * Request body wrapping one entry of steps over a from-to period, with calories and distance each
 * sent as a value plus unit string.
 */
package kr.lorrolin.aftercare.common.network.request

data class PostSmartBandRequest(
    var entry: Entry
) {
    data class Entry(
        var period: Period,
        val steps: Int,
        val calories: Calories,
        val distance: Distance
    ) {
        /**
         * Both bounds are plain strings; only to is var, so the end can be reassigned after
         * construction.
         */
        data class Period(
            val from: String,
            var to: String
        )

        data class Calories(
            val value: Int,
            val unit: String = "kcal"
        )

        data class Distance(
            val value: Float,
            val unit: String = "km"
        )
    }
}
