/*
 * Obtains the OCR access token that RecognizeService sends. It makes a client-credentials request
 * with the configured key and secret, stores the returned token on YSAppConfig, and judges success
 * by YSAppConfig.hasGotToken. Any exception reports false, so the listener is answered once either
 * way.
 */
package com.rs.scan.flash.ui.zsscan

import android.content.Context
import com.rs.scan.flash.api.YSRetrofitClient
import com.rs.scan.flash.config.YSAppConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** OCR set-up: fetches the service's access token with the configured key and secret. */
object YSOcrUtil {

    interface InitListener {
        fun onResult(result: Boolean?)
    }

    /** The request runs in the background; the listener is answered on the main thread. */
    fun initOcr(context: Context, listener: InitListener) {
        CoroutineScope(Dispatchers.Main).launch {
            val ok = try {
                val token = YSRetrofitClient(2).service.getToken(
                    "client_credentials", YSAppConfig.ocrApiKey(), YSAppConfig.ocrSecretKey()
                )
                YSAppConfig.accessToken = token.access_token
                YSAppConfig.hasGotToken()
            } catch (e: Exception) {
                // getToken throws before the assignment above, so a failed request leaves any
                // earlier token in YSAppConfig as it was.
                false
            }
            listener.onResult(ok)
        }
    }
}
