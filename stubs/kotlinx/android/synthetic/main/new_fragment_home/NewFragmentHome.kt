// Stand-in for the Kotlin Android Extensions accessors of layout new_fragment_home (the plugin
// no longer runs beside kapt): one property per view NewHomeFragment names, over the fragment's
// view.
package kotlinx.android.synthetic.main.new_fragment_home

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.rs.scan.flash.R

/**
 * requireView throws before the view exists or after it is destroyed, where the plugin gave null,
 * and views are not cached.
 */
val Fragment.iv_sm: ImageView get() = requireView().findViewById(R.id.iv_sm)
val Fragment.ll_home0: LinearLayout get() = requireView().findViewById(R.id.ll_home0)
val Fragment.ll_home1: LinearLayout get() = requireView().findViewById(R.id.ll_home1)
val Fragment.ll_home2: LinearLayout get() = requireView().findViewById(R.id.ll_home2)
val Fragment.ll_home3: LinearLayout get() = requireView().findViewById(R.id.ll_home3)
val Fragment.iv_setting: ImageView get() = requireView().findViewById(R.id.iv_setting)
