/*
 * Plays the trailer with the YouTube video id in extra kINTENT_YOUTUBE, in a WebView showing
 * YouTube's embedded player. Back closes the screen.
 */
package de.talraro.talraro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CINYouTubeActivity extends AppCompatActivity {

    private static final String kYOUTUBE_EMBED_URL = "https://www.youtube.com/embed/";

    private WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        mWebView = (WebView) findViewById(R.id.activity_youtube_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(getEmbedUrl(getIntent().getStringExtra("kINTENT_YOUTUBE")));
    }

    @Override
    protected void onDestroy() {
        // Stops the playback together with the screen.
        mWebView.destroy();
        super.onDestroy();
    }

    private static String getEmbedUrl(String videoId) {
        return kYOUTUBE_EMBED_URL + videoId;
    }
}
