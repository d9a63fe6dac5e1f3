/*
 * Shows a grid of TV channel tiles built from one pipe-delimited string fetched from the
 * "sctv.php" endpoint, with one tile able to show a native ad instead. onCreateView either
 * downloads that string or reuses the copy cached on the hosting MainActivity. It then runs
 * parseChannels to fill the channels array, which populateGrid and ChannelAdapter both read.
 * loadAds, started from onCreate, fills adView asynchronously, and the adapter shows that view in
 * place of the tile whose id is "113". Tapping any other tile passes its id and the whole array to
 * MainActivity.playChannel.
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

public class VietnamTvFragment extends Fragment {

    /**
     * Hashed with HashUtils.md5OfChars to form the User-Agent header of the channel request.
     * Because the array is static, every instance of this fragment sends the same header.
     */
    private static char[] userAgentKey = {'K','E','Y','_','P','L','A','C',
            'E','H','O','L','D','E','R','_',
            '0','0','0','0','0','0','0','0','0','0','0','0','0','0'};

    View rootView;
    ProgressBar progressBar;
    /**
     * Raw response body. It is also stored on MainActivity, so a later instance of this fragment
     * can skip the download.
     */
    String channelData;
    /**
     * Starts as an empty array rather than null. Each successful parse replaces it with a new
     * array sized to the token count.
     */
    String[] channels = new String[]{};
    /**
     * The one inflated native-ad view. It is null until the first ad binds and is replaced
     * whenever another ad arrives.
     */
    private View adView;
    /**
     * Both ad callbacks set both flags to true. adLoaded stops onCreate from requesting again on
     * this instance. adReady starts true, so the adapter shows adView as soon as adView is
     * non-null.
     */
    Boolean adLoaded=false,adReady=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // loadAds calls getContext, so this relies on the fragment already being attached when
        // onCreate runs.
        if (!adLoaded){
            loadAds();
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_tv, container, false);

        progressBar = rootView.findViewById(R.id.progress);

        // A null cache means no earlier successful download is stored on this activity. Otherwise
        // the cached body is reused and no request is made.
        if(((MainActivity) getActivity()).getScChannel() == null){
            AsyncHttpClient asyncHttp = new AsyncHttpClient();

            asyncHttp.setUserAgent(HashUtils.md5OfChars(userAgentKey, 19));

            // The URL is the url_api string resource with "sctv.php" appended directly, so url_api
            // has to end with a path separator.
            asyncHttp.get(getActivity().getString(R.string.url_api) + "sctv.php", new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String body) {
                    // The response can arrive after the fragment is detached. Returning here
                    // avoids casting a null activity and leaves the cache unset, so the next
                    // instance downloads again.
                    if (getActivity() == null) {
                        return;
                    }
                    channelData = body;
                    ((MainActivity) getActivity()).setScChannel(channelData);
                    parseChannels(channelData);

                    // A zero-delay post queues the grid fill behind the message now running on
                    // this thread's looper instead of running it inline.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            populateGrid();
                            progressBar.setVisibility(View.GONE);

                        }
                    }, 0);
                }
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // The spinner is hidden and the grid stays empty. Nothing retries the request.
                    progressBar.setVisibility(View.GONE);
                }
            });
        }else{
            // Cached path: it does the same parse and deferred fill as the success branch, without
            // a network request.
            channelData = ((MainActivity) getActivity()).getScChannel();
            parseChannels(channelData);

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
     * Splits the string on "|" and keeps the tokens in order. StringTokenizer skips empty tokens,
     * so "1|2||113" gives three entries: "1", "2" and "113". A null string throws inside the try,
     * the exception is swallowed, and channels keeps its previous value.
     */
    public void parseChannels(String s){
        try{
            //separate channels by delimiter, create array and fill
            StringTokenizer st = new StringTokenizer(s,"|");
            // Counting the tokens first lets the array be sized exactly before it is filled.
            int number = st.countTokens();
            int i = 0;

            channels = new String[number];

            while(i < number){

                String str = st.nextToken();

                channels[i] = str;

                i++;

            }

        } catch(Exception e){
        }
    }


    /**
     * Needs rootView set by onCreateView, and builds a new adapter on every call. The click
     * listener reads channels at tap time, so it sees whatever array is current then.
     */
    public void populateGrid(){
        //populate grid with current list of channels
        ExpandableHeightGridView gv = rootView.findViewById(R.id.TVGridView);
        gv.setExpanded(true);
        gv.setAdapter(new ChannelAdapter(getActivity(),channels));

        //listener for playing the selected channel
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {

                //get id of the channel
                String currentChannel = channels[position];
                // The ad slot's id is not passed to playChannel, so tapping that tile starts no
                // playback.
                if(!currentChannel.equals("113")){
                    //play current channel
                    ((MainActivity) getActivity()).playChannel(currentChannel,channels);
                }

            }
        });
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }


    /**
     * The adapter indexes the outer channels array by position instead of its own items. This
     * stays consistent only because populateGrid passes that same array to the constructor.
     */
    public class ChannelAdapter extends ArrayAdapter {

        public ChannelAdapter(Context context, String[] objects) {
            // Resource id 0 is passed because getView inflates every tile itself and never uses
            // ArrayAdapter's default view.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView imageView;
           View itemView;


            // channel "113" is the ad slot: show the native ad once one is loaded
            if (channels[position].equals("113")){
                // With no ad bound yet, the slot falls back to an ordinary tile whose image is
                // url_images followed by "113.png".
                if (adView==null){
                    itemView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);

                    imageView = itemView.findViewById(R.id.imageC);

                    // image URL of this channel
                    String url_images = getActivity().getString(R.string.url_images) + channels[position] + ".png";

                    // Use Picasso library to load the image into imageView
                    Picasso.with(getActivity()).load(url_images).into(imageView);


                    return itemView;
                }else{
                    if (!adReady){
                        itemView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);

                        imageView = itemView.findViewById(R.id.imageC);

                        // image URL of this channel
                        String url_images = getActivity().getString(R.string.url_images) + channels[position] + ".png";

                        // Use Picasso library to load the image into imageView
                        Picasso.with(getActivity()).load(url_images).into(imageView);


                        return itemView;
                    }else{
                        // The single adView may still sit in the cell it filled last time. A View
                        // can have only one parent, so it is detached here before the grid adds it
                        // again.
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        return adView ;
                    }
                }


            }else {
                //regular tile for other channels
                       itemView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.list_tv, null);

                        imageView = itemView.findViewById(R.id.imageC);

                        // image URL of this channel
                        String url_images = getActivity().getString(R.string.url_images) + channels[position] + ".png";

                        // Use Picasso library to load the image into imageView
                        Picasso.with(getActivity()).load(url_images).into(imageView);

                        return itemView;

                }
        }
    }
    public void loadAds(){
        // Requests both native formats from one loader. Whichever ad arrives replaces adView. The
        // fragment must be attached, so that getContext is not null.
        AdLoader.Builder builder = new AdLoader.Builder(this.getContext(), this.getString(R.string.ed_goc_ad_unit_id));

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        // An ad delivered after the fragment detaches is dropped, and adLoaded
                        // stays false.
                        if (getContext() == null) {
                            return;
                        }
                        // Show the content ad.
                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflated without a parent so the adapter can later place it in whichever
                        // grid cell holds the ad slot. The grid shows it only when that slot is
                        // next drawn.
                        adView = inflater.inflate(R.layout.list_content_ads,null);

                        NativeContentAdView contentAdView = adView.findViewById(R.id.adView1);

                        // Populate the ad view with the ad assets.
                        bindContentAd(contentAd, contentAdView);
                        adLoaded=true;
                        adReady = true;

                    }
                });
                builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        if (getContext() == null) {
                            return;
                        }
                        // Show the app install ad.
                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        adView = inflater.inflate(R.layout.list_install_ads,null);

                        NativeAppInstallAdView installAdView = adView.findViewById(R.id.adView1);

                        // Populate the app install ad view with the app install ad assets.
                        bindInstallAd(appInstallAd, installAdView);
                        adLoaded=true;
                        adReady = true;
                    }
                });

                // Load failures are ignored. adView keeps its previous value, so the slot shows
                // either the fallback tile or the earlier ad.
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                }).build();
                adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers the headline, call-to-action and image views with the install ad view and fills
     * them from the ad's assets, using the first entry of its image list. The ad object is
     * attached last.
     */
    private void bindInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView adView) {

        // Set the ad assets.

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));

        TextView headLine = ((TextView)adView.getHeadlineView());
        headLine.setText(ad.getHeadline());

        ((Button)adView.getCallToActionView()).setText(ad.getCallToAction());
        ImageView mainImageView = adView.findViewById(R.id.appinstall_image);
        adView.setImageView(mainImageView);
        mainImageView.setImageDrawable(ad.getImages().get(0).getDrawable());

        // Attaching the ad after its asset views are registered lets the ads SDK link those views
        // to this ad.
        adView.setNativeAd(ad);


    }

    /**
     * Follows the same pattern as bindInstallAd for content ads, but with only a headline and an
     * image.
     */
    private void bindContentAd(NativeContentAd ad, NativeContentAdView adView) {


        // Set the ad assets.

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));


        TextView headLine = ((TextView)adView.getHeadlineView());
        headLine.setText(ad.getHeadline());

        List<NativeAd.Image> images = ad.getImages();
        adView.setImageView(adView.findViewById(R.id.contentad_image));

        // The image is set only when the ad supplies at least one, so an image-less ad leaves the
        // ImageView as the layout defines it.
        if (images.size() > 0) {
            ImageView imageView = ((ImageView)adView.getImageView());
            imageView.setImageDrawable(images.get(0).getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(ad);
    }




}
