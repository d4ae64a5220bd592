/*
 * Request body that wraps one medication entry with its quantity, a memo and a list of
 * effective-time strings.
 */
package kr.lorrolin.aftercare.common.network.request

data class PostMedicationStatementsRequest(
    var entry: Entry
) {
    data class Entry(
        val medication: String,
        val quantity: Int,
        val memo: String,
        val effectives: List<String>
    )
}
