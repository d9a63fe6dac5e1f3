/*
 * Shows a grid of channel icons for a '|'-separated list of channel codes, and starts playback
 * through MainActivity when a cell is tapped. The list comes from the avg.php endpoint on first
 * use; MainActivity then keeps it as the AvChannel cache, and later views reuse it. onCreate
 * requests a native ad. onCreateView gets the list, parseItems turns it into items, and showGrid
 * builds the adapter over that array. The ad listeners fill adView and the flags, which the
 * adapter checks so the cell holding code "113" can show the ad instead of an icon.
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

public class TvFragment extends Fragment {

    // The global variables
    View rootView;
    /**
     * Parsed channel codes. It starts as an empty array, so an empty grid is shown until a parse
     * succeeds.
     */
    String[] items={};
    ProgressBar progressBar;
    /**
     * Unsplit list text, either just received or taken from MainActivity's cache.
     */
    String response;
    /**
     * Layout root of the loaded ad, or null while no ad has arrived. The adapter uses this null
     * check to choose between ad and icon for code "113".
     */
    private View adView;
    //Built-in ads is not loaded
    Boolean adLoaded=false;
    //Checking if ad is available
    Boolean adAvailable=true;

    // Key whose MD5 hash is sent as the user agent
    private static char[] userAgentKey = {'Y', 'O', 'U', 'R', '-', 'U', 'S', 'E', 'R', '-', 'A', 'G', 'E', 'N', 'T', '-', 'K', 'E', 'Y', '-', 'H', 'E', 'R', 'E'};

    /**
     * The ad request is sent here, independently of the channel list, so ad and list can arrive in
     * either order. adLoaded is an instance field that only the ad listeners set to true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Checking if the ad is previously loaded, if not then calling loadAds()
        if (!adLoaded) {
            loadAds();
        }
    }

    /**
     * Inflates fragment_tv and either fetches or reuses the channel list. The grid is filled only
     * after this method has returned the root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Initialize the fragment layout
        rootView = inflater.inflate(R.layout.fragment_tv,
                container, false);
        //Initialize the progress spinner
        progressBar = rootView.findViewById(R.id.progress);
        //Checking whether the response are already saved, in orther to load it faster (without getting data from server)
        if(((MainActivity) getActivity()).getAvChannel() == null) {
            //Sending the MD5 hash of the key as user agent
            AsyncHttpClient client = new AsyncHttpClient();
            // md5OfChars hashes the key's first 19 characters, and the hex digest becomes the
            // User-Agent header.
            client.setUserAgent(HashUtils.md5OfChars(userAgentKey, 19));
            //Requesting server for data
            client.get(getActivity().getString(R.string.url_api) + "avg.php", new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String responseString) {
                    // If the fragment is no longer attached, getActivity is null and the
                    // MainActivity cast below would fail, so the reply is ignored.
                    if (getActivity() == null) {
                        return;
                    }
                    // Saved the data into TEmp variable and then get channelID from it
                    response = responseString;
                    ((MainActivity)getActivity()).setAvChannel(response);
                    // items must be replaced before showGrid runs, since the new adapter wraps
                    // whatever array items holds then.
                    parseItems(response);

                    // The zero-delay post moves grid creation out of this callback to a later pass
                    // of the current thread's looper.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Initialize the tvAdapter for gridview using all channelID
                            showGrid();
                            // The spinner disappears once the grid has its adapter.
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 0);
                }

                // On failure the spinner is hidden, no grid is built, and nothing is cached, so
                // the next view creation requests again.
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String res, Throwable error) {
                    progressBar.setVisibility(View.GONE);
                }
            });

        }else {
            //No need to get data, just use data from MainActivity temp variable
            response = ((MainActivity) getActivity()).getAvChannel();
            // The cached text is split again on every view creation, which avoids a second request
            // to avg.php.
            parseItems(response);
            // Posting defers showGrid until after onCreateView has returned rootView.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    //Initialize the tvAdapter for gridview using all channelID
                    showGrid();
                    progressBar.setVisibility(View.GONE);
                }
            }, 0);

        }
        //Returning the initialized fragment
        return rootView;
    }

    /**
     * Tokenizes on '|'. Consecutive separators yield no empty entries, so "5|113||9" becomes {"5",
     * "113", "9"}. Any exception is caught silently, and items then keeps its old value.
     */
    public void parseItems(String source) {
        //Cut all channelID into it from response string.
        try {
            StringTokenizer token = new StringTokenizer(source, "|");
            int nTok = token.countTokens();
            // The array length comes from countTokens, matching the number of nextToken calls in
            // the loop.
            items = new String[nTok];
            for (int i = 0; i < nTok; i++) {
                items[i] = token.nextToken();
            }
        }catch (Exception ex){
        }
    }

    /**
     * Depends on rootView being inflated and items being parsed. It creates a new adapter each
     * time it runs.
     */
    public void showGrid() {
        ExpandableHeightGridView gv = rootView.findViewById(R.id.TVGridView);
        gv.setExpanded(true);
        TvAdapter adapter = new TvAdapter(getActivity(), items);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Position is a direct index into items, because the adapter was built over this
                // same array.
                String code = items[position];
                // Code "113" marks the ad cell, which ignores taps. Other codes are sent to
                // MainActivity along with the full list.
                if (!code.equals("113"))
                    ((MainActivity)getActivity()).playChannel(code, items);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Builds an AdLoader for the ad unit id resource that accepts content ads and app install ads.
     * The listener for the format actually served is the one called.
     */
    public void loadAds(){
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.ed_goc_ad_unit_id));
        builder
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        // A late ad can arrive after the fragment is detached. With no context,
                        // the inflater cannot be obtained.
                        if (getContext() == null) {
                            return;
                        }
                        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // No parent is given, leaving the view free for the adapter to attach to a
                        // grid cell.
                        adView = inflater.inflate(R.layout.list_content_ads, null);
                        // The local name hides the field. TvFragment.this.adView is the layout
                        // root shown in the grid, and the local is its adView1 child that binds
                        // the ad.
                        NativeContentAdView adView = TvFragment.this.adView.findViewById(R.id.adView1);
                        populateContentAd(ad, adView);
                        // The flags flip only after the ad view is filled, so the adapter never
                        // shows a half-populated ad.
                        adLoaded=true;
                        adAvailable=true;
                    }
                })
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        if (getContext() == null) {
                            return;
                        }
                        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Mirrors the content ad path with the app install layout. Whichever ad
                        // arrives last owns adView.
                        adView = inflater.inflate(R.layout.list_install_ads, null);
                        // Show the app install ad.
                        NativeAppInstallAdView adView = TvFragment.this.adView.findViewById(R.id.adView1);
                        populateAppInstallAd(ad, adView);
                        adLoaded=true;
                        adAvailable=true;
                    }
                });
        // The failure callback is empty, so adView remains null and code "113" keeps showing a
        // channel icon.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();

        // One request is sent with default settings, and its outcome is reported to the listeners
        // above.
        adLoader.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Binds headline, call-to-action button and image views, sets their content from the ad, using
     * the ad's first image, and attaches the ad last, once all asset views are registered.
     */
    private void populateAppInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        // Locate the view that will hold the headline, set its text, and use the
        // view to display it.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        ImageView imageView = adView.findViewById(R.id.appinstall_image);
        adView.setImageView(imageView);
        imageView.setImageDrawable(ad.getImages().get(0).getDrawable());
        adView.setNativeAd(ad);

    }
    /**
     * Same binding for content ads, except the image is filled only when the image list is not
     * empty.
     */
    private void populateContentAd(NativeContentAd ad, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        List<NativeAd.Image> images = ad.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Attaching the ad after its asset views are registered lets the ad view use them.
        adView.setNativeAd(ad);
    }
    /**
     * Each cell is either a freshly inflated channel icon or the single shared ad view held by the
     * fragment.
     */
    public class TvAdapter extends ArrayAdapter {

        public TvAdapter(Context context, String
                [] channelIds) {
            // Passes resource 0 because getView supplies every cell itself and the default item
            // layout is never used.
            super(context, 0, channelIds);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //This is the adapter class
            // convertView is never reused. Every call inflates a new cell or returns the ad view.
            if (items[position].equals("113")) {
                // With no ad yet, the ad slot falls back to the channel's own icon.
                if (TvFragment.this.adView==null) {
                    convertView=((Activity)getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);

                    ImageView icon = convertView.findViewById(R.id.imageC);
                    // The URL is the url_images resource, then the code, then ".png", so code "5"
                    // loads the base followed by "5.png". Picasso fetches it in the background.
                    final String imgUrl = getActivity().getString(R.string.url_images) + items[position] + ".png";
                    Picasso.with(getActivity()).load(imgUrl).into(icon);
                }else {
                    // If adAvailable is false, an icon is shown even though adView exists.
                    if (!adAvailable) {
                        convertView=((Activity)getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);

                        ImageView icon = convertView.findViewById(R.id.imageC);
                        final String imgUrl = getActivity().getString(R.string.url_images) + items[position] + ".png";
                        Picasso.with(getActivity()).load(imgUrl).into(icon);
                    }else {
                        // The same adView object is handed out each time this slot is drawn. A
                        // view may have only one parent, so it is removed from the old cell first;
                        // attaching it while it still has a parent would throw
                        // IllegalStateException.
                        if (TvFragment.this.adView.getParent() != null) {
                            ((ViewGroup) TvFragment.this.adView.getParent()).removeView(TvFragment.this.adView);
                        }
                        convertView=TvFragment.this.adView;
                    }
                }
            } else {
                // Codes other than "113" always get a new icon cell loaded from the images URL.
                convertView=((Activity)getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);

                ImageView icon = convertView.findViewById(R.id.imageC);
                final String imgUrl = getActivity().getString(R.string.url_images) + items[position] + ".png";
                Picasso.with(getActivity()).load(imgUrl).into(icon);
            }

            return convertView;
        }
    };

}
