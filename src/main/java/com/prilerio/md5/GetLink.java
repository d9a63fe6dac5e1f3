package com.prilerio.md5;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import com.prilerio.md5.hash.HashUtils;

import cz.msebera.android.httpclient.Header;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;

import org.acestream.engine.a;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLink extends AppCompatActivity implements a.a_2 {
    public static final String actionView = "com.google.android.exoplayer.demo.action.VIEW";
    public static final String actionViewList =
            "com.google.android.exoplayer.demo.action.VIEW_LIST";

    public static final String uriListKey = "uri_list";

    public static final String channelKey = "channel";
    Uri[] uris;
    String userAgent;
    String channelName;

    String[] links = new String[0];
    public int linkIndex = 0;
    ProgressBar progressBar;
    private String response;
    private String currentLink;
    private String resolvedLink;

    public String altUserAgent;
    public String altLink;
    public String referer;
    public String userName;
    private a engine = null;
    public boolean usePlayerF = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getlink);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        progressBar = findViewById(R.id.progress_root);
        userAgent = Util.getUserAgent(MainActivity.getAppContext(),new WebView(MainActivity.getAppContext()).getSettings().getUserAgentString());
        Bundle mBundle = this.getIntent().getExtras();
        userName = mBundle.getString("uName");
        linkIndex = mBundle.getInt("uLink");
        channelName = mBundle.getString("value");
        if (userName != null) {
            loadChannel();
        } else {
            loadChannelByValue();
        }
        engine = new a(this, this);

    }
    public String getDesktopUserAgent(){
        return HashUtils.md5("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.116 Safari/537.36");
    }

    public String getReferer(){
        return HashUtils.md5(getString(R.string.url_referer));
    }
    public void loadChannel() {
        channelName = userName;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setUserAgent(HashUtils.md5OfChars(secretKey,19));
        client.get(getString(R.string.url_channel) + userName + ".php", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {


                links = new String[response.length()];
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject objects = response.getJSONObject(i);
                        links[i] = objects.getString("link");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                try {
                    if (links[linkIndex] == null || links[linkIndex].isEmpty()) {
                        finish();
                    } else {
                        currentLink = links[linkIndex];
                        routeLink();
                    }
                } catch (Exception e) {
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                finish();
            }
        });

    }
    public void loadChannelByValue() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setUserAgent(HashUtils.md5OfChars(secretKey,19));
        client.get(getString(R.string.url_channel) + channelName + ".php", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {


                links = new String[response.length()];
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject objects = response.getJSONObject(i);
                        links[i] = objects.getString("link");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                if (links.length == 0) {
                    finish();
                    return;
                }
                currentLink = links[0];
                routeLink();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                finish();
            }
        });


    }
    public void  tryCurrentLink(){
        try {
            if (links[linkIndex] == null || links[linkIndex].isEmpty()) {
                finish();
            } else {
                currentLink = links[linkIndex];
                routeLink();
            }
        } catch (Exception e) {
            finish();
        }
    }
    public void routeLink() {

        if (this.isGetLink(currentLink)) {
            if (resolvedLink.indexOf("fpt1.php") > 0) {
                final String fpt6Url = resolvedLink.replace("fpt1.php","fpt6.php");
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("Referer",
                        getReferer());
                client.setUserAgent(this.getDesktopUserAgent());


                   client.post(fpt6Url, null, new JsonHttpResponseHandler() {
                       @Override
                       public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                           try {


                               JSONObject kv = response.getJSONObject(0);

                               String referer = kv.getString("r");
                               String cookie = kv.getString("c");
                               String url = kv.getString("l");
                               String p = kv.getString("p");
                               if (p.contains("get")) {
                                   fetchFromReferer(referer, cookie, url);
                               }
                               else {
                                   postToReferer(referer, cookie, url);
                               }
                           } catch (JSONException e) {
                            skipToNextLink();
                               e.printStackTrace();

                           }
                       }

                       @Override
                       public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                           skipToNextLink();

                       }
                   });
            }
            else if (resolvedLink.indexOf("fpt2.php") > 0) {
                    //la link fpt
                final String fpt6Url = resolvedLink.replace("fpt2.php","fpt6.php");
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("Referer",
                        getReferer());
                client.setUserAgent(this.getDesktopUserAgent());
                client.post(fpt6Url, null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        try {


                            JSONObject kv = response.getJSONObject(0);

                            String referer = kv.getString("r");
                            String cookie = kv.getString("c");
                            String url = kv.getString("l");
                            String p = kv.getString("p");
                            if (p.contains("get")) {
                                fetchWithHeaders(referer, cookie, url);
                            }
                            else {
                                postToReferer(referer, cookie, url);
                            }
                        } catch (JSONException e) {
                            skipToNextLink();
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        skipToNextLink();
                    }
                });
            } else {
                AsyncHttpClient client = new AsyncHttpClient();
                client.setUserAgent(this.getDefaultUserAgent());
                client.addHeader("Referer",
                        getReferer());
                client.get(resolvedLink, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // called when response HTTP status is "200 OK"

                        String reponseString = responseString.replaceAll("\\s+", "");
                        requestGet52Source(reponseString);


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                        skipToNextLink();
                    }

                });
            }
        }
        else if (this.isFaceLink(currentLink)) {
            AsyncHttpClient client = new AsyncHttpClient();

            client.addHeader("Content-Type","application/x-www-form-urlencoded");
            client.addHeader("Origin", "https://www.facebook.com");
            client.addHeader("Referer", "https://www.facebook.com");
            client.setUserAgent(this.getDefaultUserAgent());
            client.get(resolvedLink, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // called when response HTTP status is "200 OK"


                    String reponseString = responseString.replaceAll("\\s+", "");
                    requestGet52Direct(reponseString);


                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                    skipToNextLink();
                }


            });

        }
        else if (this.isHdLink(currentLink)) {

                Bundle bundle = new Bundle();
                bundle.putString("link", resolvedLink);
                bundle.putString("uagent", userAgent);
                bundle.putString("uname", channelName);
                bundle.putInt("ulink", linkIndex);

                Intent intent = new Intent(GetLink.this, PlayerActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();

        }
       else if (this.isRefLink(currentLink)) {

            Bundle bundle = new Bundle();
            bundle.putString("link", altLink);
            bundle.putString("uagent", altUserAgent);
            bundle.putString("ref", referer);
            bundle.putString("uname", channelName);
            bundle.putInt("ulink", linkIndex);

            Intent intent = new Intent(GetLink.this, PlayerActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();

        }
        else if (this.isAceStreamLink(currentLink)) {
            try {
                if (!engine.b()) {
                    skipToNextLink();
                }
            }
            catch (a.b e) {
                // the Ace Stream engine is missing: offer to install it from the Play Store
                DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.acestream.core"));
                                startActivity(intent);
                                break;
                        }
                    }

                };
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                String message = "Kênh này cần cài ứng dụng Ace Stream Engine để hoạt động. Vui lòng nhấn vào nút 'CÀI ĐẶT' để cài trực tiếp từ PlayStore. Cảm ơn! ";
                alertDialogBuilder.setMessage(Html.fromHtml(message));
                alertDialogBuilder.setPositiveButton("CÀI ĐẶT", myClickListener);
                alertDialogBuilder.setTitle("Chú ý:");
                alertDialogBuilder.setIcon(R.drawable.ic_launcher);
                alertDialogBuilder.setCancelable(false);

                alertDialogBuilder.show();
            }


        }

        else if (this.isTvtotLink(currentLink)) {
            AsyncHttpClient client = new AsyncHttpClient();

            client.addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
            client.addHeader("Accept-Encoding","gzip");
            client.addHeader("Origin", "http://tvtot.net");
            client.addHeader("Referer", "http://tvtot.net");
            client.addHeader("X-Requested-With","XMLHttpRequest");
            client.setUserAgent(this.getDefaultUserAgent());
            RequestParams paras = new RequestParams();
            client.post(resolvedLink, paras, new TextHttpResponseHandler() { //url
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // called when response HTTP status is "200 OK"

                    String reponseString = responseString.replaceAll("\\s+", "");
                    requestGet52Source(reponseString);


                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                    skipToNextLink();
                }

            });
        }


        else if (this.isTv8Link(currentLink)) {
            AsyncHttpClient client = new AsyncHttpClient();

            client.addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
            client.addHeader("Accept-Encoding","gzip");
            client.addHeader("Origin", "http://www.tivi8k.net");
            client.addHeader("Referer", "http://www.tivi8k.net");
            client.addHeader("X-Requested-With","XMLHttpRequest");
            client.setUserAgent(this.userAgent);
            RequestParams paras = new RequestParams();
            client.post(resolvedLink, paras, new TextHttpResponseHandler() { //url
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // called when response HTTP status is "200 OK"

                    String reponseString = responseString.replaceAll("\\s+", "");
                    requestGet52Source(reponseString);


                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                    skipToNextLink();
                }

            });
        }


       else {

            Bundle bundle = new Bundle();
            bundle.putString("link", currentLink);
            bundle.putString("uagent", userAgent);
            bundle.putString("uname", channelName);
            bundle.putInt("ulink", linkIndex);

            Intent intent = new Intent(GetLink.this, PlayerF.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();

        }
    }



    public boolean hasAceStreamEngine() {
        Intent intent = new Intent();
        intent.setClassName("org.acestream.media", "org.acestream.engine.MainActivity");

        final PackageManager pm = getPackageManager();


        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }
    // Link descriptors are "url|...|marker"; each check stores the url part and tests the marker.
    boolean isSoftLink(String link) {
        boolean result = false;
        String soft = null;
        StringTokenizer st1 = null;
        try {
            st1 = new StringTokenizer(link,"|");
            resolvedLink = st1.nextToken();
            soft = st1.nextToken();
            result = soft.equals("soft=0");
        }
        catch (Exception ex) {

        }
        return result;
    }
    boolean isGetLink(String link) {
        boolean result = false;
        String get = null;
        StringTokenizer st1 = null;
        try {
            st1 = new StringTokenizer(link,"|");
            resolvedLink = st1.nextToken();
            get = st1.nextToken();
            result = get.equals("get=0");
        }
        catch (Exception ex) {

        }
        return result;
    }
    boolean isHdLink(String link) {
        boolean result = false;
        String hdv = null;
        StringTokenizer st1 = null;
        try {
            st1 = new StringTokenizer(link,"|");
            resolvedLink = st1.nextToken();
            String agent = st1.nextToken();
            hdv = st1.nextToken();
            if (agent.equals("113")) {
                agent = null;
            }
            result = (hdv.equals("hdv=0"));
            if (result) {
                userAgent = agent;
            }
        }
        catch (Exception ex) {

        }
        return result;
    }
   boolean isFaceLink(String link) {
        boolean result = false;
        String marker = null;
        StringTokenizer st1 = null;
        try {
            st1 = new StringTokenizer(link,"|");
            resolvedLink = st1.nextToken();
            marker = st1.nextToken();
            result = (marker.equals("face=0"));
        }
        catch (Exception ex) {

        }
        return result;
    }
   boolean isVtcLink(String link) {
        boolean result = false;
        String marker = null;
        StringTokenizer st1 = null;
        try {
            st1 = new StringTokenizer(link,"|");
            resolvedLink = st1.nextToken();
            marker = st1.nextToken();
            result = (marker.equals("vtc=0"));
        }
        catch (Exception ex) {

        }
        return result;
    }
   boolean isTv8Link(String link) {
        boolean result = false;
        String marker = null;
        StringTokenizer st1 = null;
        try {
            st1 = new StringTokenizer(link,"|");
            resolvedLink = st1.nextToken();
            marker = st1.nextToken();
            result = (marker.equals("tv8=0"));
        }
        catch (Exception ex) {

        }
        return result;
    }

   boolean isTvtotLink(String link) {
        boolean result = false;
        String marker = null;
        StringTokenizer st1 = null;
        try {
            st1 = new StringTokenizer(link,"|");
            resolvedLink = st1.nextToken();
            marker = st1.nextToken();
            result = (marker.equals("tvtot=0"));
        }
        catch (Exception ex) {

        }
        return result;
    }
   boolean isAceStreamLink(String link) {
        boolean result = false;
        String marker = null;
        StringTokenizer st1 = null;
        try {
            st1 = new StringTokenizer(link,"|");
            resolvedLink = st1.nextToken();
            marker = st1.nextToken();
            result = (marker.equals("acestream=0"));
        }
        catch (Exception ex) {

        }
        return result;
    }
   boolean isRefLink(String link) {
        boolean result = false;
        String ref = null;
        StringTokenizer st1 = null;
        try {
            st1 = new StringTokenizer(link,"|");
            altLink = st1.nextToken();
            altUserAgent = st1.nextToken();
            referer = st1.nextToken();
            ref = st1.nextToken();

            result = (ref.equals("ref=0"));
        }
        catch (Exception ex) {

        }
        return result;
    }



    public void fetchFromReferer(String referer,String cookie,String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-Type","application/x-www-form-urlencoded");
        client.addHeader("Referer", referer);
        client.addHeader("X-Requested-With","XMLHttpRequest");
        client.addHeader("Cookie", cookie );
        client.setUserAgent(this.getDefaultUserAgent());
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // called when response HTTP status is "200 OK"

                String reponseString = responseString.replaceAll("\\s+", "");
                requestFpt2Source(reponseString);


            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                skipToNextLink();
            }

        });
    }
    public void requestFpt2Source(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Referer",  getString(R.string.url_referer));
        client.setUserAgent(HashUtils.md5OfChars(secretKey,19));
        RequestParams paras = new RequestParams();
        paras.put("id", url);
        client.post(getString(R.string.url_getsources) + "fpt2.php", paras, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {


                response = responseString.replaceAll("\\s+", "");
                if (isHdLink(response)) {

                    Bundle bundle = new Bundle();
                    bundle.putString("link", resolvedLink);
                    bundle.putString("uagent", userAgent);
                    bundle.putString("uname", channelName);
                    bundle.putInt("ulink", linkIndex);

                    Intent intent = new Intent(GetLink.this, PlayerActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }

                else if (isRefLink(response)) {

                    Bundle bundle = new Bundle();
                    bundle.putString("link", altLink);
                    bundle.putString("uagent", altUserAgent);
                    bundle.putString("ref", referer);
                    bundle.putString("uname", channelName);
                    bundle.putInt("ulink", linkIndex);

                    Intent intent = new Intent(GetLink.this, PlayerActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }

                else if (isVtcLink(response)) {
                    AsyncHttpClient client = new AsyncHttpClient();

                    client.addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
                    client.addHeader("Accept-Encoding","gzip");
                    client.addHeader("Origin", "http://vn.tvnet.gov.vn");
                    client.addHeader("Referer", "http://vn.tvnet.gov.vn");
                    client.addHeader("X-Requested-With","XMLHttpRequest");
                    client.setUserAgent(getDefaultUserAgent());
                    RequestParams paras = new RequestParams();
                    client.get(resolvedLink, paras, new TextHttpResponseHandler() { //url
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // called when response HTTP status is "200 OK"

                            String reponseString = responseString.replaceAll("\\s+", "");
                           requestFpt9Source(reponseString);

                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                            skipToNextLink();
                        }

                    });


                }

                else if (isTv8Link(response)) {
                    AsyncHttpClient client = new AsyncHttpClient();

                    client.addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
                    client.addHeader("Accept-Encoding","gzip");
                    client.addHeader("Origin", "http://www.tivi8k.net");
                    client.addHeader("Referer", "http://www.tivi8k.net");
                    client.addHeader("X-Requested-With","XMLHttpRequest");
                    client.setUserAgent(userAgent);
                    RequestParams paras = new RequestParams();
                    client.get(resolvedLink, paras, new TextHttpResponseHandler() { //url
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // called when response HTTP status is "200 OK"

                            String reponseString = responseString.replaceAll("\\s+", "");
                            Bundle bundle = new Bundle();
                            bundle.putString("link", reponseString);
                            bundle.putString("uagent", userAgent);
                            bundle.putString("uname", channelName);
                            bundle.putInt("ulink", linkIndex);

                            Intent intent = new Intent(GetLink.this, PlayerActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();

                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                            skipToNextLink();
                        }

                    });


                }


                else {

                    Bundle bundle = new Bundle();
                    bundle.putString("link", response);
                    bundle.putString("uagent", userAgent);
                    bundle.putString("uname", channelName);
                    bundle.putInt("ulink", linkIndex);

                    Intent intent = new Intent(GetLink.this, PlayerActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                }


            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String  responseString, Throwable throwable) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                skipToNextLink();
            }

        });
    }

    public void requestFpt9Source(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Referer",  getString(R.string.url_referer));
        client.setUserAgent(HashUtils.md5OfChars(secretKey,19));
        RequestParams paras = new RequestParams();
        paras.put("id", url);
        client.post(getString(R.string.url_getsources) + "fpt9.php", paras, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                String reponseString = responseString.replaceAll("\\s+", "");
                Bundle bundle = new Bundle();
                bundle.putString("link", reponseString);
                bundle.putString("uagent", getDefaultUserAgent());
                bundle.putString("uname", channelName);
                bundle.putInt("ulink", linkIndex);

                Intent intent = new Intent(GetLink.this, PlayerActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String  responseString, Throwable throwable) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                skipToNextLink();
            }

        });
    }

    public void  postToReferer(String referer,String cookie,String url) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-Type","application/x-www-form-urlencoded");
        client.addHeader("Referer", referer);
        client.addHeader("X-Requested-With","XMLHttpRequest");
        client.addHeader("Cookie", cookie );
        client.setUserAgent(this.getDefaultUserAgent() );
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // called when response HTTP status is "200 OK"

                String reponseString = responseString.replaceAll("\\s+", "");
                requestFpt2Source(reponseString);


            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                skipToNextLink();
            }

        });

    }
    public void fetchWithHeaders(String referer,String cookie,String url) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-Type","application/x-www-form-urlencoded");
        client.addHeader("Referer", referer);
        client.addHeader("X-Requested-With","XMLHttpRequest");
        client.addHeader("Cookie", cookie );
        client.setUserAgent(this.getDefaultUserAgent());
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // called when response HTTP status is "200 OK"

                String reponseString = responseString.replaceAll("\\s+", "");
                requestFpt8Source(reponseString);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                skipToNextLink();
            }

        });

    }
    public void requestFpt8Source(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Referer",  getString(R.string.url_referer));
        client.setUserAgent(HashUtils.md5OfChars(secretKey,19));
        RequestParams paras = new RequestParams();
        paras.put("id", url);
        client.post(getString(R.string.url_getsources) + "fpt8.php", paras, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {


                String reponseString = responseString.replaceAll("\\s+", "");
                requestHplusVideo(reponseString);


            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String  responseString, Throwable throwable) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                skipToNextLink();
            }

        });
    }
    public void requestHplusVideo(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Referer", "http://hplus.com.vn");
        client.setUserAgent(this.getDefaultUserAgent());
        RequestParams paras = new RequestParams();
        paras.put("url", url);
        paras.put("type", "1");
        paras.put("is_mobile", "0");
        client.post("http://hplus.com.vn/content/getlinkvideo/", paras, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // called when response HTTP status is "200 OK"

                response = responseString.replaceAll("\\s+", "");
                if (response.indexOf("fptplay.net") > 0) {

                    Bundle bundle = new Bundle();
                    bundle.putString("link", response);
                    bundle.putString("uagent", getDefaultUserAgent());
                    bundle.putString("ref", "http://hplus.com.vn/");
                    bundle.putString("uname", channelName);
                    bundle.putInt("ulink", linkIndex);

                    Intent intent = new Intent(GetLink.this, PlayerActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
                else {

                    Bundle bundle = new Bundle();
                    bundle.putString("link", response);
                    bundle.putString("uagent", getDefaultUserAgent());
                    bundle.putString("uname", channelName);
                    bundle.putInt("ulink", linkIndex);

                    Intent intent = new Intent(GetLink.this, PlayerActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }


            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                skipToNextLink();
            }

        });
    }
    public void requestGet52Source(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Referer",  getString(R.string.url_referer));
        client.setUserAgent(HashUtils.md5OfChars(secretKey,19));
        RequestParams paras = new RequestParams();
        paras.put("id", url);
        client.post(getString(R.string.url_getsources) + "get-5-2.php", paras, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {


                response = responseString;

                if (isHdLink(response)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("link", resolvedLink);
                    bundle.putString("uagent", userAgent);
                    bundle.putString("uname", channelName);
                    bundle.putInt("ulink", linkIndex);

                    Intent intent = new Intent(GetLink.this, PlayerActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
                else if (isRefLink(response)) {


                    Bundle bundle = new Bundle();
                    bundle.putString("link", altLink);
                    bundle.putString("uagent", altUserAgent);
                    bundle.putString("ref", referer);
                    bundle.putString("uname", channelName);
                    bundle.putInt("ulink", linkIndex);

                    Intent intent = new Intent(GetLink.this, PlayerActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }

                else if (isTvtotLink(response)) {


                    AsyncHttpClient client = new AsyncHttpClient();

                    client.addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
                    client.addHeader("Accept-Encoding","gzip");
                    client.addHeader("Origin", "http://tvtot.net");
                    client.addHeader("Referer", "http://tvtot.net");
                    client.addHeader("X-Requested-With","XMLHttpRequest");
                    client.setUserAgent(getDefaultUserAgent());
                    RequestParams paras = new RequestParams();
                    client.get(resolvedLink, paras, new TextHttpResponseHandler() { //url
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // called when response HTTP status is "200 OK"

                            String reponseString = responseString.replaceAll("\\s+", "");
                            Bundle bundle = new Bundle();
                            bundle.putString("link", reponseString);
                            bundle.putString("uagent", userAgent);
                            bundle.putString("uname", channelName);
                            bundle.putInt("ulink", linkIndex);

                            Intent intent = new Intent(GetLink.this, PlayerActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();

                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                            skipToNextLink();
                        }

                    });


                }


                else if (isTv8Link(response)) {
                    AsyncHttpClient client = new AsyncHttpClient();

                    client.addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
                    client.addHeader("Accept-Encoding","gzip");
                    client.addHeader("Origin", "http://www.tivi8k.net");
                    client.addHeader("Referer", "http://www.tivi8k.net");
                    client.addHeader("X-Requested-With","XMLHttpRequest");
                    client.setUserAgent(userAgent);
                    RequestParams paras = new RequestParams();
                    client.get(resolvedLink, paras, new TextHttpResponseHandler() { //url
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // called when response HTTP status is "200 OK"

                            String reponseString = responseString.replaceAll("\\s+", "");
                            Bundle bundle = new Bundle();
                            bundle.putString("link", reponseString);
                            bundle.putString("uagent", userAgent);
                            bundle.putString("uname", channelName);
                            bundle.putInt("ulink", linkIndex);

                            Intent intent = new Intent(GetLink.this, PlayerActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();

                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                            skipToNextLink();
                        }

                    });


                }


                else {
                    Bundle bundle = new Bundle();
                    bundle.putString("link", response);
                    bundle.putString("uagent", userAgent);
                    bundle.putString("uname", channelName);
                    bundle.putInt("ulink", linkIndex);

                    Intent intent = new Intent(GetLink.this, PlayerActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String  responseString, Throwable throwable) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                skipToNextLink();
            }

        });
    }
    public void requestGet52Direct(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Referer",  getString(R.string.url_referer));
        client.setUserAgent(HashUtils.md5OfChars(secretKey,19));
        RequestParams paras = new RequestParams();
        paras.put("id", url);
        client.post(getString(R.string.url_getsources) + "get-5-2.php", paras, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {


                response = responseString.replaceAll("\\s+", "");
                Bundle bundle = new Bundle();
                bundle.putString("link", response);
                bundle.putString("uagent", userAgent);
                bundle.putString("uname", channelName);
                bundle.putInt("ulink", linkIndex);

                Intent intent = new Intent(GetLink.this, PlayerActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String  responseString, Throwable throwable) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                skipToNextLink();
            }

        });
    }

    public SSLContext createTlsContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");

            // default trust managers: server certificates are verified
            try {
                sslContext.init(null, null, null);
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return sslContext;
    }

    public void skipToNextLink() {
        linkIndex++;
        tryCurrentLink();
    }

    @Override
    public void k() {

    }

    @Override
    public void l() {

    }

    @Override
    public void m() {

    }

    @Override
    public void n() {

    }

    @Override
    public void o() {

    }

    @Override
    public void p() {

    }

    @Override
    public void q() {

    }

    @Override
    public void r() {

    }

    // Engine callback: plays the content id through the local Ace Stream HTTP endpoint.
    @Override
    public void a(int i, int i1) {




        if (resolvedLink.contains("@on")) {
            usePlayerF = true;
            resolvedLink = resolvedLink.replaceAll("@on","");
        }

        Bundle bundle = new Bundle();
        bundle.putString("link", "http://127.0.0.1:6878/ace/manifest.m3u8?id=" + resolvedLink);
        bundle.putString("uagent", userAgent);
        bundle.putString("uname", channelName);
        bundle.putInt("ulink", linkIndex);
        if (usePlayerF) {
            Intent intent = new Intent(GetLink.this, PlayerF.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(GetLink.this, PlayerActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        engine.a();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        engine.a();
    }
    public String getDefaultUserAgent() {
        return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Safari/537.36";
    }
    private static char[] secretKey = {'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
}
