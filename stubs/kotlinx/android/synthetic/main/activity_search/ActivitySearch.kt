// Stand-in for the Kotlin Android Extensions accessors of layout activity_search (the plugin
// no longer runs beside kapt): one property per view SearchActivity names, over findViewById.
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rs.scan.flash.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Each access calls findViewById again, without the view cache the plugin keeps, and an id missing
 * from the layout throws here instead of giving null.
 */
val Activity.sry_content: SmartRefreshLayout get() = findViewById(R.id.sry_content)
val Activity.ly_search: LinearLayout get() = findViewById(R.id.ly_search)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.tv_cancle: TextView get() = findViewById(R.id.tv_cancle)
val Activity.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
val Activity.ly_top_file: LinearLayout get() = findViewById(R.id.ly_top_file)
val Activity.ly_buttom_action: LinearLayout get() = findViewById(R.id.ly_buttom_action)
val Activity.tv_all_selector: TextView get() = findViewById(R.id.tv_all_selector)
val Activity.tv_rename: TextView get() = findViewById(R.id.tv_rename)
val Activity.tv_share: TextView get() = findViewById(R.id.tv_share)
val Activity.tv_delete: TextView get() = findViewById(R.id.tv_delete)
val Activity.et_search_content: EditText get() = findViewById(R.id.et_search_content)
