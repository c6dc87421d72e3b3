/*
 * Hosts a five-tab Facebook web client: a ViewPager of BaseFragment pages (feed, friends,
 * messages, notifications, more) tied to a TabLayout, plus a navigation drawer and toolbar menus
 * that open further pages in SubPageActivity. onCreate builds the views and routes the launching
 * intent. onResume calls loadPreferences, which sets the theme, the site root kept in baseUrl, the
 * drawer's pro item, an ongoing notification bar and an optional password lock. Tabs are reached
 * through getFragmentAt, which finds each live fragment by class in the fragment manager, and each
 * fragment loads its page the first time its tab is selected. Public badge, avatar and lock
 * callbacks update the tab icons, the toolbar image and the security overlay.
 */
package com.pelnelia.fbwrapper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.a.a.a.g;
import com.pelnelia.fbwrapper.fragments.BaseFragment;
import com.pelnelia.fbwrapper.fragments.FriendsFragment;
import com.pelnelia.fbwrapper.fragments.MessagesFragment;
import com.pelnelia.fbwrapper.fragments.MoreFragment;
import com.pelnelia.fbwrapper.fragments.NewsFeedFragment;
import com.pelnelia.fbwrapper.fragments.NotificationsFragment;
import com.pelnelia.fbwrapper.preferences.FacebookPreferences;
import com.pelnelia.fbwrapper.tutorials.AboutActivity;
import com.pelnelia.fbwrapper.tutorials.AppIntro;
import com.pelnelia.fbwrapper.tutorials.AppIntroHelper;
import com.pelnelia.fbwrapper.tutorials.BecomeProActivity;
import com.pelnelia.fbwrapper.tutorials.PromoActivity;
import com.pelnelia.fbwrapper.tutorials.VoiceGuide;
import com.nam.fbwrapper.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FbFragmentActivity extends AppCompatActivity implements g.b_2 {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Set on first run in loadPreferences and consumed in onResume. Because onResume checks it
     * before calling loadPreferences, the refresh happens on the resume after the one that set it,
     * typically on return from AppIntro.
     */
    private boolean needsRefresh = false;
    /**
     * Root that every opened page address is built on, such as baseUrl + "/search". It stays null
     * until loadPreferences has run from onResume, so any code reading it earlier builds addresses
     * that start with "null".
     */
    private String baseUrl;
    private SharedPreferences prefs;
    /**
     * Value of the int_theme preference, set in loadPreferences. onCreateOptionsMenu and the badge
     * methods call equals on it, so they must run after loadPreferences has filled it.
     */
    private String theme;
    /**
     * Intent action that opens the activity on the messages tab (index 2). searchAction below
     * opens the search page instead; both are checked in the delayed runnable in onCreate.
     */
    private String messagesAction = "com.nam.fbwrapper.FbFragmentActivity.ACTION_MESSAGES";
    private String searchAction = "com.nam.fbwrapper.FbFragmentActivity.ACTION_SEARCH";
    /**
     * Options menu kept from onCreateOptionsMenu so updateThemeColors can recolour its icons
     * later; while it is null, updateThemeColors only changes the views.
     */
    private Menu menu;
    /**
     * Image inside the action view of the second toolbar menu item. loadAvatar loads into it, so
     * it must be set by onCreateOptionsMenu first.
     */
    private ImageView profileImage;

    /**
     * Loads a drawable resource and tints it with a colour resource using SRC_IN, which keeps the
     * icon's shape and replaces its colour. The badge methods use it to turn the same white icon
     * red, white or black.
     */
    private Drawable tintDrawable(Resources res, int dId, int cId) {
        Drawable drawable = res.getDrawable(dId);
        drawable.setColorFilter(res.getColor(cId), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Fills the pager with the five tab fragments in fixed order: 0 feed, 1 friends, 2 messages, 3
     * notifications, 4 more. getFragmentAt, applyTheme, the badge methods and the navigation
     * drawer all hard-code these indices, so reordering here means changing them too.
     */
    private void setupPager(ViewPager pager) {

        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());

        NewsFeedFragment news = new NewsFeedFragment();
        adapter.addFragment(news, "Feed");

        FriendsFragment friends = new FriendsFragment();
        adapter.addFragment(friends, "Friends");

        MessagesFragment messages = new MessagesFragment();
        adapter.addFragment(messages, "Messages");

        NotificationsFragment notifications = new NotificationsFragment();
        adapter.addFragment(notifications, "Notifications");

        MoreFragment more = new MoreFragment();
        adapter.addFragment(more, "More");

        // Adapter order sets the tab order, and its count of five sets how many tabs
        // setupWithViewPager creates in onCreate.
        pager.setAdapter(adapter);
        adapter.getItem(1);

        // Only page selection matters here. Scroll events are ignored, and reselecting a tab is
        // handled by the tab listener in onCreate.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The fragment is looked up by class rather than taken from the adapter, because
                // the fragment manager holds the live instance.
                BaseFragment fragment = getFragmentAt(position);

                // Load the page the first time its tab is shown
                if (!fragment.loaded) {
                    fragment.setLoaded(true);
                    fragment.loadUrl(fragment.pageUrl);
                }
            }
        });




    }

    /**
     * Picks the root from the flags in priority order: desktop (text without mobile) first, then
     * zero, then onion, otherwise the mobile host. isBasicRequired is not read, so the "basic"
     * setting ends with the same mobile root as "mobile". Example: "onion" passes text=true,
     * mobile=true, onion=true; the first test fails because mobile is set, zero is false, so the
     * onion host is chosen.
     */
    private void setBaseUrl(boolean isTextDesired, boolean isMobileRequired, boolean isBasicRequired, boolean isZeroRequired, boolean isOnionRequired) {
        if (isTextDesired && !isMobileRequired) {
            baseUrl = "https://www.facebook.com";
        } else if (isZeroRequired) {
            baseUrl = "https://0.facebook.com";
        } else if(isOnionRequired) {
            baseUrl = "https://facebookcorewwwi.onion";
        } else {
            baseUrl = "https://m.facebook.com";
        }
    }

    /**
     * Colours the toolbar, tab strip and coordinator background for one theme and sets all five
     * tab icons: black icons for light and default, white icons for amoled and dark. getTabAt(0)
     * to getTabAt(4) assume the five tabs from setupPager already exist.
     */
    private void applyTheme(String theme) {


        Drawable dNewsDark = getResources().getDrawable(R.drawable.baseline_event_note_black_24);
        Drawable dFriendsDark = getResources().getDrawable(R.drawable.baseline_people_black_24);
        Drawable dMessagesDark = getResources().getDrawable(R.drawable.baseline_message_black_24);
        Drawable dNotificationsDark = getResources().getDrawable(R.drawable.baseline_language_black_24);
        Drawable dMoreDark = getResources().getDrawable(R.drawable.baseline_more_horiz_black_24);


        Drawable dNewsLight = getResources().getDrawable(R.drawable.ic_event_note_white_24dp);
        Drawable dFriendsLight = getResources().getDrawable(R.drawable.ic_people_white_24dp);
        Drawable dMessagesLight = getResources().getDrawable(R.drawable.ic_message_white_24dp);
        Drawable dNotificationsLight = getResources().getDrawable(R.drawable.ic_language_white_24dp);
        Drawable dMoreLight = getResources().getDrawable(R.drawable.ic_more_horiz_white_24dp);


        // Any value other than light, amoled or dark, including "default", falls to the last case.
        // That case changes only the toolbar colour and the icons, leaving the tab strip and the
        // coordinator background as the style set them.
        switch (theme) {
            case "light":
                toolbar.setBackground(new ColorDrawable(0xFFF3F3F3));

                tabLayout.setBackground(new ColorDrawable(0xFFF3F3F3));

                findViewById(R.id.overview_coordinator_layout)
                        .setBackgroundDrawable(new ColorDrawable(0xFFF3F3F3));


                tabLayout.getTabAt(0).setIcon(dNewsDark);
                tabLayout.getTabAt(1).setIcon(dFriendsDark);
                tabLayout.getTabAt(2).setIcon(dMessagesDark);
                tabLayout.getTabAt(3).setIcon(dNotificationsDark);
                tabLayout.getTabAt(4).setIcon(dMoreDark);

                break;
            // amoled differs from dark only by using opaque black instead of the dark grey;
            // onCreate gives both the same Theme_Dark style.
            case "amoled":
                tabLayout.setBackground(new ColorDrawable(0xFF000000));
                toolbar.setBackground(new ColorDrawable(0xFF000000));
                findViewById(R.id.overview_coordinator_layout)
                        .setBackgroundDrawable(new ColorDrawable(0xFF000000));

                tabLayout.getTabAt(0).setIcon(dNewsLight);
                tabLayout.getTabAt(1).setIcon(dFriendsLight);
                tabLayout.getTabAt(2).setIcon(dMessagesLight);
                tabLayout.getTabAt(3).setIcon(dNotificationsLight);
                tabLayout.getTabAt(4).setIcon(dMoreLight);

                break;
            case "dark":
                toolbar.setBackground(new ColorDrawable(0xFF212121));
                findViewById(R.id.overview_coordinator_layout)
                        .setBackgroundDrawable(new ColorDrawable(0xFF212121));
                tabLayout.setBackgroundDrawable(new ColorDrawable(0xFF212121));

                tabLayout.getTabAt(0).setIcon(dNewsLight);
                tabLayout.getTabAt(1).setIcon(dFriendsLight);
                tabLayout.getTabAt(2).setIcon(dMessagesLight);
                tabLayout.getTabAt(3).setIcon(dNotificationsLight);
                tabLayout.getTabAt(4).setIcon(dMoreLight);
                break;
            default:
                toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.white_primary)));
                tabLayout.getTabAt(0).setIcon(dNewsDark);
                tabLayout.getTabAt(1).setIcon(dFriendsDark);
                tabLayout.getTabAt(2).setIcon(dMessagesDark);
                tabLayout.getTabAt(3).setIcon(dNotificationsDark);
                tabLayout.getTabAt(4).setIcon(dMoreDark);
                break;
        }


    }

    /**
     * The site root that prefs_mobile_site picked, which every page's address starts with.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Every page outside the five tabs opens in a new SubPageActivity, with the address passed as
     * the "url" extra.
     */
    private void openSubPage(String url) {
        startActivity(new Intent(this, SubPageActivity.class).putExtra("url", url));
    }

    /**
     * Maps a tab index to its fragment class and returns the first attached fragment of that
     * class. An index outside 0 to 4 is treated like 0. If no fragment matches, it returns the
     * first fragment in the manager's list, and on an empty list get(0) throws
     * IndexOutOfBoundsException.
     */
    private BaseFragment getFragmentAt(int pos) {
        FragmentManager manager = getSupportFragmentManager();

        switch (pos) {

            case 0:
                // The loop depends on every tab fragment being attached; setOffscreenPageLimit(5)
                // in onCreate keeps all five pages alive so they stay in this list.
                for (Fragment fr : manager.getFragments()) {
                    if (fr instanceof NewsFeedFragment) {
                        return (BaseFragment) fr;
                    }
                }
                break;
            case 1:
                for (Fragment fr : manager.getFragments()) {
                    if (fr instanceof FriendsFragment) {
                        return (BaseFragment) fr;
                    }
                }
                break;
            case 2:
                for (Fragment fr : manager.getFragments()) {
                    if (fr instanceof MessagesFragment) {
                        return (BaseFragment) fr;
                    }
                }
                break;
            case 3:
                for (Fragment fr : manager.getFragments()) {
                    if (fr instanceof NotificationsFragment) {
                        return (BaseFragment) fr;
                    }
                }
                break;
            case 4:
                for (Fragment fr : manager.getFragments()) {
                    if (fr instanceof MoreFragment) {
                        return (BaseFragment) fr;
                    }
                }
                break;
            default:
                for (Fragment fr : manager.getFragments()) {
                    if (fr instanceof NewsFeedFragment) {
                        return (BaseFragment) fr;
                    }
                }
                break;
        }
        return (BaseFragment) manager.getFragments().get(0);
    }


    /**
     * Only request code 2 is handled. A RESULT_OK result is ignored. A RESULT_CANCELED result must
     * carry a non-null data URI, which is opened as a sub page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            switch (resultCode) {
                case RESULT_OK:
                    break;
                case RESULT_CANCELED:
                    String url = data.getData().toString();
                    openSubPage(url);
                    break;
            }
        }

    }

    /**
     * Back first steps back in the current tab's history. If that tab cannot go back, back returns
     * to the feed tab, and only from the feed tab does it fall through to the default behaviour.
     * Example: on Messages with no history, the first press shows Feed and the second goes to
     * super.
     */
    @Override
    public void onBackPressed() {
        BaseFragment frag = getFragmentAt(viewPager.getCurrentItem());



        if (frag.canGoBack()) {
            frag.goBack();
        } else {
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0);
            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * Sets up the theme, the tabs, the drawer and the navigation menu.
     *
     * @param savedInstanceState The saved instance of this app.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The stored theme is read here, before loadPreferences has run, because setTheme has to
        // be applied before setContentView for the inflated views to use it.
        super.onCreate(savedInstanceState);

        SharedPreferences tempPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String temp_theme = tempPrefs
                .getString("int_theme", "default");

        // dark and amoled both map to Theme_Dark, and every other value maps to Theme_Tinfoil. The
        // black amoled surfaces come later from applyTheme.
        switch (temp_theme) {
            case "dark":
                setTheme(R.style.Theme_Dark);
                break;
            case "amoled":
                setTheme(R.style.Theme_Dark);
                break;
            default:
                setTheme(R.style.Theme_Tinfoil);
                break;
        }

        // Inflate tab layout
        setContentView(R.layout.main_layout_tabbe);

        // Use the toolbar as the action bar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set up view pager.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 5 with five pages keeps every tab fragment created and retained, which
        // getFragmentAt and the badge and refresh calls rely on.
        viewPager.setOffscreenPageLimit(5);
        setupPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Extending ViewPagerOnTabSelectedListener keeps tab clicks switching the pager. Replacing
        // the listener with a plain one would break that sync.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {


            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                super.onTabSelected(tab);

            }

            // Tapping the tab that is already selected reloads that fragment's start page, whether
            // or not it was loaded before.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);


                BaseFragment fragment = getFragmentAt(tab.getPosition());
                fragment.loadUrl(fragment.pageUrl);

            }

        });



        // Tapping the toolbar scrolls the current tab's page to the top, like the Jump item in the
        // overflow popup.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                scrollCurrentToTop();

            }
        });
        toolbar.setTitle("");
        FbFragmentActivity.this.setTitle("");

        drawerLayout = (DrawerLayout) findViewById(R.id.layout_main);



        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };

        Handler handler = new Handler();
        // Runs 200 ms after onCreate, on the main thread. It reads the launching intent's action
        // in order: messages action to tab 2, notifications action to tab 3, search action to the
        // search page; otherwise a notifUrl extra opens that address. The search branch reads
        // baseUrl, which only loadPreferences in onResume sets.
        handler.postDelayed(new Runnable() {
            public void run() {
                requestProfileFields();


                if (messagesAction.equals(getIntent().getAction())) {
                    viewPager.setCurrentItem(2);
                } else if ("com.nam.fbwrapper.FbFragmentActivity.ACTION_NOTIFICATIONS".equals(getIntent().getAction())) {
                    viewPager.setCurrentItem(3);
                } else if (searchAction.equals(getIntent().getAction())) {
                    openSubPage(baseUrl+"/search");
                } else if (getIntent().hasExtra("notifUrl")) {
                    openSubPage(getIntent().getStringExtra("notifUrl"));
                }
            }
        }, 200);



        AppIntroHelper.show(this);
        PromoActivity.show(this);
        if(!ProUtils.isPro()) {
            BecomeProActivity.show(this);
        }
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        // The drawer shows the Facebook entry as checked. Selecting it starts a new instance of
        // this activity rather than doing nothing.
        navigationView.setCheckedItem(R.id.menu_item_facebook);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // The drawer is closed before any action, so returning from a started
                        // activity shows the pages, not the drawer.
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        switch (item.getItemId()) {

                            // Tab entries only move the pager; the fragment's onPageSelected
                            // listener then loads the page if it is the first visit. Other entries
                            // open pages under baseUrl or start other activities.
                            case R.id.menu_item_newsfeed:
                                viewPager.setCurrentItem(0);
                                return true;
                            case R.id.menu_item_profile:
                                openSubPage(baseUrl+"/me");
                                return true;
                            case R.id.menu_items_notifications:
                                viewPager.setCurrentItem(3);
                                return true;
                            case R.id.menu_item_requests:
                                viewPager.setCurrentItem(1);
                                return true;
                            case R.id.menu_item_messages:
                                viewPager.setCurrentItem(2);
                                return true;
                            case R.id.pro_item:
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=com.nam.fbwrapper.pro"))
                                );

                                return true;
                            case R.id.menu_item_twitter:
                                Intent i = new Intent(FbFragmentActivity.this, TwitterWrapper.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                return true;

                            case R.id.menu_item_search:
                                openSubPage(baseUrl + "/search");
                                return true;
                            case R.id.menu_groups:
                                openSubPage(baseUrl + "/groups/?category=membership");
                                return true;

                            case R.id.menu_pages:
                                openSubPage(baseUrl + "/pages/launchpoint");
                                return true;
                            case R.id.menu_preferences:
                                Handler handler = new Handler();
                                // The settings screen starts 250 ms after the drawer close was
                                // requested, not immediately.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        startActivity(new Intent(FbFragmentActivity.this, FacebookPreferences.class));
                                    }
                                }, 250);


                                return true;
                            case R.id.menu_googleplus:
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://community.example/")));

                                return true;
                            case R.id.menu_about:
                                Intent aboutIntent = new Intent(getApplicationContext(), AboutActivity.class);
                                startActivity(aboutIntent);
                                return true;
                            case R.id.menu_translate:
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://translate.example")));
                                return true;
                            case R.id.menu_voice:
                                startActivity(new Intent(FbFragmentActivity.this, VoiceGuide.class));
                                return true;
                            case R.id.menu_online:
                                openSubPage(baseUrl+"/buddylist");
                                return  true;
                            case R.id.menu_on_day:
                                openSubPage(baseUrl+"/onthisday");
                                return  true;
                            case R.id.menu_fbsettings:
                                openSubPage(baseUrl+"/bookmarks");
                                return  true;
                            case R.id.menu_share_this:
                                shareCurrentPage();
                                return  true;

                            case R.id.menu_item_facebook:
                                Intent i2 = new Intent(FbFragmentActivity.this, FbFragmentActivity.class);
                                startActivity(i2);

                                return true;

                            // Unknown ids still return true, so every selection counts as handled.
                            default:
                                return true;
                        }
                    }
                });

        de.a.a.a.a_2 appRater = new de.a.a.a.a_2(this);
        if (appRater.a()) {
            appRater.c().show();
        }

    }

    /**
     * Inflates the toolbar menu, colours it to the theme (white for dark and amoled, black
     * otherwise), and wires the action view of the second item as both the overflow button and the
     * avatar holder. It calls theme.equals, so it needs loadPreferences to have run, and it needs
     * menu_tabbed to have at least two items, the second with an action view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tabbed, menu);

        this.menu = menu;

        if (this.menu != null) {
            if (theme.equals("dark") || theme.equals("amoled")) {
                ToolbarColorizer.colorize(toolbar, Color.WHITE, this);
                MenuColorizer.forMenu(menu).setIconColor(Color.WHITE).apply(this);
            } else {
                ToolbarColorizer.colorize(toolbar, Color.BLACK, this);
                MenuColorizer.forMenu(menu).setIconColor(Color.BLACK).apply(this);
            }
        }

        // The second item's custom action view does not pass clicks to onOptionsItemSelected, so
        // it gets its own listener, which opens the menu_overflow popup anchored to it.
        menu.getItem(1).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(FbFragmentActivity.this, v);
                popup.getMenuInflater().inflate(R.menu.menu_overflow, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each id is tested with its own if, and the handlers are independent.
                        // Returning false at the end leaves the click unconsumed for PopupMenu.
                        if (item.getItemId() == R.id.action_refresh) {
                            refreshCurrentPage();
                        }
                        if (item.getItemId() == R.id.action_share) {
                            shareCurrentPage();
                        }

                        if (item.getItemId() == R.id.action_most_recent) {

                            viewPager.setCurrentItem(0);
                            // Both feed orderings first switch to tab 0 and then load a home.php
                            // address into the feed fragment directly, replacing whatever that tab
                            // showed; sk=h_chr is used for Most recent and sk=h_nor for Top
                            // stories.
                            getFragmentAt(0).loadUrl(baseUrl + "/home.php?sk=h_chr");
                        }
                        if (item.getItemId() == R.id.action_top_stories) {
                            viewPager.setCurrentItem(0);
                            getFragmentAt(0).loadUrl(baseUrl + "/home.php?sk=h_nor");
                        }

                        if (item.getItemId() == R.id.action_exit) {
                            finish();
                        }
                        if (item.getItemId() == R.id.action_jump) {
                            scrollCurrentToTop();
                        }
                        if (item.getItemId() == R.id.action_upload) {
                            startActivity(new Intent(getApplicationContext(), VideoPostActivity.class));
                        }
                        return false;
                    }
                });

                popup.show();
            }
        });

        // Kept for loadAvatar. Until this runs, profileImage is null.
        profileImage = (ImageView) menu.getItem(1).getActionView().findViewById(R.id.iv_circle);

        return true;
    }

    /**
     * Only the search item acts here; the overflow and avatar item is handled by its own click
     * listener. Every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_search:
                openSubPage(baseUrl + "/search/top");
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The three helpers below act on the fragment of the visible tab, found through getFragmentAt.
     */
    private void scrollCurrentToTop() {
        BaseFragment currentFragment = getFragmentAt(viewPager.getCurrentItem());
        currentFragment.scrollToTop();
    }

    private void shareCurrentPage() {
        BaseFragment currentFragment = getFragmentAt(viewPager.getCurrentItem());
        currentFragment.share();
    }

    private void refreshCurrentPage() {
        BaseFragment currentFragment = getFragmentAt(viewPager.getCurrentItem());
        currentFragment.refresh();
    }

    /**
     * Loads user preferences.
     */
    private void loadPreferences() {
        // Called from onResume on every resume. It re-reads theme, site root, pro state, the
        // notification bar and the lock each time, so preference changes take effect on return
        // from the settings screen.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }

        // first_run defaults to true and is not written here, so this branch repeats on each
        // resume until something else stores false. It sets needsRefresh so the tabs reload after
        // the intro closes.
        if (prefs.getBoolean("first_run", true)) {
            if (ProUtils.isPro()) {
                showProDialog();
            }
            needsRefresh = true;
            Intent intro = new Intent(getApplicationContext(), AppIntro.class);

            startActivity(intro);
        }



        // The theme is re-read on each resume, so applyTheme and the menu colours follow a change
        // made in settings without recreating the activity. The style chosen in onCreate does not
        // change until the activity is created again.
        theme = prefs.getString("int_theme", "default");

        updateThemeColors();

        // Maps the prefs_mobile_site value, compared case-insensitively, to flags for setBaseUrl.
        // "desktop" gives the www root, "zero" the 0. root, "onion" the onion root, and "mobile",
        // "basic", "auto" and any unknown value give the mobile root.
        String mobileSite = prefs.getString("prefs_mobile_site", "auto");
        boolean enableText = false;
        boolean enableMobile = false;
        boolean enableBasic = false;
        boolean enableZero = false;
        boolean isOnion = false;

        if (mobileSite.equalsIgnoreCase("mobile")) {
            enableText = true;
            enableMobile = true;
            setBaseUrl(enableText, enableMobile, enableBasic, enableZero, isOnion);
        } else if (mobileSite.equalsIgnoreCase("desktop")) {
            enableText = true;
            setBaseUrl(enableText, enableMobile, enableBasic, enableZero, isOnion);
        } else if (mobileSite.equalsIgnoreCase("zero")) {
            enableMobile = true;
            enableZero = true;
            setBaseUrl(enableText, enableMobile, enableBasic, enableZero, isOnion);
        } else if (mobileSite.equalsIgnoreCase("basic")) {
            enableText = true;
            enableMobile = true;
            enableBasic = true;
            setBaseUrl(enableText, enableMobile, enableBasic, enableZero, isOnion);
        } else if (mobileSite.equalsIgnoreCase("onion")) {
            enableText = true;
            enableMobile = true;
            isOnion = true;
            setBaseUrl(enableText, enableMobile, enableBasic, enableZero, isOnion);
        } else {
            enableMobile = true;
            setBaseUrl(enableText, enableMobile, enableBasic, enableZero, isOnion);
        }

        Menu nv = navigationView.getMenu();

        // Pro users lose the drawer's pro item. Others see it under one of two titles chosen at
        // random.
        if (ProUtils.isPro()) {
            nv.removeItem(R.id.pro_item);
        } else {
            int[] titles = new int[]{
                    R.string.pro_support,
                    R.string.upgrade
            };

            // Math.random() is in [0, 1), so the index is 0 or 1; for example 0.73 * 2 = 1.46
            // truncates to 1, which picks R.string.upgrade.
            int randomResId = titles[(int) (Math.random() * 2)];

            nv.findItem(R.id.pro_item)
                    .setTitle(randomResId);
        }

        // Posted on each resume while metal_bar is on. The fixed notify id means each call
        // replaces the same ongoing notification instead of adding another.
        showNotificationBar();

        // The lock only applies while security_enable is true, and the time stored by onPause
        // decides whether it is shown.
        if (prefs.getBoolean("security_enable", false)) {

            try {
                // Times are in milliseconds: 5 * 60 * 1000 = 300000. A resume 299999 ms after the
                // last pause skips the g.a_2 call and the overlay; 300001 ms shows both.
                MetalApp app = (MetalApp) getApplication();

                // Ask for the password again after five minutes away
                if (System.currentTimeMillis() - app.getLastPauseTime() > 5 * 60 * 1000) {
                    new g.a_2()
                            .a(this)
                            .a("Metal")
                            .a(42)
                            .a(false)
                            .a();
                    findViewById(R.id.security_overlay).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // If anything in the block throws, the overlay is set GONE instead of being left
                // in its previous state.
                findViewById(R.id.security_overlay).setVisibility(View.GONE);
            }

        }

    }


    /**
     * Callback for when the app resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the visible tab and also the messages (2) and notifications (3) tabs. The flag
        // is then cleared so this runs once per first-run pass.
        if (needsRefresh) {
            refreshCurrentPage();
            getFragmentAt(2).refresh();
            getFragmentAt(3).refresh();
            needsRefresh = false;
        }

        // Runs after the refresh check. A needsRefresh set inside this call therefore takes effect
        // on the next resume.
        loadPreferences();
    }

    @Override
    protected void onPause() {
        // Stores the time of every pause on MetalApp; the five-minute lock test in loadPreferences
        // compares against it.
        super.onPause();
        ((MetalApp) getApplication()).setLastPauseTime(System.currentTimeMillis());
    }

    /**
     * Callback for when the app stops being focused by the user.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Passes permission request results on to the superclass.
     *
     * @param requestCode  Code for the permission request.
     * @param permissions  Requested permissions.
     * @param grantResults Grant results for the requested permissions.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Update the user's UI to the current theme.
     */
    private void updateThemeColors() {

        // Views are recoloured on every call. The menu icons are recoloured only once
        // onCreateOptionsMenu has stored the menu; before that, onCreateOptionsMenu colours them
        // itself.
        applyTheme(theme);

        if (menu != null) {
            if (theme.equals("dark") || theme.equals("amoled")) {
                ToolbarColorizer.colorize(toolbar, Color.WHITE, this);
                MenuColorizer.forMenu(menu).setIconColor(Color.WHITE).apply(this);
            } else {

                ToolbarColorizer.colorize(toolbar, Color.BLACK, this);
                MenuColorizer.forMenu(menu).setIconColor(Color.BLACK).apply(this);
            }
        }
    }


    /**
     * Shown during first_run to pro users. It cannot be cancelled by back or an outside tap; one
     * button opens the settings screen, and the other just dismisses.
     */
    private void showProDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.pro_theme));
        builder.setCancelable(false);
        builder.setPositiveButton(this.getString(R.string.pro_open_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(FbFragmentActivity.this, FacebookPreferences.class));
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(this.getString(R.string.lbl_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(getString(R.string.pro_welcome));
        builder.show();
    }


    /**
     * Builds an ongoing minimum-priority notification from a RemoteViews layout with four buttons.
     * Each button opens Floating on a fixed mobile-site address, which does not follow baseUrl.
     */
    private void showNotificationBar() {

        if (prefs.getBoolean("metal_bar", true)) {

            RemoteViews in;

            // API 21 and up use the notification layout; older versions use notif_light.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                in = new RemoteViews(getPackageName(), R.layout.notification);
            } else {
                in = new RemoteViews(getPackageName(), R.layout.notif_light);
            }


            if (ProUtils.isPro()) {
                in.setTextViewText(R.id.textView_bar, "Metal Pro Bar");
            }

            // On API 26 and up a notification needs an existing channel, so CH_BAR is registered
            // before posting; the builder below uses the same id. Registering an existing channel
            // id again does not reset the user's settings for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "CH_BAR";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "Metal Bar",
                        NotificationManager.IMPORTANCE_MIN);

                channel.setDescription("Channel description");
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                channel.enableVibration(true);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, "CH_BAR")
                            .setSmallIcon(R.drawable.ic_refresh_white_24dp)
                            .setTicker("Metal Bar")
                            .setOngoing(true)
                            .setContent(in)
                            .setPriority(NotificationCompat.PRIORITY_MIN);


            Intent notifs = new Intent(getApplicationContext(), Floating.class);
            notifs.setData(Uri.parse("http://m.facebook.com/notifications"));
            notifs.setAction(Intent.ACTION_VIEW);

            // All four PendingIntents use request code 0. They stay separate because their intents
            // differ in data URI, and FLAG_UPDATE_CURRENT refreshes each one on every call.
            in.setOnClickPendingIntent(R.id.button_notifications,
                    PendingIntent.getActivity(this, 0,
                            notifs,
                            PendingIntent.FLAG_UPDATE_CURRENT));

            Intent messages = new Intent(getApplicationContext(), Floating.class);
            messages.setData(Uri.parse("http://m.facebook.com/messages"));
            messages.setAction(Intent.ACTION_VIEW);

            in.setOnClickPendingIntent(R.id.button_messages,
                    PendingIntent.getActivity(this, 0,
                            messages,
                            PendingIntent.FLAG_UPDATE_CURRENT));

            Intent requests = new Intent(getApplicationContext(), Floating.class);
            requests.setData(Uri.parse("http://m.facebook.com/findfriends"));
            requests.setAction(Intent.ACTION_VIEW);


            in.setOnClickPendingIntent(R.id.button_requests,
                    PendingIntent.getActivity(this, 0,
                            requests,
                            PendingIntent.FLAG_UPDATE_CURRENT));

            Intent news = new Intent(getApplicationContext(), Floating.class);
            news.setData(Uri.parse("http://m.facebook.com/"));
            news.setAction(Intent.ACTION_VIEW);

            in.setOnClickPendingIntent(R.id.button_news,
                    PendingIntent.getActivity(this, 0,
                            news,
                            PendingIntent.FLAG_UPDATE_CURRENT));

            // The id allows the notification to be updated later on.
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(42, mBuilder.build());

        }
    }


    /**
     * No action is taken for this callback.
     */
    @Override
    public void a(g frag, g.c_2 message) {

    }

    /**
     * Hashes the entered password with HashUtils.hash and compares it to the stored "password"
     * value, passing the result to frag.k. With no stored password, previousPassword is null and
     * the result is false. If hashing throws either caught exception, the trace is printed and
     * frag.k is not called.
     */
    @Override
    public void a(g frag, String password) {
        String previousPassword = prefs.getString("password", null);

        try {
            String hashPass = com.pelnelia.fbwrapper.util.HashUtils.hash(password);
            if (hashPass.equals(previousPassword)) {
                frag.k(true);
            } else {
                frag.k(false);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the parameters for a user profile fields request.
     */
    private void requestProfileFields() {

        Bundle profileParameters = new Bundle();
        profileParameters.putString("fields", "cover,picture");

    }

    /**
     * Loads the profile picture for profileId from the Graph picture address into the toolbar
     * avatar with Glide. It is skipped while the activity is finishing and needs
     * onCreateOptionsMenu to have set profileImage.
     */
    public void loadAvatar(String profileId) {

        if (!isFinishing()) {
            String url = "https://graph.facebook.com/" + profileId + "/picture?type=normal";

            com.bumptech.glide.Glide
                    .with(FbFragmentActivity.this)
                    .load(url).into(profileImage);
        }

    }

    /**
     * Chooses the friends tab icon from the count: any count of 1 or more gives the red badge
     * tint, otherwise white for dark and amoled or the untinted black icon for other themes.
     * Example: updateFriendsBadge(0) with theme "light" uses ic_people_black_24dp.
     */
    public void updateFriendsBadge(int notif) {

        Drawable dFriends;

        if (notif >= 1) {
            dFriends = tintDrawable(getResources(), R.drawable.ic_people_white_24dp, R.color.red_badge);
        } else if (theme.equals("amoled") || theme.equals("dark")) {
            dFriends = tintDrawable(getResources(), R.drawable.ic_people_white_24dp, android.R.color.white);
        } else {
            dFriends = getResources().getDrawable(R.drawable.ic_people_black_24dp);
        }


        tabLayout.getTabAt(1).setIcon(dFriends);
    }

    /**
     * Same rule as the friends badge for tab 2, except the non-dark case tints the white icon
     * black instead of using a separate black drawable. Example: updateMessagesBadge(3) under
     * "dark" gives the red icon.
     */
    public void updateMessagesBadge(int notif) {
        Drawable dMessages;

        if (notif >= 1) {
            dMessages = tintDrawable(getResources(), R.drawable.ic_message_white_24dp, R.color.red_badge);
        } else if (theme.equals("amoled") || theme.equals("dark")) {
            dMessages = tintDrawable(getResources(), R.drawable.ic_message_white_24dp, android.R.color.white);
        } else {
            dMessages = tintDrawable(getResources(), R.drawable.ic_message_white_24dp, R.color.black);
        }

        tabLayout.getTabAt(2).setIcon(dMessages);
    }

    /**
     * Same rule for tab 3, using the language icon. A count of 0 or below restores the theme
     * colour.
     */
    public void updateNotificationsBadge(int notif) {
        Drawable dNotifications;

        if (notif >= 1) {
            dNotifications = tintDrawable(getResources(), R.drawable.ic_language_white_24dp, R.color.red_badge);
        } else if (theme.equals("amoled") || theme.equals("dark")) {
            dNotifications = tintDrawable(getResources(), R.drawable.ic_language_white_24dp, android.R.color.white);
        } else {
            dNotifications = tintDrawable(getResources(), R.drawable.ic_language_white_24dp, R.color.black);
        }

        tabLayout.getTabAt(3).setIcon(dNotifications);
    }

    /**
     * Hides security_overlay, the overlay that loadPreferences shows when the lock is due.
     */
    @Override
    public void f_() {
        findViewById(R.id.security_overlay).setVisibility(View.GONE);
    }

    /**
     * Closes the activity.
     */
    @Override
    public void g_() {
        finish();
    }

    /**
     * Adapter that serves fragments by position from a list filled through addFragment. Insertion
     * order is the tab order.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment added at that position. Past the last one, ArrayList throws
            // IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count is the number of fragments added, five after setupPager.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        /**
         * Only the fragment is stored.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);

        }
    }



}
