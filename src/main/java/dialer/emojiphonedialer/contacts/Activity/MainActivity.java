/*
 * Hosts the app's main screen: a three-tab pager (favorites, call history, contacts), a left
 * navigation drawer of shortcuts, and a floating button that opens the emoji dialer. onCreate runs
 * its setup steps in a fixed order, and the navigation drawer step depends on the tile drawer,
 * tile size and colour array that initToolbarAndFab creates. A single rewarded-video ad object is
 * shared between showPurchaseDialog, which starts loading, and the listener, which plays the
 * video, closes the dialog and stores the purchase flag. onResume reads the blocked-contacts JSON
 * from preferences each time the screen returns and shows its count in the drawer.
 */
package dialer.emojiphonedialer.contacts.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dialer.emojiphonedialer.contacts.Fragments.CallHistoryFragment;
import dialer.emojiphonedialer.contacts.Fragments.ContactsFragment;
import dialer.emojiphonedialer.contacts.Fragments.FavoritesFragment;
import dialer.emojiphonedialer.contacts.Model.BlockData;
import dialer.emojiphonedialer.contacts.Model.EmojiSelection;
import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Tools.BackupContacts;
import dialer.emojiphonedialer.contacts.Utils.NumberingPlanDb;
import dialer.emojiphonedialer.contacts.Utils.PreferenceManager;
import dialer.emojiphonedialer.contacts.Widgets.LetterTileDrawer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LetterTileDrawer letterTileDrawer;
    /**
     * Colour palette for the drawer icon tiles, read by index in setNavIcon.
     */
    private TypedArray tileColors;
    private int tileSize;
    private FloatingActionButton dialerFab;
    private DrawerLayout drawerLayout;
    private ImageView navDrawerMenu, navSearchMenu;
    /**
     * Helper for the bundled location database; it is created in copyDatabaseIfMissing before any
     * copy happens.
     */
    private NumberingPlanDb locationDbHelper;
    private LinearLayout purchaseLayout;
    /**
     * contactCountView is only looked up here, while blockCountView is refreshed in onResume.
     */
    public TextView contactCountView, blockCountView;
    /**
     * Created once in initToolbarAndFab; showPurchaseDialog asks it to load an ad, and its
     * listener reacts to each ad event.
     */
    RewardedVideoAd rewardAds;
    /**
     * Set by showPurchaseDialog and dismissed by the ad listener when the video starts or fails to
     * load; it stays null until the purchase entry is tapped.
     */
    private Dialog adsDialog;

    /**
     * The anonymous TypeToken subclass keeps the generic element type after erasure, so Gson can
     * build a List of EmojiSelection rather than a list of maps.
     */
    Type emojiListType = new TypeToken<List<EmojiSelection>>() {
    }.getType();
    /**
     * Same technique as above, used by onResume to read the blocked-contacts list.
     */
    Type blockListType = new TypeToken<List<BlockData>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before setupNavigationDrawer: setNavIcon uses letterTileDrawer, tileSize and
        // tileColors, and without them every drawer icon would fall back to the default image
        // through its catch.
        initToolbarAndFab();
        setupNavigationDrawer();
        setupViewPager();
        initEmojiPreferences();
        copyDatabaseIfMissing();

        // canDrawOverlays is only available from API 23, so older devices skip the prompt
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!android.provider.Settings.canDrawOverlays(MainActivity.this)) {

                showOverlayPermissionDialog();
            }
        }


    }

    /**
     * The dialog cannot be cancelled from outside, so the user has to choose one of its two
     * buttons; only "Yes, Sure" goes on to requestOverlayPermission.
     */
    public void showOverlayPermissionDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.lout_permission, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(v);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Yes, Sure",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                requestOverlayPermission();
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // Button colours are set after show() because AlertDialog creates its buttons only when
        // the dialog is shown, and getButton returns null before that.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.gray));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.dialogue_text));

    }

    /**
     * Returns true when overlays are already allowed or the device is below API 23. Otherwise it
     * opens the system overlay settings page for this package and returns false right away, since
     * the user's choice is not reported back to this method.
     */
    public boolean requestOverlayPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this != null) {

                if (!android.provider.Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + this.getPackageName()));
                    this.startActivity(intent);
                } else {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }

    }

    /**
     * Copies the call2location.db asset into the app's database folder on first run only; once the
     * file exists, later launches leave it as it is.
     */
    private void copyDatabaseIfMissing() {
        locationDbHelper = new NumberingPlanDb(this);
        try {

            String dest_Path = getDatabasePath("call2location.db").getPath();

            File f = new File(dest_Path);

            if (f.exists()) {

            } else {
                try {
                    // The helper is opened and closed before the copy, and the asset stream then
                    // writes over whatever file is at the database path.
                    locationDbHelper.open();
                    locationDbHelper.close();

                    System.out.println("copying database .... ");
                    copyDatabase(getAssets().open("call2location.db"));

                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Any failure outside the IOException block is shown to the user as a short toast
            // containing the exception text.
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Streams the given input into the call2location.db path in 1024-byte chunks, closing the
     * input stream itself.
     */
    public void copyDatabase(InputStream inputStream) {
        OutputStream output = null;
        try {
            output = new FileOutputStream(
                    getDatabasePath("call2location.db"));
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, so the loop stops there; a zero-length read would
            // also end it.
            while ((length = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            inputStream.close();
            output.flush();
            output.close();

        } catch (Exception e) {
            // Both streams are closed and the partial file is removed, so the next launch copies
            // the asset again instead of opening a cut-off database.
            try {
                inputStream.close();
                if (output != null) output.close();
            } catch (IOException ignored) {
            }
            getDatabasePath("call2location.db").delete();
        }
    }

    /**
     * Seeds preferences with five default emoji entries, of which only the second has its boolean
     * set to true. These defaults are written only when the stored list is missing, unparsable or
     * empty, so existing user choices are kept.
     */
    private void initEmojiPreferences() {
        List<EmojiSelection> emojiList = new ArrayList<>();
        EmojiSelection emoji1 = new EmojiSelection("emoji1", R.drawable.emoji_bg_1, false);
        EmojiSelection emoji2 = new EmojiSelection("emoji2", R.drawable.emoji_bg_2, true);
        EmojiSelection emoji3 = new EmojiSelection("emoji3", R.drawable.emoji_bg_3, false);
        EmojiSelection emoji4 = new EmojiSelection("emoji4", R.drawable.emoji_bg_4, false);
        EmojiSelection emoji5 = new EmojiSelection("emoji5", R.drawable.emoji_bg_5, false);

        emojiList.add(emoji1);
        emojiList.add(emoji2);
        emojiList.add(emoji3);
        emojiList.add(emoji4);
        emojiList.add(emoji5);

        List<EmojiSelection> emojiTempList = new ArrayList<>();
        try {
            if (!PreferenceManager.getEmojiList().equals("")) {
                emojiTempList = new Gson().fromJson(PreferenceManager.getEmojiList(), emojiListType);
            }
        } catch (Exception e) {
            emojiTempList = new ArrayList<>();
        }
        // Example: an empty preference string leaves emojiTempList as a new empty list, size 0, so
        // the defaults are saved; a stored list with five entries is left untouched.
        if (emojiTempList.size() <= 0) {

            PreferenceManager.setEmojiList(new Gson().toJson(emojiList));
        }
    }

    private void initToolbarAndFab() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide(Gravity.BOTTOM);
            // exclude the android.R.id.navigationBarBackground view from transition
            slide.excludeTarget(android.R.id.navigationBarBackground, true);
            // also exclude the status bar background
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            // The app bar is kept out of the slide because it is the shared element "appbarlayout"
            // when the search screen opens.
            slide.excludeTarget(R.id.appbarlayout, true);
            getWindow().setExitTransition(slide);
        }

        letterTileDrawer = new LetterTileDrawer(this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        tileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        rewardAds = MobileAds.getRewardedVideoAdInstance(this);
        rewardAds.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Showing the ad as soon as it loads means a single tap on the dialog's button
                // goes straight from loading to playback.
                if (rewardAds.isLoaded()) {
                    rewardAds.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.d("log", "onRewardedVideoStarted: Opened");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.d("log", "onRewardedVideoStarted: Started");
                // Closes the purchase dialog once playback begins; a dismiss failure, for example
                // on a dialog that is already gone, is ignored.
                try {
                    if (adsDialog != null) {
                        adsDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem reward) {
                Log.d("data", "onRewarded: ");
                // The flag is persisted so setupNavigationDrawer hides the purchase entry on later
                // launches as well, and the entry is also hidden immediately for this session.
                PreferenceManager.setAppInPurchase(true);
                purchaseLayout.setVisibility(View.GONE);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // The dialog is closed so it does not stay stuck on its loading text, and the user
                // is told to restart the app.
                try {
                    if (adsDialog != null) {
                        adsDialog.dismiss();
                    }

                    Toast.makeText(MainActivity.this, "Failed to load ads, please restart the app.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        });

        dialerFab = (FloatingActionButton) findViewById(R.id.fab_dialer);
        dialerFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, EmojiDialerActivity.class);
                // "fabdialer" is the transition name the dialer screen must give its matching view
                // for the shared-element animation.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(MainActivity.this,
                        dialerFab, "fabdialer");
                // The startActivity overload that takes an options bundle only exists from API 16,
                // so older devices start the screen without the animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(intent, options.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });
    }

    private void setupNavigationDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navDrawerMenu = (ImageView) findViewById(R.id.nav_drawer_menu);
        navSearchMenu = (ImageView) findViewById(R.id.nav_search_menu);

        navDrawerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the menu icon only opens the drawer; it does nothing when the drawer is
                // already open.
                if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
        navSearchMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, ContactSearchActivity.class);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(MainActivity.this,
                        appBarLayout, "appbarlayout");
                // If the animated start throws, the search screen is started again without the
                // transition, so the tap is never lost.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    startActivity(intent);

                }

            }
        });

        contactCountView = (TextView) findViewById(R.id.nav_count_contact);
        blockCountView = (TextView) findViewById(R.id.nav_count_block);

        LinearLayout layout_contact = (LinearLayout) findViewById(R.id.nav_contacts);
        LinearLayout layout_callhistory = (LinearLayout) findViewById(R.id.nav_callhistory);
        LinearLayout layout_favorites = (LinearLayout) findViewById(R.id.nav_favorites);
        LinearLayout layout_emoji = (LinearLayout) findViewById(R.id.nav_emoji);
        LinearLayout layout_backup = (LinearLayout) findViewById(R.id.nav_backup);
        LinearLayout layout_block = (LinearLayout) findViewById(R.id.nav_blocklist);
        LinearLayout layout_setting = (LinearLayout) findViewById(R.id.nav_setting);
        purchaseLayout = (LinearLayout) findViewById(R.id.nav_purchase);
        LinearLayout layout_share = (LinearLayout) findViewById(R.id.nav_share);
        LinearLayout layout_rate = (LinearLayout) findViewById(R.id.nav_rate);
        LinearLayout layout_invitefriends = (LinearLayout) findViewById(R.id.nav_invite_friends);
        LinearLayout layout_help = (LinearLayout) findViewById(R.id.nav_help);

        // Every drawer row routes to this activity's onClick, which branches on the view id.
        layout_contact.setOnClickListener(this);
        layout_callhistory.setOnClickListener(this);
        layout_favorites.setOnClickListener(this);
        layout_emoji.setOnClickListener(this);
        layout_block.setOnClickListener(this);
        layout_backup.setOnClickListener(this);
        layout_setting.setOnClickListener(this);
        purchaseLayout.setOnClickListener(this);
        layout_share.setOnClickListener(this);
        layout_rate.setOnClickListener(this);
        layout_invitefriends.setOnClickListener(this);
        layout_help.setOnClickListener(this);


        ImageView img_contact = (ImageView) findViewById(R.id.nav_img_contact);
        ImageView img_callhistory = (ImageView) findViewById(R.id.nav_img_callhistory);
        ImageView img_favorites = (ImageView) findViewById(R.id.nav_img_favorites);
        ImageView img_emoji = (ImageView) findViewById(R.id.nav_img_emoji);
        ImageView img_backup = (ImageView) findViewById(R.id.nav_img_backup);
        ImageView img_blocklist = (ImageView) findViewById(R.id.nav_img_block);
        ImageView img_setting = (ImageView) findViewById(R.id.nav_img_setting);
        ImageView img_purchase = (ImageView) findViewById(R.id.nav_img_purchase);
        ImageView img_share = (ImageView) findViewById(R.id.nav_img_share);
        ImageView img_rate = (ImageView) findViewById(R.id.nav_img_rate);
        ImageView img_invitefriend = (ImageView) findViewById(R.id.nav_img_invite);
        ImageView img_help = (ImageView) findViewById(R.id.nav_img_help);


        setNavIcon(img_contact, "Contact");
        setNavIcon(img_callhistory, "CallHistory");
        setNavIcon(img_favorites, "Favorites");
        setNavIcon(img_emoji, "Emoji");
        setNavIcon(img_backup, "ContactBackup");
        setNavIcon(img_blocklist, "Block");
        setNavIcon(img_setting, "Settings");
        setNavIcon(img_purchase, "Purchase");
        setNavIcon(img_share, "Share");
        setNavIcon(img_rate, "Rate");
        setNavIcon(img_invitefriend, "Invite");
        setNavIcon(img_help, "Help");


        // Reads the same flag that onRewarded sets, so users who already earned the reward never
        // see the purchase row.
        if (PreferenceManager.isAppInPurchase()) {
            purchaseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each iconType must match a case label exactly as written. Any other key falls back to
     * user_thumb with colour position 0.
     */
    private void setNavIcon(ImageView imageView, String iconType) {
        try {
            Resources res = getResources();

            Bitmap src;
            int colorPos = 0;
            // colorPos is an index into letter_tile_colors. For example, "Settings" decodes
            // ic_settings and tints its tile with colour index 7, while "Block" uses user_thumb at
            // index 0.
            switch (iconType) {
                case "Contact":
                    src = BitmapFactory.decodeResource(res, R.drawable.icon_contact_select);
                    colorPos = 6;
                    break;
                case "CallHistory":
                    src = BitmapFactory.decodeResource(res, R.drawable.ic_callhistory_select);
                    colorPos = 4;
                    break;
                case "Favorites":
                    src = BitmapFactory.decodeResource(res, R.drawable.icon_favourite_select);
                    colorPos = 0;
                    break;
                case "Emoji":
                    src = BitmapFactory.decodeResource(res, R.drawable.ic_dialer);
                    colorPos = 2;
                    break;
                case "ContactBackup":
                    src = BitmapFactory.decodeResource(res, R.drawable.ic_phone);
                    colorPos = 6;
                    break;
                case "Block":
                    src = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
                    colorPos = 0;
                    break;
                case "Settings":
                    src = BitmapFactory.decodeResource(res, R.drawable.ic_settings);
                    colorPos = 7;
                    break;
                case "Purchase":
                    src = BitmapFactory.decodeResource(res, R.drawable.ic_remove_ads);
                    colorPos = 5;
                    break;
                case "Share":
                    src = BitmapFactory.decodeResource(res, R.drawable.ic_nav_share);
                    colorPos = 5;
                    break;
                case "Rate":
                    src = BitmapFactory.decodeResource(res, R.drawable.icon_favourite_select);
                    colorPos = 5;
                    break;
                case "Invite":
                    src = BitmapFactory.decodeResource(res, R.drawable.ic_nav_invitefriend);
                    colorPos = 5;
                    break;
                case "Help":
                    src = BitmapFactory.decodeResource(res, R.drawable.ic_nav_help);
                    colorPos = 5;
                    break;
                default:
                    src = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
                    colorPos = 0;
                    break;
            }
            // The decoded bitmap is drawn onto a square tile of tileSize pixels in the chosen
            // colour.
            Bitmap bitmap = letterTileDrawer.getIconTile(tileSize, tileSize, tileColors.getColor(colorPos, R.color.lightgrey), src);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageResource(R.drawable.ic_user_default_white);

        }
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setPageMargin(20);
        // A limit of 5 is larger than the two neighbours any of the three pages can have, so all
        // three fragments stay alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(5);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
        }

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            // setupWithViewPager rebuilds the tabs from the adapter's page titles, so custom tab
            // views must be attached after this call or they would be replaced.
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(pagerAdapter.createTabView(i));
                }
            }

            // Opens on the call history tab, which is index 1 in the adapter order.
            selectTab(1);


        }


    }

    /**
     * Position must be 0 (Favorites), 1 (CallHistory) or 2 (Contacts); any other value gives a
     * null tab and a NullPointerException.
     */
    public void selectTab(int position) {
        tabLayout.getTabAt(position).select();
    }

    /**
     * Three parallel orders must stay in step: titles, iconResIds and the getItem switch all use
     * index 0 for favorites, 1 for call history and 2 for contacts.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = new String[]{"Favorites", "CallHistory", "Contacts"};
        /**
         * Derived from the titles array, so adding a tab means extending titles, icons and getItem
         * together.
         */
        public final int count = titles.length;
        private int[] iconResIds = new int[]{
                R.drawable.favorites_selector, R.drawable.callhistory_selector, R.drawable.contact_selector};


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds the custom tab view for one position from the title and icon arrays; the view is
         * inflated without a parent because the TabLayout attaches it later.
         */
        public View createTabView(int pos) {
            View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.main_custom_tab, null);
            TextView txtTitle = (TextView) v.findViewById(R.id.title);
            txtTitle.setText(titles[pos]);
            ImageView imgTitle = (ImageView) v.findViewById(R.id.icon);
            imgTitle.setImageResource(iconResIds[pos]);
            return v;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            switch (position) {
                case 0:
                    frag = new FavoritesFragment();
                    break;
                case 1:
                    frag = new CallHistoryFragment();
                    break;
                case 2:
                    frag = new ContactsFragment();
                    break;
            }
            return frag;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }

    /**
     * Each call creates a new dialog and stores it in adsDialog so the ad listener can close it.
     * The button hides itself and shows the loading text, and the listener then plays the ad once
     * it arrives.
     */
    private void showPurchaseDialog() {

        adsDialog = new Dialog(this);
        adsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adsDialog.setContentView(R.layout.contact_detail_dialog);
        adsDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        adsDialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        adsDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextView txt_title = (TextView) adsDialog
                .findViewById(R.id.txt_adslable);
        final TextView loadingAds = (TextView) adsDialog
                .findViewById(R.id.loading_ads);
        txt_title.setVisibility(View.VISIBLE);

        Button addToContact = (Button) adsDialog.findViewById(R.id.btn_adsfree);
        addToContact.setVisibility(View.VISIBLE);

        ImageView imgAction = (ImageView) adsDialog.findViewById(R.id.imgAction);
        String iconType = "Purchase";
        // Reuses the drawer's "Purchase" tile, so the dialog icon matches the drawer row.
        setNavIcon(imgAction, iconType);

        adsDialog.show();

        final Button finalAddToContact = addToContact;
        addToContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAddToContact.setVisibility(View.GONE);
                loadingAds.setVisibility(View.VISIBLE);
                rewardAds.loadAd(getResources().getString(R.string.reward_ads_id), new AdRequest.Builder().build());
            }
        });
    }

    @Override
    public void onClick(View view) {

        // The drawer is closed before handling any row; a failure here is ignored so the action
        // still runs.
        try {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } catch (Exception e) {
        }

        switch (view.getId()) {
            case R.id.nav_contacts:
                // Drawer rows for the three lists just switch pager tabs instead of opening new
                // screens.
                selectTab(2);
                break;
            case R.id.nav_callhistory:
                selectTab(1);
                break;
            case R.id.nav_favorites:
                selectTab(0);
                break;
            case R.id.nav_emoji:
                startActivity(new Intent(this, EmojiSelectActivity.class));
                break;
            case R.id.nav_backup:
                startActivity(new Intent(this, BackupContacts.class));
                break;
            case R.id.nav_blocklist:
                startActivity(new Intent(this, BlockListActivity.class));
                break;
            case R.id.nav_setting:
                startActivity(new Intent(this, Settings.class));
                break;
            case R.id.nav_purchase:
                showPurchaseDialog();
                break;
            case R.id.nav_share:
                shareApp();
                break;
            case R.id.nav_rate:
                rateApp();
                break;
            // Invite friends uses the same share sheet as the share row.
            case R.id.nav_invite_friends:
                shareApp();
                break;
            case R.id.nav_help:
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);

                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    emailIntent.setType("message/rfc822");
                    // Restricting the intent to the Gmail package means devices without it throw
                    // ActivityNotFoundException, which the catch swallows, so the tap then does
                    // nothing.
                    emailIntent.setPackage("com.google.android.gm");
                    startActivity(emailIntent);
                } catch (Exception e) {


                }
                break;
        }
    }

    /**
     * Opens the store listing for this app's own package name through whatever app handles the web
     * link.
     */
    public void rateApp() {
        String url = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Shares a store link built from the package name as plain text through the system chooser,
     * with the app name as subject.
     */
    private void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Opens the share target as a separate document task in recents rather than on top of this
        // activity.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        String appUrl = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, appUrl);
        startActivity(Intent.createChooser(sendIntent, "Share link!"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<BlockData> blockTempList;

        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockTempList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), blockListType);
            } else {
                blockTempList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockTempList = new ArrayList<>();
        }

        // Example: stored JSON holding three BlockData entries shows "( 3 )"; an empty string or
        // unreadable JSON gives an empty list and hides the count.
        if (blockTempList.size() > 0) {
            blockCountView.setVisibility(View.VISIBLE);
            blockCountView.setText("( " + blockTempList.size() + " )");
        } else {
            blockCountView.setVisibility(View.GONE);
        }

    }
}
