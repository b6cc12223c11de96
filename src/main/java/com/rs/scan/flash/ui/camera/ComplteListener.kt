/*
 * Finishes the photo preview in a way chosen by the activity's contentType. For 0 and 2 it hands
 * the photo set back with a result code that depends on isEdit and closes the activity. For 1 it
 * shows ProgressDialogKJ, initialises OCR, resets identifyText and starts one recognition per
 * path. Each callback parses its JSON into SupScanBean, writes the joined words into its page's
 * entry and advances the counter on the UI thread. The last completion closes the dialog and opens
 * the result dialog or shows a toast. Any other contentType does nothing.
 */
package com.rs.scan.flash.ui.camera

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rs.scan.flash.bean.SupScanBean
import com.rs.scan.flash.bean.WordsResultBean
import com.rs.scan.flash.dialog.ProgressDialogKJ
import com.rs.scan.flash.ui.zsscan.RecognizeService
import com.rs.scan.flash.ui.zsscan.YSOcrUtil
import com.rs.scan.flash.util.ToastUtils
import com.rs.scan.flash.util.YSRxUtils

/**
 * Handles the preview action by contentType: 0 and 2 hand the photos back to the caller, and 1
 * runs text recognition on every photo path.
 */
class ComplteListener  constructor(val activity:YSPhotoPreviewActivity): YSRxUtils.OnEvent{
    override fun onEventClick() {
        when(activity.contentType){
            0->{
                val intent = Intent()
                // marketPhotos takes priority over photos whenever it is set.
                if (activity.marketPhotos!=null){
                    intent.putExtra("photos", activity.marketPhotos)
                }else{
                    intent.putExtra("photos", activity.photos)
                }
                // The caller gets 1009 when editing an existing item and 999 for a new one.
                if (activity.isEdit){
                    activity.setResult(1009, intent)
                }else{
                    activity.setResult(999, intent)
                }

                activity.finish()
            }
            1->{
                // The progress dialog is created once and kept on the activity, so
                // IdentifyTextSelectListener reuses the same instance.
                if (activity.dialog==null){
                    activity.dialog = ProgressDialogKJ(activity)
                }
                activity.dialog!!.showDialog(activity.supportFragmentManager)
                // Counts finished recognitions. It is only incremented inside runOnUiThread, so
                // the increments happen one at a time on the UI thread.
                var index = 0
                // Shows 0 before any work starts. After that updateProgress gets the number of
                // finished pages, for example 1, 2 and then 3 for three paths.
                activity.updateProgress(index)
                YSOcrUtil.initOcr(activity,object : YSOcrUtil.InitListener{
                    override fun onResult(result: Boolean?) {
                        // Reset before any recognition starts (in place: the dialog shows this
                        // list), one empty entry per path. When init does not report true, no
                        // recognition is started: the dialog closes with a toast.
                        activity.identifyText.clear()
                        // photos and its paths are asserted non-null, so a null set throws inside
                        // this callback.
                        activity.identifyText.addAll(activity.photos!!.paths!!.map { WordsResultBean(words = "") })
                        if (result == true){

                            // One request starts per index. Each pass captures its own i, so every
                            // callback writes to its own entry.
                            for (i in 0..activity.photos!!.paths!!.size-1) {
                                // Each callback fills its path's entry, so the text stays under its
                                // page whatever order the callbacks arrive in.
                                RecognizeService.recGeneralBasic(activity,activity.photos!!.paths!![i],object : RecognizeService.ServiceListener{
                                    override fun onResult(json: String?) {
                                        try {

                                            val type = object : TypeToken<SupScanBean>() {

                                            }.type
                                            // fromJson returns null for null or empty json. The
                                            // next line then throws, and the catch leaves an empty
                                            // entry.
                                            val supScanBean = Gson().fromJson<SupScanBean>(json, type)
                                            // A missing or empty words_result, or a parse failure,
                                            // leaves the entry empty.
                                            if (supScanBean.words_result!=null && supScanBean.words_result!!.isNotEmpty()){
                                                // Lines are joined with no separator, so the results
                                                // "ab" and "cd" give "abcd".
                                                val sb = StringBuffer()
                                                for (word in supScanBean.words_result!!){
                                                    sb.append(word.words)
                                                }
                                                // Writing by index keeps identifyText the same size
                                                // as paths.
                                                activity.identifyText[i] = WordsResultBean(words = sb.toString())
                                            }else{
                                                activity.identifyText[i] = WordsResultBean(words = "")
                                            }
                                        }catch (e:Exception){
                                            activity.identifyText[i] = WordsResultBean(words = "")
                                        }

                                        // Parsing runs on the callback's own thread. Only the
                                        // counter, the progress and the dialog steps move to the
                                        // UI thread.
                                        activity.runOnUiThread {
                                            index ++
                                            activity.updateProgress(index)
                                            // 所有图片都识别完成后关闭进度框并展示结果
                                            if (index == activity.photos!!.paths!!.size){
                                                activity.dialog?.dismiss()
                                                // One page with text is enough to open the result
                                                // dialog. When every entry is empty only a toast is
                                                // shown.
                                                if (activity.identifyText.any { !it.words.isNullOrEmpty() }){
                                                    activity.showIdentifyTextDialog()
                                                }else{
                                                    ToastUtils.showShort("无识别结果")
                                                }

                                            }
                                        }


                                    }

                                })
                            }
                        }else{
                            // Even on init failure, identifyText has already been reset to empty
                            // entries.
                            activity.dialog?.dismiss()
                            ToastUtils.showShort("识别失败")
                        }
                    }

                })
            }

            // Works the same as case 0: the preferred photo set goes back with 1009 or 999, and
            // the preview closes.
            2->{
                val intent = Intent()
                if (activity.marketPhotos!=null){
                    intent.putExtra("photos", activity.marketPhotos)
                }else{
                    intent.putExtra("photos", activity.photos)
                }
                if (activity.isEdit){
                    activity.setResult(1009, intent)
                }else{
                    activity.setResult(999, intent)
                }
                activity.finish()
            }
        }

    }
}
