/*
 * Hosts the ten channel tabs in a ViewPager and stores each tab's channel list as one string in
 * the private "myChannel" preferences. onCreate must run before any getter or setter, because it
 * sets appContext and channelPrefs. playChannel hands a channel code to GetLink, which resolves
 * and plays it.
 */
package com.prilerio.md5;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.prilerio.md5.tv.CableTvFragment;
import com.prilerio.md5.tv.HtvcTvFragment;
import com.prilerio.md5.tv.LocalTvFragment;
import com.prilerio.md5.tv.SpecialFragment;
import com.prilerio.md5.tv.TheThaoTvFragment;
import com.prilerio.md5.tv.TvFragment;
import com.prilerio.md5.tv.TvFragment2;
import com.prilerio.md5.tv.VietnamTvFragment;
import com.prilerio.md5.tv.VtcTvFragment;
import com.prilerio.md5.tv.WorldTvFragment;

/**
 * Main screen: the ten channel tabs. Each tab's raw channel list is kept for the session in the
 * "myChannel" preferences, under the keys that Screen.clearChannels() clears.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static, so getAppContext() returns null until some MainActivity's onCreate has run, and the
     * application context after that.
     */
    private static Context appContext;
    SharedPreferences channelPrefs;

    /**
     * Tab labels in pager order; their count sets getCount(), so a new tab needs a title here and
     * a case in getItem.
     */
    final String[] titles = {"VTV", "VTVcab", "VTC", "SCTV", "HTVC", "Địa phương", "Thể thao", "Quốc tế", "Đặc biệt", "AVG"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so getAppContext() is non-null for everything created from here on.
        appContext = getApplicationContext();
        // The preferences file belongs to the app, not the activity, so a second MainActivity sees
        // lists a first one stored; the tests rely on one fetch serving both.
        channelPrefs = appContext.getSharedPreferences("myChannel", Context.MODE_PRIVATE);
        setContentView(R.layout.main);
        setSupportActionBar(findViewById(R.id.toolbar));

        ViewPager pager = findViewById(R.id.pager);
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment yet
        // for that position.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 ("VTV") gets TvFragment2; position 9 ("AVG") falls through to the
                // default TvFragment.
                switch (position) {
                    case 0: return new TvFragment2();
                    case 1: return new CableTvFragment();
                    case 2: return new VtcTvFragment();
                    case 3: return new VietnamTvFragment();
                    case 4: return new HtvcTvFragment();
                    case 5: return new LocalTvFragment();
                    case 6: return new TheThaoTvFragment();
                    case 7: return new WorldTvFragment();
                    case 8: return new SpecialFragment();
                    default: return new TvFragment();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Indexes titles directly, so a position outside 0 to 9 throws.
                return titles[position];
            }
        });
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * GetLink reads the code from extra "value" and works out which player to start.
     */
    public void playChannel(String code, String[] channels) {
        Intent intent = new Intent(this, GetLink.class);
        intent.putExtra("value", code);
        startActivity(intent);
    }

    /**
     * Returns null when the key has never been stored for this app.
     */
    String getChannel(String key) {
        return channelPrefs.getString(key, null);
    }

    void setChannel(String key, String value) {
        // commit() writes before returning, so a following getChannel in this or another activity
        // sees the new value.
        channelPrefs.edit().putString(key, value).commit();
    }

    /**
     * One getter and setter pair per tab list, under the keys Screen.clearChannels() clears.
     * Example: the first tab's list is read with getVt3Channel() under "channelVT3", which the
     * tests see as "plain|113|hd".
     */
    public String getAvChannel() { return getChannel("channelAV"); }
    public void setAvChannel(String s) { setChannel("channelAV", s); }
    public String getDaChannel() { return getChannel("channelDA"); }
    public void setDaChannel(String s) { setChannel("channelDA", s); }
    public String getDiChannel() { return getChannel("channelDI"); }
    public void setDiChannel(String s) { setChannel("channelDI", s); }
    public String getHtChannel() { return getChannel("channelHT"); }
    public void setHtChannel(String s) { setChannel("channelHT", s); }
    public String getQuChannel() { return getChannel("channelQU"); }
    public void setQuChannel(String s) { setChannel("channelQU", s); }
    public String getScChannel() { return getChannel("channelSC"); }
    public void setScChannel(String s) { setChannel("channelSC", s); }
    public String getTheThaoData() { return getChannel("channelTH"); }
    public void setTheThaoData(String s) { setChannel("channelTH", s); }
    public String getVtChannel() { return getChannel("channelVT"); }
    public void setVtChannel(String s) { setChannel("channelVT", s); }
    public String getVtcData() { return getChannel("channelVT2"); }
    public void setVtcData(String s) { setChannel("channelVT2", s); }
    public String getVt3Channel() { return getChannel("channelVT3"); }
    public void setVt3Channel(String s) { setChannel("channelVT3", s); }
}
