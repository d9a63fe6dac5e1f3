/*
 * Fetches a pipe-separated list of channel ids, draws it as an image grid and passes a tapped id,
 * with the whole list, to MainActivity.playChannel. The list string is cached on MainActivity
 * through getVtcData and setVtcData; onCreateView hits the network only while that cache is empty
 * and otherwise parses the stored copy. Both paths go through parseChannels, which fills the
 * channels field, and then showChannels, which builds the adapter over it. A native ad requested
 * in onCreate takes over the grid cell whose id is "113" once it has loaded.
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

public class VtcTvFragment extends Fragment {

    /**
     * Never null: empty until parseChannels assigns a new array; grid cells and clicks map
     * one-to-one onto its indices.
     */
    String[] channels = {};

    View rootView;
    ProgressBar progressBar;
    /**
     * Holds the single ad layout inflated by the ad callbacks; while null, the "113" cell stays an
     * ordinary image.
     */
    private View adView;
    /**
     * Flips to true when either ad format loads; onCreate consults it before requesting ads.
     */
    Boolean adLoaded = false;
    /**
     * Gates the ad cell together with adView: only when this is true and adView is set does the
     * "113" cell show the ad.
     */
    Boolean adVisible = true;

    /**
     * Input to HashUtils.md5OfChars, together with 19, for the request's user agent.
     */
    private static char[] userAgentKey = {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '-', 'K', 'E', 'Y', '-', '0', '0',
            '0', '0', '-', 'R', 'E', 'P', 'L', 'A', 'C', 'E', 'M', 'E'};
    /**
     * Unsplit response, kept alongside the parsed array.
     */
    String responseData = null;

    public VtcTvFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment instance starts with adLoaded false, so each one issues its own ad
        // request here.
        if (!adLoaded) {
            loadAds();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tv, container, false);
        progressBar = rootView.findViewById(R.id.progress);
        // Cache lookup on the activity; null means the list must be downloaded.
        if (((MainActivity) getActivity()).getVtcData() == null) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setUserAgent(HashUtils.md5OfChars(userAgentKey, 19));
            // The request goes to the url_api resource with "vtc.php" appended; the text handler
            // passes the body as a String.
            client.get(getActivity().getString(R.string.url_api) + "vtc.php",
                    new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String res) {
                            // Guards against a reply that lands after the fragment left its
                            // activity.
                            if (getActivity() == null) {
                                return;
                            }
                            // Stored on the activity first so a recreated view can skip the
                            // download.
                            responseData = res;
                            ((MainActivity) getActivity()).setVtcData(responseData);
                            parseChannels(responseData);
                            // Deferred with a zero delay, the grid is built on the next turn of
                            // the thread's message queue rather than from inside the response
                            // callback.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showChannels();
                                    progressBar.setVisibility(View.GONE);
                                }
                            }, 0);
                        }

                        // No cache is written on failure, so the request is repeated on the next
                        // onCreateView. The progress bar is hidden.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
            );

        } else {
            // Reuses the stored string; parsing and display then match the download path exactly.
            responseData = ((MainActivity) getActivity()).getVtcData();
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
     * Tokenizes on '|' and keeps only non-empty pieces: "7|113|9|" becomes ["7", "113", "9"]. Any
     * exception, including the one a null res raises in StringTokenizer's constructor, is
     * swallowed before channels is replaced.
     */
    public void parseChannels(String res) {
        try {
            StringTokenizer fields = new StringTokenizer(res, "|");
            channels = new String[fields.countTokens()];
            // The bound j is fixed before the first nextToken, because countTokens shrinks as
            // tokens are taken; calling it each pass with three tokens would end after two
            // iterations.
            for (int i = 0, j = fields.countTokens(); i < j; i++) {
                channels[i] = fields.nextToken();
            }
        } catch (Exception e) {
        }
    }

    public void showChannels() {
        // Needs the rootView set in onCreateView.
        ExpandableHeightGridView gridView = rootView.findViewById(R.id.TVGridView);
        gridView.setExpanded(true);
        // The adapter is bound to the array present now; it does not follow later reassignment of
        // channels.
        gridView.setAdapter(new VtcChannelAdapter(getActivity(), channels));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position is used as an index into channels, so cell order must match
                // the array. playChannel gets both the chosen id and the full list.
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
     * Gets 0 as its layout id since getView never relies on ArrayAdapter inflating a layout.
     */
    public class VtcChannelAdapter extends ArrayAdapter {

        public VtcChannelAdapter(Context context, String[] items) {
            super(context, 0, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Tests the fragment's channels field at this position; it is the array handed to this
            // adapter by showChannels.
            if (channels[position].equals("113")) {
                // With no ad loaded yet, this cell shows the image for id "113" like any other
                // channel.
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
                // adView is one shared instance handed back on each request for this position;
                // Android lets a view belong to one parent only, so it is first removed from
                // wherever the grid last placed it.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                return adView;
            }
            // Each ordinary cell is a fresh list_tv inflation, ignoring convertView; the id is
            // placed between the url_images string and ".png", so id 7 gives url_images followed
            // by "7.png", loaded by Picasso into imageC.
            convertView = ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);
            ImageView iv = convertView.findViewById(R.id.imageC);
            String imageUrl = getActivity().getString(R.string.url_images) + channels[position] + ".png";
            Picasso.with(getActivity()).load(imageUrl).into(iv);
            return convertView;
        }
    }

    /**
     * Builds an AdLoader for the ed_goc_ad_unit_id unit that can return either a content ad or an
     * app-install ad, and fires a single request. Whichever listener runs inflates its own layout
     * into adView and sets both flags. getContext must be non-null when this is called, which
     * holds in onCreate. On failure nothing is changed, so the ad cell keeps its image.
     */
    public void loadAds() {
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.ed_goc_ad_unit_id));
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                // The ad can come back after the fragment detaches; with no context there is
                // nothing to inflate into.
                if (getContext() == null) {
                    return;
                }
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // No adapter refresh follows, so the ad shows only when the grid next asks the
                // adapter for the "113" cell.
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
     * Wires the headline, call-to-action and image views, copies the ad's text and first image
     * into them, then registers the ad. getImages must not be empty, as its first element is read
     * directly.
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
     * Fills the headline and, when the ad carries images, the first one; otherwise the image view
     * is left as inflated.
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
        // Registration of the ad with its view comes after all asset views are set.
        nativeContentAdView.setNativeAd(nativeContentAd);
    }
}
