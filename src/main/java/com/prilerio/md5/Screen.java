/*
 * Gates entry into MainActivity behind a chain of checks and server replies. onCreate sets up ads,
 * analytics and three SharedPreferences files, then tests for an active network, a system proxy
 * and a VPN interface, in that order. Each failed test shows a dialog whose buttons close the
 * activity. When all pass, it adjusts the daily ad counter, clears stored channels and calls
 * fetchSources. The whitespace-stripped reply picks sendSources or sendSourcesWithPackage, and
 * those open MainActivity on reply "1" or show showIpError otherwise. The init*Prefs calls must
 * run before any pref getter or setter, since those use the fields without null checks.
 */
package com.prilerio.md5;

import android.a.a.c;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prilerio.md5.hash.HashUtils;

import cz.msebera.android.httpclient.Header;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

public class Screen extends Activity {

	/**
	 * Assigned by the init*Prefs methods to the files "myCountry", "mySAds" and "myChannel". Show
	 * opens the same "mySAds" file and reads the same "numSAds" key.
	 */
	SharedPreferences countryPrefs, adPrefs, channelPrefs;
	private FirebaseAnalytics analytics;
	private String dot = ".";
	HashUtils appUtil;
	c signer;
	/**
	 * Passed with 21 to md5OfCharsWithDate to build the User-Agent of both signed requests. Show
	 * and ShowView pass their own, shorter array with 16 instead.
	 */
	private char[] key = {'R', 'E', 'P', 'L', 'A', 'C', 'E', '-', 'W', 'I', 'T', 'H', '-', 'A', 'P', 'P', '-', 'K', 'E', 'Y', '-', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
	// Parts of the "get_au.php" script name
	private String extPrefix = "p", scriptName = "get_au", extSuffix = "h";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen);
		MobileAds.initialize(getApplicationContext(), getString(R.string.ad_unit_id));
		analytics = FirebaseAnalytics.getInstance(this);
		// Must come before any pref access below, because getNumSAds, setCodeCountry and
		// clearChannels use these fields directly.
		initCountryPrefs();
		initSAdsPrefs();
		initChannelPrefs();
		initAds();

		if(!isNetworkAvailable()){

			// Positive closes the app. Negative opens Wi-Fi settings and then also finishes, so
			// the checks run again on the next launch.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					Intent intent;
					switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							finish();
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
							startActivity(intent);
							finish();
							break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(Screen.this);
			builder.setMessage(Html.fromHtml("Ứng dụng không thể kết nối mạng. Vui lòng kiểm tra lại kết nối 3G/ Wifi trên thiết bị của bạn!"));
			builder.setPositiveButton("Trở lại", dialogClickListener);
			builder.setNegativeButton("Kiểm tra", dialogClickListener);
			builder.setTitle("Chú ý:");
			builder.setIcon(R.mipmap.ic_launcher);
			// The dialog cannot be dismissed with back or an outside tap, so its buttons are the
			// only way out.
			builder.setCancelable(false);
			builder.show();
		}
		else{

			// The proxy is tested before the VPN. Each failure gets its own one-button dialog that
			// only finishes the activity.
			if(!checkProxy(Screen.this)){
				if(!checkVpn(Screen.this)){
					// The "numVAds" counter is reset to 0 on every launch that passes both tests.
					setNumVAds(0);
					final Date currentTime = Calendar.getInstance().getTime();
					// The date is formatted as "yyyy-MM-dd" so it can be compared as a plain
					// string with the stored "dateAds" value.
					java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd");
					String date = simpleDateFormat.format(currentTime);
					// getDateAds returns null when nothing is stored, so on a first run equals is
					// false and the else branch zeroes the counter.
					if(date.equals(getDateAds())){
						// The counter is decremented only when positive, so it never goes below 0.
						// For example, a stored 3 becomes 2, and the toast shows 2.
						if(getNumSAds()>0){

							setNumSAds(getNumSAds()-1);
							Toast.makeText(this, "Bạn còn: "+String.valueOf(getNumSAds())+" lượt tắt quảng cáo", Toast.LENGTH_SHORT).show();
						}
					}
					else{
						// A different stored day, or no stored day, resets the counter to 0.
						setNumSAds(0);
					}

					clearChannels();
					// The country flag is written as true before the server request starts.
					setCodeCountry(true);
					fetchSources();
				}
				else{
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
								case DialogInterface.BUTTON_POSITIVE:
									finish();
									break;
							}
						}
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(Screen.this);
					builder.setMessage(Html.fromHtml("Ứng dụng không thể kết nối hệ thống thông qua VPN. Vui lòng ngắt kết nối VPN để tiếp tục sử dụng ứng dụng!"));
					builder.setPositiveButton("Trở lại", dialogClickListener);
					builder.setTitle("Chú ý:");
					builder.setIcon(R.mipmap.ic_launcher);
					builder.setCancelable(false);
					builder.show();
				}
			}
			else{
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								finish();
								break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(Screen.this);
				builder.setMessage(Html.fromHtml("Ứng dụng không thể kết nối hệ thống thông qua Proxy. Vui lòng ngắt kết nối Proxy để tiếp tục sử dụng ứng dụng!"));
				builder.setPositiveButton("Trở lại", dialogClickListener);
				builder.setTitle("Chú ý:");
				builder.setIcon(R.mipmap.ic_launcher);
				builder.setCancelable(false);
				builder.show();
			}
		}
	}

	/**
	 * Below API 14 the host comes from Proxy.getHost; on later versions it comes from the
	 * "http.proxyHost" system property. A non-null, non-empty host returns true. Any exception
	 * returns false, so a failed lookup lets the launch continue.
	 */
	public boolean checkProxy(Context context){
		String host = new String();
		try{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				host = Proxy.getHost(context);
			} else {
				host = System.getProperty("http.proxyHost");
			}
			if(host!=null && !host.equals("")){
				return true;
			}
			else{
				return false;
			}
		}catch(Exception ex){

			return false;
		}
	}

	// A VPN shows up as a tun0 or ppp0 interface
	public boolean checkVpn(Context context) {
		// Stays false if enumeration throws SocketException. The test is a substring match, so
		// "tun0" and "tun01" both count but "tun1" does not.
		Boolean vpnInUse = false;
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			NetworkInterface networkInterface;
			while (networkInterfaces.hasMoreElements()) {
				networkInterface = networkInterfaces.nextElement();
				if (networkInterface.getName().contains("tun0") || networkInterface.getName().contains("ppp0")) {
					vpnInUse = true;
					break;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return vpnInUse;
	}

	/**
	 * The response is already stripped of whitespace by fetchSources. Exactly "1" leads to the
	 * request without the package; anything else, including an empty reply, adds the package name.
	 */
	public void handleResponse(String response){
		if(response.equals("1"))
			sendSources();
		else
			sendSourcesWithPackage();

	}

	/**
	 * Sends the Referer header, a key-derived User-Agent, "vmt" from currentYearMonth and "sk"
	 * from signer.a(this). It uses the same script URL that fetchSources called without
	 * parameters.
	 */
	public void sendSources() {
		// Initialize AsyncHttpClient
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Referer", getString(R.string.url_referer));
		client.setUserAgent(appUtil.md5OfCharsWithDate(key, 21));
		// Initialize RequestParams instance
		RequestParams params = new RequestParams();
		params.put("vmt", appUtil.currentYearMonth());
		params.put("sk", signer.a(this));
		// The URL is built as scriptName + "." + extPrefix + extSuffix + extPrefix.
		client.get(this.getString(R.string.url_getsources) + scriptName + dot + extPrefix + extSuffix + extPrefix, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// All whitespace is removed first, so a reply such as "1\n" still counts as
				// success.
				if(response.toString().replaceAll("\\s+", "").equals("1")){
					Handler handler = new Handler();
					// Waits 2000 ms before onAdsFinished opens MainActivity.
					handler.postDelayed(new Runnable() {
						public void run() {

							onAdsFinished();
						}
					}, 2000);
				}
				else{
					showIpError();
				}
			}

			// A failed request shows the IP dialog, as fetchSources does.
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				showIpError();
			}
		});
	}

	/**
	 * Identical to sendSources except for the extra "pa" parameter, which holds the package name.
	 */
	public void sendSourcesWithPackage() {
		// Initialize AsyncHttpClient
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Referer", getString(R.string.url_referer));
		client.setUserAgent(appUtil.md5OfCharsWithDate(key, 21));
		// Initialize RequestParams instance
		RequestParams params = new RequestParams();
		params.put("vmt", appUtil.currentYearMonth());
		// Holds an empty string if the package lookup failed.
		params.put("pa", getAppPackage());
		params.put("sk", signer.a(this));
		client.get(this.getString(R.string.url_getsources) + scriptName + dot + extPrefix + extSuffix + extPrefix, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				if(response.toString().replaceAll("\\s+", "").equals("1")){
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {

							onAdsFinished();
						}
					}, 2000);
				}
				else{
					showIpError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				showIpError();
			}
		});
	}

	/**
	 * Unlike the other dialogs, this one does not call setCancelable(false). Dismissing it leaves
	 * this screen open and starts no further request.
	 */
	public void showIpError(){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent;
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						finish();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivity(intent);
						finish();
						break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(Screen.this);
		builder.setMessage(Html.fromHtml("Ứng dụng chưa thể xác thực IP trên hệ thống. Vui lòng thoát ứng dụng, kiểm tra lại mạng và thử lại. Cảm ơn!"));
		builder.setPositiveButton("Trở lại", dialogClickListener);
		builder.setNegativeButton("Kiểm tra", dialogClickListener);
		builder.setTitle("Chú ý:");
		builder.setIcon(R.mipmap.ic_launcher);
		builder.show();
	}

	/**
	 * Returns false when the flag was never written.
	 */
	public boolean getCodeCountry(){
		return countryPrefs.getBoolean("codeCountry", false);
	}

	public void setCodeCountry(Boolean s){
		SharedPreferences.Editor editor = countryPrefs.edit();
		editor.putBoolean("codeCountry", s);
		// commit writes synchronously, so a later getCodeCountry sees the new value.
		editor.commit();
	}

	public void initCountryPrefs(){
		countryPrefs = getApplicationContext().getSharedPreferences("myCountry", Context.MODE_PRIVATE);
	}

	/**
	 * Asks "country-5-v2.php". A reply of "1" sets the flag and starts fetchSources; any other
	 * reply sets it false and stops. A failed request changes nothing.
	 */
	public void checkCountry(){
		// Initialize AsyncHttpClient
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this.getString(R.string.url_getsources) + "country-5-v2.php", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				if(response.toString().replaceAll("\\s+", "").equals("1")){
					setCodeCountry(true);
					fetchSources();
				}
				else
					setCodeCountry(false);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {

			}
		});
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// A null active network throws here, is caught, and counts as offline.
			return connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		catch(Exception ex) {
			return false;
		}
	}

	public void onAdsFinished(){
		openMain();
	}

	public void openMain(){

		Intent mainActivity = new Intent(this, MainActivity.class);
		startActivity(mainActivity);
		// The activity finishes so that back from MainActivity does not return to this screen.
		finish();
	}

	/**
	 * First server call, with no headers or parameters. Its reply only chooses which signed
	 * request follows, and a failed call shows the IP dialog.
	 */
	public void fetchSources() {
		// Initialize AsyncHttpClient
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this.getString(R.string.url_getsources) + scriptName + dot + extPrefix + extSuffix + extPrefix, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				String result = response.toString().replaceAll("\\s+", "");
				handleResponse(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				showIpError();
			}
		});
	}

	public String getAppPackage() {
		String app_package = "";
		try {
			app_package = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext()
					.getPackageName(), 0).packageName;

		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		// Empty when NameNotFoundException was caught.
		return app_package;
	}

	public int getNumSAds(){
		// Defaults to 0 when unset.
		return adPrefs.getInt("numSAds", 0);
	}

	public void setNumSAds(int s){
		SharedPreferences.Editor editor = adPrefs.edit();
		editor.putInt("numSAds", s);
		editor.commit();
	}

	public void setNumVAds(int s){
		SharedPreferences.Editor editor = adPrefs.edit();
		editor.putInt("numVAds", s);
		editor.commit();
	}

	public String getDateAds(){
		// A null default means no stored day ever matches today's date.
		return adPrefs.getString("dateAds", null);
	}

	public void initSAdsPrefs(){
		adPrefs = getApplicationContext().getSharedPreferences("mySAds", Context.MODE_PRIVATE);
	}

	public void clearChannels(){
		// Each of the ten channel keys gets null, which SharedPreferences.Editor treats as
		// removing that key. The edits are committed together in one call.
		SharedPreferences.Editor editor = channelPrefs.edit();
		editor.putString("channelAV", null);
		editor.putString("channelDA", null);
		editor.putString("channelDI", null);
		editor.putString("channelHT", null);
		editor.putString("channelQU", null);
		editor.putString("channelSC", null);
		editor.putString("channelTH", null);
		editor.putString("channelVT", null);
		editor.putString("channelVT2", null);
		editor.putString("channelVT3", null);
		editor.commit();
	}

	public void initChannelPrefs(){
		channelPrefs = getApplicationContext().getSharedPreferences("myChannel", Context.MODE_PRIVATE);
	}

	private void initAds(){
		MobileAds.initialize(getApplicationContext(), getString(R.string.ad_unit_id));
	}

}
