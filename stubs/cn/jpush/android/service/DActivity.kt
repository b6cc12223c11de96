// Stand-in for JPush's cn.jpush.android.service.DActivity (the JPush Android SDK is not served):
// the invisible activity another app starts to wake this one; it closes at once.
package cn.jpush.android.service

import android.app.Activity
import android.os.Bundle

open class DActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
