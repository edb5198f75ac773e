/*
 * Shows the privacy policy page bundled in the app assets inside a WebView, under a toolbar whose
 * back arrow returns RESULT_OK and closes the screen.
 */
package dialer.emojiphonedialer.contacts.Activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import dialer.emojiphonedialer.contacts.R;

public class WebViewActivity extends AppCompatActivity {
    WebView webView;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setupWebView();
    }

    public void setupWebView(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Privacy Policy");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the toolbar arrow sets RESULT_OK; leaving with the system back key keeps
                // the default canceled result.
                setResult(RESULT_OK);
                finish();
            }
        });
        // On Android KitKat the WebView is neither looked up nor loaded, so the page stays blank
        // on that version.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT){
            webView = (WebView)findViewById(R.id.ivWebview);
            webView.loadUrl("file:///android_asset/privacy policy.htm");

        }
    }
}
