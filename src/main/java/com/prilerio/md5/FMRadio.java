/*
 * Fetches a list of radio channels as JSON objects with a title and a link, shows each channel as
 * an image tile in a grid, and plays the chosen stream in a Vitamio VideoView. Titles and links
 * are kept in two parallel arrays indexed by grid position, and both the adapter and the click
 * handler read them. A tapped channel either plays its link directly or, depending on markers in
 * its title, goes through one or two HTTP lookups whose whitespace-stripped text reply becomes the
 * next URL. The playing and paused flags, shared by playVideo, onPrepared and onClickPlay, decide
 * what the play button does and shows.
 */
package com.prilerio.md5;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import com.prilerio.md5.hash.HashUtils;

import cz.msebera.android.httpclient.Header;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMRadio extends AppCompatActivity implements MediaPlayer.OnPreparedListener {
    /**
     * Passed with a length to HashUtils.md5OfChars; the resulting string is sent as the
     * User-Agent, secretA for the channel-list request and secretB for the two source-lookup
     * requests.
     */
    private static char[] secretA = {'K', 'E', 'Y', '-', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '-', 'A', '-', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
    private static char[] secretB = {'K', 'E', 'Y', '-', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '-', 'B', '-', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};

    ProgressBar progressBar;
    String userAgent;
    private VideoView videoView;
    ProgressBar progressFm;
    /**
     * titles[i] and links[i] describe the same channel. Both start empty, so the adapter reports
     * zero tiles until the channel list arrives, and onSuccess replaces both together.
     */
    String[] titles = {};
    String[] links = {};

    /**
     * paused is cleared by playVideo and toggled only by onClickPlay. playing is set true whenever
     * a stream start is attempted and is never set back to false in this class.
     */
    public boolean paused = false;
    public boolean playing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fmradio);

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

        Bundle bundle = getIntent().getExtras();
        // The "value" extra is only checked for null; its content is not used anywhere else in
        // this activity.
        String url = bundle.getString("value");

        if (url == null) {
            finish();
        }

        progressBar = findViewById(R.id.progress);
        progressFm = findViewById(R.id.progress_fm);
        progressFm.setVisibility(View.GONE);

        // Builds a user agent from the device WebView's own user-agent string with ExoPlayer's
        // helper; openVlfm and openVlfmPost reuse it.
        userAgent = Util.getUserAgent(this, new WebView(this).getSettings().getUserAgentString());

        Vitamio.isInitialized(this);
        videoView = findViewById(R.id.surface_view);

        AsyncHttpClient client = new AsyncHttpClient();

        client.setUserAgent(HashUtils.md5OfChars(secretA, 20));
        // The reply must be a JSON array of objects, each with "title" and "link" fields, for this
        // handler to run.
        client.get(getString(R.string.url_api)+"fm.php", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Both arrays are sized to the whole reply before filling. An entry whose fields
                // fail to parse therefore stays null at its own index instead of shifting later
                // entries, so a 5-element reply always gives 5 tiles.
                titles = new String[response.length()];
                links = new String[response.length()];
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        titles[i] = object.getString("title");
                        links[i] = object.getString("link");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Handler mHandler = new Handler();
                // A zero delay still defers building the grid and hiding the spinner to a later
                // pass of the main looper, instead of doing it inside the callback.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadChannels();
                        progressBar.setVisibility(View.GONE);
                    }
                }, 0);
            }
        });

    }

    /**
     * Creates a new adapter over whatever the arrays hold right now, so it must run after
     * onSuccess has filled them; run earlier, it shows an empty grid.
     */
    public void loadChannels() {

        GridView gridView;

        gridView = findViewById(R.id.TVGridView);
        gridView.setAdapter(new ChannelAdapter(this));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // The grid position indexes both parallel arrays, so tile order always matches the
                // order of the server reply.
                String link = links[i];

                // "vlfmp" contains "vlfm", so it has to be checked first
                if (titles[i].contains("vlfmp")) {
                    openVlfmPost(link);
                } else if (titles[i].contains("vlfm")) {
                    openVlfm(link);
                } else if (titles[i].contains("_get")) {
                    openGetLink(link);
                } else {
                    // Channels without a marker play their link directly. "Stop" and the spinner
                    // are shown first, and onPrepared replaces them once the stream is ready.
                    playing = true;
                    TextView text = findViewById(R.id.text_play);
                    text.setText("Stop");
                    progressFm.setVisibility(View.VISIBLE);
                    FMRadio.this.playVideo(link);
                }
            }
        });
    }

    /**
     * Clears paused, gives the view the new path and registers this activity for onPrepared. A
     * second start is scheduled 3000 ms later whether or not onPrepared has fired; it is skipped
     * only if the user paused during those 3 seconds.
     */
    public void playVideo(String link) {
        paused = false;
        videoView.setBackgroundColor(Color.BLACK);

        videoView.setVideoPath(link);
        videoView.setOnPreparedListener(FMRadio.this);
        videoView.requestFocus();

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    videoView.start();
                }
            }
        }, 3000);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        // INVISIBLE hides the spinner but keeps its layout space, unlike the GONE used for it in
        // onCreate.
        progressFm.setVisibility(View.INVISIBLE);
        videoView.start();

        TextView text = findViewById(R.id.text_play);
        text.setText("Live");

        ImageButton img = findViewById(R.id.b_play);
        img.setImageResource(R.drawable.b_pause);
    }

    /**
     * Reads the outer titles array directly, so getCount is 0 until the list loads. The Context
     * argument is ignored; views come from the activity's inflater.
     */
    public class ChannelAdapter extends BaseAdapter {
        public ChannelAdapter(Context c) {
        }

        public int getCount() {
            return titles.length;
        }

        public Object getItem(int position) {
            return titles[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View gridChannel;

            // The tile image URL is the url_images string plus the raw title plus ".png", so a
            // title "abc" maps to <url_images>abc.png, with no escaping of spaces or other
            // characters.
            String imageUrl = FMRadio.this.getString(R.string.url_images) + titles[position] + ".png";

            // A recycled tile is reused as is, and only its image is reloaded for the new
            // position.
            if (convertView == null) {

                LayoutInflater vi = getLayoutInflater();
                gridChannel = vi.inflate(R.layout.list_tv, parent, false);

            } else {
                gridChannel = convertView;
            }

            ImageView pImage = gridChannel.findViewById(R.id.imageC);
            // Picasso loads the image asynchronously; loading into the same ImageView replaces any
            // pending request for the position it showed before.
            Picasso.with(FMRadio.this).load(imageUrl).into(pImage);

            return gridChannel;
        }
    }


    /**
     * Does nothing until a stream start has set playing. After that, each tap alternates: pause
     * with the play icon and "Pause", then resume with the pause icon and "Live".
     */
    public void onClickPlay(View v) {

        ImageButton img = findViewById(R.id.b_play);
        TextView text = findViewById(R.id.text_play);

        if (playing) {
            if (!paused) {

                img.setImageResource(R.drawable.b_play);
                text.setText("Pause");
                paused = true;

                videoView.pause();

            } else {
                img.setImageResource(R.drawable.b_pause);
                text.setText("Live");
                paused = false;

                videoView.start();
            }
        }

    }

    @Override
    public void onBackPressed() {
        FMRadio.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends a GET with form and XHR headers, a fixed Referer and the WebView-based user agent. The
     * whitespace-stripped text reply is passed as an identifier to fetchFptSources. On failure it
     * still enters the playing state and calls playVideo with a fixed address, so the UI shows
     * "Stop" and the spinner just as on a normal start.
     */
    public void openVlfm(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Referer","http://m.thvl.vn");
        client.addHeader("X-Requested-With","XMLHttpRequest");
        client.setUserAgent(userAgent);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                String url = response.replaceAll("\\s+","");
                fetchFptSources(url);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                playing = true;
                TextView text = findViewById(R.id.text_play);
                text.setText("Stop");
                progressFm.setVisibility(View.VISIBLE);

                FMRadio.this.playVideo("http://www.androidlogg.com");
            }
        });
    }

    /**
     * Works the same as openVlfm, except that the request is a POST with no body parameters.
     */
    public void openVlfmPost(String url) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Referer","http://m.thvl.vn");
        client.addHeader("X-Requested-With","XMLHttpRequest");
        client.setUserAgent(userAgent);
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                String url = response.replaceAll("\\s+","");
                fetchFptSources(url);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                playing = true;
                TextView text = findViewById(R.id.text_play);
                text.setText("Stop");
                progressFm.setVisibility(View.VISIBLE);

                FMRadio.this.playVideo("http://www.androidlogg.com");
            }
        });

    }

    /**
     * Sends a plain GET with a fixed desktop-browser user agent and no extra headers. The stripped
     * reply goes to fetchGetSources rather than fetchFptSources.
     */
    public void openGetLink(String url) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setUserAgent("Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36");
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                // \s+ removes every whitespace run, including inner ones, so " ab c\n" becomes
                // "abc".
                String url = response.replaceAll("\\s+","");
                fetchGetSources(url);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                playing = true;
                TextView text = findViewById(R.id.text_play);
                text.setText("Stop");
                progressFm.setVisibility(View.VISIBLE);
                FMRadio.this.playVideo("http://www.androidlogg.com");
            }
        });

    }

    /**
     * Posts the identifier as form field "id" to the fpt2.php endpoint, with the url_referer
     * Referer and the secretB-derived user agent. The stripped reply body is used directly as the
     * stream URL. Success and failure both put the UI into the playing state before calling
     * playVideo.
     */
    public void fetchFptSources(String url) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Referer",getString(R.string.url_referer));
        client.setUserAgent(HashUtils.md5OfChars(secretB, 19));
        RequestParams params = new RequestParams();
        params.put("id", url);

        client.post(getString(R.string.url_getsources)+"fpt2.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Stripping whitespace keeps a trailing newline in the reply from ending up in the
                // stream path.
                response = response.replaceAll("\\s+","");

                playing = true;
                TextView text = findViewById(R.id.text_play);
                text.setText("Stop");
                progressFm.setVisibility(View.VISIBLE);
                FMRadio.this.playVideo(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                playing = true;
                TextView text = findViewById(R.id.text_play);
                text.setText("Stop");
                progressFm.setVisibility(View.VISIBLE);
                FMRadio.this.playVideo("http://www.androidlogg.com");
            }
        });
    }

    /**
     * Same request and handling as fetchFptSources; the only difference is the get-5-2.php
     * endpoint.
     */
    public void fetchGetSources(String url) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Referer",getString(R.string.url_referer));
        client.setUserAgent(HashUtils.md5OfChars(secretB, 19));
        RequestParams params = new RequestParams();
        params.put("id", url);

        client.post(getString(R.string.url_getsources)+"get-5-2.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                response = response.replaceAll("\\s+","");

                playing = true;
                TextView text = findViewById(R.id.text_play);
                text.setText("Stop");
                progressFm.setVisibility(View.VISIBLE);
                FMRadio.this.playVideo(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                playing = true;
                TextView text = findViewById(R.id.text_play);
                text.setText("Stop");
                progressFm.setVisibility(View.VISIBLE);

                FMRadio.this.playVideo("http://www.androidlogg.com");
            }
        });
    }

}
