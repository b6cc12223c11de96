package com.rs.scan.flash

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.rs.scan.flash.server.YSStubServer
import com.rs.scan.flash.ui.MainActivityZs
import com.rs.scan.flash.ui.home.NewHomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The program's start: the stand-in server comes up, then the app starts through its manifest's
 * Application and launcher activity. Prints the texts on the screen and saves target/start-screen.png.
 * The README's start command runs this test alone.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

    @After
    fun tearDown() = YSStubServer.stop()

    @Test
    fun launcherStartsOnTheHomeTab() {
        YSStubServer.pointAppAt(YSStubServer.start())
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivityZs::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(MainActivityZs::class.java, launch).setup().get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        val home = activity.supportFragmentManager.fragments.filterIsInstance<NewHomeFragment>().single()
        assertTrue(home.isVisible)
        val root = activity.window.decorView
        val texts = visibleTexts(root)
        println("Screen texts: $texts")
        // The stand-in server names a newer version than the app's, so the home tab offers the update.
        val dialogTexts = visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        println("Dialog texts: $dialogTexts")
        assertTrue("V 1.1.0" in dialogTexts)
        assertTrue(texts.containsAll(listOf("首页", "文档", "翻译", "闹钟")))

        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-screen.png")
    }

    @Test
    fun recreatedScreenShowsOnlyTheHomeTab() {
        YSStubServer.pointAppAt(YSStubServer.start())
        val main = Robolectric.buildActivity(MainActivityZs::class.java).setup()
        main.get().findViewById<View>(R.id.ll_three).performClick(); idle()
        main.recreate(); idle()
        val tabs = main.get().supportFragmentManager.fragments.filter { it.id == R.id.fl_container }
        assertEquals(listOf(NewHomeFragment::class.java), tabs.map { it.javaClass })
        assertTrue(tabs.single().isVisible)
    }
}
