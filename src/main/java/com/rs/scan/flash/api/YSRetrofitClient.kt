/*
 * Builds a YSApiService for one of two base URLs; all instances share one OkHttpClient.
 */
package com.rs.scan.flash.api

import com.rs.scan.flash.config.YSAppConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * type 1: the app's own server; type 2: the OCR and picture translation service.
 * Each base URL is a setting (YSAppConfig), never an address in code.
 */
class YSRetrofitClient(type: Int) {

    /**
     * Retrofit needs a base URL that ends in a slash, which withSlash adds; without it, relative
     * paths would resolve wrongly.
     */
    val service: YSApiService = Retrofit.Builder()
        .baseUrl(withSlash(if (type == 2) YSAppConfig.ocrServerUrl() else YSAppConfig.appServerUrl()))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(YSApiService::class.java)

    private fun withSlash(url: String) = if (url.endsWith("/")) url else "$url/"

    companion object {
        /**
         * The client is created once, on first use. Connecting may take up to 15 seconds and
         * reading up to 60.
         */
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
        }
    }
}
