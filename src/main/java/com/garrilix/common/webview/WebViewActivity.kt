/*
 * Shows one URL in a WebView under an optional title bar, all driven by the launching Intent's
 * extras; start builds that Intent, and onCreate reads it back with the same keys and defaults.
 */
package com.garrilix.common.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garrilix.feed.R

/**
 * A web page: its title in a title bar and the URL in a WebView. Extras: "Url", "Title",
 * "ShowTitle" and "Cache".
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_web)
        // A missing ShowTitle extra counts as true, so the bar shows unless a caller passes false.
        findViewById<View>(R.id.common_web_bar).visibility =
            if (intent.getBooleanExtra("ShowTitle", true)) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.common_web_title).text = intent.getStringExtra("Title")
        findViewById<View>(R.id.common_web_back).setOnClickListener { finish() }
        findViewById<WebView>(R.id.common_web_view).apply {
            settings.javaScriptEnabled = true
            settings.cacheMode = if (intent.getBooleanExtra("Cache", true)) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_NO_CACHE
            // Without a client, a tapped link would leave for an outside browser; with one, pages
            // load inside this view.
            webViewClient = WebViewClient()
            loadUrl(intent.getStringExtra("Url") ?: "")
        }
    }

    companion object {
        /** cache false always loads the page afresh (pages whose content changes). */
        fun start(context: Context?, url: String?, title: String?, showTitle: Boolean, cache: Boolean = true) {
            // A null context opens nothing and throws nothing.
            context ?: return
            val intent = Intent(context, WebViewActivity::class.java)
                .putExtra("Url", url)
                .putExtra("Title", title)
                .putExtra("ShowTitle", showTitle)
                .putExtra("Cache", cache)
            // Starting an activity from an Application or Service context requires a new task; an
            // Activity context keeps the page in the caller's task.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
