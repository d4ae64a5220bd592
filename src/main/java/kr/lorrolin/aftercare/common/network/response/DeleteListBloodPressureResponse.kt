/*
 * Models a blood-pressure list delete reply as just a status code and message.
 */
package kr.lorrolin.aftercare.common.network.response

data class DeleteListBloodPressureResponse (
    val responseStatus: ResponseStatus
) {
    data class ResponseStatus (
        val code: Int,
        val message: String
    )
}
