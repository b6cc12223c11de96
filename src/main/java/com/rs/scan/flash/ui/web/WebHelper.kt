/*
 * Starts the in-app web page, passing url, title and type as intent extras keyed "url", "title"
 * and "type".
 */
package com.rs.scan.flash.ui.web

import android.content.Context
import android.content.Intent

object WebHelper {
    /**
     * Opens YSH5Activity. url is an agreement key ("user_agreement", "privacy_agreement", ...);
     * type 0 refreshes the agreement links from the server before loading.
     */
    fun showWeb(context: Context, url: String, title: String, type: Int) {
        val intent = Intent(context, YSH5Activity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        intent.putExtra("type", type)
        context.startActivity(intent)
    }
}
