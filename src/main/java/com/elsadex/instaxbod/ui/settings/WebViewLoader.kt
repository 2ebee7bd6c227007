/*
 * Finds the WebView inside the given dialog, makes its background transparent so the dialog behind
 * shows through, and loads the passed URL into it.
 */
package com.elsadex.instaxbod.ui.settings

import android.app.Dialog
import android.webkit.WebView
import com.elsadex.instaxminiLink.R
import app.res2.ResourceIds

class WebViewLoader(
    private val dialog: Dialog,
    private val activity: SettingsActivity,
) : (String) -> Unit {
    override fun invoke(url: String) {
        val webView =
            dialog.findViewById<WebView>(
                ResourceIds.webView,
            )
        webView.setBackgroundColor(activity.getColor(R.color.transparent))
        webView.loadUrl(url)
    }
}
