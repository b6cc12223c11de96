package com.rs.scan.flash

import android.os.Looper
import androidx.fragment.app.Fragment
import com.rs.scan.flash.ui.MainActivityZs
import org.robolectric.Robolectric
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Runs the paused main looper (and lets background threads work) until [done] holds. */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(10)
    }
}

/** Advances the main looper by [ms] of clock time. */
fun idle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

/** The texts of the visible TextViews under [view], in drawing order. */
fun visibleTexts(view: View, out: MutableList<String> = ArrayList()): List<String> {
    if (view.visibility != View.VISIBLE) return out
    if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
    if (view is ViewGroup) for (i in 0 until view.childCount) visibleTexts(view.getChildAt(i), out)
    return out
}

/** Opens a tab of the main screen by its button [tabId]; returns the screen and the tab's view. */
inline fun <reified F : Fragment> mainTab(tabId: Int): Pair<MainActivityZs, View> {
    val main = Robolectric.buildActivity(MainActivityZs::class.java).setup().get()
    main.findViewById<View>(tabId).performClick()
    waitUntil { main.supportFragmentManager.fragments.any { it is F && it.isVisible } }
    shadowOf(main).clearNextStartedActivities()
    return main to main.supportFragmentManager.fragments.first { it is F }.requireView()
}
