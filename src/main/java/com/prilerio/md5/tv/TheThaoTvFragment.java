/*
 * Shows a grid of channels received as one pipe-separated string and hands the chosen one to
 * MainActivity for playback. onCreate starts a native ad request, and onCreateView either reuses
 * the string cached on MainActivity or downloads it. parseChannels then fills the shared channels
 * array, and showChannels binds that array to the grid. The adapter draws each entry as an image
 * cell, except the entry "113", which shows the loaded ad view once an ad has arrived. Because the
 * cache sits on MainActivity, a later onCreateView under the same activity skips the request.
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

public class TheThaoTvFragment extends Fragment {

    /**
     * Starts empty rather than null; parseChannels replaces it as a whole, and the adapter and the
     * click listener both read this field by position.
     */
    String[] channels = {};

    View rootView;
    ProgressBar progressBar;
    /**
     * One inflated native ad layout, written by whichever ad callback fires; it stays null until
     * an ad loads, and the "113" cell shows it afterwards.
     */
    private View adView;
    /**
     * Set true by either ad callback; onCreate checks it so a fragment that already holds an ad
     * does not request another.
     */
    Boolean adLoaded = false;
    /**
     * Also set true by the ad callbacks; when false, the "113" cell falls back to its plain image
     * even if adView exists.
     */
    Boolean adVisible = true;

    /**
     * Hashed by HashUtils.md5OfChars with the argument 19 to form the user agent of the
     * channel-list request.
     */
    private static char[] userAgentKey = {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '-', 'K', 'E', 'Y', '-', '0', '0',
            '0', '0', '-', 'R', 'E', 'P', 'L', 'A', 'C', 'E', 'M', 'E'};
    /**
     * Raw response text before splitting, also the value written to MainActivity's cache.
     */
    String responseData = null;

    public TheThaoTvFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!adLoaded) {
            loadAds();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tv, container, false);
        progressBar = rootView.findViewById(R.id.progress);
        // A null cache means no successful download under this activity yet, so the list is
        // fetched; otherwise the stored string is parsed directly.
        if (((MainActivity) getActivity()).getTheThaoData() == null) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setUserAgent(HashUtils.md5OfChars(userAgentKey, 19));
            // The address is the url_api string resource followed by "thethaom.php"; the body
            // arrives as text in onSuccess.
            client.get(getActivity().getString(R.string.url_api) + "thethaom.php",
                    new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String res) {
                            // The response can arrive after the fragment has been detached, when
                            // getActivity returns null and the cast and cache write below cannot
                            // run.
                            if (getActivity() == null) {
                                return;
                            }
                            // The cache is written before parsing, so even if the view is rebuilt
                            // now the next onCreateView takes the cached branch.
                            responseData = res;
                            ((MainActivity) getActivity()).setTheThaoData(responseData);
                            parseChannels(responseData);
                            // Posting with zero delay runs showChannels and hides the progress bar
                            // on a later pass of this thread's message loop instead of inside the
                            // callback.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showChannels();
                                    progressBar.setVisibility(View.GONE);
                                }
                            }, 0);

                        }

                        // Nothing is cached on failure, so the next onCreateView tries again. The
                        // progress bar is hidden.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
            );

        } else {
            // Cached path: no request is made, and the grid is built the same way as after a
            // download.
            responseData = ((MainActivity) getActivity()).getTheThaoData();
            parseChannels(responseData);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showChannels();
                    progressBar.setVisibility(View.GONE);
                }
            }, 0);

        }

        return rootView;
    }

    /**
     * Splits res on '|' into channels; StringTokenizer skips empty fields, so "12|113||45" yields
     * ["12", "113", "45"]. A null res throws in the constructor, is caught, and leaves channels as
     * it was.
     */
    public void parseChannels(String res) {
        try {
            StringTokenizer fields = new StringTokenizer(res, "|");
            channels = new String[fields.countTokens()];
            // j holds the count taken before the loop because countTokens reports only tokens not
            // yet consumed; with three tokens it returns 2 after the first nextToken, so
            // re-reading it would stop early.
            for (int i = 0, j = fields.countTokens(); i < j; i++) {
                channels[i] = fields.nextToken();
            }
        } catch (Exception e) {
        }
    }

    public void showChannels() {
        // rootView comes from onCreateView, which must have run before this.
        ExpandableHeightGridView gridView = rootView.findViewById(R.id.TVGridView);
        gridView.setExpanded(true);
        // The adapter gets the array current at this moment; a later parseChannels has no effect
        // on the grid until showChannels runs again.
        gridView.setAdapter(new TheThaoChannelAdapter(getActivity(), channels));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes channels directly, so the adapter must keep channels in that
                // order. The whole array goes to playChannel together with the chosen id.
                String channel = channels[position];
                // "113" is the ad slot, not a playable channel
                if (!channel.equals("113"))
                    ((MainActivity) getActivity()).playChannel(channel, channels);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * Resource id 0 is passed because getView inflates list_tv itself for every cell and never
     * uses ArrayAdapter's default view creation.
     */
    public class TheThaoChannelAdapter extends ArrayAdapter {

        public TheThaoChannelAdapter(Context context, String[] items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Checks the outer channels field, the same array that showChannels gave this adapter.
            if (channels[position].equals("113")) {
                // Before any ad has loaded, the "113" cell is drawn like an ordinary channel with
                // its own image.
                if (adView == null) {
                    convertView = ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);
                    ImageView iv = convertView.findViewById(R.id.imageC);
                    String imageUrl = getActivity().getString(R.string.url_images) + channels[position] + ".png";
                    Picasso.with(getActivity()).load(imageUrl).into(iv);
                    return convertView;
                }
                if (!adVisible) {
                    convertView = ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);
                    ImageView iv = convertView.findViewById(R.id.imageC);
                    String imageUrl = getActivity().getString(R.string.url_images) + channels[position] + ".png";
                    Picasso.with(getActivity()).load(imageUrl).into(iv);
                    return convertView;
                }
                // The same adView instance is returned every time the grid asks for this cell, and
                // a view may have only one parent, so it is detached from its previous container
                // first.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                return adView;
            }
            // Ordinary cells are inflated fresh and convertView is ignored; the image URL is
            // url_images plus the entry plus ".png", so entry 45 loads url_images followed by
            // "45.png", which Picasso fetches asynchronously into imageC.
            convertView = ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);
            ImageView iv = convertView.findViewById(R.id.imageC);
            String imageUrl = getActivity().getString(R.string.url_images) + channels[position] + ".png";
            Picasso.with(getActivity()).load(imageUrl).into(iv);
            return convertView;
        }


    }

    /**
     * Sends one request for the ed_goc_ad_unit_id unit that accepts either a content or an
     * app-install native ad; the listener for the format that arrives inflates the matching layout
     * into adView. It uses getContext, so the fragment must already be attached, as it is in
     * onCreate. A failed load changes nothing, leaving adView null and the "113" cell showing its
     * image.
     */
    public void loadAds() {
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.ed_goc_ad_unit_id));
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                // Ads load asynchronously and may arrive after detach, when there is no context to
                // inflate with.
                if (getContext() == null) {
                    return;
                }
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The grid is not told to refresh here; the ad appears the next time the adapter
                // builds the "113" cell.
                adView = li.inflate(R.layout.list_content_ads, null);
                NativeContentAdView contentAdView = adView.findViewById(R.id.adView1);
                populateContentAd(nativeContentAd, contentAdView);
                adLoaded = true;
                adVisible = true;
            }
        });
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                if (getContext() == null) {
                    return;
                }
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                adView = li.inflate(R.layout.list_install_ads, null);
                NativeAppInstallAdView installAdView = adView.findViewById(R.id.adView1);
                populateInstallAd(nativeAppInstallAd, installAdView);
                adLoaded = true;
                adVisible = true;
            }
        });
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {

            }
        };
        builder.withAdListener(adListener).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Assigns the headline, call-to-action and image views, fills them from the ad, then registers
     * the ad with the view. The images list must hold at least one entry, since its first element
     * is read directly.
     */
    private void populateInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView nativeAppInstallAdView) {
        nativeAppInstallAdView.setHeadlineView(nativeAppInstallAdView.findViewById(R.id.appinstall_headline));
        nativeAppInstallAdView.setCallToActionView(nativeAppInstallAdView.findViewById(R.id.appinstall_call_to_action));
        ((TextView) nativeAppInstallAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((Button) nativeAppInstallAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        ImageView image = nativeAppInstallAdView.findViewById(R.id.appinstall_image);
        nativeAppInstallAdView.setImageView(image);

        NativeAd.Image img = nativeAppInstallAd.getImages().get(0);
        image.setImageDrawable(img.getDrawable());
        nativeAppInstallAdView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Binds the headline and the first image, if any; with an empty images list the image view
     * keeps its layout default.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView nativeContentAdView) {
        nativeContentAdView.setHeadlineView(nativeContentAdView.findViewById(R.id.contentad_headline));
        nativeContentAdView.setImageView(nativeContentAdView.findViewById(R.id.contentad_image));

        ((TextView) nativeContentAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());

        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {

            NativeAd.Image image = images.get(0);
            ((ImageView) nativeContentAdView.getImageView())
                    .setImageDrawable(image.getDrawable());
        }
        // The ad is attached only after its asset views are assigned and filled.
        nativeContentAdView.setNativeAd(nativeContentAd);
    }
}
