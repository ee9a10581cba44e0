/*
 * Shows a web page inside a themed dialog with two buttons, labelled for exit and agree.
 * createDialog inflates and wires the layout, and it must run before any setter, because the
 * button and WebView fields stay null until then. By default the cancel button dismisses the
 * dialog, while the ok button does nothing until setOkOnClickListener gives it a handler.
 * setmWebView loads the page.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.fennovel.app.R;

public class WebViewDialog extends Dialog {
    private Activity mContext;

    private WebView mWebView;
    private Button cancel, ok;

    public WebViewDialog(Activity context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    /**
     * Defaults to the views_alert_dialog theme.
     */
    public WebViewDialog(Activity context) {
        this(context, R.style.views_alert_dialog);
        this.mContext = context;
    }

    public void setButtonOkTextColor(int color) {
        ok.setTextColor(color);
    }

    public void setButtonCancelTextColor(int color) {
        cancel.setTextColor(color);
    }

    /**
     * Default handler for cancel: it ignores which view was tapped and just dismisses the dialog.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
            dismiss();
        }
    };

    public WebViewDialog createDialog() {
        View contentView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.views_webview_dialog, null);
        this.setContentView(contentView);
        getWindow().getAttributes();

        mWebView = (WebView) contentView.findViewById(R.id.views_msg);

        cancel = (Button) contentView.findViewById(R.id.views_cancel);
        cancel.setText("退出");
        ok = (Button) contentView.findViewById(R.id.views_ok);
        ok.setText("同意");
        cancel.setOnClickListener(mOnClickListener);

        WebSettings webSetting = mWebView.getSettings();
        // JavaScript and DOM storage are turned on so that pages relying on scripts and
        // localStorage can run.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

        });
        return this;
    }

    public void setOkText(String txt) {
        ok.setText(txt);
    }

    public void setmWebView(String url) {
        mWebView.loadUrl(url);
    }

    public void setCancelOnClickListener(View.OnClickListener l) {
        // Replaces the default dismiss handler, so the dialog stays open unless l dismisses it.
        cancel.setOnClickListener(l);
    }

    public void setOkOnClickListener(View.OnClickListener l) {
        ok.setOnClickListener(l);
    }

}
