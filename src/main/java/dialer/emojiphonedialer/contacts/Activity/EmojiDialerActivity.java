/*
 * Runs a dialer whose keys are drawn as emoji tiles, and searches stored contacts as the user
 * dials. onCreate first builds the tile images from the saved emoji choice, then wires the keys.
 * Each key press appends to dialedNumber and calls filterContacts, which mirrors the number into
 * the read-only input, keeps the contacts whose primary number starts with it, appends three fixed
 * action rows, and hands the list to the adapter. The call key dials whatever the input shows. A
 * broadcast receiver lives from onCreate to onDestroy and passes call broadcasts on to the ad
 * manager.
 */
package dialer.emojiphonedialer.contacts.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.plattysoft.leonids.ParticleSystem;

import dialer.emojiphonedialer.contacts.Model.EmojiSelection;
import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.Widgets.LetterTileDrawer;
import dialer.emojiphonedialer.contacts.adapters.ContactListAdapter;
import dialer.emojiphonedialer.contacts.ads.AdManager;
import dialer.emojiphonedialer.contacts.model.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EmojiDialerActivity extends android.support.v7.app.AppCompatActivity {

    private Context context;
    private ImageView imageNum1,imageNum2,imageNum3,imageNum4,imageNum5,imageNum6,imageNum7,imageNum8,imageNum9,imageNum0,imageHash,imageStar,imageDialer;

    LinearLayout layoutNum1,layoutNum2, layoutNum3,layoutNum4, layoutNum5,layoutNum6, layoutNum7, layoutNum8, layoutNum9, layoutNum0, layoutStar,layoutNumHash,layoutCall ;

    private RecyclerView recyclerView;
    private ContactListAdapter adapter;
    /**
     * Every contact parsed from the saved JSON in setupSearchList; filterContacts scans this list
     * and never changes it.
     */
    ArrayList<Contact> contacts;
    /**
     * Rebuilt on each filterContacts call, holding the prefix matches followed by the three
     * default action rows.
     */
    private ArrayList<Contact> filteredContacts;
    /**
     * The list the adapter is created with; only ever cleared here, while results go to the
     * adapter through updateContacts.
     */
    private ArrayList<Contact> searchResults;


    EditText numberInput;
    ImageView cancelButton;


    /**
     * Digits, "*" and "#" in the order they were pressed; the click handlers, deleteDigit and the
     * long-press handler are the only code here that changes it.
     */
    public String dialedNumber = "";
    private int tileSize;

    /**
     * Captures the generic List<Contact> type so Gson can build typed elements from the stored
     * JSON.
     */
    Type contactListType = new TypeToken<List<Contact>>() {
    }.getType();
    Type selectionListType = new TypeToken<List<EmojiSelection>>() {
    }.getType();

    private LetterTileDrawer letterTileDrawer;
    private AdManager adManager;

    /**
     * Reacts only to the "emojiCallBroadcast" action registered in onCreate.
     */
    BroadcastReceiver callBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for every matching broadcast received while the activity is registered,
            // including while it is not in the foreground.
            adManager.showRatingOrAd(2);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.emoji_dialer);

        context = this;
        letterTileDrawer = new LetterTileDrawer(this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        adManager = new AdManager(this);

        // Must run after the field setup above, because initImages uses letterTileDrawer and
        // tileSize. initImages also runs before initViews attaches the click listeners that
        // animate these image views.
        initImages();
        initViews();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Slides the window in from the bottom on API 21+, and finishAfterTransition in
            // onBackPressed plays it in reverse.
            Slide slide = new Slide(Gravity.BOTTOM);

            // Keeps the status and navigation bar backgrounds out of the slide so they stay in
            // place.
            slide.excludeTarget(android.R.id.navigationBarBackground, true);
            slide.excludeTarget(android.R.id.statusBarBackground, true);

            getWindow().setEnterTransition(slide);
        }

        try {
            // Registered once here and unregistered in onDestroy, so a call that ends while the
            // dialer is in the background still reaches it, once.
            registerReceiver(callBroadcastReceiver, new IntentFilter("emojiCallBroadcast"));
        } catch (Exception e) {

        }
    }

    /**
     * Renders a key label with fixed size arguments, unlike the call icon, which uses tileSize
     * from the dimension resource.
     */
    private Bitmap makeEmojiBitmap(String letter) {
        return letterTileDrawer.drawLetter(letter, 42,110,110);
    }


    /**
     * Only "Call" is handled, and the default branch gives the same phone bitmap, so every icon
     * name shows a phone. If drawing the tile throws, the plain drawable is set instead, so the
     * key never stays blank.
     */
    private void setDialerIcon(ImageView imageView, String icon) {
        try {
            Resources resources = getResources();
            Bitmap iconBmp = null;
            switch (icon) {
                case "Call":
                default:
                    iconBmp = BitmapFactory.decodeResource(resources, R.drawable.ic_phone_black);
                    break;
            }
            imageView.setImageBitmap(letterTileDrawer.getIconTile(tileSize, tileSize,
                    ContextCompat.getColor(this, R.color.transparent), iconBmp));
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageResource(R.drawable.ic_phone_black);
        }
    }

    private void setupSearchList() {
        recyclerView = findViewById(R.id.search_contact_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchResults = new ArrayList<>();

        // An empty stored string means no contacts were saved, so an empty list is used instead of
        // passing "" to Gson.
        if (!PreferenceManager.getContactListData().equals("")) {
            contacts = new Gson().fromJson(PreferenceManager.getContactListData(), contactListType);
        } else {
            contacts = new ArrayList<>();
        }


        // The adapter starts on the empty searchResults list, so nothing shows until the first key
        // press calls filterContacts.
        adapter = new ContactListAdapter(this, searchResults);
        recyclerView.setAdapter(adapter);
        adapter.refreshList();
    }


    public void initViews() {
        layoutNum1 = findViewById(R.id.num_1);
        layoutNum2 = findViewById(R.id.num_2);
        layoutNum3 = findViewById(R.id.num_3);
        layoutNum4 = findViewById(R.id.num_4);
        layoutNum5 = findViewById(R.id.num_5);
        layoutNum6 = findViewById(R.id.num_6);
        layoutNum7 = findViewById(R.id.num_7);
        layoutNum8 = findViewById(R.id.num_8);
        layoutNum9 = findViewById(R.id.num_9);
        layoutNum0 = findViewById(R.id.num_0);
        layoutStar = findViewById(R.id.num_star);
        layoutNumHash = findViewById(R.id.num_hash);

        layoutCall = findViewById(R.id.call);


        numberInput = findViewById(R.id.etNumber);
        // TYPE_NULL stops the system keyboard from editing the field, so its text only changes
        // through filterContacts and the cancel long-press.
        numberInput.setInputType(InputType.TYPE_NULL);
        cancelButton = findViewById(R.id.ivCancel);
        // Runs after all findViewById calls because setClickListeners needs the layouts and
        // cancelButton, and the click handlers need the adapter and searchResults created here.
        setupSearchList();

        setClickListeners();

    }

    /**
     * Reads the stored emoji selection on every call and maps the chosen name to a key background.
     * Parse errors and a missing list both become an empty list, which falls through to
     * emoji_bg_2.
     */
    private int getEmojiBackgroundRes() {
        int backgroundRes = 0;
        ArrayList<EmojiSelection> selectionList;
        try {
            if (!PreferenceManager.getEmojiList().equals("")) {
                selectionList = new Gson().fromJson(PreferenceManager.getEmojiList(), selectionListType);
            } else {
                selectionList = new ArrayList<>();
            }
        } catch (Exception e) {
            selectionList = new ArrayList<>();
        }
        String selectedName = "";
        if (selectionList.size() > 0) {
            // The last selected entry wins. For example, if emoji1 and emoji3 are both marked
            // selected, selectedName ends as "emoji3", which gives index 2 and emoji_bg_3.
            for (int i = 0; i < selectionList.size(); i++) {
                selectedName = selectionList.get(i).isSelected() ? selectionList.get(i).getName() : selectedName;
            }
        }
        int index = 0;
        switch (selectedName) {
            case "emoji1":
                index = 0;
                break;
            case "emoji2":
                index = 1;
                break;
            case "emoji3":
                index = 2;
                break;
            case "emoji4":
                index = 3;
                break;
            case "emoji5":
                index = 4;
                break;
            // Any other name, or no selection at all, gives -1, and the second switch turns that
            // into emoji_bg_2.
            default:
                index = -1;
                break;
        }
        switch (index) {
            case 0:
                backgroundRes = R.drawable.emoji_bg_1;
                break;
            case 1:
                backgroundRes = R.drawable.emoji_bg_2;
                break;
            case 2:
                backgroundRes = R.drawable.emoji_bg_3;
                break;
            case 3:
                backgroundRes = R.drawable.emoji_bg_4;
                break;
            case 4:
                backgroundRes = R.drawable.emoji_bg_5;
                break;
            default:
                backgroundRes = R.drawable.emoji_bg_2;
                break;
        }
        return backgroundRes;
    }


    private void initImages() {
        imageNum1 = findViewById(R.id.img_num1);
        imageNum2 = findViewById(R.id.img_num2);
        imageNum3 = findViewById(R.id.img_num3);
        imageNum4 = findViewById(R.id.img_num4);
        imageNum5 = findViewById(R.id.img_num5);
        imageNum6 = findViewById(R.id.img_num6);
        imageNum7 = findViewById(R.id.img_num7);
        imageNum8 = findViewById(R.id.img_num8);
        imageNum9 = findViewById(R.id.img_num9);
        imageNum0 = findViewById(R.id.img_num0);
        imageHash = findViewById(R.id.img_hash);
        imageStar = findViewById(R.id.img_star);
        imageDialer = findViewById(R.id.img_dialer);

        // Each of these thirteen calls parses the preference JSON again, and all thirteen give the
        // same resource.
        imageNum1.setBackgroundResource(getEmojiBackgroundRes());
        imageNum2.setBackgroundResource(getEmojiBackgroundRes());
        imageNum3.setBackgroundResource(getEmojiBackgroundRes());
        imageNum4.setBackgroundResource(getEmojiBackgroundRes());
        imageNum5.setBackgroundResource(getEmojiBackgroundRes());
        imageNum6.setBackgroundResource(getEmojiBackgroundRes());
        imageNum7.setBackgroundResource(getEmojiBackgroundRes());
        imageNum8.setBackgroundResource(getEmojiBackgroundRes());
        imageNum9.setBackgroundResource(getEmojiBackgroundRes());
        imageNum0.setBackgroundResource(getEmojiBackgroundRes());
        imageStar.setBackgroundResource(getEmojiBackgroundRes());
        imageHash.setBackgroundResource(getEmojiBackgroundRes());
        imageDialer.setBackgroundResource(getEmojiBackgroundRes());


        imageNum1.setImageBitmap(makeEmojiBitmap("1"));
        imageNum2.setImageBitmap(makeEmojiBitmap("2"));
        imageNum3.setImageBitmap(makeEmojiBitmap("3"));
        imageNum4.setImageBitmap(makeEmojiBitmap("4"));
        imageNum5.setImageBitmap(makeEmojiBitmap("5"));
        imageNum6.setImageBitmap(makeEmojiBitmap("6"));
        imageNum7.setImageBitmap(makeEmojiBitmap("7"));
        imageNum8.setImageBitmap(makeEmojiBitmap("8"));
        imageNum9.setImageBitmap(makeEmojiBitmap("9"));
        imageNum0.setImageBitmap(makeEmojiBitmap("0"));
        imageHash.setImageBitmap(makeEmojiBitmap("#"));
        imageStar.setImageBitmap(makeEmojiBitmap("*"));

        // The call key gets an icon tile rather than a text tile, drawn at tileSize with a
        // transparent background.
        setDialerIcon(imageDialer, "Call");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
        // for example when registration failed in onCreate, so the error is ignored.
        try {
            unregisterReceiver(callBroadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Picks the key view and particle drawable for the pressed symbol. An unmatched string falls
     * back to key 1 and txt_num_1, because the defaults are set before the switch.
     */
    public void playClickAnimation(String digit) {

        int effect = R.drawable.txt_num_1;
        View view = imageNum1;
         switch (digit) {
             case "1":
                 view = imageNum1;
                 effect = R.drawable.txt_num_1;
                 break;
             case "2":
                 view = imageNum2;
                 effect = R.drawable.txt_num_2;
                 break;
             case "3":
                 view = imageNum3;
                 effect = R.drawable.txt_num_3;
                 break;
             case "4":
                 view = imageNum4;
                 effect = R.drawable.txt_num_4;
                 break;
             case "5":
                 view = imageNum5;
                 effect = R.drawable.txt_num_5;
                 break;
             case "6":
                 view = imageNum6;
                 effect = R.drawable.txt_num_6;
                 break;
             case "7":
                 view = imageNum7;
                 effect = R.drawable.txt_num_7;
                 break;
             case "8":
                 view = imageNum8;
                 effect = R.drawable.txt_num_8;
                 break;
             case "9":
                 view = imageNum9;
                 effect = R.drawable.txt_num_9;
                 break;
             case "0":
                 view = imageNum0;
                 effect = R.drawable.txt_num_0;
                 break;
             case "*":
                 view = imageStar;
                 effect = R.drawable.txt_star;
                 break;
             case "#":
                 view = imageHash;
                 effect = R.drawable.txt_hash;
                 break;
         }
        final int timeToLive = 500;
        final int minAngle = 90;
        final int maxAngle = 180;
        final int particleCount = 100;
        final int fadeOutDuration = 200;
        final int maxParticles = 5;
        final float minParticleScale = 0.7f;
        final float maxParticleScale = 1.5f;
        final float particleSpeedMin = 0.01f;
        final float particleSpeedMax = 0.25f;


        // The press animation always plays, and the particle burst only plays when the
        // keyboard-effect preference is on.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.emoji_click_anim));
        if (PreferenceManager.isKeyboardEffect()) {
            // Burst of particles from the pressed key
            ParticleSystem particleSystem = new ParticleSystem(this, maxParticles, effect, timeToLive);
            particleSystem.setScaleRange(minParticleScale, maxParticleScale);
            particleSystem.setSpeedRange(particleSpeedMin, particleSpeedMax);
            particleSystem.setAcceleration(0.0001f, minAngle);
            particleSystem.setRotationSpeedRange(minAngle, maxAngle);
            particleSystem.setFadeOut(fadeOutDuration, new AccelerateInterpolator());
            // Emits the burst once from the pressed key's position.
            particleSystem.oneShot(view, particleCount);
        }
    }

    public void setClickListeners() {
        layoutNum0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends before filtering so the filter and the input both see the new digit,
                // then animates the key.
                dialedNumber += "0";
                filterContacts();
                playClickAnimation("0");
            }
        });

        layoutNum1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "1";
                filterContacts();
                playClickAnimation("1");
            }
        });

        layoutNum2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "2";
                filterContacts();
                playClickAnimation("2");
            }
        });

        layoutNum3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "3";
                filterContacts();
                playClickAnimation("3");
            }
        });

        layoutNum4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "4";
                filterContacts();
                playClickAnimation("4");
            }
        });

        layoutNum5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "5";
                filterContacts();
                playClickAnimation("5");
            }
        });

        layoutNum6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "6";
                filterContacts();
                playClickAnimation("6");
            }
        });

        layoutNum7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "7";
                filterContacts();
                playClickAnimation("7");
            }
        });

        layoutNum8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "8";
                filterContacts();
                playClickAnimation("8");
            }
        });

        layoutNum9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "9";
                filterContacts();
                playClickAnimation("9");
            }
        });

        layoutStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "*";
                filterContacts();
                playClickAnimation("*");
            }
        });

        layoutNumHash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedNumber += "#";
                filterContacts();
                playClickAnimation("#");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single tap removes one character through deleteDigit.
                deleteDigit();
            }
        });

        cancelButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press clears the whole number, then empties the list and refreshes the
                // adapter.
                dialedNumber = "";
                numberInput.setText("");
                if ((dialedNumber.length() == 0)) {
                    searchResults.clear();
                    adapter.refreshList();
                } else {
                    dialedNumber = dialedNumber.substring(0, dialedNumber.length() - 1);
                    filterContacts();
                }
                return true;
            }
        });

        layoutCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the displayed text, which filterContacts keeps equal to dialedNumber, and
                // ignores the press while it is empty.
                String number = numberInput.getText().toString();
                if(number != null && !number.equals("") && number.length() >0) {
                    try {
                        // Any failure while placing the call is dropped, so the press does
                        // nothing.
                        callNumber(number);
                    }catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Inserts three action rows, all in group "DefaultOptions", at positions size, size+1 and
     * size+2, which puts them after every match. With 2 matches they land at indexes 2, 3 and 4.
     * Each photo is an android.resource URI built from this package name and a drawable name.
     */
    private void addDefaultContacts(int size) {
        Contact createNew = new Contact();
        createNew.setDisplayName("Create new contact");
        createNew.setGroup("DefaultOptions");
        createNew.setStrPhoto(Uri.parse("android.resource://" + getPackageName() + "/drawable/ic_create_contacts").toString());
        filteredContacts.add(size, createNew);

        Contact addNumber = new Contact();
        addNumber.setDisplayName("Add to contact");
        addNumber.setGroup("DefaultOptions");
        addNumber.setStrPhoto(Uri.parse("android.resource://" + getPackageName() + "/drawable/ic_add_contact").toString());
        filteredContacts.add(size + 1, addNumber);

        Contact sendSmsToNumber = new Contact();
        sendSmsToNumber.setDisplayName("Send SMS");
        sendSmsToNumber.setGroup("DefaultOptions");
        sendSmsToNumber.setStrPhoto(Uri.parse("android.resource://" + getPackageName() + "/drawable/ic_send_sms").toString());
        filteredContacts.add(size + 2, sendSmsToNumber);
    }

    private void callNumber(String number) {
        try {
            // ACTION_CALL dials directly rather than opening a dialer screen. The call is started
            // only when some activity resolves the tel: URI, and any exception, such as a missing
            // call permission, is dropped.
            Intent i = new Intent(Intent.ACTION_CALL);
            i.setData(Uri.fromParts("tel", number, null));
            List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos.size() > 0) {
                startActivity(i);
            }
        }catch (Exception e) {

        }
    }

    
    /**
     * Refreshes the input and the result list from dialedNumber, and must run after each change to
     * it.
     */
    public void filterContacts() {
        numberInput.setText(dialedNumber);
        // Moves the cursor to the end of the new text.
        numberInput.setSelection(dialedNumber.length());

        filteredContacts = new ArrayList<>();
        // With no stored contacts the whole block is skipped, so the adapter is not updated and
        // the default action rows never appear.
        if ((contacts != null) && (contacts.size() > 0)) {
            for (int i = 0; i < contacts.size(); i++) {
                try {
                    // Prefix match on the primary number only. For example, dialed "55" matches
                    // "5551234" but not "1555". A contact that throws here is skipped and the loop
                    // carries on.
                    if ((contacts.get(i).getPrimaryPhoneNumber() != null) && (dialedNumber != null) && (contacts.get(i).getPrimaryPhoneNumber().startsWith(dialedNumber))) {
                        filteredContacts.add(contacts.get(i));
                    }
                } catch (Exception e) {

                }
            }
            // The action rows are added whenever something has been dialed, even when no contact
            // matches; in that case they become the whole list.
            if (filteredContacts != null && dialedNumber.trim().length() != 0) {
                addDefaultContacts(filteredContacts.size());
            }
            adapter.updateContacts(filteredContacts);
        }
    }

    /**
     * With nothing dialed, the list is cleared instead of filtered. Otherwise the last character
     * is dropped, and deleting the only digit leaves "", which filterContacts then matches against
     * every contact with a primary number.
     */
    public void deleteDigit() {
        if ((dialedNumber.trim().length() == 0)) {
            searchResults.clear();
            adapter.refreshList();
        } else {
            dialedNumber = dialedNumber.substring(0, dialedNumber.length() - 1);
            filterContacts();
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller, then leaves with the reverse slide on API 21+ or a
        // plain finish below that.
        setResult(RESULT_OK);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        }else {
            finish();
        }
    }
}
