/*
 * Lists the channels returned by the diaphuong.php endpoint as a tile grid, with a native ad
 * placed in the tile for code "113". The '|'-separated reply is cached in MainActivity through
 * getDiChannel/setDiChannel, so only the first view creation with an empty cache makes a request.
 * Both the fresh and cached paths parse the string with loadChannels and then post populateGrid,
 * which builds a LocalChannelAdapter and a click handler over the same channels array. onCreate
 * starts the ad load, and its callbacks set adView, which getView returns for the ad slot once it
 * exists.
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

public class LocalTvFragment extends Fragment {
    /**
     * Shared by all instances; md5OfChars receives it with a count of 30 - 11 = 19, and its result
     * is set as the request's User-Agent.
     */
    static private char[] userAgentKey = {'Y', 'O', 'U', 'R', '-', 'U', 'S', 'E', 'R', 'A', 'G', 'E', 'N', 'T', '-', 'K', 'E', 'Y', '-', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};
    View rootView;
    ProgressBar progressBar;
    String channelData;
    /**
     * An empty array rather than null, so the grid has zero items until loadChannels runs.
     */
    String[] channels = new String[]{};
    /**
     * Instance fields, so every newly created fragment begins with adLoaded false and loads its
     * own ad; each ad callback sets both to true.
     */
    Boolean adLoaded=false,adVisible=true;
    /**
     * Null until an ad arrives; after that the adapter returns this one view for the ad slot.
     */
    private View adView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!adLoaded)
            setupAds();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tv, container, false);
        progressBar = rootView.findViewById(R.id.progress);
        // A null cache means nothing has been fetched yet, or the last request failed.
        if (((MainActivity) getActivity()).getDiChannel()==null) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setUserAgent(HashUtils.md5OfChars(userAgentKey, userAgentKey.length - 11));
            // The address is the url_api resource followed by diaphuong.php; the handler runs
            // after rootView has been returned with the progress bar visible.
            client.get(getActivity().getString(R.string.url_api) + "diaphuong.php", new TextHttpResponseHandler() {

                // On failure the progress bar is hidden and the grid stays empty. Nothing is
                // cached, so the next onCreateView retries.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The fragment may be detached by the time the reply lands; returning here
                    // avoids casting and using a null activity.
                    if (getActivity() == null) {
                        return;
                    }
                    // The reply is also stored in MainActivity so that the next instance reuses it
                    // without another request.
                    channelData = responseString;
                    ((MainActivity) getActivity()).setDiChannel(channelData);
                    loadChannels(channelData);
                    // Posting with zero delay defers grid setup to a later message on this thread;
                    // the progress bar disappears together with the grid's first binding.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            populateGrid();
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 0);
                }
            });

        } else {
            // Cached path: the same parsing and deferred setup, with no network request.
            channelData=((MainActivity) getActivity()).getDiChannel();
            loadChannels(channelData);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    populateGrid();
                    progressBar.setVisibility(View.GONE);
                }
            }, 0);
        }
        return rootView;
    }

    /**
     * Runs of '|' and a trailing '|' yield no empty codes: "3|||113|" becomes {"3", "113"}. A null
     * argument throws in the constructor, the catch swallows it, and channels is left unchanged.
     */
    public void loadChannels(String data) {
        try {
            StringTokenizer st = new StringTokenizer(data, "|");
            channels = new String[st.countTokens()];
            for (int i = 0; i < channels.length; i++) {
                channels[i] = st.nextToken();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Must follow loadChannels and onCreateView, since it reads both channels and rootView; each
     * call installs a new adapter.
     */
    public void populateGrid() {
        ExpandableHeightGridView tvGrid = rootView.findViewById(R.id.TVGridView);
        tvGrid.setExpanded(true);
        tvGrid.setAdapter(new LocalChannelAdapter(getActivity(), channels));
        tvGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i works directly on channels because the adapter holds this same array.
                String channel = channels[i];
                // The ad tile "113" is not playable, so a tap on it does nothing.
                if (!channel.equals("113"))
                    ((MainActivity) getActivity()).playChannel(channel, channels);
            }
        });
    }

    /**
     * Tiles are built entirely in getView, which is why the resource id 0 handed to ArrayAdapter
     * is never inflated.
     */
    public class LocalChannelAdapter extends ArrayAdapter {

        public LocalChannelAdapter(Context context, String[] channels) {
            super(context, 0, channels);

        }

        /**
         * convertView is never reused, so each call inflates a fresh tile. The ad slot shows
         * adView only when getView runs after the ad has loaded, because the adapter is not
         * notified when it arrives.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (channels[position].equals("113")) {
                // Before any ad arrives, the "113" tile is drawn like a normal channel.
                if (adView == null) {
                    LayoutInflater layoutInflater = ((Activity) getContext()).getLayoutInflater();
                    View view = layoutInflater.inflate(R.layout.list_tv, null);
                    ImageView icon = view.findViewById(R.id.imageC);
                    // Builds the icon URL from url_images, the code and ".png", for example code
                    // "21" gives the url_images value plus "21.png".
                    String image = getActivity().getString(R.string.url_images) + channels[position] + ".png";
                    Picasso.with(getActivity())
                            .load(image)
                            .into(icon);
                    return view;
                } else if (!adVisible) {
                    LayoutInflater layoutInflater = ((Activity) getContext()).getLayoutInflater();
                    View view = layoutInflater.inflate(R.layout.list_tv, null);
                    ImageView icon = view.findViewById(R.id.imageC);
                    String image = getActivity().getString(R.string.url_images) + channels[position] + ".png";
                    Picasso.with(getActivity())
                            .load(image)
                            .into(icon);
                    return view;
                } else {
                    // adView may still be attached to a tile built earlier, and a view with a
                    // parent cannot be added again without an IllegalStateException, so it is
                    // removed from that parent first.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    return adView;
                }

            } else {
                LayoutInflater layoutInflater = ((Activity) getContext()).getLayoutInflater();
                View view = layoutInflater.inflate(R.layout.list_tv, null);
                ImageView icon = view.findViewById(R.id.imageC);
                String image = getActivity().getString(R.string.url_images) + channels[position] + ".png";
                Picasso.with(getActivity())
                        .load(image)
                        .into(icon);
                return view;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Registers one callback for content ads and one for app-install ads, then starts a single
     * request; whichever kind arrives becomes adView.
     */
    public void setupAds() {
        // Needs getContext(), so this must run while the fragment is attached.
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.ed_goc_ad_unit_id));
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                // A null context means the fragment has been detached, so the loaded ad is
                // discarded.
                if (getContext() == null) {
                    return;
                }
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent so the grid can adopt it; each new ad overwrites the
                // previous adView.
                adView = layoutInflater.inflate(R.layout.list_content_ads, null);
                NativeContentAdView contentAdView = adView.findViewById(R.id.adView1);
                bindContentAd(contentAd, contentAdView);
                adLoaded = true;
                adVisible = true;
            }
        });
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                if (getContext() == null) {
                    return;
                }
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                adView = layoutInflater.inflate(R.layout.list_install_ads, null);
                NativeAppInstallAdView installAdView = adView.findViewById(R.id.adView1);
                bindInstallAd(appInstallAd, installAdView);
                adLoaded = true;
                adVisible = true;
            }
        });
        // The failure callback is empty, so adView stays null and the ad slot keeps showing the
        // plain icon tile.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Fills an app-install ad's headline, call-to-action text and first image into the layout's
     * views.
     */
    private void bindInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ImageView installIcon = adView.findViewById(R.id.appinstall_image);
        adView.setImageView(installIcon);
        installIcon.setImageDrawable(nativeAppInstallAd.getImages().get(0).getDrawable());
        // Assigned only after all asset views are set, so the ad is registered against a fully
        // bound view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        List<NativeAd.Image> images = nativeContentAd.getImages();
        // The content ad image is applied only when the list is non-empty; with no images the
        // image view is left untouched.
        if (images.size() > 0)
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        adView.setNativeAd(nativeContentAd);

    }
}
