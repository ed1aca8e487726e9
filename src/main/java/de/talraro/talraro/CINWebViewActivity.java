/*
 * Shows a web page (extra kINTENT_WEBVIEW_URL) under a toolbar with the title from
 * kINTENT_WEBVIEW_TITLE. The up arrow and back both close the screen.
 */
package de.talraro.talraro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.talraro.talraro.util.ui.CINResources;
import de.talraro.talraro.util.ui.ToolbarColorizeHelper;

public class CINWebViewActivity extends AppCompatActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_webview_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("kINTENT_WEBVIEW_TITLE"));
        int cyanColor = CINResources.getColorResource(R.color.talraro_text_color_cyan);
        ToolbarColorizeHelper.colorizeToolbar(toolbar, cyanColor, cyanColor, this);

        mWebView = (WebView) findViewById(R.id.activity_webview_web_view);
        // Links open inside this view instead of an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("kINTENT_WEBVIEW_URL"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
