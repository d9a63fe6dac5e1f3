/*
 * Shows a grid of channel icons built from a '|'-separated list of channel codes, and plays a
 * channel when its cell is tapped. The list is fetched from the dacbiet.php endpoint, or reused
 * from the copy MainActivity keeps. onCreate starts a native ad load. onCreateView inflates the
 * layout and gets the list, then parseItems fills items and showGrid binds an adapter over it, in
 * that order. The ad callbacks store the inflated ad layout in adView and set the flags. The
 * adapter reads them to show that ad in the cell whose code is "113", in place of an icon.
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

public class SpecialFragment extends Fragment {
    // The global variables
    View rootView;
    /**
     * Channel codes from the last successful parse. It starts empty, so the adapter and click
     * handler see an empty grid before any data arrives.
     */
    String[] items={};
    /**
     * Raw '|'-separated response text, either fresh from the server or the copy cached in
     * MainActivity.
     */
    String response;
    ProgressBar progressBar;
    /**
     * Root of the inflated ad layout. It stays null until an ad callback runs, and while it is
     * null the "113" cell shows a normal icon.
     */
    private View adView;
    //Built-in ads is not loaded
    Boolean adLoaded=false;
    //Checking if ad is available
    Boolean adAvailable=true;
    // A private bit of info that needed to make the md5 authentication correct
    private static char[] userAgentKey = {'Y', 'O', 'U', 'R', '-', 'U', 'S', 'E', 'R', '-', 'A', 'G', 'E', 'N', 'T', '-', 'K', 'E', 'Y', '-', 'H', 'E', 'R', 'E'};

    /**
     * Starts the ad request before any view exists, so the ad may arrive before or after the grid
     * is built. adLoaded is a per-instance field that only the ad callbacks set to true.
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
     * Inflates the layout, then either requests the list from the server or reuses the cached
     * copy. In both paths the grid is filled after this method returns.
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
        if (((MainActivity) getActivity()).getDaChannel() == null) {
            //Sending the MD5 hash of the key as user agent
            AsyncHttpClient client = new AsyncHttpClient();
            // Only the first 19 of the key's 24 characters are hashed. The 32-hex-digit MD5 result
            // is sent as the User-Agent header.
            client.setUserAgent(HashUtils.md5OfChars(userAgentKey, 19));
            //Requesting server for data
            client.get(getActivity().getString(R.string.url_api) + "dacbiet.php", new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String responseString) {
                    // The reply can come after the fragment has left its activity. Without this
                    // check, the MainActivity cast below would fail on null.
                    if (getActivity() == null) {
                        return;
                    }
                    // Saved the data into TEmp variable and then get channelID from it
                    response = responseString;
                    ((MainActivity)getActivity()).setDaChannel(response);
                    // Must run before showGrid, because the adapter is built over the items array
                    // this call replaces.
                    parseItems(response);
                    // A zero-delay post defers building the grid to a later turn of the looper of
                    // the thread running this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Initialize the tvAdapter for gridview using all channelID
                            showGrid();
                            // The spinner is hidden only after the adapter has been set.
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 0);
                }
                // On failure the spinner is hidden, no grid appears, and with no cache the next
                // view creation requests again.
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String res, Throwable error) {
                    progressBar.setVisibility(View.GONE);
                }
            });

        } else {
            //No need to get data, just use data from MainActivity temp variable
            response = ((MainActivity) getActivity()).getDaChannel();
            // Each view creation re-splits the cached string, so returning to this fragment needs
            // no network call.
            parseItems(response);
            // Deferred the same way as the server path, so it runs after onCreateView has returned
            // rootView.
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
     * Splits on '|' and skips empty tokens, so "12||113|7" gives {"12", "113", "7"}. Any exception
     * is swallowed and leaves items as it was before the call.
     */
    public void parseItems(String source) {
        //Cut all channelID into it from response string.
        try {
            StringTokenizer token = new StringTokenizer(source, "|");
            int nTok = token.countTokens();
            // Sized from countTokens, so the loop reads exactly that many tokens.
            items = new String[nTok];
            for (int i = 0; i < nTok; i++) {
                items[i] = token.nextToken();
            }
        }catch (Exception ex){
        }
    }

    /**
     * Needs rootView from onCreateView and items from parseItems. Each call creates a new adapter
     * over the current items array.
     */
    public void showGrid() {
        ExpandableHeightGridView gv = rootView.findViewById(R.id.TVGridView);
        gv.setExpanded(true);
        SpecialAdapter adapter = new SpecialAdapter(getActivity(), items);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The adapter wraps this same array, so the clicked position indexes it directly.
                String code = items[position];
                // The "113" cell is the ad slot, so a tap there plays nothing. Any other code is
                // passed to MainActivity together with the whole list.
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
     * Registers listeners for both native ad formats under the ad unit id resource. The SDK calls
     * whichever listener matches the ad it returns.
     */
    public void loadAds(){
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.ed_goc_ad_unit_id));
        builder
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        // The ad can arrive after the fragment is detached, when getContext is
                        // null and no inflater can be fetched.
                        if (getContext() == null) {
                            return;
                        }
                        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflated with no parent, so the adapter can later place it in a grid
                        // cell.
                        adView = inflater.inflate(R.layout.list_content_ads, null);
                        // This local shadows the field. The field keeps the layout root, which the
                        // adapter shows, while the local is the ad view inside it with id adView1.
                        NativeContentAdView adView = SpecialFragment.this.adView.findViewById(R.id.adView1);
                        populateContentAd(ad, adView);
                        // Both flags are set only after the view is populated. The adapter reads
                        // adView and adAvailable to decide what the ad cell shows.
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
                        // Same flow as the content ad, but with the app install layout. A later ad
                        // of either kind replaces adView.
                        adView = inflater.inflate(R.layout.list_install_ads, null);
                        // Show the app install ad.
                        NativeAppInstallAdView adView = SpecialFragment.this.adView.findViewById(R.id.adView1);
                        populateAppInstallAd(ad, adView);
                        adLoaded=true;
                        adAvailable=true;
                    }
                });
        // Nothing is done on failure, so adView stays null and the "113" cell keeps a channel
        // icon.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();

        // Sends one ad request with default settings. The results arrive through the listeners
        // registered above.
        adLoader.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Registers the headline, call-to-action and image views with the ad view, then fills them
     * from the ad, using its first image. setNativeAd is called last, after all its asset views
     * are set.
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
     * Like the app install version, except the image is set only when the ad has at least one
     * image.
     */
    private void populateContentAd(NativeContentAd ad, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        List<NativeAd.Image> images = ad.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Called after the headline and image views are registered, so the ad view knows its
        // assets when the ad is bound.
        adView.setNativeAd(ad);
    }
    /**
     * Adapter whose cells are either a channel icon or the shared ad view. It builds a fresh cell
     * on every getView call instead of recycling convertView.
     */
    public class SpecialAdapter extends ArrayAdapter {

        public SpecialAdapter(Context context, String
                [] channelIds) {
            // Layout resource 0 is passed because getView is overridden and never uses the default
            // item view.
            super(context, 0, channelIds);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads the fragment's items field, which is the same array showGrid passed to this
            // adapter.
            if (items[position].equals("113")) {
                // No ad has arrived yet, so this slot shows an ordinary channel icon.
                if (SpecialFragment.this.adView==null) {
                    convertView=((Activity)getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);

                    ImageView icon = convertView.findViewById(R.id.imageC);
                    // The icon URL is the url_images resource plus the code plus ".png", so code
                    // "12" loads the base followed by "12.png". Picasso loads it asynchronously
                    // into the view.
                    final String imgUrl = getActivity().getString(R.string.url_images) + items[position] + ".png";
                    Picasso.with(getActivity()).load(imgUrl).into(icon);
                }else {
                    // When adAvailable is false, the cell falls back to an icon even though an ad
                    // view exists.
                    if (!adAvailable) {
                        convertView=((Activity)getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);

                        ImageView icon = convertView.findViewById(R.id.imageC);
                        final String imgUrl = getActivity().getString(R.string.url_images) + items[position] + ".png";
                        Picasso.with(getActivity()).load(imgUrl).into(icon);
                    }else {
                        // The same ad view instance is returned for this slot on every call, and a
                        // view can have only one parent. It is therefore detached from its
                        // previous cell first, because adding it while still attached throws
                        // IllegalStateException.
                        if (SpecialFragment.this.adView.getParent() != null) {
                            ((ViewGroup) SpecialFragment.this.adView.getParent()).removeView(SpecialFragment.this.adView);
                        }
                        convertView=SpecialFragment.this.adView;
                    }
                }
            } else {
                // Every code other than "113" gets a newly inflated icon cell.
                convertView=((Activity)getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);

                ImageView icon = convertView.findViewById(R.id.imageC);
                final String imgUrl = getActivity().getString(R.string.url_images) + items[position] + ".png";
                Picasso.with(getActivity()).load(imgUrl).into(icon);
            }


            return convertView;

        }
    };}
