/*
 * Collects keypad presses into dialedText, mirrors them in numberField, and narrows the contacts
 * stored as JSON in preferences to those whose primary number starts with the typed text. Each key
 * appends a character, calls updateSearch to refresh the field and the list, then plays a particle
 * burst over that key. The cancel icon removes one character on tap, clears everything on long
 * press, and keeps deleting every 200 ms while held, through a Timer whose task runs on the UI
 * thread. The call button dials the field's text, and callReceiver calls the ad manager when the
 * "emojiCallBroadcast" action arrives.
 */
package dialer.emojiphonedialer.contacts.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.plattysoft.leonids.ParticleSystem;

import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.Widgets.LetterTileDrawer;
import dialer.emojiphonedialer.contacts.ads.AdManager;
import dialer.emojiphonedialer.contacts.adapters.ContactListAdapter;
import dialer.emojiphonedialer.contacts.model.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Roman Dialer activity class where user can make calls from roman keypad
 */

public class RomanDialerActivity extends Activity {

    /**
     * Characters entered so far; updateSearch copies this into numberField after each change, and
     * the call button reads the number back from that field.
     */
    public String dialedText = "";
    LinearLayout key1, key2, key3, key4, key5, key6, key7, key8, key9, keyStar, key0, keyHash;
    EditText numberField;
    ImageView cancelIcon;
    LinearLayout callButton;
    /**
     * Parsed once in setupContactList; updateSearch filters this list but never changes it.
     */
    ArrayList<Contact> savedContacts;
    private RecyclerView searchRecyclerView;
    /**
     * Handed to the adapter when it is built; the clearing paths empty it and call refreshList,
     * while typing replaces the shown list through updateContacts.
     */
    private ArrayList<Contact> searchResults;
    /**
     * Rebuilt as a new list on every updateSearch: prefix matches first, then the three default
     * options when text is present.
     */
    private ArrayList<Contact> filteredContacts;
    private ContactListAdapter contactAdapter;
    /**
     * Drives the hold-to-delete repeat; created in initViews and cancelled in onDestroy so the
     * task stops with the activity.
     */
    private Timer timer;

    /**
     * Gson needs this TypeToken to keep the List<Contact> element type, which erasure would lose
     * with a plain List.class, so parsed items come back as Contact objects.
     */
    Type contactListType = new TypeToken<List<Contact>>() {
    }.getType();
    private LetterTileDrawer letterTileDrawer;
    private int letterTileSize;
    private AdManager adManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roman_dialer);
        letterTileDrawer = new LetterTileDrawer(this);
        letterTileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        adManager = new AdManager(this);
        // initViews must run after setContentView, because it looks up views in the roman_dialer
        // layout and then builds the list and the repeat timer.
        initViews();

        // On API 21 and up the screen slides in from the bottom, with the status and navigation
        // bar backgrounds kept out of the animation.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide(Gravity.BOTTOM);
            slide.excludeTarget(android.R.id.navigationBarBackground, true);
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(slide);
        }

        // The activity listens for the "emojiCallBroadcast" action from here to onDestroy, in the
        // background too, where a call ends. Any failure to register is ignored.
        try {
            registerReceiver(callReceiver, new IntentFilter("emojiCallBroadcast"));
        } catch (Exception e) {
        }
    }

    private void setupContactList() {
        searchRecyclerView = (RecyclerView) findViewById(R.id.search_contact_recyclerview);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchResults = new ArrayList<>();
        // When the stored JSON is empty, an empty list is used and nothing is parsed; updateSearch
        // then skips filtering and leaves the adapter as it is.
        if (!PreferenceManager.getContactListData().equals("")) {
            Gson gson = new Gson();
            savedContacts = gson.fromJson(PreferenceManager.getContactListData(), contactListType);
        } else {
            savedContacts = new ArrayList<>();
        }

        contactAdapter = new ContactListAdapter(this, searchResults);
        searchRecyclerView.setAdapter(contactAdapter);
        contactAdapter.refreshList();
    }

    BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast passes 2 to the ad manager, which decides what that value
            // selects.
            adManager.showRatingOrAd(2);
        }
    };

    public void initViews() {

        key1 = (LinearLayout) findViewById(R.id.num_1);
        key2 = (LinearLayout) findViewById(R.id.num_2);
        key3 = (LinearLayout) findViewById(R.id.num_3);
        key4 = (LinearLayout) findViewById(R.id.num_4);
        key5 = (LinearLayout) findViewById(R.id.num_5);
        key6 = (LinearLayout) findViewById(R.id.num_6);
        key7 = (LinearLayout) findViewById(R.id.num_7);
        key8 = (LinearLayout) findViewById(R.id.num_8);
        key9 = (LinearLayout) findViewById(R.id.num_9);
        key0 = (LinearLayout) findViewById(R.id.num_0);
        keyStar = (LinearLayout) findViewById(R.id.num_star);
        keyHash = (LinearLayout) findViewById(R.id.num_hash);

        callButton = (LinearLayout) findViewById(R.id.call);
        numberField = (EditText) findViewById(R.id.etNumber);
        // TYPE_NULL keeps the field from acting as normal text input, so its content is set from
        // code through updateSearch.
        numberField.setInputType(InputType.TYPE_NULL);
        cancelIcon = (ImageView) findViewById(R.id.ivCancel);

        // setupContactList must run before the timer starts and before any key is pressed, because
        // both use the searchResults list and contactAdapter that it creates.
        setupContactList();
        setKeyListeners();

        timer = new Timer();
        // Keeps deleting characters while the cancel icon is held down
        TimerTask repeatTask = new TimerTask() {
            public void run() {
                RomanDialerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A tick acts only while the icon is pressed, so holding it deletes
                            // one character every 200 ms, about five a second; once the text is
                            // empty it clears the results instead.
                            if (cancelIcon.isPressed()) {
                                if (dialedText.length() == 0) {
                                    searchResults.clear();
                                    contactAdapter.refreshList();
                                } else if (dialedText.length() > 0) {
                                    dialedText = dialedText.substring(0, dialedText.length() - 1);
                                    updateSearch();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // Starts at once and repeats every 200 ms for the life of the activity; the Runnable goes
        // through runOnUiThread because the Timer thread must not touch views.
        timer.schedule(repeatTask, 0L, 200L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks from posting work to a destroyed activity.
        timer.cancel();

        try {
            // unregisterReceiver throws if the receiver was never registered, for example when
            // registration failed in onCreate, and the empty catch absorbs that.
            unregisterReceiver(callReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Maps the key text to its drawable, falling back to the "1" image for any text not listed,
     * then emits one burst of that image from view v.
     */
    public void showKeyParticles(View v, String text) {

        int numDrawable = R.drawable.txt_num_1;

        switch (text) {
            case "1":
                numDrawable = R.drawable.txt_num_1;
                break;
            case "2":
                numDrawable = R.drawable.txt_num_2;
                break;
            case "3":
                numDrawable = R.drawable.txt_num_3;
                break;
            case "4":
                numDrawable = R.drawable.txt_num_4;
                break;
            case "5":
                numDrawable = R.drawable.txt_num_5;
                break;
            case "6":
                numDrawable = R.drawable.txt_num_6;
                break;
            case "7":
                numDrawable = R.drawable.txt_num_7;
                break;
            case "8":
                numDrawable = R.drawable.txt_num_8;
                break;
            case "9":
                numDrawable = R.drawable.txt_num_9;
                break;
            case "0":
                numDrawable = R.drawable.txt_num_0;
                break;
            case "*":
                numDrawable = R.drawable.txt_star;
                break;
            case "#":
                numDrawable = R.drawable.txt_hash;
                break;
        }

        // Each particle lives 500 ms; the scale, speed, slight acceleration, spin and a 200 ms
        // accelerating fade make the digit images drift and vanish.
        ParticleSystem particleSystem = new ParticleSystem(this, 5, numDrawable, 500);
        particleSystem.setScaleRange(0.7f, 1.5f);
        particleSystem.setSpeedRange(0.01f, 0.25f);
        particleSystem.setAcceleration(0.0001f, 90);
        particleSystem.setRotationSpeedRange(90, 180);
        particleSystem.setFadeOut(200, new AccelerateInterpolator());
        particleSystem.oneShot(v, 100);

    }

    /**
     * All twelve keys follow the same three steps: append their own character, refresh the search,
     * then animate over the pressed key.
     */
    public void setKeyListeners() {

        key0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedText = dialedText + "0";
                updateSearch();
                showKeyParticles(v, "0");
            }
        });

        key1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedText = dialedText + "1";
                updateSearch();
                showKeyParticles(v, "1");
            }
        });

        key2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedText = dialedText + "2";
                updateSearch();
                showKeyParticles(v, "2");
            }
        });

        key3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedText = dialedText + "3";
                updateSearch();
                showKeyParticles(v, "3");
            }
        });

        key4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedText = dialedText + "4";
                updateSearch();
                showKeyParticles(v, "4");
            }
        });

        key5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedText = dialedText + "5";
                updateSearch();
                showKeyParticles(v, "5");
            }
        });

        key6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedText = dialedText + "6";
                updateSearch();
                showKeyParticles(v, "6");
            }
        });

        key7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedText = dialedText + "7";
                updateSearch();
                showKeyParticles(v, "7");
            }
        });

        key8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedText = dialedText + "8";
                updateSearch();
                showKeyParticles(v, "8");
            }
        });

        key9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedText = dialedText + "9";
                updateSearch();
                showKeyParticles(v, "9");
            }
        });

        keyStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedText = dialedText + "*";
                updateSearch();
                showKeyParticles(v, "*");
            }
        });

        keyHash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedText = dialedText + "#";
                updateSearch();
                showKeyParticles(v, "#");
            }
        });

        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single tap removes one character through deleteLastChar.
                deleteLastChar();
            }
        });

        cancelIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press wipes dialedText and the field and clears the results; returning true
                // consumes the long press so the tap listener does not also fire.
                dialedText = "";
                numberField.setText("");
                if (dialedText.length() == 0) {
                    searchResults.clear();
                    contactAdapter.refreshList();
                } else {
                    dialedText = dialedText.substring(0, dialedText.length() - 1);
                    updateSearch();
                }
                return true;
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field mirrors dialedText after each updateSearch; a blank field places no
                // call.
                String number = numberField.getText().toString();
                if (number != null && !number.equals("") && number.length() > 0) {
                    try {
                        placeCall(number);
                    } catch (Exception e) {
                    }
                }
            }
        });

    }

    /**
     * Inserts three action rows (create contact, add to contact, send SMS) at index, index+1 and
     * index+2, each in group "DefaultOptions" with an icon URI under this package's drawables.
     * updateSearch passes the current size, so they land after the matches: two matches become a
     * five-item list with the options at 2, 3 and 4.
     */
    private void addDefaultOptions(int index) {
        Contact createNew = new Contact();
        createNew.setDisplayName("Create new contact");
        createNew.setGroup("DefaultOptions");
        createNew.setStrPhoto(Uri.parse("android.resource://" + getPackageName() + "/drawable/ic_create_contacts").toString());
        filteredContacts.add(index, createNew);

        Contact addNumber = new Contact();
        addNumber.setDisplayName("Add to contact");
        addNumber.setGroup("DefaultOptions");
        addNumber.setStrPhoto(Uri.parse("android.resource://" + getPackageName() + "/drawable/ic_add_contact").toString());
        filteredContacts.add(index + 1, addNumber);

        Contact sendSmsToNumber = new Contact();
        sendSmsToNumber.setDisplayName("Send SMS");
        sendSmsToNumber.setGroup("DefaultOptions");
        sendSmsToNumber.setStrPhoto(Uri.parse("android.resource://" + getPackageName() + "/drawable/ic_send_sms").toString());
        filteredContacts.add(index + 2, sendSmsToNumber);
    }

    /**
     * Builds an ACTION_CALL intent and starts it only when at least one activity can handle it.
     * Uri.fromParts encodes the number, so "*123#" becomes "tel:*123%23" and the "#" is not read
     * as a fragment. Any exception is dropped and the dialer stays open.
     */
    private void placeCall(String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.fromParts("tel", number, null));

            final PackageManager packageManager = getPackageManager();
            List result = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (result.size() > 0) {
                startActivity(intent);
            }

        } catch (Exception e) {
        }
    }


    /**
     * Copies dialedText into the field with the cursor at the end, then keeps the contacts whose
     * primary number starts with dialedText. This is a plain prefix test: "98" matches "98765" but
     * not "+9198". With empty text every contact that has a number matches and no default options
     * are added. With no saved contacts the adapter is left untouched.
     */
    public void updateSearch() {

        numberField.setText(dialedText);
        numberField.setSelection(dialedText.length());
        filteredContacts = new ArrayList<>();

        if (savedContacts != null && savedContacts.size() > 0) {
            for (int i = 0; i < savedContacts.size(); i++) {
                try {
                    // A contact whose check throws is skipped instead of ending the loop.
                    if (savedContacts.get(i).getPrimaryPhoneNumber() != null && dialedText != null && savedContacts.get(i).getPrimaryPhoneNumber().startsWith(dialedText)) {
                        filteredContacts.add(savedContacts.get(i));
                    }
                } catch (Exception e) {
                }
            }

            // The options appear only after something other than spaces has been typed; keypad
            // input never adds spaces, so any non-empty text qualifies.
            if (filteredContacts != null && dialedText.trim().length() != 0) {
                addDefaultOptions(filteredContacts.size());
            }

            contactAdapter.updateContacts(filteredContacts);

        }

    }

    /**
     * With empty text this clears the results instead of deleting; otherwise it drops the last
     * character and refilters, so "123" becomes "12". Removing the final character leaves "",
     * which updateSearch matches against every contact that has a number.
     */
    public void deleteLastChar() {

        if (dialedText.trim().length() == 0) {
            searchResults.clear();
            contactAdapter.refreshList();
        } else {
            dialedText = dialedText.substring(0, dialedText.length() - 1);
            updateSearch();
        }

    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before finishing so a caller that started this screen for a result
        // receives it; on API 21 and up finishAfterTransition plays the exit transition before
        // closing.
        setResult(RESULT_OK);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

}
