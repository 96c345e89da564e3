/*
 * Shows a web page in an in-app WebView, taking the page title and address from static fields on
 * GdwxQuestionApplication that init reads once during onCreate. A chrome client drives the
 * progress bar. A view client keeps links inside the WebView, except tel: links, which open the
 * dialer. The refresh button reloads the current page, and the back key steps through the WebView
 * history before it leaves the activity.
 */
package com.ixberix.tiku.library.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.R;

public class WebViewActivity extends BaseActivity {
    private WebView webview_layout ;
    private ProgressBar progress_bar ;
    private ImageButton img_ref_btn ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        init();
    }

    /**
     * Must run after setContentView, because each findViewById here depends on the
     * activity_webview layout. Both clients are attached before loadUrl, so the first load already
     * reports progress and routes its links through them.
     */
    private void init(){
        addTextInTitle(GdwxQuestionApplication.webviewTitle);
        webview_layout = (WebView)findViewById(R.id.webview_layout);
        progress_bar = (ProgressBar)findViewById(R.id.progress_bar);
        img_ref_btn = (ImageButton)findViewById(R.id.img_ref_btn);
        img_ref_btn.setOnClickListener(this);

        webview_layout.getSettings().setJavaScriptEnabled(true);
        webview_layout.getSettings().setSupportZoom(true);
        webview_layout.getSettings().setBuiltInZoomControls(true);
        WebSettings webSettings= webview_layout.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//适应内容大小
        //2.设置WebChromeClient
        webview_layout.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar gets 50 plus the reported percent, so a page at 30% sets it to 80. At
                // 100 the bar is hidden, and any lower value shows it again, which brings it back
                // after a reload.
                progress_bar.setProgress(50+newProgress);
                if (newProgress == 100){
                    progress_bar.setVisibility(View.GONE);
                }else {
                    if (!progress_bar.isShown()){
                        progress_bar.setVisibility(View.VISIBLE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        //3.设置WebViewClient
        webview_layout.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A "tel:" URL goes to the dialer; every other URL loads inside this WebView.
                if (!url.startsWith("tel:")) {
                    view.loadUrl(url);
                } else {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
                    startActivity(intent);
                    System.out.println(url);
                }
                // Returning true tells the WebView this URL was handled here, whether it was
                // loaded again in this view or handed to the dialer.
                return true;
            }
        });
        webview_layout.loadUrl(GdwxQuestionApplication.webviewUrl);//加载需要显示的网页
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.img_ref_btn){
            webview_layout.reload();
        }
    }

    @Override
    protected void onCreateAttribute(BaseAttribute attribute) {
        super.onCreateAttribute(attribute);
        attribute.mAddBackButton = true;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the pages visited inside the WebView; only when that history is empty
        // does the default handling finish the activity.
        if (webview_layout.canGoBack()) {
            webview_layout.goBack();//返回上一页面
        }else {
            super.onBackPressed();
        }
    }
}
