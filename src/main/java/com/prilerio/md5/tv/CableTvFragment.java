/*
 * Fetches a pipe-separated list of TV channel ids, shows them as an image grid and starts playback
 * on tap. onCreateView reuses the string cached on MainActivity or requests it from vtvcab.php and
 * caches it. parseChannels then fills channels, and showChannels, posted to the message loop,
 * binds the grid. loadAds, started in onCreate, fills nativeAdView. The adapter places that view
 * at the slot whose id is "113" and shows that channel's image while no ad is present.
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

public class CableTvFragment extends Fragment {

    /**
     * Passed with 19 to HashUtils.md5OfChars; the result becomes the User-Agent header of the
     * channel request.
     */
    private static char[] userAgentKey = {
            'U','S','E','R','_','A','G','E','N','T','_','K','E','Y','_','P','L','A','C','E','H','O','L','D','E','R','_','0','0','0'
    };

    /**
     * Channel ids in server order, shared by the adapter and the click listener, which both index
     * it by grid position. It starts empty, so the grid has no items before a parse.
     */
    String[] channels = new String[0];
    View rootView;
    ProgressBar progressBar;
    String currentData;

    /**
     * adLoaded stops onCreate from requesting another ad once one has arrived. When adReady is
     * false, the ad slot shows its channel image even with nativeAdView set.
     */
    Boolean adLoaded = false;
    Boolean adReady = true;
    /**
     * One inflated ad layout, null until a loadAds callback fires, and reused on every getView of
     * the ad slot.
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
        // A network request is sent only while MainActivity has no cached string; after one
        // success, later views take the cached branch below.
        if (((MainActivity) getActivity()).getVtChannel() == null) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setUserAgent(HashUtils.md5OfChars(userAgentKey, 19));
            client.get(getActivity().getString(R.string.url_api) + "vtvcab.php", new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String s) {
                    // The response may arrive after the fragment is detached; getActivity is then
                    // null, so the result is dropped and nothing is cached.
                    if (getActivity() == null) {
                        return;
                    }
                    currentData = s;
                    ((MainActivity) getActivity()).setVtChannel(currentData);
                    parseChannels(currentData);
                    // The zero-delay post runs showChannels and hides the progress bar after this
                    // callback returns, on the looper of the thread that created the Handler.
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            showChannels();
                            progressBar.setVisibility(View.GONE);
                        }
                    };
                    handler.postDelayed(r, 0);
                }

                // A failed request caches nothing and hides the progress bar. The grid stays
                // empty until the view is rebuilt.
                @Override
                public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            currentData = ((MainActivity) getActivity()).getVtChannel();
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
     * Replaces channels with the tokens of data split on "|". StringTokenizer drops empty tokens,
     * so "5|12||40|" gives {"5","12","40"}. An exception from the tokenizer is swallowed and the
     * earlier channels array is kept.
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
     * Needs rootView from onCreateView and a parsed channels array. A tap passes the tapped id and
     * the whole array to MainActivity.playChannel, except on the "113" ad slot.
     */
    public void showChannels() {
        ExpandableHeightGridView gridView = rootView.findViewById(R.id.TVGridView);
        gridView.setExpanded(true);
        gridView.setAdapter(new CableTvChannelAdapter(getActivity(), channels));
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

    public class CableTvChannelAdapter extends ArrayAdapter {

        public CableTvChannelAdapter(Context context, String[] channels) {
            // Resource id 0 is never inflated, because getView builds every item view itself.
            super(context, 0, channels);
        }

        /**
         * convertView is ignored, so each call inflates a new list_tv item and starts a new
         * Picasso image load.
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
                    // A view can have only one parent, and the grid may still hold the ad view
                    // from an earlier call, so it is detached first.
                    if (nativeAdView.getParent() != null) {
                        ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
                    }
                    return nativeAdView;
                }
            } else {
                View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);
                ImageView img = view.findViewById(R.id.imageC);
                // The image URL is the url_images resource plus the id and ".png", so id "40"
                // gives a URL ending in 40.png.
                String path = getActivity().getString(R.string.url_images) + channels[position] + ".png";
                Picasso.with(getActivity())
                        .load(path)
                        .into(img);
                return view;
            }
        }

    }
    
    /**
     * Asks for one native ad from the ed_goc_ad_unit_id unit in either content or app-install
     * format. The listener that fires inflates the matching layout and binds it into nativeAdView.
     * The grid shows the ad only when the adapter next builds the "113" position.
     */
    public void loadAds() {

        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.ed_goc_ad_unit_id));
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                // A callback after detach finds no context; the ad is ignored and nativeAdView
                // keeps its old value.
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
            // On failure nativeAdView stays null and the "113" slot keeps showing its channel
            // image.
            @Override
            public void onAdFailedToLoad(int i) {
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers the headline, call-to-action and image views and fills them from the ad. Only the
     * first image is shown, and setNativeAd is called after all views are registered.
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
        // A content ad may have no images; the image view is then left empty.
        if (images.size() > 0) {
            ((ImageView)view.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        view.setNativeAd(nativeContentAd);
    }
}
