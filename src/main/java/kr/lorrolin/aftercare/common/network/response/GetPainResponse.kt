package kr.lorrolin.aftercare.common.network.response

/**
 * Source here and GetMedicineResponse.Source are separate nested types with the same fields, so
 * one cannot stand in for the other. severity defaults to 0 only when omitted.
 */
data class GetPainResponse(
    val entities: List<Pain>? // 'entities' 리스트를 Pain 객체로 매핑
) {
    // 각 'entity'의 구조를 정의
    data class Pain(
        val pain: PainData? = null,             // 증상 데이터 객체 (null 가능)
        val date: String? = null,               // 날짜 (null 가능)
        val tname: String? = "",             // 이름 (기본값 설정)
        val severity: Int? = 0,          // 심각도 (기본값 설정)
        val source: Source? = null              // 소스 정보 객체 (null 가능)
    )

    // 'pain' 객체의 구조를 정의
    data class PainData(
        val code: String? = "",               // 증상 코드 (기본값 설정)
        val displayName: String? = ""         // 표시 이름 (기본값 설정)
    )

    // 'source' 객체의 구조를 정의
    data class Source(
        val mode: Int? = 0,             // 모드 (기본값 설정)
        val type: Int? = 0            // 유형 (기본값 설정)
    )
}
