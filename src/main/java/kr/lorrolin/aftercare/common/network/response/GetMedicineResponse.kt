package kr.lorrolin.aftercare.common.network.response

/**
 * entities may be null, which differs from an empty list. Nested defaults apply only when an
 * argument is omitted, so an explicit null stays null.
 */
data class GetMedicineResponse(
    val entities: List<Medication>? // Entities 리스트 (null 가능)
) {
    // Entity 내의 "entity" 정보
    data class Medication(
        val medication: MedicationData? = null, // medication 데이터 (null 가능)
        val date: String? = null,               // 날짜 (null 가능)
        val source: Source? = null              // Source 데이터 (null 가능)
    )

    // Medication 데이터
    data class MedicationData(
        val code: String? = "",               // 코드 (기본값 설정)
        val displayName: String? = ""         // 표시 이름 (기본값 설정)
    )

    // Source 데이터
    data class Source(
        val mode: Int? = 0,             // 모드 (기본값 설정)
        val type: Int? = 0               // 유형 (기본값 설정)
    )
}
