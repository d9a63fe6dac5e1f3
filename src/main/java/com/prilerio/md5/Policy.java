/*
 * Shows the app's bundled privacy policy in a WebView with JavaScript and zoom controls enabled.
 * onCreate opens the privacy-policy.htm asset, turns it into a string with streamToString, closes
 * the stream and hands the HTML to the WebView.
 */
package com.prilerio.md5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class Policy extends Activity {
    /**
     * Called when the activity is first created.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy);

        // Passed below as the base URL; it is never assigned, so the page loads with a null base.
        String path = null;

        WebView webview = findViewById(R.id.webView);


        WebSettings webSettings = webview.getSettings();

        webSettings.setJavaScriptEnabled(true);


        webSettings.setDisplayZoomControls(true);


        AssetManager assetManager = getBaseContext().getAssets();

        InputStream ims;

        try {

            ims = assetManager.open("privacy-policy.htm", AssetManager.ACCESS_BUFFER);


			String html = streamToString(ims);

            {
                ims.close();
                webview.loadDataWithBaseURL(path, html, "text/html", "utf-8", null);
            }

        } catch (IOException ex) {
            // A failed open or read is only logged, and the WebView is left without content.
            ex.printStackTrace();
        }
    }

    /**
     * Decodes the whole stream as UTF-8 into one string; it does not close the stream, so the
     * caller must.
     */
    public static String streamToString(InputStream inputStream)
            throws IOException
    {
        if (inputStream == null) {
            // A null stream yields the empty string.
            return "";
        }

        // Read the entire InputStream as a char array...

        Writer writer = new StringWriter();
        char[] chars = new char[1024];
        final Reader reader = new BufferedReader(
                new InputStreamReader(inputStream, "UTF-8"));

        int readSize;
        // read returns -1 at end of stream; 2500 chars arrive as reads of 1024, 1024 and 452.
        while ((readSize = reader.read(chars)) != -1) {
            writer.write(chars, 0, readSize);
        }

        return writer.toString();
    }

}
