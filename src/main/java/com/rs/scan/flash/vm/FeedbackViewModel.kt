/*
 * Sends a feedback bean to the repository on the IO dispatcher and publishes the outcome. A
 * success goes to feedback as the reply's data, and an error message goes to feedbackError, so the
 * UI observes two separate LiveData.
 */
package com.rs.scan.flash.vm

import androidx.lifecycle.MutableLiveData

import com.rs.scan.flash.bean.YSFeedbackBean
import com.rs.scan.flash.bean.base.ResultDataYS
import com.rs.scan.flash.repository.FeedbackRepository
import com.rs.scan.flash.vm.base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val feedbackRepository: FeedbackRepository) : BaseViewModel() {
    val feedback: MutableLiveData<String?> = MutableLiveData<String?>()
    val feedbackError: MutableLiveData<String?> = MutableLiveData<String?>()
    fun getFeedback(feedbackBean: YSFeedbackBean): Job? {
        // The result is assigned with value rather than postValue, so this block must be back on
        // the main thread once withContext returns. Results that are neither Success nor
        // ErrorMessage change neither LiveData.
        return launchUI {
            val result = withContext(Dispatchers.IO) {
                feedbackRepository.feedback(feedbackBean)
            }
            //更新UI
            when (result) {
                is ResultDataYS.Success -> feedback.value = result.data
                is ResultDataYS.ErrorMessage -> feedbackError.value = result.message
            }
        }
    }
}
