// Stand-in for the Kotlin Android Extensions accessors of layout ps_activity_protect_sup (the
// plugin no longer runs beside kapt): one property per view ProtectActivity names, over
// findViewById. Rows and buttons are typed View (the code only clicks, enables, shows or selects
// them); the status and label texts are TextViews.
package kotlinx.android.synthetic.main.ps_activity_protect_sup

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.rs.scan.flash.R

/**
 * Each access repeats findViewById without the plugin's view cache, and an id missing from the
 * layout throws here instead of giving null as the plugin's accessors did.
 */
val Activity.iv_pro_back: View get() = findViewById(R.id.iv_pro_back)
val Activity.rl_pro_top: View get() = findViewById(R.id.rl_pro_top)
val Activity.iv_check: View get() = findViewById(R.id.iv_check)
val Activity.pro_safe_notifa: View get() = findViewById(R.id.pro_safe_notifa)
val Activity.pro_xfc: View get() = findViewById(R.id.pro_xfc)
val Activity.pro_nitifa: View get() = findViewById(R.id.pro_nitifa)
val Activity.pro_sp: View get() = findViewById(R.id.pro_sp)
val Activity.pro_battery: View get() = findViewById(R.id.pro_battery)
val Activity.pro_usage: View get() = findViewById(R.id.pro_usage)
val Activity.pro_bz: View get() = findViewById(R.id.pro_bz)
val Activity.tv_safe_nit: TextView get() = findViewById(R.id.tv_safe_nit)
val Activity.tv_xfc: TextView get() = findViewById(R.id.tv_xfc)
val Activity.tv_ht: TextView get() = findViewById(R.id.tv_ht)
val Activity.tv_sp: TextView get() = findViewById(R.id.tv_sp)
val Activity.tv_bat_whit: TextView get() = findViewById(R.id.tv_bat_whit)
val Activity.tv_bat_usage: TextView get() = findViewById(R.id.tv_bat_usage)
val Activity.tv_bz: TextView get() = findViewById(R.id.tv_bz)
val Activity.tv_xf_hint: TextView get() = findViewById(R.id.tv_xf_hint)
val Activity.tv_version: TextView get() = findViewById(R.id.tv_version)
val Activity.tv_num: TextView get() = findViewById(R.id.tv_num)
val Activity.rl_update1: View get() = findViewById(R.id.rl_update1)
val Activity.rl_invite1: View get() = findViewById(R.id.rl_invite1)
val Activity.rl_ys: View get() = findViewById(R.id.rl_ys)
val Activity.rl_gywm: View get() = findViewById(R.id.rl_gywm)
val Activity.rl_yjfk: View get() = findViewById(R.id.rl_yjfk)
val Activity.rl_delete: View get() = findViewById(R.id.rl_delete)
val Activity.rl_delete_user: View get() = findViewById(R.id.rl_delete_user)
