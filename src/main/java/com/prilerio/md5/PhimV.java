/*
 * Shows a paged list of entries from the all_phimv_10.php endpoint using the same funs layout,
 * adapter and item format as the other list screen. Pages are fetched as the list scrolls. The url
 * and page fields carry the state between onCreate, the scroll listener and loadItems: url is the
 * request loadItems sends, and page is the number to ask for next. A tap splits the item's link on
 * "|" and, depending on the marker after it, opens PlayerY with the first part or PlayerActivity
 * with the whole link.
 */
package com.prilerio.md5;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.prilerio.md5.hash.HashUtils;
import com.prilerio.md5.list.AdItem;
import com.prilerio.md5.list.NativeAdAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhimV extends AppCompatActivity {
    private static char[] secretKey = {'K', 'E', 'Y', '-', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '-', 'C', '-', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};

    private ListView listView;
    ProgressBar progressBar;
    ArrayList<AdItem> items;
    NativeAdAdapter adapter;
    String url = null;
    /**
     * Holds the next page number. onCreate loads page 1 and sets this to 2 before any scroll can
     * trigger loadMore, and loadMore adds one after each request.
     */
    Integer page = 1;

    AdItem selectedItem;
    /**
     * Written by parseStreamInfo and read by the click handler straight afterwards; it can still
     * hold the value from an earlier tap when parsing fails early.
     */
    String streamLink = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funs);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhimV.this.finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        String value = bundle.getString("value");

        if (value == null) {
            finish();
        }

        progressBar = this.findViewById(R.id.progress);

        items = new ArrayList<AdItem>();
        adapter = new NativeAdAdapter(this, R.layout.list_hai, items);

        listView = this.findViewById(R.id.TVListView);
        listView.setAdapter(adapter);

        items.clear();
        // url must be assigned before loadItems, which reads the field rather than taking a
        // parameter.
        url = getString(R.string.url_api) + "all_phimv_10.php?id=" + "1";
        page = 2;

        loadItems();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                try {
                    selectedItem = items.get(position);

                    String link = selectedItem.getLink();

                    // This call also fills streamLink, so its order before building the PlayerY
                    // bundle matters.
                    boolean yTube = parseStreamInfo(link);

                    if (yTube) {

                        Bundle bundle = new Bundle();
                        bundle.putString("value", streamLink);

                        Intent intent = new Intent(PhimV.this, PlayerY.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else {

                        Bundle bundle = new Bundle();
                        // Without the marker, the full link (including "|" and the marker) gets
                        // "_FUNS" appended and is sent along with a user agent from
                        // HashUtils.md5OfCharsWithDate(secretKey, 16).
                        bundle.putString("link", link  + "_" + "FUNS");
                        bundle.putString("uagent",  HashUtils.md5OfCharsWithDate(secretKey, 16));

                        Intent intent = new Intent(PhimV.this, PlayerActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }

                } catch (Exception e) {
                }
            }
        });

        listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean loadMore(int page, int totalItemsCount) {
                // loadMore uses the activity's own page counter, not its argument. With the
                // counter at 3, it requests id=3 and then sets the counter to 4 without waiting
                // for the reply.
                if (PhimV.this.page != 1) {
                    progressBar.setVisibility(View.VISIBLE);
                    url = getString(R.string.url_api) + "all_phimv_10.php?id=" + PhimV.this.page.toString();
                    loadItems();
                    PhimV.this.page = PhimV.this.page + 1;
                }
                return true;
            }
        });

    }

    /**
     * Needs at least two "|"-separated tokens. "x|you=0" gives streamLink "x" and returns true;
     * "x|other" returns false. With a single token, streamLink is still set to it, but the missing
     * second token is caught and false is returned.
     */
    boolean parseStreamInfo(String strURL)  {

        boolean youStream = false;

        try {

            StringTokenizer st = new StringTokenizer(strURL,"|");
            streamLink = st.nextToken();

            String marker = st.nextToken();

            if (marker.equals("you=0")) {
                youStream = true;
            }
        } catch (Exception e) {
        }

        return youStream;
    }

    /**
     * Each page's array is added from last element to first and appended after the items already
     * shown. Entries with any missing field are skipped with a stack trace.
     */
    private void loadItems() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setUserAgent(HashUtils.md5OfCharsWithDate(secretKey, 16));
        client.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(response.length() - i - 1);
                        AdItem item = new AdItem(object.getString("id"), object.getString("title"), object.getString("dienvien"), object.getString("noidung"), object.getString("link"), object.getString("icon"));
                        items.add(item);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                progressBar.setVisibility(View.INVISIBLE);

            }

            // Hiding the spinner in both failure overloads covers replies with a non-JSON body as
            // well as JSON error replies.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

}
