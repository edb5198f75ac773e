/*
 * Fills an overlay window with caller details for an incoming call and keeps it updated until
 * dismissed. showIncomingCall checks the draw-over-apps permission, shows the layout through
 * SwipeOverlay, binds views, starts a ripple animation and a one-second refresh of the last-call
 * text, then resolves a name. It tries local contacts first, then ContactSearchApi, whose JSON
 * reply decides the name and picture. SIM name and location come separately from
 * ContactCursorReader callbacks. All these steps write to the shared view fields, so views must be
 * bound before any lookup runs; dismiss() stops the timer and closes the overlay.
 */
package dialer.emojiphonedialer.contacts.overlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Services.ContactCursorReader;
import dialer.emojiphonedialer.contacts.Services.ContactSearchApi;
import dialer.emojiphonedialer.contacts.Utils.ContactNameLookup;
import dialer.emojiphonedialer.contacts.Utils.ContactUtils;
import dialer.emojiphonedialer.contacts.Utils.PhoneNumberFormatter;
import dialer.emojiphonedialer.contacts.Widgets.LetterTileDrawer;
import dialer.emojiphonedialer.contacts.shaperipplelibrary.ShapeRipple;
import dialer.emojiphonedialer.contacts.shaperipplelibrary.shapes.CircleRippleShape;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class IncomingCallDialog {

    private ImageView closeButton;
    private ImageView profileImage;
    TextView nameView;
    TextView locationView;
    TextView numberView;
    TextView lastCallView;
    TextView simNameView;
    /**
     * Holds the most recent search client; the response callback reads its source names to tell
     * which service answered.
     */
    private ContactSearchApi contactService;
    private final Context context;
    private final SwipeOverlay callerDialog;
    private final LetterTileDrawer letterTileDrawer;
    /**
     * Pixel size read once from R.dimen.letter_tile_size and used as both width and height of
     * every letter tile.
     */
    private final int letterTileSize;
    private final PhoneNumberFormatter numberFormatter;
    private ViewGroup dialogView;
    private ShapeRipple rippleView;
    /**
     * Time of the call, read by the refresh task one second after bindViews, so it must be set
     * before bindViews runs.
     */
    private Date callDate;
    // Runs the last-call refresh on the constructing thread's Looper (the receiver's main thread);
    // dismiss() removes what it still has queued.
    private final Handler timerHandler = new Handler();

    /**
     * Builds helpers only; the view methods depend on showIncomingCall having shown the layout
     * first.
     */
    public IncomingCallDialog(final Context context) {
        this.context = context;
        this.callerDialog = new SwipeOverlay(context);
        this.letterTileDrawer = new LetterTileDrawer(context);
        this.letterTileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        this.numberFormatter = new PhoneNumberFormatter(context);
    }

    /**
     * Below Android M, true is returned without a check. On M and later without the permission,
     * each call opens the system settings page for this package and returns false, so the overlay
     * is not shown.
     */
    public boolean canDrawOverlays() {
        boolean permission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null context skips the check and counts as permitted.
            if (context != null && !Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                // The receiver's context is not an activity, so the page needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                permission = false;
            }
        }
        return permission;
    }

    /**
     * The steps run in a fixed order: the layout must be shown and its view taken before
     * bindViews, callDate must be set before the timer reads it, and the ripple must exist before
     * updateCallerInfo may stop it. The blocked-number check runs whether or not the overlay was
     * shown; it ends the call and shows a toast.
     */
    public void showIncomingCall(String phoneNumber, String countryCode, Date callDate) {

        if (canDrawOverlays()) {
            callerDialog.show(R.layout.incoming_dialog_layout);
            this.dialogView = callerDialog.getView();
            this.callDate = callDate;
            bindViews();
            setupRipple();

            updateCallerInfo(phoneNumber, countryCode);
            loadSimAndLocation(phoneNumber, countryCode);
        }

        if (ContactUtils.isBlocked(phoneNumber)) {
            ContactUtils.endCall(context);
            Toast.makeText(context, "Blocked", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs after the layout is shown, since it looks views up in dialogView; it also starts the
     * refresh timer, so callDate must already be set.
     */
    private void bindViews() {
        //assign top view buttons
        closeButton = (ImageView) dialogView.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //assign other views
        profileImage = (ImageView) dialogView.findViewById(R.id.ivProfile);
        nameView = (TextView) dialogView.findViewById(R.id.tvName);
        locationView = (TextView) dialogView.findViewById(R.id.tvLocation);
        numberView = (TextView) dialogView.findViewById(R.id.tvNumber);
        simNameView = (TextView) dialogView.findViewById(R.id.tvSimName);
        lastCallView = (TextView) dialogView.findViewById(R.id.tvLastCall);

        startTimer();
    }

    // refreshes the "last call" text every second
    protected void startTimer() {
        // Each run reads callDate through the outer instance, so callDate must be non-null for as
        // long as the chain runs.
        final Runnable refresh = new Runnable() {
            @Override
            public void run() {
                String timeAgo = ContactUtils.timeAgo(IncomingCallDialog.this.callDate.getTime());
                lastCallView.setText(timeAgo);
                // Each run posts the next one, so updates go on every second until dismiss().
                startTimer();
            }
        };
        // The first update appears one second after binding; until then lastCallView keeps its
        // layout text.
        timerHandler.postDelayed(refresh, 1000);
    }

    /**
     * Random colors are picked from the two listed; the animation runs until a name is found and
     * stopRipple is called.
     */
    protected void setupRipple() {
        rippleView = (ShapeRipple) dialogView.findViewById(R.id.ripple);
        rippleView.setRippleShape(new CircleRippleShape());
        rippleView.setEnableRandomColor(true);
        List<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(context, R.color.swipe_color1));
        colors.add(ContextCompat.getColor(context, R.color.swipe_color2));
        rippleView.setRippleRandomColors(colors);
        rippleView.startRipple();
    }

    /**
     * Shows the formatted number in both the number and name views as a placeholder. It then tries
     * the local contact name and falls back to lookupOnline when none is found or the lookup
     * throws.
     */
    protected void updateCallerInfo(final String number, final String code) {
        try {
            // TextUtils.isEmpty is true for both null and empty, so either one closes the overlay
            // before any view is written.
            if (TextUtils.isEmpty(number)) {
                dismiss();
                return;
            }
        } catch (Exception x) {
        }

        // updating ui with local number
        numberView.setText(numberFormatter.formatPhoneNumber(number, code));
        if (number != null && !number.equalsIgnoreCase("")) {
            nameView.setText(numberFormatter.formatPhoneNumber(number, code));
        }

        try {
            String name = ContactNameLookup.lookupContactName(context, number);

            if (name != null) { // if name found update those
                nameView.setText(name);
                // A local match ends the animation here; on paths that only show the number, here
                // or online, the ripple keeps running.
                rippleView.stopRipple();
            } else { // not a local contact, search online
                lookupOnline(number, code);
            }

        } catch (Exception x) {
            // fall back to the online search
            lookupOnline(number, code);
        }
    }

    /**
     * Results arrive through ResultListener callbacks. An empty SIM name hides its view, and an
     * empty address hides and clears the location view; city, state and finish events are ignored.
     */
    protected void loadSimAndLocation(final String number, final String code) {
        ContactCursorReader reader = new ContactCursorReader(context);
        reader.readContacts(number, code, new ContactCursorReader.ResultListener() {
            @Override
            public void onName(String name) {
                if (!name.equalsIgnoreCase("")) {
                    simNameView.setText(name);
                } else {
                    simNameView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAddress(String address) {
                if (!address.equalsIgnoreCase("")) {
                    locationView.setVisibility(View.VISIBLE);
                    locationView.setText(address);
                } else {
                    locationView.setVisibility(View.GONE);
                    locationView.setText("");
                }
            }

            @Override
            public void onCity(String city) {

            }

            @Override
            public void onState(String state) {

            }

            @Override
            public void onFinished() {


            }
        });
    }

    /**
     * Each call makes a new ContactSearchApi and replaces the field. onSuccess compares its source
     * argument, ignoring case, with the client's two named sources to pick how to read the body,
     * and any other source gets the third format. Every branch falls back to showNumberAsName when
     * no name is found or parsing throws.
     */
    protected void lookupOnline(final String number, final String countryCode) {
        contactService = new ContactSearchApi();

        contactService.setCallback(new ContactSearchApi.SearchCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response, String code, String number, int type, String source) {
                // Expected shape here: a status.code of "0" means found, with the name in the
                // title field of the first element of the data array.
                if (source.equalsIgnoreCase(contactService.whosThatSource)) {
                    try {
                        String json = new String(response);
                        JSONObject data = new JSONObject(json);
                        JSONObject status = data.getJSONObject("status");
                        if (status.getString("code").equalsIgnoreCase("0")) { // name found
                            JSONObject info = data.getJSONArray("data").getJSONObject(0);
                            String name = info.getString("title");
                            showProfile(name, "");
                            rippleView.stopRipple();
                            // onNotFound is called with status 0 after a found name; its body in
                            // this callback is empty.
                            onNotFound(0, code, number);
                        } else {
                            showNumberAsName();
                        }
                    } catch (Exception x) {
                        showNumberAsName();
                    }
                } else if (source.equalsIgnoreCase(contactService.showCallerSource)) {
                    String json = new String(response);
                    try {
                        final JSONObject data = new JSONObject(json);
                        showProfile(data.getString("name"), data.getString("image"));
                        rippleView.stopRipple();
                        onNotFound(0, code, number);
                    } catch (Exception x) {
                        showNumberAsName();
                    }
                } else {
                    String json = new String(response);
                    try {
                        final JSONObject data = new JSONObject(json);
                        // A status_code of "1" means found, with name and image under info; "2"
                        // and any other code show the number.
                        if (data.getString("status_code").equalsIgnoreCase("1")) { // name found
                            JSONObject info = data.getJSONObject("info");
                            String name = info.getString("name");
                            String imageUrl = info.getString("image");
                            Log.d("APIRESPONCE", "CALL OUR API RESPONCE  Number :- " + number + " Found Name :- " + name);
                            // An empty name becomes "null", which showProfile treats as no name
                            // and replaces with the formatted number.
                            if (name.equalsIgnoreCase("")) {
                                name = "null";
                            }
                            showProfile(name, imageUrl);
                            rippleView.stopRipple();
                        } else if (data.getString("status_code").equalsIgnoreCase("2")) { // not found
                            showNumberAsName();
                        } else {
                            showNumberAsName();
                        }
                    } catch (Exception x) {
                        showNumberAsName();
                    }
                }
            }

            // A name equal to "null", ignoring case, means no name. With an image URL the picture
            // is loaded through Picasso; the onError() callback and an empty URL both draw a letter
            // tile from the words of the name.
            public void showProfile(final String name, String image) {
                // number and countryCode in this method and in showNumberAsName are the ones given
                // to lookupOnline, since neither method takes parameters.
                if (!name.equalsIgnoreCase("null")) {
                    nameView.setText(name);
                    rippleView.stopRipple();
                } else {
                    // updating ui with local number
                    nameView.setText(numberFormatter.formatPhoneNumber(number, countryCode));
                }
                try {
                    if (!TextUtils.isEmpty(image)) {
                        Picasso.with(context).load(image).into(profileImage, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                try {
                                    if (name != null) {
                                        String[] nameParts = name.split(" ");
                                        // Passes 1 as imageSize, which setFallbackImage turns into
                                        // the string "1" for the tile drawer.
                                        setFallbackImage(nameParts, 1, profileImage);
                                    } else {
                                        profileImage.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception x) {
                                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                                }
                            }
                        });
                    } else {
                        try {
                            if (name != null) {
                                String[] nameParts = name.split(" ");
                                setFallbackImage(nameParts, 1, profileImage);
                            } else {
                                profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception x) {
                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception x) {
                }
            }

            // Only the name view changes; the ripple keeps running and the picture is left
            // untouched.
            public void showNumberAsName() {
                // updating ui with local number
                nameView.setText(numberFormatter.formatPhoneNumber(number, countryCode));
            }

            @Override
            public void onNotFound(int statusCode, String countryCode, String number) {

            }

            @Override
            public void onError(int statusCode, Header[] headers, byte[] errorResponse, Throwable e, int type, String number, String source) {
            }
        });
        contactService.lookup(context, countryCode, number, 0);
    }

    /**
     * nameParts comes from splitting on single spaces, so it may hold empty words. A first word
     * starting with a digit or '+' gets the default tile; otherwise two non-empty leading words
     * give two initials, e.g. "Red Fox" gives "RF", while "Red  Fox" with two spaces splits into
     * ["Red", "", "Fox"] and gives only "R". An empty array, from a name of only spaces, or any
     * exception sets the default drawable; an empty first word, as in " Fox", leaves the picture
     * unchanged.
     */
    private void setFallbackImage(String[] nameParts, int imageSize, ImageView profileImage) {
        if (nameParts.length > 0) {
            try {
                if (nameParts[0].length() > 0) {

                    char letter = nameParts[0].charAt(0);
                    if (('0' <= letter && letter <= '9') || letter == '+') {
                        try {
                            Bitmap letterTile = letterTileDrawer.getDefaultTile("" + imageSize, letterTileSize, letterTileSize);
                            profileImage.setImageBitmap(letterTile);
                        } catch (Exception x) {
                            x.printStackTrace();
                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileDrawer tileDrawer = new LetterTileDrawer(context);
                        Bitmap tile = null;
                        // The outer check already makes nameParts[0] non-empty, so with two or
                        // more words this picks two initials when the second word is non-empty and
                        // one initial otherwise.
                        if (nameParts.length >= 2) {
                            if (nameParts[0].length() > 0 && nameParts[1].length() > 0) {
                                tile = tileDrawer.getLetterTile(
                                        String.valueOf(nameParts[0].charAt(0)) + String.valueOf(nameParts[1].charAt(0)),
                                        "" + imageSize,
                                        letterTileSize,
                                        letterTileSize);
                            } else if (nameParts[0] != null && nameParts[0].length() > 0) {
                                tile = tileDrawer.getLetterTile(
                                        String.valueOf(nameParts[0].charAt(0)),
                                        "" + imageSize,
                                        letterTileSize,
                                        letterTileSize);
                            } else if (nameParts[1] != null && nameParts[1].length() > 0) {
                                nameParts[1].replaceAll(" ", "");
                                tile = tileDrawer.getLetterTile(
                                        String.valueOf(nameParts[1].charAt(0)),
                                        "" + imageSize,
                                        letterTileSize,
                                        letterTileSize);
                            } else {
                                tile = tileDrawer.getLetterTile(
                                        "##",
                                        "" + imageSize,
                                        letterTileSize,
                                        letterTileSize);
                            }
                        } else if (nameParts[0] != null && nameParts[0].length() > 0) {
                            tile = tileDrawer.getLetterTile(
                                    String.valueOf(nameParts[0].charAt(0)),
                                    "" + imageSize,
                                    letterTileSize,
                                    letterTileSize);
                        }
                        profileImage.setImageBitmap(tile);
                    }
                }
            } catch (Exception x) {
                x.printStackTrace();
                profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending refresh, so the timer chain stops
     * before the overlay closes and no update touches a removed view.
     */
    public void dismiss() {
        timerHandler.removeCallbacksAndMessages(null);
        callerDialog.dismiss();
    }


}
