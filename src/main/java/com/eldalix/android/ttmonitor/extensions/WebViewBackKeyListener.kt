/*
 * Makes the back key step back through the WebView's history on key release while earlier pages
 * exist, consuming the event; otherwise the event passes on.
 */
package com.eldalix.android.ttmonitor.extensions

import android.view.KeyEvent
import android.view.View
import android.webkit.WebView

class WebViewBackKeyListener(val webView: WebView) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && webView.canGoBack()) {
            webView.goBack()
            return true
        }

        return false
    }
}
