/*
 * Starts a retake of the page the pager is showing. The index is stored on the activity before the
 * camera opens, because onActivityResult reads aginIndex to know which page to replace. The camera
 * also gets the activity's contentType and cardType so the new shot matches the rest of the set.
 */
package com.rs.scan.flash.ui.camera

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.rs.scan.flash.R
import com.rs.scan.flash.util.YSRxUtils

/**
 * Retakes the current page: opens the camera for one shot (isagin 1); its 601 result replaces the
 * page at aginIndex in YSPhotoPreviewActivity.onActivityResult.
 */
class AginShootListener(val activity: YSPhotoPreviewActivity) : YSRxUtils.OnEvent {
    override fun onEventClick() {
        activity.aginIndex = activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
        activity.startActivityForResult(
            Intent(activity, YSCameraNewActivity::class.java)
                .putExtra("isagin", 1)
                .putExtra("contentType", activity.contentType)
                .putExtra("cardType", activity.cardType)
                .putExtra("isSelectorqNumber", 1), 600
        )
    }
}
