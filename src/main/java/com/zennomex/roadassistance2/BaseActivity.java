/*
 * Base for screens that share a navigation drawer, a toolbar icon bar and an offers counter badge.
 * A subclass must call initBase after setContentView, because initBase looks up the drawer,
 * toolbar, icon bar and menu views by id. The badge shows the "Bells_count" preference: it is
 * refreshed in onResume and whenever a Boolean is posted to the default EventBus while the screen
 * is resumed. The static profile fields are shared by every screen: they are filled here from the
 * settings result and by MainActivity from preferences.
 */
package com.zennomex.roadassistance2;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.roadassistance2.other.FontManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener{
    protected NotificationManager notificationManager;
    protected SharedPreferences sharedPreferences;
    protected DrawerLayout drawer;
    /**
     * Static, so a value written by any screen is seen by all; MainActivity writes them to
     * preferences in onStop.
     */
    public static String fieldName;
    public static String fieldPhone;
    public static String fieldVehicleID;
    public static String fieldVehicleMark;
    public static String fieldVehicleModel;
    /**
     * Sets up the drawer, icon font and menu handling; it must run before notifyBellsCount, which
     * needs sharedPreferences to be set.
     */
    protected void initBase()
    {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Loads the icon font into the views under bar_icons, so glyph text in them is drawn as
        // icons.
        FontManager.markAsIconContainer(findViewById(R.id.bar_icons), FontManager.getTypeface(getApplicationContext(), "fontawesome-webfont.ttf"));
        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer button to the drawer; both description string ids
        // are 0.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, findViewById(R.id.toolbar),
                0, 0);
        drawer.addDrawerListener(toggle);
        // syncState sets the toggle icon to match the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                String url = null;
                switch(id)
                {
                    // Settings opens for a result with request code 0, and onActivityResult reads
                    // the profile fields back for that code.
                    case R.id.settings:
                        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivityForResult(intent, 0);
                        break;
                    case R.id.makeservice:
                        url = "https://autoservice.example/makeservice-app.html?type=app";
                        break;
                    case R.id.carmadex:
                        url = "https://autoservice.example/cab-app2.html?type=app";
                        break;
                    case R.id.offers:
                        // Opening offers counts as reading them: the stored count is dropped, the
                        // badge is hidden and all shown notifications are cleared.
                        sharedPreferences.edit().remove("Bells_count").apply();
                        BaseActivity.this.findViewById(R.id.text_view_notifications).setVisibility(View.GONE);
                        notificationManager.cancelAll();
                        url = "https://autoservice.example/offers-app.html?type=app";
                        break;
                    case R.id.contact_us:
                        url = "https://autoservice.example/contact-app.html?type=app";
                        break;
                    case R.id.about_app:
                        url = "https://autoservice.example/about-app.html?type=app";
                        break;
                }
                // url stays null for settings and for any item not listed, so no web page opens
                // for them.
                if (url != null)
                {
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                BaseActivity.this.drawer.closeDrawer(GravityCompat.START);
                // Screens other than MainActivity close after opening a page, which leaves
                // MainActivity under whatever opens next.
                if(url != null && !BaseActivity.this.getClass().equals(MainActivity.class))
                    BaseActivity.this.finish();
                return true;
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registering here and unregistering in onPause means bell events reach only the screen in
        // the foreground.
        EventBus.getDefault().register(this);
        notifyBellsCount();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The Boolean's value is ignored; any post just makes the badge reread the stored count.
     */
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onBellEvent(Boolean event)
    {
        notifyBellsCount();
    }
    protected void notifyBellsCount()
    {
        // A missing key reads as 0, so the badge starts hidden.
        int count = sharedPreferences.getInt("Bells_count", 0);
        if (count > 0)
        {
            TextView counter = findViewById(R.id.text_view_notifications);
            counter.setVisibility(View.VISIBLE);
            // Counts above nine are capped for display: 12 shows "9+", 3 shows "3".
            counter.setText(count > 9 ? "9+" : count + "");
        }
        else
            findViewById(R.id.text_view_notifications).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        String url;
        // Shared click handler for the bar buttons; MainActivity sends ids it does not handle here
        // through its default case.
        switch(v.getId())
        {
            case R.id.button_calculate:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.autoservice")));
                break;
            case R.id.button_call:
                try {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+35799000000")));
                }catch(ActivityNotFoundException e)
                {
                    Toast.makeText(getApplicationContext(), "No Activity found to handle Intent",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button_offers:
                // Does the same as the drawer's offers item: clears the count and notifications,
                // opens the page, then closes this screen unless it is MainActivity.
                sharedPreferences.edit().remove("Bells_count").apply();
                findViewById(R.id.text_view_notifications).setVisibility(View.GONE);
                notificationManager.cancelAll();
                url = "https://autoservice.example/offers-app.html?type=app";
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                if(!getClass().equals(MainActivity.class))
                    finish();
                break;
            case R.id.banner:
                url = "https://autoservice.example/?type=app";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            // On a screen other than MainActivity, this opens MainActivity and closes the current
            // screen; on MainActivity itself it does nothing. The lightning button below does the
            // same.
            case R.id.button_call_white:
                if(!getClass().equals(MainActivity.class))
                {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    this.finish();
                }
                break;
            case R.id.lightning:
                if(!getClass().equals(MainActivity.class))
                {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    this.finish();
                }
                break;

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled result or a missing intent leaves the static profile unchanged.
        if (intent == null || resultCode == RESULT_CANCELED)
            return;
        switch (requestCode) {
            case 0:
                // Missing extras come back as null and overwrite the previous values.
                fieldName = intent.getStringExtra("Name");
                fieldPhone = intent.getStringExtra("Phone");
                fieldVehicleID = intent.getStringExtra("Vehicle number");
                fieldVehicleMark = intent.getStringExtra("Vehicle mark");
                fieldVehicleModel = intent.getStringExtra("Vehicle model");
                break;
        }
    }
    @Override
    public void onBackPressed() {

        // Back first closes an open drawer; only when it is already closed does the screen go
        // back.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
