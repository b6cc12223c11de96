// Stand-in for Anko's View.onClick (org.jetbrains.anko.sdk27.coroutines, not served): the handler
// runs directly in the click, on the main thread.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

/**
 * The handler is a plain function called directly, not a suspend block launched in a coroutine
 * context as in Anko.
 */
fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
