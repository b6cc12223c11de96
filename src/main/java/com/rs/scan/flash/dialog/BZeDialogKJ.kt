/*
 * A PSBaseDialog with no animations at 80% of the screen width. The settings button closes the
 * dialog first, then opens the system app-details page for this package; the cancel button only
 * closes it.
 */
package com.rs.scan.flash.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import com.rs.scan.flash.R
import com.rs.scan.flash.ext.click

/**
 * Shown when the storage permission was refused: explains it and offers the app's settings page.
 */
class BZeDialogKJ(context: Context) : PSBaseDialog(context) {

    override fun getContentViewId(): Int {
        return R.layout.ps_dialog_bze_sup
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_setting).click {
            dismiss()
            // If no activity can show the settings page, the exception is printed and the dialog
            // simply stays closed.
            try {
                val intent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.packageName)
                )
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }
}
