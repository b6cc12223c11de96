/*
 * Shows one of four agreement pages in a WebView, chosen by the "url" extra, which holds a key
 * name rather than an address. After the layout is set, initData reads the extras and configures
 * the WebView. It then loads the address cached in MMKV under that key. When nothing is cached, or
 * the "type" extra is 0, it first fetches the agreement list, caches each known protocol type's
 * address and loads the page through loadWebView. The page's own title fills the top bar, and the
 * WebView is destroyed when the activity is.
 */
package com.rs.scan.flash.ui.web

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.rs.scan.flash.R
import com.rs.scan.flash.api.YSRetrofitClient
import com.rs.scan.flash.util.ActivityUtil
import com.rs.scan.flash.util.YSMmkvUtil

import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class YSH5Activity : AppCompatActivity() {
    /**
     * Key name from the "url" extra, matched against the four agreement keys; any other value,
     * including null, ends at the error address once loadWebView runs.
     */
    private var mUrl: String? = null
    private var mInitTitle: String? = null
    /**
     * 0, also the default when the extra is missing, always refetches the list even if an address
     * is cached; any other value prefers the cache.
     */
    private var mType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initData, because every later step looks views up with
        // findViewById.
        setContentView(setLayoutId())
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        // Registered here and removed again in onDestroy, so the two calls stay paired.
        ActivityUtil.getInstance().addActivity(this)
        initImmersionBar()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityUtil.getInstance().finishActivity(this)
        try {
            // Child views are removed before destroy; any failure during teardown is swallowed so
            // onDestroy still completes.
            findViewById<WebView>(R.id.webView).removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
        } catch (e: Exception) {
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back always closes the screen, so pages inside the WebView are never stepped back
        // through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun setLayoutId(): Int {
        return R.layout.ps_app_web_activity_sup
    }

    private fun initData() {
        // With no extras, mUrl stays null and mType stays 0, so the list is fetched and
        // loadWebView falls to its else branch.
        intent.extras?.let {
            getBundleExtras(it)
        }
        initViewsAndEvents()
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        val mWebSettings = findViewById<WebView>(R.id.webView).settings
        mWebSettings.javaScriptEnabled = true
        mWebSettings.domStorageEnabled = true
        // Because a WebViewClient is set, links the page follows open inside this WebView rather
        // than in an external browser.
        findViewById<WebView>(R.id.webView).webViewClient = webClien
        findViewById<WebView>(R.id.webView).webChromeClient = webChomrClient
        mWebSettings.javaScriptCanOpenWindowsAutomatically = true
        // Every load goes to the network, so a changed agreement page is never served from the
        // WebView cache.
        mWebSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebSettings.setSupportZoom(true)
        mWebSettings.useWideViewPort = true
        mWebSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        mWebSettings.displayZoomControls = true
        mWebSettings.defaultFontSize = 12
        // setWebContentsDebuggingEnabled exists only from API 19; remote debugging is on only in a
        // debuggable build.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
        }
        // The activity itself is exposed to page scripts as "android"; on API 17 and above only
        // its methods marked @JavascriptInterface can be called from script.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")
    }

    open fun getBundleExtras(extras: Bundle) {
        // A missing key yields "" rather than null, which then matches no agreement key.
        mUrl = extras.getString("url", "")
        mInitTitle = extras.getString("title", "")
        mType = extras.getInt("type", 0)
    }

    open fun initImmersionBar() {
        val immersionBar = ImmersionBar.with(this@YSH5Activity)
        immersionBar.statusBarDarkFont(true)
        immersionBar.statusBarColor(R.color.white)
        immersionBar.init()
    }

    open fun initLisenter() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }


    open fun initViewsAndEvents() {
        val relativeLayout = findViewById<RelativeLayout>(R.id.rl_top)
        // Pads the top bar by the status bar height so it is not drawn under the status bar.
        com.rs.scan.flash.util.YSStatusBarUtil.setPaddingSmart(this, relativeLayout)
        com.rs.scan.flash.util.YSStatusBarUtil.darkMode(this, true)

        // Settings and clients must be in place before any loadUrl below runs.
        initWebView()
        if (mType == 0) {
            getAgreementList()
        } else {
            // This when has no else, so a non-zero type with an unknown key loads nothing and
            // leaves the WebView blank.
            when (mUrl) {
                "privacy_agreement" -> {
                    // True when the cached value is null or empty: null gives null != false, which
                    // is true, so the list is fetched; "x" gives false != false, which is false,
                    // so the cached address loads.
                    if (YSMmkvUtil.getString("privacy_agreement")?.isEmpty() != false) {
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(com.rs.scan.flash.util.YSMmkvUtil.getString("privacy_agreement"))
                    }
                }
                "user_agreement" -> {
                    if (YSMmkvUtil.getString("user_agreement")?.isEmpty() != false) {
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(com.rs.scan.flash.util.YSMmkvUtil.getString("user_agreement"))
                    }
                }
                "sdk_list_agreement" -> {
                    if (YSMmkvUtil.getString("sdk_list_agreement")?.isEmpty() != false) {
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(com.rs.scan.flash.util.YSMmkvUtil.getString("sdk_list_agreement"))
                    }
                }
                "detailed_list_agreement" -> {
                    if (YSMmkvUtil.getString("detailed_list_agreement")?.isEmpty() != false) {
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(com.rs.scan.flash.util.YSMmkvUtil.getString("detailed_list_agreement"))
                    }
                }
            }
        }
        initLisenter()
    }

    // Fetches the agreement URLs, caches them by protocol type, then loads the requested page
    private fun getAgreementList() {
        // The coroutine runs in the activity's lifecycle scope, on the main thread because
        // loadWebView touches the WebView; leaving the screen cancels it.
        lifecycleScope.launch {
            try {
                // A suspend call, so the main thread is not blocked while it waits; a failure
                // lands in the catch below.
                val response =  YSRetrofitClient(1).service.getAgreementConfig()
                // Only a 200 response with data updates the cache; otherwise loadWebView still
                // runs with whatever was cached before.
                if (response.code == 200 && response.data != null) {
                    // Types 1, 2, 7 and 8 map to the four keys, and other types are ignored; if
                    // two items share a type, the later one overwrites the earlier.
                    response.data?.forEachIndexed { index, item ->
                        if(item?.protocolType ==1){
                            YSMmkvUtil.set("privacy_agreement",item.protocolUrl)
                        }
                        if(item?.protocolType ==2){
                            YSMmkvUtil.set("user_agreement",item.protocolUrl)
                        }
                        if(item?.protocolType ==7){
                            YSMmkvUtil.set("sdk_list_agreement",item.protocolUrl)
                        }
                        if(item?.protocolType ==8){
                            YSMmkvUtil.set("detailed_list_agreement",item.protocolUrl)
                        }
                    }
                }
                // Runs whether or not the response succeeded, so the user always gets either a
                // page or the error address.
                loadWebView()
            } catch (e: Exception) {
                // A cancelled request (the screen was left) loads nothing.
                if (isActive) loadWebView()
            }
        }

    }

    /**
     * Loads the cached address for mUrl, or a fixed error address when that key is unknown or its
     * cache is null or empty.
     */
    private fun loadWebView() {
        when (mUrl) {
            "privacy_agreement" -> {
                if (YSMmkvUtil.getString("privacy_agreement")?.isEmpty() != false) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(com.rs.scan.flash.util.YSMmkvUtil.getString("privacy_agreement"))
                }
            }
            "user_agreement" -> {
                if (YSMmkvUtil.getString("user_agreement")?.isEmpty() != false) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(com.rs.scan.flash.util.YSMmkvUtil.getString("user_agreement"))
                }
            }
            "sdk_list_agreement" -> {
                if (YSMmkvUtil.getString("sdk_list_agreement")?.isEmpty() != false) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(com.rs.scan.flash.util.YSMmkvUtil.getString("sdk_list_agreement"))
                }
            }
            "detailed_list_agreement" -> {
                if (YSMmkvUtil.getString("detailed_list_agreement")?.isEmpty() != false) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(com.rs.scan.flash.util.YSMmkvUtil.getString("detailed_list_agreement"))
                }

            }else -> {
             // Reached for null, "" or any key that is not one of the four.
             findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
            }
        }
    }

    private var redirect_url: String? = null


    override fun onResume() {
        super.onResume()
        // resumeTimers applies to every WebView in the process, not just this one.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
        // Reloads redirect_url on each resume whenever it holds text.
        if (!TextUtils.isEmpty(redirect_url)) {
            findViewById<WebView>(R.id.webView).loadUrl(redirect_url!!)
        }
    }


    /**
     * Replaces the top bar text each time the loaded page reports its title, so the bar follows
     * the page rather than the "title" extra.
     */
    val webChomrClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            findViewById<TextView>(R.id.tv_title).text = title
        }
    }

    /**
     * A default client with no overrides; it is set only so navigation stays inside this WebView.
     */
    val webClien = object : WebViewClient() {

    }
}
