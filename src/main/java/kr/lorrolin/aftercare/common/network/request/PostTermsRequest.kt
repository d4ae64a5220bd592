/*
 * Request body carrying one entry whose consent is sent as an integer.
 */
package kr.lorrolin.aftercare.common.network.request

data class PostTermsRequest(
    var entry: Entry
) {
    data class Entry(
        val consent: Int
    )
}
