/*
 * Models a nullable list of temperature readings, each an optional dated value with its unit.
 */
package kr.lorrolin.aftercare.common.network.response

data class GetTemperatureResponse(
    val entities: List<Temperature>?
) {
    data class Temperature(
        val temperature: TemperatureData? = null,
        val date: String? = null
    )

    data class TemperatureData(
        val value: Float? = 0.0f,
        val unit: String? = ""
    )
}
