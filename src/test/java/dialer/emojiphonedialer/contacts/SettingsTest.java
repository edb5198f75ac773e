package dialer.emojiphonedialer.contacts;

import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dialer.emojiphonedialer.contacts.Activity.EmojiDialerActivity;
import dialer.emojiphonedialer.contacts.Activity.Settings;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;

import static dialer.emojiphonedialer.contacts.Screens.*;
import static org.junit.Assert.*;

/** Job 11: the keyboard-effect setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void keyboardEffectRowTogglesTheStoredSettingAndItsSwitch() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        ImageView switchImage = settings.findViewById(R.id.switchonoff);
        assertEquals(R.drawable.switchon, resId(switchImage.getDrawable()));

        settings.findViewById(R.id.keyboard_effect).performClick();
        assertFalse(PreferenceManager.isKeyboardEffect());
        assertEquals(R.drawable.switchoff, resId(switchImage.getDrawable()));

        settings.findViewById(R.id.keyboard_effect).performClick();
        assertTrue(PreferenceManager.isKeyboardEffect());
        assertEquals(R.drawable.switchon, resId(switchImage.getDrawable()));
    }

    /** The emoji dialer's key press bursts particles over its content only while the effect is on. */
    @Test
    public void dialerKeysBurstParticlesOnlyWithTheEffectOn() {
        Robolectric.buildActivity(Settings.class).setup().get().findViewById(R.id.keyboard_effect).performClick();
        EmojiDialerActivity dialer = Robolectric.buildActivity(EmojiDialerActivity.class).setup().get();
        ViewGroup content = dialer.findViewById(android.R.id.content);
        int views = content.getChildCount();
        dialer.findViewById(R.id.num_7).performClick();
        assertEquals(views, content.getChildCount());

        PreferenceManager.setKeyboardEffect(true);
        dialer.findViewById(R.id.num_7).performClick();
        assertEquals(views + 5, content.getChildCount());
    }
}
