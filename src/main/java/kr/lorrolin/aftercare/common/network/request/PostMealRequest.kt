package kr.lorrolin.aftercare.common.network.request

/**
 * Post meal api를 호출하기 위한 request object
 *
 * food : 음식 객체, 하위 속성 [displayName]이 있음
 * period : 음식 섭취 기간 객체, 하위 속성 [from, to, duration, when]이 있음
 * memo: 사용자 메모
 * images : 음식 사진
 * */
data class PostMealRequest(
    var s_no: Int,
    var food: DisplayName,
    var period: Period,
    var memo: String,
    var images: List<String>
) {
    data class DisplayName(
        val displayName: String
    )

    /**
     * from and to default to null, duration to an empty value in minutes, and when to an empty
     * string.
     */
    data class Period(
        var from: String? = null,
        var to: String? = null,
        var duration: Value? = Value("", "min"),
        var `when`: String? = ""
    ) {
        data class Value(
            val value: String,
            val unit: String
        )
    }
}
