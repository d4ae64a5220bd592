/*
 * Upload reply pairing the shared ResponseStatus with a returned imagekey.
 */
package kr.lorrolin.aftercare.common.network.response

import kr.lorrolin.aftercare.common.network.ResponseStatus

data class PostFilesResponse(
    val responseStatus: ResponseStatus,
    val imagekey :String
)
