/*
 * Shows an on/off switch image for the keyboard-effect preference, flips the stored flag each time
 * its row is tapped, and closes the screen when the toolbar's home button is used.
 */
package dialer.emojiphonedialer.contacts.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;

/**
 * Settings class where we enable/disable keyboard effects
 * We use preference manager to save/ load prefs
 */

public class Settings extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView switchImage;
    private RelativeLayout keyboardEffectRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        setupToolbar();

        switchImage = (ImageView) findViewById(R.id.switchonoff);

        // The image starts from the stored value, so reopening the screen shows the saved state.
        if (PreferenceManager.isKeyboardEffect()) {
            switchImage.setImageResource(R.drawable.switchon);
        } else {
            switchImage.setImageResource(R.drawable.switchoff);
        }

        keyboardEffectRow = (RelativeLayout) findViewById(R.id.keyboard_effect);
        keyboardEffectRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored flag becomes the negation of the value just read, and the image is
                // picked from that old value: on becomes switchoff and off becomes switchon.
                Boolean isOn = PreferenceManager.isKeyboardEffect();
                PreferenceManager.setKeyboardEffect(!isOn);
                if (!isOn) {
                    switchImage.setImageResource(R.drawable.switchon);
                } else {
                    switchImage.setImageResource(R.drawable.switchoff);
                }
            }
        });

    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Settings");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the activity, and the call still falls through to super, whose
                // return value is passed back.
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
