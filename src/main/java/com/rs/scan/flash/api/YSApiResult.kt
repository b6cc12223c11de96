package com.rs.scan.flash.api

/** Reply envelope of the app's own server: code 200 means ok. */
class YSApiResult<T>(
    val code: Int = 0,
    val msg: String? = null,
    val data: T? = null
)

/** One agreement link: protocolType 1 privacy, 2 user, 7 SDK list, 8 detailed list. */
class YSAgreementBean(
    val protocolType: Int? = null,
    val protocolUrl: String? = null
)

/** Access token reply of the OCR service (client_credentials grant). */
class YSTokenBean(
    val access_token: String? = null,
    val expires_in: Long = 0
)
