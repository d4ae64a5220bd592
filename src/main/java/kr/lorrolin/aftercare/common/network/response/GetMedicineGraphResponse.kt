/*
 * Holds one optional medicine graph as two nullable lists: date strings and integer values.
 */
package kr.lorrolin.aftercare.common.network.response

data class GetMedicineGraphResponse(
    val entity: MedicineGraph?
){
    data class MedicineGraph(
        val date: List<String>? = null,
        val values: List<Int>? = null
    )
}
