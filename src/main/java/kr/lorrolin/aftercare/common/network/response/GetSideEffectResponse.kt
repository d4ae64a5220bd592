package kr.lorrolin.aftercare.common.network.response

/**
 * Unlike the other responses, SideEffect has no source field, and both reaction and date may be
 * null.
 */
data class GetSideEffectResponse(
    val entities: List<SideEffect>? // 여러 항목을 포함하는 entities
) {
    // 각 부작용 정보를 나타내는 클래스
    data class SideEffect(
        val reaction: Reaction? = null,         // Reaction 데이터 (null 가능)
        val date: String? = null               // date (null 가능)
    )

    // Reaction 데이터
    data class Reaction(
        val code: String? = "",               // 코드 (기본값 설정)
        val displayName: String? = ""         // 표시 이름 (기본값 설정)
    )
}
