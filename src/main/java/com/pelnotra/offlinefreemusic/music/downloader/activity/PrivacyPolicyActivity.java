/*
 * Shows the privacy policy page in a WebView under a toolbar titled Privacy Policy, and the
 * toolbar's back arrow closes the screen. initViews sets up the toolbar, installs
 * PolicyWebViewClient and starts the page load, so the layout must be set before it runs.
 */
package com.pelnotra.offlinefreemusic.music.downloader.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.FontUtils;

public class PrivacyPolicyActivity extends AppCompatActivity
{
    WebView webView;
    private Toolbar toolbar;
    private TextView titleText;
    private ImageView backButton;

    /**
     * Keeps each link the page opens inside this WebView: the URL is loaded here, and true tells
     * the WebView the load has already been handled.
     */
    private class PolicyWebViewClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);

            return true;
        }
    }

    private void loadPolicyUrl()
    {
        String url = "https://privacy-policy.example/privacy-policy.html";
        webView.loadUrl(url);
        // Focus moves to the WebView so it takes key input once the page shows.
        webView.requestFocus();

    }

    public void initViews()
    {
        toolbar = findViewById(R.id.toolbar);

        titleText = toolbar.findViewById(R.id.tvTitle);
        backButton = toolbar.findViewById(R.id.ivBack);
        titleText.setTypeface(FontUtils.getRegularTypeface(getApplicationContext()));
        titleText.setText("Privacy Policy");
        webView = (WebView) findViewById(R.id.ivWebview);
        // The client is installed before the first load starts, so links and redirects from the
        // first page already stay in the view.
        webView.setWebViewClient(new PolicyWebViewClient());
        loadPolicyUrl();

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        initViews();
    }
}
