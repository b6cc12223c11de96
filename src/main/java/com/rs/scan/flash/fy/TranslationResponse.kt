/*
 * Maps the translation reply, with property names that match the reply's keys. Every field is
 * nullable and defaults to null, so a missing key leaves null, which RemoteDataSourceYS and
 * TranslationActivity both allow for.
 */
package com.rs.scan.flash.fy

/**
 * Picture translation reply: error_code "0" on success; data.sumSrc is the recognized source
 * text and data.sumDst its translation.
 */
class TranslationResponse(
    val error_code: String? = null,
    val error_msg: String? = null,
    val data: Data? = null
) {
    class Data(
        val from: String? = null,
        val to: String? = null,
        val sumSrc: String? = null,
        val sumDst: String? = null
    )
}
