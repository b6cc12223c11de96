/*
 * Runs one OCR request. The image file is read and Base64-encoded on the IO dispatcher, then
 * posted with the current access token. The listener is called once on the main thread, with
 * either the raw response text or the exception message.
 */
package com.rs.scan.flash.ui.zsscan

import android.content.Context
import android.util.Base64
import com.rs.scan.flash.api.YSRetrofitClient
import com.rs.scan.flash.config.YSAppConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** Text recognition of one image through the OCR service (needs YSOcrUtil.initOcr first). */
object RecognizeService {

    interface ServiceListener {
        fun onResult(result: String?)
    }

    /**
     * Posts the image at filePath; the listener gets the service's JSON on the main thread, or
     * the error message when the call fails.
     */
    fun recGeneralBasic(ctx: Context, filePath: String, listener: ServiceListener) {
        CoroutineScope(Dispatchers.Main).launch {
            val result = try {
                val image = withContext(Dispatchers.IO) {
                    // NO_WRAP keeps the Base64 on one line, with no line breaks inside the value.
                    Base64.encodeToString(File(filePath).readBytes(), Base64.NO_WRAP)
                }
                // A missing token is sent as an empty string; the call is still made.
                YSRetrofitClient(2).service.generalBasic(YSAppConfig.accessToken ?: "", image).string()
            } catch (e: Exception) {
                // An exception's message can be null, so the listener may receive null.
                e.message
            }
            listener.onResult(result)
        }
    }
}
