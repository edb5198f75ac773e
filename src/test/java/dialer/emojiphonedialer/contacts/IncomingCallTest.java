/*
 * Drives the app's phone-state receiver under Robolectric by broadcasting PHONE_STATE intents,
 * then inspects the incoming-call windows held by the shadow window manager. setUp installs a
 * fresh contacts-provider stub, grants overlay permission and sets the network country to "in", so
 * bare national numbers are expected in the +91 format. Every broadcast is followed by a
 * main-looper idle. Results that arrive from background lookups are polled with 10 ms sleeps and
 * further idles, up to 500 tries, about five seconds. Unknown numbers are answered by a local
 * caller-search server fed a one-line file, and operator and location are expected only after
 * MainActivity has run once. The last group checks rules the receiver relies on: the overlay
 * permission, the numbering-plan reader, the swipe overlay and the phone number formatter.
 */
package dialer.emojiphonedialer.contacts;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dialer.emojiphonedialer.contacts.Activity.MainActivity;
import dialer.emojiphonedialer.contacts.Services.ContactCursorReader;
import dialer.emojiphonedialer.contacts.Utils.PhoneNumberFormatter;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.overlay.SwipeOverlay;
import hoststubs.CallerSearchServer;
import hoststubs.ContactsProviderStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the PHONE_STATE broadcast through the manifest's overlay.CallReceiver. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    /**
     * Used for sending broadcasts, reaching system services and reading started activities and
     * sent broadcasts through its shadow.
     */
    private Application app;
    /**
     * Reinstalled for every test, so only contacts added inside a test can be found by number.
     */
    private ContactsProviderStub provider;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        provider = ContactsProviderStub.install();
        // Without this grant the receiver opens the permission settings screen and shows no
        // window, as the permission test checks.
        ShadowSettings.setCanDrawOverlays(true);
        // The network country decides the numbering plan, so "+919810012345" is expected to
        // display as "+91 98100 12345".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("in");
    }

    @Test
    public void ringingFromContactShowsItsName() throws Exception {
        // The contact is stored with the full +91 number, and the window should show its stored
        // name and the spaced, formatted number.
        provider.addContact("Asha Rao", null, null, false, 0, "+919810012345");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919810012345");
        View overlay = overlay();
        assertNotNull("overlay shown", overlay);
        assertEquals("Asha Rao", text(overlay, R.id.tvName));
        assertEquals("+91 98100 12345", text(overlay, R.id.tvNumber));
    }

    @Test
    public void ringingFromUnknownNumberShowsOperatorLocationThenOnlineName() throws Exception {
        openAppOnce();
        // The server's file line is the national number without country code, then the name, then
        // an empty field; the ringing number carries +91, so the lookup must strip it to match.
        CallerSearchServer server = server("9820012345|Ravi Kumar|");
        try {
            phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919820012345");
            View overlay = overlay();
            assertNotNull("overlay shown", overlay);
            // The online name and the location both arrive after background work, so waitFor polls
            // for each instead of asserting right away.
            waitFor(overlay, R.id.tvName, "Ravi Kumar");
            waitFor(overlay, R.id.tvLocation, "Mumbai");
            assertEquals("Vodafone", text(overlay, R.id.tvSimName));
            assertEquals(View.VISIBLE, overlay.findViewById(R.id.tvLocation).getVisibility());
        } finally {
            // Stopped in finally because the server holds a fixed port that the next test's server
            // needs.
            server.stop();
        }
    }

    @Test
    public void ringingFromBlockedNumberSaysBlocked() throws Exception {
        provider.addContact("Spam Caller", null, null, false, 0, "+919840012345");
        // The blocked entry is stored in its formatted, spaced form, while the ringing number is
        // raw, so both forms must be reduced to one before comparing.
        PreferenceManager.setBlockedContacts("[{\"number\":\"+91 98400 12345\"}]");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919840012345");
        // A blocked caller is expected to be reported by a "Blocked" toast.
        assertEquals("Blocked", ShadowToast.getTextOfLatestToast());
    }

    /** A number blocked from the profile without its country code, ringing with it; a neighbour is not blocked. */
    @Test
    public void numberBlockedWithoutCountryCodeIsBlockedWhenRingingWithIt() throws Exception {
        PreferenceManager.setBlockedContacts("[{\"number\":\"9440055555\"}]");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919440055556");
        // The neighbour differs only in its last digit and must raise no toast at all. The same
        // number with +91 must then raise "Blocked", so a stored entry without its country code
        // still matches.
        assertNull(ShadowToast.getTextOfLatestToast());
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919440055555");
        assertEquals("Blocked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callWaitingLeavesOneOverlayThatIdleRemoves() throws Exception {
        provider.addContact("Asha Rao", null, null, false, 0, "+919810012345");
        provider.addContact("Ravi Kumar", null, null, false, 0, "+919820012345");
        // Ring, answer, then a second caller rings while the first call is off hook.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919810012345");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919820012345");
        // Only one window holding the ripple view may remain, so the second ring replaces the
        // first window instead of adding another.
        assertEquals(1, overlays().size());
        // The remaining window must show the second caller.
        assertEquals("Ravi Kumar", text(overlay(), R.id.tvName));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(overlay());
    }

    /** A call before MainActivity's first start leaves call2location.db to be copied by it. */
    @Test
    public void callBeforeFirstStartStillGetsOperatorAndLocationAfterIt() throws Exception {
        // MainActivity has not run yet, so the operator and location database is not in place when
        // this call rings.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919820012345");
        View overlay = overlay();
        // The empty lookup ends by hiding the SIM name view; waiting for that keeps the first
        // call's work from overlapping the second ring.
        Screens.await("the empty lookup", () -> overlay.findViewById(R.id.tvSimName).getVisibility() == View.GONE);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        // After one MainActivity run, the same number ringing again must get its location and
        // operator.
        openAppOnce();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919820012345");
        waitFor(overlay(), R.id.tvLocation, "Mumbai");
        assertEquals("Vodafone", text(overlay(), R.id.tvSimName));
    }

    @Test
    public void idleRemovesOverlayAndTellsDialer() throws Exception {
        provider.addContact("Asha Rao", null, null, false, 0, "+919810012345");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919810012345");
        // The view is kept before IDLE so that it can still be checked once its window has been
        // removed.
        TextView lastCall = overlay().findViewById(R.id.tvLastCall);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull("overlay removed", overlay());
        // Overwriting the text and then advancing the clock 3 seconds shows whether anything still
        // writes to it; a timer still running would replace "gone".
        lastCall.setText("gone");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("the removed overlay's timer stopped", "gone", lastCall.getText().toString());
        boolean sent = false;
        // Every broadcast the app has sent is scanned, and the or-assignment keeps the flag true
        // once one match is found.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent |= "emojiCallBroadcast".equals(i.getAction());
        }
        assertTrue("emojiCallBroadcast sent", sent);
    }

    // ---- rules the job rests on ----

    @Test
    public void withoutOverlayPermissionOpensSettingsAndShowsNothing() throws Exception {
        // Revokes the grant made in setUp for this test only.
        ShadowSettings.setCanDrawOverlays(false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919810012345");
        assertNull(overlay());
        // The started intent must open the overlay-permission screen for this app's own package
        // URI.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        assertEquals("package:" + app.getPackageName(), next.getDataString());
    }

    @Test
    public void numberingPlanWithoutMatchingPrefixGivesEmptyValuesThenFinished() throws Exception {
        openAppOnce();
        // Synchronized because the callbacks may run off the test thread while the loop below
        // reads the list.
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        new ContactCursorReader(app).readContacts("+917012345678", "91", new ContactCursorReader.ResultListener() {
            public void onName(String name) { calls.add("name=" + name); }
            public void onAddress(String address) { calls.add("address=" + address); }
            public void onCity(String city) { calls.add("city=" + city); }
            public void onState(String state) { calls.add("state=" + state); }
            public void onFinished() { calls.add("finished"); }
        });
        // Polls up to 500 times, 10 ms apart, idling the main looper so posted callbacks can run.
        for (int i = 0; i < 500 && !calls.contains("finished"); i++) {
            Thread.sleep(10);
            idle();
        }
        // Comparing the whole list also checks the order and that no callback fired twice.
        assertEquals("[name=, address=, city=, state=, finished]", calls.toString());
    }

    @Test
    public void onlineAnswerWithEmptyNameShowsTheFormattedNumber() throws Exception {
        // The server answers this number with an empty name field.
        CallerSearchServer server = server("9820099999||");
        try {
            phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919820099999");
            View overlay = overlay();
            // Waits until the response has been logged under the "APIRESPONCE" tag, which marks
            // the answer as handled.
            for (int i = 0; i < 500 && ShadowLog.getLogsForTag("APIRESPONCE").isEmpty(); i++) {
                Thread.sleep(10);
                idle();
            }
            // One logged response, and with no name to show, the formatted number takes the name
            // view.
            assertEquals(1, ShadowLog.getLogsForTag("APIRESPONCE").size());
            assertEquals("+91 98200 99999", text(overlay, R.id.tvName));
        } finally {
            server.stop();
        }
    }

    @Test
    public void overlayFlungSidewaysShowsCentredAgain() {
        // The swipe overlay is shown directly, without any call, to test only its touch handling.
        SwipeOverlay overlay = new SwipeOverlay(app);
        overlay.show(R.layout.incoming_dialog_layout);
        View view = overlay.getView();
        long t = SystemClock.uptimeMillis();
        // Down at x 100, move to 200, up at 300 on the same y over 20 ms gives a quick 200 px
        // sideways fling.
        for (MotionEvent e : new MotionEvent[]{MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0),
                MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0),
                MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 100, 0)}) {
            shadowOf(view).getOnTouchListener().onTouch(view, e);
        }
        // The fling must remove the window.
        assertTrue(overlays().isEmpty());
        overlay.show(R.layout.incoming_dialog_layout);
        // Showing again must put the window back at x 0, not at the offset left by the fling.
        assertEquals(0, ((WindowManager.LayoutParams) overlay.getView().getLayoutParams()).x);
    }

    @Test
    public void phoneNumberFormatterUsesCodeThenSimCountryAndKeepsBadInput() {
        // Sets the SIM country so the empty country code case has a fallback.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        PhoneNumberFormatter f = new PhoneNumberFormatter(app);
        // Code "1" gives the US style. An empty code falls back to the SIM country "in". A code
        // that is not numeric, or a number containing letters, comes back unchanged.
        assertEquals("+1 415-555-0100", f.formatPhoneNumber("4155550100", "1"));
        assertEquals("+91 98200 12345", f.formatPhoneNumber("9820012345", ""));
        assertEquals("4155550100", f.formatPhoneNumber("4155550100", "x1"));
        assertEquals("12ab", f.formatPhoneNumber("12ab", "91"));
    }

    // ---- helpers ----

    /** The user's first MainActivity start copies call2location.db from the assets. */
    private void openAppOnce() {
        // The full lifecycle runs once, and the idle lets work posted by the activity finish
        // before the test goes on.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        idle();
    }

    private CallerSearchServer server(String line) throws Exception {
        // The temp file, named dir here, holds the single answer line and is removed when the JVM
        // exits.
        Path dir = Files.createTempFile("callers", ".txt");
        Files.write(dir, line.getBytes(StandardCharsets.UTF_8));
        dir.toFile().deleteOnExit();
        // Port 8089 is fixed, so only one such server may run at a time; every caller stops it in
        // a finally block.
        return CallerSearchServer.start(8089, dir);
    }

    private void phoneState(String state, String number) {
        // Mirrors the platform broadcast: the state extra is always set, and the number is added
        // only when one is given, so OFFHOOK and IDLE pass null.
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        // Idling runs the receiver and anything it posts before the caller asserts.
        idle();
    }

    /** The incoming-call window, or null when none is shown. */
    private View overlay() {
        List<View> shown = overlays();
        // Returns the first window when several are open; callers check the count through
        // overlays().
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** Every incoming-call window on screen. */
    private List<View> overlays() {
        // The shadow of the window manager lists every view added through it, including windows
        // other than the call window.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> shown = new ArrayList<>();
        for (View v : wm.getViews()) {
            // Call windows are told apart by the ripple view they contain; all other windows are
            // skipped.
            if (v.findViewById(R.id.ripple) != null) {
                shown.add(v);
            }
        }
        return shown;
    }

    private void waitFor(View overlay, int id, String expected) throws InterruptedException {
        // Stops as soon as the text matches, or after 500 tries of 10 ms, then asserts so a
        // timeout fails with both values.
        for (int i = 0; i < 500 && !expected.equals(text(overlay, id)); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(expected, text(overlay, id));
    }

    private static String text(View overlay, int id) {
        // Assumes the id names a TextView inside the given window.
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs only the main-looper tasks already due; it does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
