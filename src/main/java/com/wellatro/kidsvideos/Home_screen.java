/*
 * Shows a web page of kids' videos tied to a per-device token, and lets that page open native
 * video playback. On creation the activity reads a saved token from the "device_info" preferences.
 * If none is saved, it asks the device API for a new token with a Volley GET, stores the token and
 * then loads the page; otherwise it loads the page at once. The page reaches back through a
 * JavaScript bridge to hide the preloader or open a video, and page JavaScript is told when the
 * activity pauses or resumes.
 */
package com.wellatro.kidsvideos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class Home_screen extends AppCompatActivity {

    /**
     * Assigned only in load_webview, which may run after a network reply, so it can still be null
     * when onResume or onPause runs; both check for this.
     */
    WebView htmlWebView;
    ProgressBar preloader;
    Handler preloader_animation_handler = new Handler();
    Runnable runnable;


    /**
     * Created in onCreate before get_device_token, because the new-token path adds its request to
     * this queue.
     */
    private RequestQueue mQueue;

    @Override
    public void onResume() {
        super.onResume();
        if (htmlWebView != null) {
            // Runs a function the loaded page is expected to define; nothing is sent before the
            // WebView exists.
            htmlWebView.loadUrl("javascript:resume_current_page()");
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (htmlWebView != null) {
            htmlWebView.loadUrl("javascript:pauses_current_page()");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        // Must come before get_device_token, which may enqueue a request on mQueue.
        mQueue = Volley.newRequestQueue(this);
        get_device_token();
        preloader=findViewById(R.id.pre_loader);


    }

    /**
     * Exposed to page JavaScript under the name "host". WebView calls these methods on a
     * background thread, which is why loaded() posts its work to the UI thread.
     */
    public class webViewInterface {

        @JavascriptInterface
        public void webviewloaded(){
            loaded();
        }

        @JavascriptInterface
        public void loadVideo(String video_id) {
            openYouTubeVideo(video_id);
        }

    }

    /**
     * Uses the "video_id" extra key, the same one the suggested-videos adapter sends to
     * Youtube_Video.
     */
    public void openYouTubeVideo(String id){
        Intent intent = new Intent(Home_screen.this, Youtube_Video.class);
        intent.putExtra("video_id", id);
        startActivity(intent);
    }

    public void loaded(){
        // GONE also removes the spinner from layout, so the page fills its space.
        runOnUiThread(() -> preloader.setVisibility(View.GONE));


    }

    /**
     * Reached either straight from get_device_token or from the Volley success listener, which
     * Volley runs on the main thread.
     */
    public void load_webview(String device_token){

        htmlWebView = findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser.
        htmlWebView.setWebViewClient(new WebViewClient());
        WebSettings settings = htmlWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        // Lets the page start video or audio without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);

        htmlWebView.addJavascriptInterface(new webViewInterface(),"host");
        htmlWebView.loadUrl("https://apps.videohost.example/video/kids/index_2.0.php?lang="+getResources().getString(R.string.webview_lang)+"&token="+device_token);

    }

    /**
     * Sends the three values as query parameters. On success it reads response.token, saves it
     * under "device_token" and loads the page with it. On a JSON error or network error it only
     * prints the stack trace, so the page is not loaded and the preloader stays visible.
     */
    public void create_new_token(String cur_token,String cmd,String info){
        String url = "https://apps.videohost.example/video/kids/device_api.php?token="+cur_token+"&cmd="+cmd+"&info="+info;
        JsonObjectRequest request = new JsonObjectRequest (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("DEVICEAPI: ","onResponse: Awnserd");
                    JSONObject info = response.getJSONObject("response");
                    String token =  info.getString("token");
                    Log.d("DEVICEAPI: ","onResponse: "+token);
                    SharedPreferences sharedPreferences = getSharedPreferences("device_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString ("device_token", token);
                    // apply() writes in the background, and the page is loaded with the in-memory
                    // token right away.
                    editor.apply();
                    load_webview(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        mQueue.add(request);

    }

    /**
     * The first launch gets a token from the network; later launches reuse the saved one.
     */
    public void get_device_token(){
        SharedPreferences sharedPreferences = getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String device_token_saved = sharedPreferences.getString ("device_token", null);
        if(device_token_saved == null){
            create_new_token(null,"new_device",null);
        }
        else{
            load_webview(device_token_saved);
        }
    }

}
