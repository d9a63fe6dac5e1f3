/*
 * Loads a pipe-separated list of TV channel ids from vtv.php, draws each as an image in a grid and
 * hands a tapped id to MainActivity for playback. The response string is cached on MainActivity
 * through getVt3Channel and setVt3Channel, so later views skip the request. parseChannels splits
 * it into channels, and showChannels is posted to the message loop to bind the grid. The native ad
 * requested by loadAds in onCreate is stored in nativeAdView and placed by the adapter at the
 * "113" position once present.
 */
package com.prilerio.md5.tv;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.prilerio.md5.ExpandableHeightGridView;
import com.prilerio.md5.MainActivity;
import com.prilerio.md5.R;
import com.prilerio.md5.hash.HashUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.StringTokenizer;

public class TvFragment2 extends Fragment {

    /**
     * Given to HashUtils.md5OfChars together with 19 to produce the User-Agent header sent with
     * the channel request.
     */
    private static char[] userAgentKey = {
            'U','S','E','R','_','A','G','E','N','T','_','K','E','Y','_','P','L','A','C','E','H','O','L','D','E','R','_','0','0','0'
    };

    /**
     * Ids in the order the server returned them. The adapter and the click listener both look up
     * entries by grid position, so both rely on this one array. It is empty until a parse
     * succeeds.
     */
    String[] channels = new String[0];
    View rootView;
    ProgressBar progressBar;
    String currentData;

    /**
     * adLoaded blocks a second ad request from onCreate after an ad has arrived. A false adReady
     * keeps the channel image in the ad slot even when nativeAdView is set.
     */
    Boolean adLoaded = false;
    Boolean adReady = true;
    /**
     * Inflated ad layout, null until one of the loadAds listeners runs; the same instance is
     * returned for the ad slot on every getView.
     */
    private View nativeAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!adLoaded) {
                loadAds();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tv, container, false);
        progressBar = rootView.findViewById(R.id.progress);
        // Only an empty cache triggers a request; once a response is stored, every later view
        // parses the cached string instead.
        if (((MainActivity) getActivity()).getVt3Channel() == null) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setUserAgent(HashUtils.md5OfChars(userAgentKey, 19));
            client.get(getActivity().getString(R.string.url_api) + "vtv.php", new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String s) {
                    // If the fragment was detached before the response arrived, getActivity
                    // returns null and the data is discarded without caching.
                    if (getActivity() == null) {
                        return;
                    }
                    currentData = s;
                    ((MainActivity) getActivity()).setVt3Channel(currentData);
                    parseChannels(currentData);
                    // Posting with zero delay defers showChannels and hiding the progress bar
                    // until this callback has returned; the Handler uses the current thread's
                    // looper.
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            showChannels();
                            progressBar.setVisibility(View.GONE);
                        }
                    };
                    handler.postDelayed(r, 0);
                }

                // On failure nothing is cached and the progress bar is hidden. The grid stays
                // empty until the view is created again.
                @Override
                public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                    progressBar.setVisibility(View.GONE);


                }
            });
        } else {
            currentData = ((MainActivity) getActivity()).getVt3Channel();
            parseChannels(currentData);
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    showChannels();
                    progressBar.setVisibility(View.GONE);
                }
            };
            handler.postDelayed(r, 0);
        }
        return rootView;
    }

    /**
     * Splits data on "|" into a new channels array. Empty tokens are skipped, so "7||21|" yields
     * {"7","21"}. Any exception from the tokenizer is swallowed and channels keeps its previous
     * array.
     */
    public void parseChannels(String data) {
        try {
            StringTokenizer tokens = new StringTokenizer(data, "|");
            int len = tokens.countTokens();
            channels = new String[len];

            for (int i = 0; i < len; i++) {
                channels[i] = tokens.nextToken();
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Requires rootView and a parsed channels array. Tapping any position but the "113" ad slot
     * sends that id and the full array to MainActivity.playChannel.
     */
    public void showChannels() {
        ExpandableHeightGridView gridView = rootView.findViewById(R.id.TVGridView);
        gridView.setExpanded(true);
        gridView.setAdapter(new TvChannelAdapter(getActivity(), channels));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                String channel = channels[position];
                if (!channel.equals("113")) {
                    ((MainActivity) getActivity()).playChannel(channel, channels);
                }
            }

        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class TvChannelAdapter extends ArrayAdapter {

        public TvChannelAdapter(Context context, String[] channels) {
            // Id 0 is passed as the item layout but never used, since getView inflates every item
            // itself.
            super(context, 0, channels);
        }

        /**
         * convertView is never reused, so each position gets a freshly inflated list_tv view and
         * its own Picasso load.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The "113" slot shows the native ad once one has been loaded
            if (channels[position].equals("113")) {
                if (nativeAdView == null) {
                    View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);
                    ImageView img = view.findViewById(R.id.imageC);
                    String path = getActivity().getString(R.string.url_images) + channels[position] + ".png";
                    Picasso.with(getActivity())
                            .load(path)
                            .into(img);
                    return view;
                } else if (!adReady) {
                    View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);
                    ImageView img = view.findViewById(R.id.imageC);
                    String path = getActivity().getString(R.string.url_images) + channels[position] + ".png";
                    Picasso.with(getActivity())
                            .load(path)
                            .into(img);
                    return view;
                } else {
                    // The ad view may still sit in the grid from a previous call, and a view can
                    // have only one parent, so it is removed from that parent first.
                    if (nativeAdView.getParent() != null) {
                        ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
                    }
                    return nativeAdView;
                }
            } else {
                View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);
                ImageView img = view.findViewById(R.id.imageC);
                // The URL is the url_images resource followed by the id and ".png"; for id "21" it
                // ends in 21.png.
                String path = getActivity().getString(R.string.url_images) + channels[position] + ".png";
                Picasso.with(getActivity())
                        .load(path)
                        .into(img);
                return view;
            }
        }

    }

    /**
     * Requests one native ad from the ed_goc_ad_unit_id unit, accepting content or app-install
     * format. The matching listener inflates its layout, binds the ad and stores it in
     * nativeAdView. Only the next getView for the "113" position puts it on screen.
     */
    public void loadAds() {

        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.ed_goc_ad_unit_id));
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                // With the fragment detached getContext is null, so the ad is dropped and
                // nativeAdView is not changed.
                if (getContext() == null) {
                    return;
                }
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                nativeAdView = layoutInflater.inflate(R.layout.list_content_ads, null);
                NativeContentAdView adView = nativeAdView.findViewById(R.id.adView1);
                bindContentAd(nativeContentAd, adView);
                adLoaded = true;
                adReady = true;
            }
        }).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                if (getContext() == null) {
                    return;
                }
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                nativeAdView = layoutInflater.inflate(R.layout.list_install_ads, null);
                NativeAppInstallAdView adView = nativeAdView.findViewById(R.id.adView1);
                bindInstallAd(nativeAppInstallAd, adView);
                adLoaded = true;
                adReady = true;
            }
        }).withAdListener(new AdListener() {
            // A failed load leaves nativeAdView null, so the "113" slot goes on showing its
            // channel image.
            @Override
            public void onAdFailedToLoad(int i) {
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers the headline, call-to-action and image views and sets their text and drawable from
     * the ad. Only the first image is used, and setNativeAd runs once every view is registered.
     */
    private void bindInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView view) {

        view.setHeadlineView(view.findViewById(R.id.appinstall_headline));
        view.setCallToActionView(view.findViewById(R.id.appinstall_call_to_action));

        ((TextView)view.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((Button)view.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        ImageView imageView = view.findViewById(R.id.appinstall_image);
        view.setImageView(imageView);
        NativeAd.Image icon = nativeAppInstallAd.getImages().get(0);
        imageView.setImageDrawable(icon.getDrawable());

        view.setNativeAd(nativeAppInstallAd);

    }
    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView view) {
        view.setHeadlineView(view.findViewById(R.id.contentad_headline));
        view.setImageView(view.findViewById(R.id.contentad_image));
        ((TextView)view.getHeadlineView()).setText(nativeContentAd.getHeadline());
        List<NativeAd.Image> images = nativeContentAd.getImages();
        // When the content ad carries no images, the registered image view stays blank.
        if (images.size() > 0) {
            ((ImageView)view.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        view.setNativeAd(nativeContentAd);
    }
}
