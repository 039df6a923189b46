/*
 * Shows a full-screen WebView that loads the URL passed in the privacy_url extra; without that
 * extra the view stays blank.
 */
package com.selmemex.mobilesdk.ui.activity

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

internal class WebViewScreen : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        intent.getStringExtra("privacy_url")?.let { webView.loadUrl(it) }
    }
}
