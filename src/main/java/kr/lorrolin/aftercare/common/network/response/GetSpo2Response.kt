/*
 * Models a list of SpO2 readings, each optionally pairing an oximetry value and a pulse rate, each
 * with a unit.
 */
package kr.lorrolin.aftercare.common.network.response

data class GetSpo2Response(
    val entities: List<Spo2>?
) {
    data class Spo2(
        val pulseOximetry: PulseOximetry? = null,
        val date: String? = null,
        val recordkey: String,
        val createAt: String? = "",
        val pulseRate: PulseRate? = null
    )

    data class PulseOximetry(
        val value: Float? = 0.0f,
        val unit: String? = ""
    )

    data class PulseRate(
        val value: Float? = 0.0f,
        val unit: String? = ""
    )
}
