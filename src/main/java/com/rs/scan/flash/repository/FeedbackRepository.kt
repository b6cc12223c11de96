/*
 * Sends user feedback through the remote data source and returns that same response object,
 * whether or not it is a Success, so callers handle every ResultDataYS case.
 */
package com.rs.scan.flash.repository

import com.rs.scan.flash.bean.YSFeedbackBean
import com.rs.scan.flash.bean.base.ResultDataYS
import com.rs.scan.flash.repository.datasource.RemoteDataSourceYS

class FeedbackRepository(private val feedbackRemoteDataSource: RemoteDataSourceYS) {
    suspend fun feedback(feedbackBean: YSFeedbackBean): ResultDataYS<String> {
        val response = feedbackRemoteDataSource.feedback(feedbackBean)
        if (response is ResultDataYS.Success) {
        }
        return response
    }
}
