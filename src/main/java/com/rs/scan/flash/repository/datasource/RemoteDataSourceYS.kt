/*
 * Turns each service call into a ResultDataYS, so callers never handle exceptions themselves.
 * Update and feedback go through call, which accepts only code 200 with non-null data. Translation
 * has its own check on error_code and data. A new YSRetrofitClient is built for every call, with
 * argument 1 for update and feedback and 2 for translation.
 */
package com.rs.scan.flash.repository.datasource

import com.rs.scan.flash.api.YSApiResult
import com.rs.scan.flash.api.YSRetrofitClient
import com.rs.scan.flash.bean.YSFeedbackBean
import com.rs.scan.flash.bean.YSUpdateBean
import com.rs.scan.flash.bean.YSUpdateRequest
import com.rs.scan.flash.bean.base.ResultDataYS
import com.rs.scan.flash.fy.TranslationResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody

/** The app's network calls; every failure (HTTP, parse, reply code) ends as ErrorMessage. */
class RemoteDataSourceYS {

    suspend fun getUpdateStatu(request: YSUpdateRequest): ResultDataYS<YSUpdateBean> =
        call { YSRetrofitClient(1).service.getUpdate(request) }

    suspend fun feedback(bean: YSFeedbackBean): ResultDataYS<String> =
        call { YSRetrofitClient(1).service.feedback(bean) }

    suspend fun getTranslation(
        text: String,
        header: HashMap<String, RequestBody>,
        requestBody: MultipartBody.Part
    ): ResultDataYS<TranslationResponse> = try {
        val response = YSRetrofitClient(2).service.getTranslation(text, header, requestBody)
        // A missing error_code counts as "0", but data must be present. So error_code null with
        // data gives Success, while error_code "0" without data gives ErrorMessage.
        if ((response.error_code ?: "0") == "0" && response.data != null) {
            ResultDataYS.Success(response)
        } else {
            ResultDataYS.ErrorMessage(response.error_msg ?: "翻译失败")
        }
    } catch (e: Exception) {
        // Transport and parse exceptions end up here, and a null message falls back to a fixed
        // text.
        ResultDataYS.ErrorMessage(e.message ?: "网络异常")
    }

    private suspend fun <T> call(request: suspend () -> YSApiResult<T>): ResultDataYS<T> = try {
        val response = request()
        val data = response.data
        // Both checks are needed: a 200 reply with null data is still reported as an error, using
        // its msg or a fixed text.
        if (response.code == 200 && data != null) {
            ResultDataYS.Success(data)
        } else {
            ResultDataYS.ErrorMessage(response.msg ?: "请求失败")
        }
    } catch (e: Exception) {
        ResultDataYS.ErrorMessage(e.message ?: "网络异常")
    }
}
