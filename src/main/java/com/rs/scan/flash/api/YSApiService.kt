/*
 * Declares the Retrofit calls to two servers. Agreement, update and feedback go to the app's own
 * server; token, text recognition and picture translation go to the OCR service. As suspend
 * functions, they return the parsed body and throw on network errors or on a non-2xx HTTP status.
 */
package com.rs.scan.flash.api

import com.rs.scan.flash.bean.YSFeedbackBean
import com.rs.scan.flash.bean.YSUpdateBean
import com.rs.scan.flash.bean.YSUpdateRequest
import com.rs.scan.flash.fy.TranslationResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/** Paths are relative to the base URL that YSRetrofitClient picks by type. */
interface YSApiService {
    // The app's own server (type 1)
    @GET("agreement/config")
    suspend fun getAgreementConfig(): YSApiResult<List<YSAgreementBean?>>

    /**
     * The Gson converter sends the request as JSON and parses the reply into YSApiResult. Success
     * is code 200 in that envelope, not the HTTP status.
     */
    @POST("config/update")
    suspend fun getUpdate(@Body request: YSUpdateRequest): YSApiResult<YSUpdateBean>

    /**
     * The feedback bean goes out as a JSON body; the reply's data is a plain string.
     */
    @POST("feedback")
    suspend fun feedback(@Body bean: YSFeedbackBean): YSApiResult<String>

    // The OCR and picture translation service (type 2)
    @POST("oauth/2.0/token")
    suspend fun getToken(
        @Query("grant_type") grantType: String,
        @Query("client_id") apiKey: String,
        @Query("client_secret") secretKey: String
    ): YSTokenBean

    /** General text recognition of a base64 image; the reply is the service's JSON ({"words_result":[{"words":…}]}). */
    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/general_basic")
    suspend fun generalBasic(
        @Query("access_token") token: String,
        @Field("image") image: String
    ): ResponseBody

    /** Picture translation: the image part "image" plus form parts such as from, to, v. */
    @Multipart
    @POST("file/2.0/mt/pictrans/v1")
    suspend fun getTranslation(
        @Query("access_token") token: String,
        @PartMap parts: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part image: MultipartBody.Part
    ): TranslationResponse
}
