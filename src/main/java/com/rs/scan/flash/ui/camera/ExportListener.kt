/*
 * Opens TextDCDialogKJ with the current time in milliseconds and the photo set's QR text, then
 * shows a toast with the file path the dialog reports through sure. When photos is null, null text
 * is passed to the dialog.
 */
package com.rs.scan.flash.ui.camera

import com.rs.scan.flash.dialog.TextDCDialogKJ
import com.rs.scan.flash.util.ToastUtils
import com.rs.scan.flash.util.YSRxUtils

/**
 * Exports the decoded QR text: TextDCDialogKJ writes it to a text file through
 * FileUtil.writeTxtToFile and reports the path.
 */
class ExportListener(val activity: YSPhotoPreviewActivity) : YSRxUtils.OnEvent {
    override fun onEventClick() {
        val dialog = TextDCDialogKJ(activity, System.currentTimeMillis(), activity.photos?.qrtext)
        dialog.setOnSelectButtonListener(object : TextDCDialogKJ.OnSelectButtonListener {
            override fun sure(path: String) {
                ToastUtils.showShort("已导出到$path")
            }
        })
        dialog.show()
    }
}
