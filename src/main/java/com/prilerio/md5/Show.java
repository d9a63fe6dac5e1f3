/*
 * Shows a grid of items loaded as a JSON array from "all_vod_tv.php", with a progress bar until
 * they arrive. Each entry becomes an ImageItem in a list that the grid adapter reads directly.
 * Tapping a cell opens ShowView with that item's id as "value" and its title as "name". The class
 * also reads and writes the "numSAds" counter in the shared "mySAds" file.
 */
package com.prilerio.md5;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.prilerio.md5.list.ImageItem;
import com.prilerio.md5.list.ImageItemAdapter;
import com.prilerio.md5.hash.HashUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Show extends AppCompatActivity {

    /**
     * Passed with 16 to md5OfCharsWithDate to build the User-Agent for the list request.
     */
    private static char[] key = {'R', 'E', 'P', 'L', 'A', 'C', 'E', '-', 'W', 'I', 'T', 'H', '-', 'A', 'P', 'P', '-', 'K', 'E', 'Y', '-', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
    ProgressBar progressBar;
    ArrayList<ImageItem> items;
    ImageItemAdapter adapter;
    ImageItem selectedItem;
    String url = null;
    /**
     * Points at the same "mySAds" file that Screen uses, so both classes see one "numSAds" count.
     */
    SharedPreferences adPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.show);
        initSAdsPrefs();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Expects the starting intent to carry a "value" string; a missing value closes the
        // screen.
        Bundle extras = getIntent().getExtras();
        String channel = extras.getString("value");

        if (channel == null) {
            finish();
        }

        progressBar = findViewById(R.id.progress);

        // The adapter keeps this same list, so adding to it and calling notifyDataSetChanged
        // updates the grid.
        items = new ArrayList<ImageItem>();
        adapter = new ImageItemAdapter(this, R.layout.list_show, items);
        ExpandableHeightGridView gridView = findViewById(R.id.TVGridView);
        gridView.setAdapter(adapter);
        gridView.setExpanded(true);
        items.clear();

        // The request URL is fixed; the received channel value is not part of it.
        url = getString(R.string.url_api) + "all_vod_tv.php";
        loadItems();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception from the lookup or launch is swallowed, so a bad tap does nothing.
                try {
                    selectedItem = items.get(position);
                    String itemId = selectedItem.getId();
                    String itemTitle = selectedItem.getTitle();
                    Bundle bundle = new Bundle();
                    bundle.putString("value", itemId);
                    bundle.putString("name", itemTitle);
                    Intent showView = new Intent(Show.this, ShowView.class);
                    showView.putExtras(bundle);
                    startActivity(showView);
                }
                catch (Exception ex){}
            }
        });
    }

    private void loadItems() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Builds the User-Agent from the 16-char key prefix.
        client.setUserAgent(HashUtils.md5OfCharsWithDate(key, 16));
        client.get(url, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                // Items are added in reverse order of the response
                for (int i = 0; i < response.length(); i++) {
                    try {
                        // Reads from the end of the array. With 3 entries, i = 0, 1, 2 reads
                        // indexes 2, 1, 0.
                        JSONObject jObj = response.getJSONObject(response.length() - i - 1);
                        ImageItem imageItem = new ImageItem(jObj.getString("id"), jObj.getString("title"), jObj.getString("icon"));
                        items.add(imageItem);
                        // The grid is refreshed after every added item, not once at the end.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // An entry missing "id", "title" or "icon" is skipped, and the loop
                        // continues with the next one.
                        e.printStackTrace();
                    }
                }
                // The progress bar is hidden only here, after a JSON array has arrived and been
                // processed.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    public int getNumSAds(){
        return adPrefs.getInt("numSAds", 0);
    }

    /**
     * commit writes synchronously to the shared "mySAds" file.
     */
    public void setNumSAds(int s){
        SharedPreferences.Editor editor = adPrefs.edit();
        editor.putInt("numSAds", s);
        editor.commit();
    }

    public void initSAdsPrefs(){
        adPrefs = getApplicationContext().getSharedPreferences("mySAds", Context.MODE_PRIVATE);
    }
}
