/*
 * Models terms content as a mutable status plus an entity whose content defaults to empty.
 */
package kr.lorrolin.aftercare.common.network.response

import kr.lorrolin.aftercare.common.network.ResponseStatus

data class GetTermsContentResponse(
    var responseStatus: ResponseStatus,
    val entity: Entity
) {
    data class Entity(
        val content: String? = ""
    )
}
