/*
 * Lists the videos of one channel, loaded as a JSON array from "dl_vod_tv_p_v2.php" with the
 * channel id as query value. Entries are added in reverse order as ListItems that the list adapter
 * reads directly. On a tap, isYoutubeLink splits the item's link into the shared link field.
 * Depending on the result, PlayerY is opened with that parsed part, or PlayerActivity is opened
 * with the raw link plus a suffix and the key-derived User-Agent.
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
import com.prilerio.md5.list.ListItem;
import com.prilerio.md5.list.ItemAdapter;
import com.prilerio.md5.hash.HashUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowView extends AppCompatActivity {

    /**
     * Passed with 16 to md5OfCharsWithDate, both for the list request and for the User-Agent
     * handed to PlayerActivity.
     */
    private static char[] key = {'R', 'E', 'P', 'L', 'A', 'C', 'E', '-', 'W', 'I', 'T', 'H', '-', 'A', 'P', 'P', '-', 'K', 'E', 'Y', '-', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
    ArrayList<ListItem> videos;
    ItemAdapter adapter;
    ListItem selectedVideo;
    String url = null;
    /**
     * Set as a side effect of isYoutubeLink and read right after it by the click handler.
     */
    String link = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_view);

        Bundle extras = getIntent().getExtras();
        String channel = extras.getString("value");
        // The "name" extra becomes the activity title.
        String channelName = extras.getString("name");

        if (channel == null) {
            finish();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(channelName);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videos = new ArrayList<ListItem>();
        adapter = new ItemAdapter(this, R.layout.list_show_view, videos);
        ListView listView = findViewById(R.id.TVListView);
        listView.setAdapter(adapter);
        videos.clear();


        // The channel id is appended to the query string as received, without encoding.
        url = getString(R.string.url_api) + "dl_vod_tv_p_v2.php?id=" + channel;
        loadVideos();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedVideo = videos.get(position);
                    String itemLink = selectedVideo.getLink();
                    // This call must come first, because it fills link, which the PlayerY branch
                    // reads.
                    if(isYoutubeLink(itemLink)){
                        Bundle bundle = new Bundle();
                        bundle.putString("value", link);
                        Intent playerY = new Intent(ShowView.this, PlayerY.class);
                        playerY.putExtras(bundle);
                        startActivity(playerY);
                    }
                    else{
                        Bundle bundle = new Bundle();
                        // Passes the whole raw string plus the suffix. For example, "abc|you=1"
                        // becomes "abc|you=1_FUNS".
                        bundle.putString("link", itemLink + "_FUNS");
                        // Hands the same kind of key-derived User-Agent to the player that this
                        // class uses for its own request.
                        bundle.putString("uagent", HashUtils.md5OfCharsWithDate(key, 16));
                        Intent playerView = new Intent(ShowView.this, PlayerActivity.class);
                        playerView.putExtras(bundle);
                        startActivity(playerView);
                    }
                }
                catch (Exception ex){}
            }
        });

    }

    // Expects "link|flag"; stores the link part and reports whether the flag is "you=0"
    boolean isYoutubeLink(String str) {
        // For "abc|you=0", link becomes "abc" and the result is true. For "abc" alone, link
        // becomes "abc", the second nextToken throws, and the result is false. For an empty string
        // the first nextToken throws, so link keeps its old value.
        boolean ret = false;
        try {
            StringTokenizer st = new StringTokenizer(str, "|");
            link = st.nextToken();
            String check = st.nextToken();
            ret = check.equals("you=0");
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    private void loadVideos() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setUserAgent(HashUtils.md5OfCharsWithDate(key, 16));
        client.get(url, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                for (int i = 0; i < response.length(); i++) {
                    try {
                        // Reversed like Show. With 3 entries, i = 0, 1, 2 reads indexes 2, 1, 0.
                        JSONObject jObj = response.getJSONObject(response.length() - i - 1);
                        ListItem item = new ListItem(jObj.getString("id"), jObj.getString("title"), jObj.getString("link"));
                        videos.add(item);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // An entry missing "id", "title" or "link" is skipped, and the rest are
                        // still added.
                        e.printStackTrace();
                    }
                }

                // The progress bar is looked up here rather than kept in a field, and is hidden
                // only after a successful JSON array reply.
                ProgressBar progressBar = findViewById(R.id.progress);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

}
