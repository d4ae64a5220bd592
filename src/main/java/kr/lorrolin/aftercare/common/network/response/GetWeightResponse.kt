/*
 * Holds a nullable list of dated weight entries, each with a nullable value and unit.
 */
package kr.lorrolin.aftercare.common.network.response

data class GetWeightResponse(
    val entities: List<Weight>?
) {
data class Weight(
    val weight : WeightData?= null, val date: String? = null
)
    data class WeightData(val value: Float? = 0f,
                          val unit : String? = "")
}
