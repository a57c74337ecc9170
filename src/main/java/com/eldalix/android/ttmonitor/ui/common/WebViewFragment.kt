package com.eldalix.android.ttmonitor.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.WebViewBackKeyListener

/**
 * A web page ([ARG_URL]) full screen over the app: the back key goes back in the page's history
 * first, the toolbar's close button leaves.
 */
class WebViewFragment : DialogFragment() {

    companion object {
        const val ARG_URL = "url"

        @JvmStatic
        fun newInstance(url: String): WebViewFragment = WebViewFragment().apply {
            arguments = Bundle().apply { putString(ARG_URL, url) }
        }

        @JvmStatic
        fun instanceOf(url: String): WebViewFragment = newInstance(url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.MyMaterialTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_web_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val progress = ViewCompat.requireViewById<ProgressBar>(view, R.id.progressBar)
        val webView = ViewCompat.requireViewById<WebView>(view, R.id.webView)
        ViewCompat.requireViewById<Toolbar>(view, R.id.toolbar).apply {
            setNavigationIcon(R.drawable.ic_close_cross)
            setNavigationOnClickListener { dismiss() }
        }
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }
        webView.isFocusableInTouchMode = true
        webView.setOnKeyListener(WebViewBackKeyListener(webView))
        if (savedInstanceState == null) {
            arguments?.getString(ARG_URL)?.let { webView.loadUrl(it) }
        } else {
            webView.restoreState(savedInstanceState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        view?.findViewById<WebView>(R.id.webView)?.saveState(outState)
    }
}
