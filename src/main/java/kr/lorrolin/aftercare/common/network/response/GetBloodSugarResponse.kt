/*
 * Holds blood sugar readings received from the network, each with an optional glucose value, its
 * unit and a date string.
 */
package kr.lorrolin.aftercare.common.network.response

data class GetBloodSugarResponse(
    val entities: List<BloodSugar>?
){
    data class BloodSugar(
        val glucose: Glucose? = null,
        val date: String? = null
    )

    data class Glucose(
        val value: Float? = 0f,
        val unit: String? = ""
    )
}
