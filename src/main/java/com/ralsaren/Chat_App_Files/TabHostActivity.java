/*
 * Hosts the chat home and profile screens as two icon-only tabs, each backed by an activity
 * started from an Intent. The static isTabChanged flag is set on any tab switch. It is read here
 * in onRestart and in SettingsActivity.onStart, which clears it. A restart without a tab switch
 * sends the user back to the intro screen.
 */
package com.ralsaren.Chat_App_Files;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import com.ralsaren.Intro_Page_Activity;
import com.ralsaren.R;

public class TabHostActivity extends TabActivity {
    public static boolean isTabChanged = false;
    SharedPreferences preferences;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean isRegisteredUser = preferences.getBoolean("isRegisteredUser", false);


        TabHost tabHost = getTabHost();

        // Tab for Home
        Intent intent1 = new Intent().setClass(this, ChatHomeActivity.class);
        TabHost.TabSpec spec1 = tabHost
                .newTabSpec("home")
                .setIndicator("", getResources().getDrawable(R.drawable.ic_tab_chat))
                .setContent(intent1);

        tabHost.addTab(spec1);

        // Tab for About
        Intent intent2 = new Intent().setClass(this, ProfileActivity.class);
        TabHost.TabSpec spec2 = tabHost
                .newTabSpec("about")
                .setIndicator("",
                        getResources().getDrawable(R.drawable.ic_tab_profile))
                .setContent(intent2);
        tabHost.addTab(spec2);

        // Colors every tab indicator added above light grey, so a new tab must be added before
        // this loop to get the same background.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i)
                    .setBackgroundColor(Color.parseColor("#e5e5e5")); // unselected
        }

        // Accessing whether passcode is activated or not
        preferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        boolean isActivePasscode = preferences.getBoolean("isActivePasscode",
                true);


        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Stays true until SettingsActivity.onStart resets it, so onRestart here does not
                // redirect in the meantime.
                isTabChanged = true;

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // On API 16 and later any pause finishes this and every lower activity with the same
        // affinity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!isTabChanged) {

            Intent iMain = new Intent(this, Intro_Page_Activity.class);
            // CLEAR_TOP removes any activities above an existing intro screen, and this one is
            // then finished.
            iMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(iMain);
            finish();
        }
    }


}
