/*
 * Holds a to-do list reply: a day number, date text, a status code and message, schedule items and
 * appointments, with nested value classes.
 */
package kr.lorrolin.aftercare.common.network.response

data class GetTodoListResponse(
    val day: Int,
    val today: String,
    val responseStatus: ResponseStatus,
    val schedule: List<Schedule>,
    val appointments: List<Appointments>
) {
    data class ResponseStatus(
        val code: Int, val message: String
    )

    /**
     * Only s_no has no default; complete starts as "N", s_type as "11", and sub_type and survey as
     * empty strings.
     */
    data class Schedule(
        var complete: String? = "N",
        var s_no: Int,
        var s_type: String = "11",
        var sub_type: String? = "",
        var survey: String? = ""
    ) {
        class Contents {
            var title: String? = null
            var vod_url: String? = null
            var link_url: String? = null
            var contents_type: String? = null
        }
    }

    data class Medication(var idx: Int, var statementkey: String, var medication: String, var quantity: Int, var status: Int)

    data class Appointments(var date: String, var specialty: String, var doctor: String)
}
