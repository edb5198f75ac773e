/*
 * Shows one contact's profile screen: a photo or initials tile, the name, and lists of phone
 * numbers, emails and addresses, with buttons to call, message, email, get directions or block.
 * onCreate gets a contact ID either straight from the intent or by looking up a call-history
 * number. setupViews then draws the action icons. loadContactDetails either starts LoadContactTask
 * to fill the three detail lists off the UI thread or fills them with only the bare number.
 * showProfile renders the screen once the lists exist, and the action buttons later read the same
 * lists. Blocking keeps a BlockData list as JSON in preferences.
 */
package dialer.emojiphonedialer.contacts.Activity;

import android.app.Dialog;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Model.BlockData;
import dialer.emojiphonedialer.contacts.Model.ContactDetail;
import dialer.emojiphonedialer.contacts.Utils.ContactUtils;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.Utils.ContactPermission;
import dialer.emojiphonedialer.contacts.Widgets.CustomTextView;
import dialer.emojiphonedialer.contacts.Widgets.LetterTileDrawer;
import dialer.emojiphonedialer.contacts.model.ContactLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the four action layouts wired in setupViews; detail rows and
 * menu items use their own handlers.
 */
public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar appToolbar;
    private ImageView callIcon, callIcon1, emailIcon1, msgIcon, emailIcon, directionIcon, addressIcon;
    private LinearLayout phoneContainer;
    private LinearLayout emailContainer;
    private LinearLayout addressContainer;
    private LinearLayout callLayout;
    private LinearLayout msgLayout;
    private LinearLayout emailButton;
    private LinearLayout directionLayout;
    private ImageView profileImage;
    private ImageView profileBanner;
    private TextView nameText;
    private View phoneDivider;
    private RelativeLayout emailLayout;
    private RelativeLayout addressLayout;
    /**
     * The tile drawer, tile size and tile colors are set in setupViews before any icon or initials
     * tile is drawn, and both setActionIcon and setInitialsImage depend on them.
     */
    private LetterTileDrawer tileProvider;
    private int tileSize;
    private TypedArray tileColors;
    private ContactPermission permissionHelper;
    ContactLoader contactLoader;
    /**
     * Filled either by LoadContactTask or by the unknown-number branch of loadContactDetails; the
     * lists stay null until then, which is why showActionDialog null-checks them.
     */
    private ArrayList<ContactDetail> phoneDetails;
    private ArrayList<ContactDetail> emailDetails;
    private ArrayList<ContactDetail> addressDetails;
    /**
     * Set only on the CallHistory path; call, message and block fall back to it when there are no
     * phone details.
     */
    private String contactNumber;
    /**
     * Starts as an empty string; null means no contact matched, which sends loadContactDetails to
     * the unknown-number branch.
     */
    private String contactId = "";
    /**
     * Filled in onPostExecute and copied into each BlockData; both stay empty strings for unknown
     * numbers or before the task finishes.
     */
    private String contactName = "", contactPhoto = "";
    /**
     * Gson needs this TypeToken to turn the stored JSON into a List of BlockData, because erasure
     * hides the element type of a plain List class.
     */
    Type blockListType = new TypeToken<List<BlockData>>() {}.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userdetail_activity);
        permissionHelper = new ContactPermission(this);
        contactLoader = new ContactLoader(this);


        setupToolbar();

        // The "From" extra picks how the contact is identified: "Contact" passes a long ID, while
        // "CallHistory" passes a phone number that must be looked up.
        String strFromActivity = getIntent().getStringExtra("From");
        if (strFromActivity.equalsIgnoreCase("Contact")) {
            // getLongExtra returns 0 when the extra is absent, so contactId then becomes "0"
            // rather than null.
            contactId = String.valueOf(getIntent().getLongExtra("contactID", 0));
            if (contactId == null && contactId.equalsIgnoreCase("")) {
                Toast.makeText(UserProfileActivity.this, "No Contact ID Found.", Toast.LENGTH_SHORT).show();
            }
        } else if (strFromActivity.equalsIgnoreCase("CallHistory")) {
            contactNumber = getIntent().getStringExtra("contactNumber");
            // May return null, which later makes the screen show only the number itself.
            contactId = findContactId(contactNumber);
        }
        // Must run after contactId is settled, because setupViews ends by calling
        // loadContactDetails, which branches on it.
        setupViews();
    }


    /**
     * Resolves a phone number to a contact ID through PhoneLookup and uses only the first matching
     * row; it returns null for an empty number, for missing read-contacts permission, or when
     * nothing matches.
     */
    private String findContactId(String number) {
        String strContactId = null;
        if (!TextUtils.isEmpty(number)) {
            if (permissionHelper.checkReadContactsPermission()) {
                Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(number));
                String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID};
                Cursor cur = getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
                // The cursor is closed on both the match and no-match branches, so no query leaves
                // it open.
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        strContactId = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        cur.close();
                    } else {
                        cur.close();
                    }
                }
            } else {
                Toast.makeText(UserProfileActivity.this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
            }
        }
        return strContactId;
    }

    private void setupViews() {
        // The tile helpers are created first because every setActionIcon call below draws with
        // them.
        tileProvider = new LetterTileDrawer(UserProfileActivity.this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        tileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        profileImage = (ImageView) findViewById(R.id.ivProfile);
        profileBanner = (ImageView) findViewById(R.id.ivProfileBanner);
        nameText = (TextView) findViewById(R.id.txtname);
        callLayout = (LinearLayout) findViewById(R.id.lyt_call);
        msgLayout = (LinearLayout) findViewById(R.id.lyt_msg);
        emailButton = (LinearLayout) findViewById(R.id.lyt_email);
        directionLayout = (LinearLayout) findViewById(R.id.lyt_direction);
        callLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        directionLayout.setOnClickListener(this);

        callIcon1 = (ImageView) findViewById(R.id.img_call1);
        emailIcon1 = (ImageView) findViewById(R.id.img_email1);
        callIcon = (ImageView) findViewById(R.id.img_call);
        msgIcon = (ImageView) findViewById(R.id.img_msg);
        emailIcon = (ImageView) findViewById(R.id.img_email);
        directionIcon = (ImageView) findViewById(R.id.img_direction);
        addressIcon = (ImageView) findViewById(R.id.img_address);

        // Each icon gets a colored tile for its action; the address icon reuses the Direction
        // style.
        setActionIcon(callIcon1, "Call");
        setActionIcon(callIcon, "Call");
        setActionIcon(msgIcon, "Msg");
        setActionIcon(emailIcon1, "Email");
        setActionIcon(emailIcon, "Email");
        setActionIcon(directionIcon, "Direction");
        setActionIcon(addressIcon, "Direction");
        // Runs last so every view it fills or hides already exists.
        loadContactDetails();
    }

    private void loadContactDetails() {
        // Containers are looked up here because showProfile, which may run from the async task,
        // appends rows to them.
        phoneContainer = (LinearLayout) findViewById(R.id.linear_phone);
        phoneDivider = findViewById(R.id.linear_phone_divider);
        emailContainer = (LinearLayout) findViewById(R.id.linear_email);
        emailLayout = (RelativeLayout) findViewById(R.id.rel_email);
        addressContainer = (LinearLayout) findViewById(R.id.linear_address);
        addressLayout = (RelativeLayout) findViewById(R.id.rel_address);
        // Any non-null ID goes to the loader, including "0" from a missing intent extra.
        if (contactId != null) {
            new LoadContactTask().execute();
        } else {
            // Unknown number: show only the number itself
            phoneDetails = new ArrayList<>();
            // An empty type makes addDetailRow hide the type line, and index 0 keeps the row
            // clickable as a Call row.
            phoneDetails.add(new ContactDetail(contactNumber, 0, ""));
            emailDetails = new ArrayList<>();
            addressDetails = new ArrayList<>();
            // The number serves as the displayed name, and setInitialsImage turns its leading
            // digit or '+' into the plain default tile.
            showProfile(contactNumber, contactNumber);
        }
    }

    /**
     * Draws the photo or a fallback, sets the name, then appends one row per entry to each
     * section. All three lists must be non-null, so this runs only after loadContactDetails or
     * LoadContactTask has filled them.
     */
    private void showProfile(final String name, String photoURI) {
        // A null or empty photo URI skips Picasso and goes straight to the initials tile.
        if (photoURI != null && !photoURI.equals("")) {
            Picasso.with(UserProfileActivity.this)
                    .load(photoURI)
                    .into(profileImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        // Photo could not be loaded: fall back to an initials tile
                        @Override
                        public void onError() {
                            try {
                                if (name != null) {
                                    // Splitting "Blue Sky" gives ["Blue", "Sky"], which
                                    // setInitialsImage turns into the initials "BS".
                                    String parts[] = name.split(" ");
                                    // The 6 is handed on as the tile color key, passed as the
                                    // string "6".
                                    setInitialsImage(parts, 6, profileImage);
                                } else {
                                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                                }
                            } catch (Exception ex) {
                                // Any failure while building the tile falls back to the default
                                // user drawable instead of leaving the image empty.
                                profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                        }
                    });
        } else {
            try {
                if (name != null) {
                    String parts[] = name.split(" ");
                    setInitialsImage(parts, 6, profileImage);
                } else {
                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception ex) {
                profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        }
        nameText.setText(name);

        if (phoneDetails.size() > 0) {
            for (int i = 0; i < phoneDetails.size(); i++) {
                // Phone rows carry the "Call" action, so tapping a listed number dials it; the
                // index controls the row spacing.
                addDetailRow(phoneContainer, i, phoneDetails.get(i).getName(), phoneDetails.get(i).getStrType(), "Call", "UserProfile");
            }
        } else {
            // With no phone numbers, the divider is hidden and a placeholder row with index -1 is
            // added, which has no click handler.
            phoneDivider.setVisibility(View.GONE);
            addDetailRow(phoneContainer, -1, "No Contact Found.", "", "", "UserProfile");
        }

        if (emailDetails.size() > 0) {
            for (int i = 0; i < emailDetails.size(); i++) {
                addDetailRow(emailContainer, i, emailDetails.get(i).getName(), emailDetails.get(i).getStrType(), "Email", "UserProfile");
            }
        } else {
            // For email and address, the whole section header is hidden as well, even though a
            // placeholder row is still added to its container.
            emailLayout.setVisibility(View.GONE);
            addDetailRow(emailContainer, -1, "No Email Found.", "", "", "UserProfile");
        }

        if (addressDetails.size() > 0) {
            for (int i = 0; i < addressDetails.size(); i++)
                addDetailRow(addressContainer, i, addressDetails.get(i).getName(), addressDetails.get(i).getStrType(), "Address", "UserProfile");
        } else {
            addressLayout.setVisibility(View.GONE);
            addDetailRow(addressContainer, -1, "No Address Found.", "", "", "UserProfile");
        }
    }


    /**
     * Builds one vertical row: name on top, type below. index -1 marks a placeholder with no type
     * line and no click; index 1 and up adds a 35px top margin so the first row sits flush.
     */
    private void addDetailRow(LinearLayout container, int index, String name, String type, final String action, String fromMethod) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        // top is reused as scratch for three margins: 35 between rows, 5 above a label whose type
        // is empty, and -5 to pull the type line up.
        int top = 35;
        LinearLayout.LayoutParams topParams = new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (index >= 1) {
            topParams.setMargins(0, top, 0, 0);
        }
        row.setLayoutParams(topParams);

        // Kept final so the click handler can read its text; each action works on the displayed
        // text, so what is shown is exactly what gets dialed, messaged, emailed or mapped.
        final CustomTextView label = new CustomTextView(this);
        label.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        label.setText(name);
        label.setTextSize(18);

        // An empty type, as in placeholders and the unknown-number row, gives the label a small
        // top margin of its own.
        if (type.equalsIgnoreCase("")) {
            top = 5;
            LinearLayout.LayoutParams lp = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, top, 0, 0);
            label.setLayoutParams(lp);
        }

        row.addView(label);
        // Placeholder rows stop here, with no type line and no listener.
        if (index != -1) {

            CustomTextView typeLabel = new CustomTextView(this);
            typeLabel.setFont(getResources().getString(R.string.font_montserrat_light));
            typeLabel.setText(type);
            // For a real entry with an empty type, the type view is still added but set to GONE,
            // so the row stays clickable.
            if (type.equalsIgnoreCase("")) {
                typeLabel.setVisibility(View.GONE);
            } else {
                top = -5;
                LinearLayout.LayoutParams lp = new
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, top, 0, 0);
                typeLabel.setLayoutParams(lp);
            }
            row.addView(typeLabel);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The action strings must match these cases exactly; any other value, such as
                    // the empty string, makes a tap do nothing.
                    switch (action) {
                        case "Call":
                            ContactUtils.callNumber(UserProfileActivity.this, label.getText().toString());
                            break;
                        case "Msg":
                            ContactUtils.sendSms(UserProfileActivity.this, label.getText().toString());
                            break;
                        case "Email":
                            ContactUtils.sendEmail(UserProfileActivity.this, label.getText().toString());
                            break;
                        case "Address":
                            ContactUtils.openMap(UserProfileActivity.this, label.getText().toString());
                            break;
                        case "Block":
                            blockContact(label.getText().toString());
                            break;
                    }
                }
            });
        }
        container.addView(row);
    }

    /**
     * Decodes the icon for an action and draws it over a colored tile. colorPos indexes
     * letter_tile_colors: Call uses 6, Msg uses 4, Email uses 2, and Direction or any other name
     * uses 0, the latter with the user thumbnail.
     */
    private void setActionIcon(ImageView imageView, String action) {
        Bitmap icon = null;
        int colorPos = 0;
        try {
            Resources r = getResources();
            switch (action) {
                case "Call":
                    colorPos = 6;
                    icon = BitmapFactory.decodeResource(r, R.drawable.ic_phone);
                    break;
                case "Msg":
                    colorPos = 4;
                    icon = BitmapFactory.decodeResource(r, R.drawable.ic_message);
                    break;
                case "Email":
                    colorPos = 2;
                    icon = BitmapFactory.decodeResource(r, R.drawable.ic_email);
                    break;
                case "Direction":
                    colorPos = 0;
                    icon = BitmapFactory.decodeResource(r, R.drawable.ic_direction);
                    break;
                default:
                    colorPos = 0;
                    icon = BitmapFactory.decodeResource(r, R.drawable.user_thumb);
                    break;
            }
            // The tile is square, with tileSize on both sides.
            imageView.setImageBitmap(tileProvider.getIconTile(tileSize, tileSize, tileColors.getColor(colorPos, R.color.lightgrey), icon));

        } catch (Exception ex) {
            // Any decode or draw failure is logged, and the default user drawable is shown
            // instead.
            ex.printStackTrace();
            imageView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    private void setupToolbar() {
        // The title is blanked so the contact's name appears only in nameText; the up arrow is
        // handled in onOptionsItemSelected.
        appToolbar = (Toolbar) findViewById(R.id.toolbar);
       setSupportActionBar(appToolbar);
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
    }

    /**
     * Picks an avatar from the split name. A first word starting with a digit or '+' is treated as
     * a number and gets the plain default tile; otherwise one or two initials are drawn on a tile
     * keyed by bgColor. An empty parts array gets the default drawable.
     */
    private void setInitialsImage(String parts[], int bgColor, ImageView imgContact) {
        if (parts.length > 0) {
            try {
                if (parts[0].length() > 0) {
                    char c = parts[0].charAt(0);
                    // Names such as "+44…" or "0…" count as numbers here.
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            Bitmap defaultThumbnail = tileProvider.getDefaultTile(bgColor + "", tileSize, tileSize);
                            imgContact.setImageBitmap(defaultThumbnail);
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            imgContact.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap defaultThumbnail;
                        LetterTileDrawer tileDrawer = new LetterTileDrawer(UserProfileActivity.this);
                        // Two non-empty words give two initials ("Blue Sky" gives "BS"), and
                        // further words are ignored ("Blue Sky Line" also gives "BS"); a single
                        // word "Blue" gives "B".
                        if (parts.length >= 2 && parts[0].length() > 0 &&
                                parts[1].length() > 0)
                            defaultThumbnail = tileDrawer.getLetterTile(String.valueOf(parts[0].charAt(0)) + String.valueOf(parts[1].charAt(0)),
                                    bgColor + "", tileSize, tileSize);
                        else if (parts[0] != null && parts[0].length() > 0) {
                            defaultThumbnail = tileDrawer.getLetterTile(String.valueOf(parts[0].charAt(0)),
                                    bgColor + "", tileSize, tileSize);
                        } else if (parts[1] != null && parts[1].length() > 0) {
                            parts[1] = parts[1].replaceAll(" ", "");
                            defaultThumbnail = tileDrawer.getLetterTile(String.valueOf(parts[1].charAt(0)),
                                    bgColor + "", tileSize, tileSize);
                        } else

                            defaultThumbnail = tileDrawer.getLetterTile("##", bgColor + "", tileSize, tileSize);
                        imgContact.setImageBitmap(defaultThumbnail);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                imgContact.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            imgContact.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Every action follows one rule: more than one entry opens a dialog that lists them, exactly
     * one entry is acted on directly, and none falls back to contactNumber for phone actions or
     * otherwise shows a toast. For example, with two numbers "Call" shows the dialog, and with one
     * it dials at once. The Dialog is built on every call but shown only in the multi-entry
     * branches.
     */
    private void showActionDialog(String action) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.contact_detail_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        LinearLayout dialogRows = (LinearLayout) dialog.findViewById(R.id.linear_data);
        ImageView imgAction = (ImageView) dialog.findViewById(R.id.imgAction);
        switch (action) {
            case "Call":
                if (phoneDetails != null && phoneDetails.size() > 1) {
                    // The dialog is shown before its icon and rows are filled; the rows are added
                    // to the live layout.
                    dialog.show();
                    setActionIcon(imgAction, "Call");
                    populateDialogRows(dialogRows, "Call");
                } else if (phoneDetails != null && phoneDetails.size() > 0) {
                    ContactUtils.callNumber(UserProfileActivity.this, phoneDetails.get(0).getName());
                } else if (contactNumber != null) {
                    ContactUtils.callNumber(UserProfileActivity.this, contactNumber);
                } else {
                    Toast.makeText(UserProfileActivity.this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Msg":
                if (phoneDetails != null && phoneDetails.size() > 1) {
                    dialog.show();
                    setActionIcon(imgAction, "Msg");
                    populateDialogRows(dialogRows, "Msg");
                } else if (phoneDetails != null && phoneDetails.size() > 0) {
                    ContactUtils.sendSms(UserProfileActivity.this, phoneDetails.get(0).getName());
                } else if (contactNumber != null) {
                    ContactUtils.sendSms(UserProfileActivity.this, contactNumber);
                } else {
                    Toast.makeText(UserProfileActivity.this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Email":
                if (emailDetails != null && emailDetails.size() > 1) {
                    dialog.show();
                    setActionIcon(imgAction, "Email");
                    populateDialogRows(dialogRows, "Email");
                } else if (emailDetails != null && emailDetails.size() > 0) {
                    ContactUtils.sendEmail(UserProfileActivity.this, emailDetails.get(0).getName());
                } else {
                    Toast.makeText(UserProfileActivity.this, "No email address found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Direction":
                if (addressDetails != null && addressDetails.size() > 1) {
                    dialog.show();
                    setActionIcon(imgAction, "Direction");
                    // Direction lists rows under the "Address" action, so tapping one opens the
                    // map.
                    populateDialogRows(dialogRows, "Address");
                } else if (addressDetails != null && addressDetails.size() > 0) {
                    ContactUtils.openMap(UserProfileActivity.this, addressDetails.get(0).getName());
                } else {
                    Toast.makeText(UserProfileActivity.this, "No address found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Block":
                if (phoneDetails != null && phoneDetails.size() > 1) {
                    dialog.show();
                    // Block reuses the call icon, but its rows carry the "Block" action, so a tap
                    // adds that number to the blocked list.
                    setActionIcon(imgAction, "Call");
                    populateDialogRows(dialogRows, "Block");
                } else if (phoneDetails != null && phoneDetails.size() > 0) {
                    blockContact(phoneDetails.get(0).getName());
                } else if (contactNumber != null) {
                    blockContact(contactNumber);
                }
                else {
                    Toast.makeText(UserProfileActivity.this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Reads the blocked list from preferences as JSON, adds an entry for this number unless an
     * equal one is already there, and writes the list back. A missing, empty or unparseable
     * preference starts a fresh list.
     */
    private void blockContact(String number) {
        ArrayList<BlockData> blockedList;
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockedList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), blockListType);
            } else {
                blockedList = new ArrayList<>();
            }
        } catch (Exception ex) {
            blockedList = new ArrayList<>();
        }
        // Keeps only digits, so "+1 (555) 123-4567" is stored as "15551234567", while the typed
        // form is kept as the formatted number.
        final String fullNumber = number.replaceAll("[^0-9]", "");
        BlockData block = new BlockData();
        block.setNumber(fullNumber);
        block.setFormattedNumber(number);
        // The ID, name and photo come from the activity fields, so blocking before LoadContactTask
        // finishes stores an empty name and photo.
        block.setContactID(contactId);
        block.setPhoto(contactPhoto);
        block.setName(contactName);

        // ArrayList.contains compares with BlockData.equals, so what counts as "already blocked"
        // is decided there.
        if (!blockedList.contains(block)) {
            blockedList.add(block);
            Toast.makeText(UserProfileActivity.this, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(UserProfileActivity.this, "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }

        for (BlockData model : blockedList) {
            Log.d("UserProfile", "blockContact: " + model);
        }
        // The list is written back even when nothing was added.
        PreferenceManager.setBlockedContacts(new Gson().toJson(blockedList));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lyt_call:
                showActionDialog("Call");
                break;
            case R.id.lyt_msg:
                showActionDialog("Msg");

                break;
            case R.id.lyt_email:
                showActionDialog("Email");
                break;
            case R.id.lyt_direction:
                showActionDialog("Direction");
        }
    }


    /**
     * Fills the chooser dialog with one clickable row per entry for the given action. Call, Msg
     * and Block all list the phone numbers and differ only in what a tap does.
     */
    private void populateDialogRows(LinearLayout dialogRows, String action) {
        switch (action) {
            case "Call":
                if (phoneDetails.size() > 0) {
                    for (int i = 0; i < phoneDetails.size(); i++) {
                        addDetailRow(dialogRows, i, phoneDetails.get(i).getName(), phoneDetails.get(i).getStrType(), action, "Dialog");
                    }
                } else {
                    addDetailRow(dialogRows, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Block":
                if (phoneDetails.size() > 0) {
                    for (int i = 0; i < phoneDetails.size(); i++) {
                        addDetailRow(dialogRows, i, phoneDetails.get(i).getName(), phoneDetails.get(i).getStrType(), action, "Dialog");
                    }
                } else {
                    addDetailRow(dialogRows, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Msg":
                if (phoneDetails.size() > 0) {
                    for (int i = 0; i < phoneDetails.size(); i++) {
                        addDetailRow(dialogRows, i, phoneDetails.get(i).getName(), phoneDetails.get(i).getStrType(), action, "Dialog");
                    }
                } else {
                    addDetailRow(dialogRows, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Email":
                if (emailDetails.size() > 0) {
                    for (int i = 0; i < emailDetails.size(); i++) {
                        addDetailRow(dialogRows, i, emailDetails.get(i).getName(), emailDetails.get(i).getStrType(), action, "Dialog");
                    }
                } else {
                    addDetailRow(dialogRows, -1, "No Email Found.", "", "", "Dialog");
                }
                break;
            case "Address":
                if (addressDetails.size() > 0) {
                    for (int i = 0; i < addressDetails.size(); i++) {
                        addDetailRow(dialogRows, i, addressDetails.get(i).getName(), addressDetails.get(i).getStrType(), action, "Dialog");
                    }
                } else {
                    addDetailRow(dialogRows, -1, "No Address Found.", "", "", "Dialog");
                }
                break;
        }
    }

    /**
     * doInBackground runs the three contact queries on a worker thread. onPostExecute runs on the
     * UI thread only after it returns, so the lists exist before showProfile walks them. As an
     * inner class, the task writes straight into the activity's fields.
     */
    public class LoadContactTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            phoneDetails = contactLoader.getPhones(contactId);
            emailDetails = contactLoader.getEmails(contactId);
            addressDetails = contactLoader.getAddresses(contactId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Read from the loader after the queries have run, and also kept for blockContact.
            contactName = contactLoader.displayName;
            contactPhoto = contactLoader.photoUri;
            showProfile(contactName, contactPhoto);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_userprofile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and the block item goes through the same dialog rules as the
        // action buttons; super is still called and its result returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_block:
                showActionDialog("Block");
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
