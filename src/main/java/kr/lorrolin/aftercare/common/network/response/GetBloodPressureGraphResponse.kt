/*
 * Models blood-pressure graph data as separate lists of date strings, systolic and diastolic
 * values, each nullable and null by default.
 */
package kr.lorrolin.aftercare.common.network.response

data class GetBloodPressureGraphResponse(
    val entity: BloodPressureGraph?
) {
    data class BloodPressureGraph(
        val date: List<String>? = null,
        val systolic: List<Float>? = null,
        val diastolic: List<Float>? = null
    )
}
