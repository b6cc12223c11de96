/*
 * Gathers process-wide settings. The agreement flag persists through YSMmkvUtil across launches,
 * while the OCR token lives only in memory and is lost with the process. Each server URL and OCR
 * key comes from a preference of the same name and falls back to the string resource, so a stored
 * value can redirect the services without a rebuild.
 */
package com.rs.scan.flash.config

import androidx.annotation.StringRes
import com.rs.scan.flash.R
import com.rs.scan.flash.app.YSApp
import com.rs.scan.flash.util.YSMmkvUtil

/**
 * App-wide state: the agreement flag, the OCR access token and the network settings.
 */
object YSAppConfig {
    private const val KEY_AGREEMENT = "agreement"

    /** OCR access token fetched by YSOcrUtil.initOcr; kept for the life of the process. */
    @Volatile
    var accessToken: String? = null

    /**
     * Null and empty both count as no token.
     */
    fun hasGotToken(): Boolean = !accessToken.isNullOrEmpty()

    fun saveAgreement(agreed: Boolean) {
        YSMmkvUtil.set(KEY_AGREEMENT, agreed)
    }

    /**
     * Reads through getBooleanNew rather than the defaulted getBoolean that YSAC uses, so an
     * unsaved flag gets that helper's own default.
     */
    fun isAgreement(): Boolean = YSMmkvUtil.getBooleanNew(KEY_AGREEMENT)

    /** Base URL of the app's own server (YSRetrofitClient type 1). */
    fun appServerUrl(): String = setting("app_server_url", R.string.app_server_url)

    /** Base URL of the OCR and picture translation service. */
    fun ocrServerUrl(): String = setting("ocr_server_url", R.string.ocr_server_url)

    fun ocrApiKey(): String = setting("ocr_api_key", R.string.ocr_api_key)

    fun ocrSecretKey(): String = setting("ocr_secret_key", R.string.ocr_secret_key)

    /** A preference of the same name, when set and non-empty, overrides the resource string. */
    private fun setting(key: String, @StringRes res: Int): String =
        YSMmkvUtil.getString(key)?.takeIf { it.isNotEmpty() } ?: YSApp.instance.getString(res)
}
