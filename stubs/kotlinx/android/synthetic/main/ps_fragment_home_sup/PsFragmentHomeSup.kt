// Stand-in for the Kotlin Android Extensions accessors of layout ps_fragment_home_sup (the plugin
// no longer runs beside kapt): one property per view HomeFragmentScan names, over the fragment's
// view.
package kotlinx.android.synthetic.main.ps_fragment_home_sup

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.rs.scan.flash.R

/**
 * requireView throws when the fragment has no view, where the plugin gave null, and nothing is
 * cached.
 */
val Fragment.ll_home_top: LinearLayout get() = requireView().findViewById(R.id.ll_home_top)
val Fragment.ll_home0: LinearLayout get() = requireView().findViewById(R.id.ll_home0)
val Fragment.ll_home1: LinearLayout get() = requireView().findViewById(R.id.ll_home1)
val Fragment.ll_home2: LinearLayout get() = requireView().findViewById(R.id.ll_home2)
val Fragment.ll_home3: LinearLayout get() = requireView().findViewById(R.id.ll_home3)
val Fragment.iv_setting: ImageView get() = requireView().findViewById(R.id.iv_setting)
val Fragment.vpager: ViewPager get() = requireView().findViewById(R.id.vpager)
