package kr.lorrolin.aftercare.common.network.request

/**
 * Post medicationReports api를 호출하기 위한 request object
 *
 * entry : 복약 이력 객체, 하위 속성 [statementkey, date]가 있음
 * **/
data class PostMedicationReportsRequest(
    var entry: Entry
) {
    /**
     * Both fields are required, since neither has a default.
     */
    data class Entry(
        val statementkey: String,
        val date: String
    )
}
