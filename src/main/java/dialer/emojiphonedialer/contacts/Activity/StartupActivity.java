/*
 * Runs at launch: it records the screen size in PreferenceManager, then shows the privacy prompt
 * or, if the policy was accepted earlier, moves on by itself after a delay. Both routes choose the
 * next screen from the contact-sync flag read during creation. When contacts are synced they call
 * the ad manager and open MainActivity; otherwise they open ContactSyncActivity. The get-started
 * button records acceptance before leaving, and the policy link opens a web view.
 */
package dialer.emojiphonedialer.contacts.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.ads.AdManager;

/**
 * Start screen: shows the privacy policy prompt, then opens the main or contact sync screen
 */

public class StartupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title and fullscreen requests must come before setContentView, because requesting a
        // window feature after the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_getstarted);
        final AdManager adManager = new AdManager(this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The pixel size is kept in static PreferenceManager fields, so it lasts only as long as
        // the process.
        PreferenceManager.screenHeight = displaymetrics.heightPixels;
        PreferenceManager.screenWidth = displaymetrics.widthPixels;

        // Read once here; the delayed task and the button both use this captured value, so a
        // change to the sync flag after onCreate is not seen.
        final boolean contactSynced = PreferenceManager.isContactSynced();
        LinearLayout privacyLayout = (LinearLayout) findViewById(R.id.privacy_policy_layout);

        // With the policy already accepted, the prompt is hidden and the next screen opens after
        // 1000 ms. This activity then finishes, so Back from the next screen leaves the app.
        if (PreferenceManager.isPrivacyPolicyAccepted()) {

            privacyLayout.setVisibility(View.GONE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (contactSynced) {
                        adManager.showAdRandomly(1);
                        Intent intent = new Intent(StartupActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(StartupActivity.this, ContactSyncActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            }, 1000);

        } else {
            privacyLayout.setVisibility(View.VISIBLE);
        }

        Button button = (Button) findViewById(R.id.btn_get_started);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acceptance is saved before navigating, so the next launch takes the delayed
                // path. This path does not call finish, so Back from the next screen returns here.
                PreferenceManager.setPrivacyPolicyAccepted(true);
                if (contactSynced) {
                    adManager.showAdRandomly(2);
                    Intent intent = new Intent(StartupActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(StartupActivity.this, ContactSyncActivity.class);
                    startActivity(intent);
                }

            }
        });

        TextView privacyPolicy = (TextView) findViewById(R.id.checkPolicy);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 19 (KitKat) the tap does nothing; every other level opens
                // WebViewActivity.
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(StartupActivity.this, WebViewActivity.class);
                    startActivity(intent);
                }
            }
        });

    }
}
