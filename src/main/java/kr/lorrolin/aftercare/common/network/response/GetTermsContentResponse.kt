package kr.lorrolin.aftercare.common.network.response

/**
 * responseStatus is var, unlike entity, so it can be reassigned after construction.
 */
data class GetTermsContentResponse(
    var responseStatus: ResponseStatus,
    val entity: Entity
) {
    data class Entity(
        val content: String? = ""
    )
}
