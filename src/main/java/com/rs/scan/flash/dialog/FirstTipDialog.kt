/*
 * A tip dialog that is 80% of the screen wide, has no enter or exit animation and shows a native
 * ad. When set up, it either loads the ad into its container or closes itself at once. Every
 * dismiss goes through the override, which tells the optional DismissListener first.
 */
package com.rs.scan.flash.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.gzh.base.YSky
import com.gzh.base.mode.YBean
import com.gzh.luck.na_and_vi.LuckSource
import com.rs.scan.flash.R

class FirstTipDialog(mcontext : Context) : BaseDialogKJ(mcontext) {

    private var mListener : DismissListener? = null

    override fun init() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }

        })



        // The ad loads only when both YSky checks are true. If either is false, the dialog
        // dismisses itself during init, and that also fires the listener if one is set by then.
        if (YSky.getYIsShow() && YSky.isYTagApp()){
            // The context passed to the constructor must be an Activity here, or this cast throws
            // ClassCastException.
            val activity: Activity = mcontext as Activity
            val bean: YBean =
                YSky.findXBeanByPositionId(YSky.decode(YSky.XT_NATIVE))
            val flContainer: FrameLayout = findViewById(R.id.fl_container)
            val nativeAd: LuckSource = LuckSource.Builder(activity, bean)
                .setViewGroup(flContainer)
                .setPreload(true)
                .setType(1)
                .builder()
            nativeAd.load()
        }else{
            dismiss()
        }

    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_first_tip
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    fun setDismissListener(listener: DismissListener){
        this.mListener = listener
    }

    /**
     * The close icon, the dismiss in init and any outside caller all pass through here, so the
     * listener runs before the dialog is actually dismissed.
     */
    override fun dismiss() {
        if (mListener!=null){
            mListener!!.onDismiss();
        }
        super.dismiss()
    }

    interface DismissListener{
        fun onDismiss()
    }

}
