/*
 * Drives the app's screens under Robolectric, building each one through start, which records its
 * controller so pauseResumed can pause screens still registered on the default EventBus. Tests
 * share state that outlives one activity: the default SharedPreferences, BaseActivity's static
 * profile fields and the shadowed platform location service. Each test seeds or resets that state
 * before starting a screen. Started intents are read back from the shadow activity's queue, so
 * each read consumes one entry and later checks see only what followed. Clicks and drawer choices
 * go through the real views and menu, and results come back via receiveResult as Android would
 * deliver them.
 */
package com.zennomex.roadassistance2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static android.support.v4.view.GravityCompat.START;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests of the app through its screens as Android starts them. Screens still resumed
 * are paused after each test, since EventBus.getDefault() outlives a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the platform location service; tests push fixes and switch the GPS provider on or
     * off through it.
     */
    private final ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Maps every built activity to its controller, so a test can pause or stop the same instance
     * it drove and pauseResumed can reach them all.
     */
    private final Map<Activity, ActivityController<?>> started = new HashMap<>();

    @Before
    public void grantLocation() {
        // Fine location is granted before any screen starts, so startup finds the permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    // The manifest's launcher intent, with the given extras, names the screen that starts.
    private MainActivity startMain(Intent extras) throws ClassNotFoundException {
        // getLaunchIntentForPackage resolves the launcher activity from the manifest; the cast on
        // the next line throws ClassCastException if that is not MainActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtras(extras);
        return (MainActivity) start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the screen is resumed
        // when the test gets it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.put(controller.get(), controller);
        return controller.get();
    }

    private static Intent startedWebPage(Activity activity) {
        // getNextStartedActivity removes the entry it returns, so two calls check two separate
        // starts; an empty queue fails here with NullPointerException.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @After
    public void pauseResumed() {
        // Being registered stands for being resumed here. A screen that a test already paused or
        // stopped is skipped, and one left registered would receive later tests' events from the
        // shared default bus.
        for (ActivityController<?> controller : started.values())
            if (EventBus.getDefault().isRegistered(controller.get()))
                controller.pause();
    }

    @Test
    public void startsFromLauncherWithDrawerToolbarIconFontAndEmptyProfile() throws Exception {
        MainActivity main = startMain(new Intent());
        // Six drawer entries are expected, so adding or removing a menu item changes this count.
        assertEquals(6, ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().size());
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon());
        // Differing typefaces show that the icon font reached the lightning view but not the intro
        // text.
        assertNotEquals(((TextView) main.findViewById(R.id.first_start_run)).getTypeface(),
                ((TextView) main.findViewById(R.id.lightning)).getTypeface());
        // Concatenation turns a null field into the text null, so an empty result proves all five
        // fields are empty strings and not null.
        assertEquals("", BaseActivity.fieldName + BaseActivity.fieldPhone + BaseActivity.fieldVehicleID
                + BaseActivity.fieldVehicleMark + BaseActivity.fieldVehicleModel);
    }

    @Test
    public void introShowsUntilClosed() throws Exception {
        MainActivity main = startMain(new Intent());
        assertEquals(VISIBLE, main.findViewById(R.id.first_start_run).getVisibility());
        click(main, R.id.button_close);
        assertEquals(GONE, main.findViewById(R.id.first_start_run).getVisibility());
        // A fresh MainActivity still hides the intro and its close button, so closing it is
        // remembered beyond the first screen.
        main = startMain(new Intent());
        assertEquals(GONE, main.findViewById(R.id.first_start_run).getVisibility());
        assertEquals(GONE, main.findViewById(R.id.button_close).getVisibility());
    }

    private void bells(int count) {
        // commit writes synchronously, so the count is stored before the Boolean event is posted;
        // the badge checks after each call rely on the open MainActivity rereading the count on
        // that event.
        prefs.edit().putInt("Bells_count", count).commit();
        EventBus.getDefault().post(true);
    }

    @Test
    public void badgeShowsStoredCountAndOffersClearsIt() throws Exception {
        prefs.edit().putInt("Bells_count", 3).commit();
        MainActivity main = startMain(new Intent());
        TextView badge = (TextView) main.findViewById(R.id.text_view_notifications);
        assertEquals("3", badge.getText().toString());
        // Counts above 9 show as 9+ (12 gives 9+), and a count of 0 hides the badge rather than
        // showing 0.
        bells(12);
        assertEquals("9+", badge.getText().toString());
        bells(0);
        assertEquals(GONE, badge.getVisibility());

        bells(2);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Posting a notification first lets the offers click be seen to cancel everything in the
        // notification manager.
        notifications.notify(1, new Notification());
        click(main, R.id.button_offers);
        // The count key is removed, not set to zero.
        assertFalse(prefs.contains("Bells_count"));
        assertEquals(GONE, badge.getVisibility());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals("https://autoservice.example/offers-app.html?type=app", startedWebPage(main).getStringExtra("url"));
    }

    @Test
    public void commonButtonsOpenSocialPageSiteAndDialer() throws Exception {
        MainActivity main = startMain(new Intent());
        // Five clicks give exactly three starts, read back below in queue order; the other clicks
        // start nothing, and MainActivity stays open.
        for (int button : new int[]{R.id.button_calculate, R.id.banner, R.id.button_call, R.id.lightning,
                R.id.button_call_white})
            click(main, button);
        for (String intent : new String[]{Intent.ACTION_DIAL + " tel:+35799000000",
                Intent.ACTION_VIEW + " https://autoservice.example/?type=app",
                Intent.ACTION_VIEW + " https://www.facebook.com/example.autoservice"})
        {
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(intent, started.getAction() + " " + started.getDataString());
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, and the toast shows button_call reports that failure instead of
        // crashing.
        shadowOf(app).checkActivities(true);
        click(main, R.id.button_call);
        assertEquals("No Activity found to handle Intent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchUrlOpensItsPageOnce() throws Exception {
        // The url and clear extras given at launch must reach the WebActivity intent unchanged.
        MainActivity main = startMain(new Intent().putExtra("url", "https://autoservice.example/").putExtra("clear", true));
        Intent web = startedWebPage(main);
        assertEquals("https://autoservice.example/", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("clear", false));
        // A pause and resume must not open the page again, so it opens once per launch, not on
        // every resume.
        started.get(main).pause().resume();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() throws Exception {
        MainActivity main = startMain(new Intent());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opening without animation makes isDrawerOpen true at once, while the close that back
        // starts is animated.
        drawer.openDrawer(START, false);
        main.onBackPressed();
        // Robolectric draws no frames, so the closing slide is stepped as drawing would step it.
        for (int frame = 0; frame < 10; frame++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // computeScroll advances the drawer's settling slide by the time just idled; ten
            // frames of 100 ms give it one second to finish.
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(START));
        assertFalse(main.isFinishing());
        // With the drawer shut, back falls through and finishes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // Updates are asked for every 5000 ms, so each fix comes that much later than the last.
    private void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the already advanced elapsed time, so it is not older than the
        // clock it arrives at.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(location);
        // idle runs the listener callbacks queued on the main looper, so MainActivity has handled
        // the fix when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String sending(MainActivity main) {
        // Folds button and spinner state into one string: enabled when ready to send, or
        // "disabled, spinner" while waiting for a fix.
        return (main.findViewById(R.id.button_send_sms).isEnabled() ? "enabled" : "disabled")
                + (main.findViewById(R.id.progressBar).getVisibility() == VISIBLE ? ", spinner" : "");
    }

    @Test
    public void fixesSetTheLocationAndEnableSending() throws Exception {
        MainActivity main = startMain(new Intent());
        fix(34.7, 33.05);
        // The doubles 34.7 and 33.05 print as typed, so the fields hold the fix's exact values.
        assertEquals("34.7 33.05 enabled", main.latitude + " " + main.longitude + " " + sending(main));
        fix(35.1, 33.4);
        assertEquals("35.1 33.4", main.latitude + " " + main.longitude);
        // A null location counts as a lost fix: sending is disabled and the spinner shows again.
        main.onLocationChanged(null);
        assertEquals("disabled, spinner", sending(main));
    }

    @Test
    public void gpsOffDisablesSendingWithoutSpinner() throws Exception {
        // With the provider off before the screen starts, no fix arrives, and the screen shows
        // sending disabled with no spinner, unlike the waiting state.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("disabled", sending(startMain(new Intent())));
    }

    // The screen that the request named confirms, and Android hands its result back to the caller.
    private void confirm(Activity caller, IntentForResult request, Class<? extends Activity> screen, String typed) {
        // The request must target the expected screen, which is then started with that same intent
        // and any extras the caller put in it.
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        Activity answering = start(screen, request.intent);
        for (int field : new int[]{R.id.name, R.id.phone, R.id.vehicle_number, R.id.vehicle_mark, R.id.vehicle_model})
            ((EditText) answering.findViewById(field)).append(typed);
        click(answering, R.id.button_confirm);
        // receiveResult finds the request code by matching the intent, then hands the answering
        // screen's code and data to the caller's onActivityResult.
        shadowOf(caller).receiveResult(request.intent, shadowOf(answering).getResultCode(),
                shadowOf(answering).getResultIntent());
    }

    private void saveProfile(String... values) {
        // These are the same keys as PermissionActivity's result extras; values needs at least
        // five entries, or the loop throws ArrayIndexOutOfBoundsException.
        String[] keys = {"Name", "Phone", "Vehicle number", "Vehicle mark", "Vehicle model"};
        for (int i = 0; i < keys.length; i++)
            prefs.edit().putString(keys[i], values[i]).commit();
    }

    @Test
    public void helpSmsCarriesTheFixAndTheConfirmedProfile() throws Exception {
        saveProfile("Ann", "1", "2", "3", "4");
        MainActivity main = startMain(new Intent());
        fix(34.7, 33.05);
        click(main, R.id.button_send_sms);
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Request code 1 marks the SMS consent screen, while settings uses 0.
        assertEquals(1, request.requestCode);
        // A for-result start is also queued as a plain start, so the queue is emptied before
        // checking that a cancelled result starts nothing.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        confirm(main, request, PermissionActivity.class, "");
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " sms:+35799000000", sms.getAction() + " " + sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        // Coordinates are printed with six decimals (34.7 becomes 34.700000), and the second link
        // puts longitude before latitude.
        for (String part : new String[]{"maps?daddr=34.700000,33.050000", "/to/33.050000,34.700000", "Name: Ann",
                "Phone: 1", "Reg. number: 2", "Brand: 3", "Model: 4"})
            assertTrue(body, body.contains(part));
    }

    @Test
    public void settingsResultIsKeptAndReloadedOnTheNextStart() throws Exception {
        saveProfile("Ann", "1", "2", "3", "4");
        MainActivity main = startMain(new Intent());
        select(main, R.id.settings);
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        // The for-result start is the very intent at the head of the plain queue, and nothing else
        // was started.
        assertSame(request.intent, shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(main).getNextStartedActivity());
        // A cancelled settings result leaves the profile as loaded.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Ann", BaseActivity.fieldName);

        confirm(main, request, SettingsActivity.class, "+");
        assertEquals("Ann+", BaseActivity.fieldName);
        // Main is stopped and the statics are nulled, so the next start must load the profile from
        // preferences; it gives Ann+1+2+3+4+ only if the confirmed values were saved.
        started.get(main).pause().stop();
        BaseActivity.fieldName = BaseActivity.fieldPhone = BaseActivity.fieldVehicleID = BaseActivity.fieldVehicleMark
                = BaseActivity.fieldVehicleModel = null;
        startMain(new Intent());
        assertEquals("Ann+1+2+3+4+", BaseActivity.fieldName + BaseActivity.fieldPhone + BaseActivity.fieldVehicleID
                + BaseActivity.fieldVehicleMark + BaseActivity.fieldVehicleModel);
    }

    /**
     * Base of every page URL checked below; each page adds its name and .html?type=app.
     */
    private static final String SITE = "https://autoservice.example/";

    /**
     * performIdentifierAction with flags 0 runs the menu item as a tap on it would.
     */
    private static void select(BaseActivity screen, int item) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private static Intent choose(BaseActivity screen, int item) {
        select(screen, item);
        return startedWebPage(screen);
    }

    @Test
    public void drawerItemsOpenTheirPages() throws Exception {
        MainActivity main = startMain(new Intent());
        // items and pages are matched by index; for example, offers maps to SITE +
        // offers-app.html?type=app.
        int[] items = {R.id.makeservice, R.id.carmadex, R.id.offers, R.id.contact_us, R.id.about_app};
        String[] pages = {"makeservice-app", "cab-app2", "offers-app", "contact-app", "about-app"};
        Intent page = null;
        for (int i = 0; i < items.length; i++)
        {
            page = choose(main, items[i]);
            assertEquals(SITE + pages[i] + ".html?type=app", page.getStringExtra("url"));
        }
        assertFalse(main.isFinishing());

        // Reopens the last page, about-app, with clear set, to check that WebActivity loads it and
        // clears its cache.
        WebActivity web = start(WebActivity.class, page.putExtra("clear", true));
        WebView view = (WebView) web.findViewById(R.id.web_view);
        assertEquals(page.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).wasClearCacheCalled());
        // Choosing a page from a WebActivity opens a new one and finishes the current one, while
        // choosing settings keeps it open.
        assertEquals(SITE + "about-app.html?type=app", choose(web, R.id.about_app).getStringExtra("url"));
        assertTrue(web.isFinishing());
        web = start(WebActivity.class, page);
        select(web, R.id.settings);
        assertFalse(web.isFinishing());
    }

    @Test
    public void homeButtonsReturnToMainActivity() {
        for (int button : new int[]{R.id.lightning, R.id.button_call_white})
        {
            // Each round starts a fresh WebActivity, since the click finishes the previous one.
            WebActivity web = start(WebActivity.class, new Intent().putExtra("url", SITE));
            click(web, button);
            assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
            assertTrue(web.isFinishing());
        }
    }
}
