package kr.lorrolin.aftercare.common.network.request

/**
 * Post BloodPressure api를 호출하기 위한 request object
 *
 * systolic : 수축기 혈압, 하위객체 value와 unit을 가진다. 키 고정
 * diastolic : 이완기 혈압, 하위객체 value와 unit을 가진다. 키 고정
 * heartRate : 심박수, 하위객체 value와 unit을 가진다. 키 고정
 * date : 데이터가 기록된 날짜와 시간
 * extra : 데이터를 기록하며 입력했던 추가적인 정보들, 하위객체 [medication, meal, diagnosis, etc]를 가진다. 이중 diagnosis는 하위 객체가 아닌 array<String>형식
 * */
data class PostBloodPressureRequest(
    var systolic: Systolic,
    var diastolic: Diastolic,
    var heartRate: HeartRate,
    var date: String,
    var extra: Extra
) {
    /**
     * Systolic, Diastolic and HeartRate share the same value-and-unit shape but stay separate
     * types.
     */
    data class Systolic(val value: Int, val unit: String)

    data class Diastolic(val value: Int, val unit: String)

    data class HeartRate(val value: Int, val unit: String)

    /**
     * diagnosis is a plain list of strings, not nested objects, and etc defaults to an empty
     * string but still accepts null.
     */
    data class Extra(
        val medication: Int,
        val meal: Int,
        var diagnosis: List<String>,
        var etc: String?=""
    )
}
