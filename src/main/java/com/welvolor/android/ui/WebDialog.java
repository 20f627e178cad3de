/*
 * Builds its web content in the constructor. JavaScript is switched on and the interface is
 * registered before loadUrl, so the first loaded page already has it.
 */
package com.welvolor.android.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvolor.android.R;
import com.welvolor.android.data.SdkConstants;

/**
 * A web page in a dialog (pay page, user center). The page reaches BaseDialog's
 * JavaScript methods under SdkConstants.JS_INTERFACE_NAME.
 */
public class WebDialog extends BaseDialog {

    public WebDialog(String url) {
        setContentView(R.layout.welvolor_dialog_web);
        WebView webView = findViewById(R.id.brWeb);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a client set, links open inside this WebView instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(this, SdkConstants.JS_INTERFACE_NAME);
        webView.loadUrl(url);
    }
}
