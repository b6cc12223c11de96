/*
 * Maps the action codes from IdentifyTextDialog onto the preview activity, and other codes do
 * nothing. Saving builds a FileDaoBean from the activity's photos, title, contentType and
 * cardType, stores the paths as JSON and inserts the record through the view model. It then waits
 * on the status LiveData for the save_insert tag before setting the isrefresh flag, returning 999
 * and finishing. Paging moves the ViewPager2 by one page.
 */
package com.rs.scan.flash.ui.camera

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.rs.scan.flash.R
import com.rs.scan.flash.dao.FileDaoBean
import com.rs.scan.flash.dialog.IdentifyTextDialog
import com.rs.scan.flash.dialog.ProgressDialogKJ
import com.rs.scan.flash.util.YSMmkvUtil

import androidx.lifecycle.Observer

/**
 * Handles the identify-text dialog actions: 0 shows the back prompt, 1 saves the photos as a file
 * record, and 3 and 4 move the pager one page back or forward.
 */
class IdentifyTextSelectListener constructor(val activity:YSPhotoPreviewActivity):IdentifyTextDialog.OnSelectActionListener {
    override fun sure(type: Int) {
        when(type){
            0->{
                activity.showBackTip()
            }
            1->{
                // Without photos, the save action does nothing.
                if (activity.photos != null) {
                    if (activity.dialog==null){
                        activity.dialog = ProgressDialogKJ(activity)
                    }
                    activity.dialog!!.showDialog(activity.supportFragmentManager)
                    activity.updateProgress(0)
                    val dao = FileDaoBean()
                    dao.isFolder = false
                    dao.title = activity.photos!!.title
                    dao.creatTime = System.currentTimeMillis()
                    dao.level = 0
                    dao.type = activity.contentType
                    // A null cardType is stored as an empty string.
                    dao.cardType = if (activity.cardType == null) "" else activity.cardType!!
                    val realPath = ArrayList<String>()
                    // Progress tracks the copied paths. For example, 4 paths report 1, 2, 3 and 4.
                    var index = 0;
                    for (i in 0..activity.photos!!.paths!!.size-1) {
                        realPath.add(activity.photos!!.paths!![i])
                        index++
                        activity.updateProgress(index)
                    }
                    // The paths are stored as a JSON array string in images.
                    dao.images = Gson().toJson(realPath)
                    // The observer below waits for exactly this tag, so both strings must stay the
                    // same.
                    activity.mViewModel.insertFile(dao,"save_insert")
                    // 保存完成后关闭进度框并返回
                    activity.mViewModel.status.observe(activity, Observer {
                        if (it.equals("save_insert")){
                            activity.dialog?.dismiss()
                            // The isrefresh flag is stored before the activity returns 999 and
                            // finishes.
                            YSMmkvUtil.set("isrefresh", true)

                            val intent = Intent()
                            activity.setResult(999, intent)
                            activity.finish()
                        }
                    })

                }
            }
            3->{
                // ViewPager2 clamps the target item, so going back from page 0 stays on page 0.
                activity.findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem-1)
            }
            4->{
                // Moving forward from the last page likewise stays on the last page.
                activity.findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem+1)
            }
        }
    }
}
