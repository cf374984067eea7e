/*
 * Plays the video named by the "video_id" intent extra in an embedded web player and lists
 * suggested videos under it. onCreate loads the player page, then queues a GET to the device API
 * carrying the stored device token and the same video id, with this activity as both listener and
 * error listener. onResponse turns the JSON into three position-aligned lists for the list's
 * adapter, while onErrorResponse only logs.
 */
package com.wellatro.kidsvideos;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Youtube_Video extends AppCompatActivity implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Assigned in onCreate before the request is queued, so the callbacks can set its adapter.
     */
    RecyclerView suggested_videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_video);
        String video_id = getIntent().getStringExtra("video_id");

        WebView playerWebView = findViewById(R.id.player);
        // Without a WebViewClient, pages the player navigates to would be handed to another app
        // instead of staying in this view.
        playerWebView.setWebViewClient(new WebViewClient());
        playerWebView.getSettings().setJavaScriptEnabled(true);
        playerWebView.loadUrl("https://www.youtube.com/embed/"+video_id);

        suggested_videos = findViewById(R.id.suggested_videos);
        suggested_videos.setLayoutManager(new LinearLayoutManager(this));
        // With no stored token this is null, and string concatenation then puts the text "null"
        // into the query.
        String token = getSharedPreferences("device_info", Context.MODE_PRIVATE).getString("device_token", null);
        String url = "https://apps.videohost.example/video/kids/device_api.php?token="+token+"&cmd=suggested_videos&info="+video_id;
        Volley.newRequestQueue(this).add(new JsonObjectRequest(Request.Method.GET, url, null, this, this));
    }

    // A bad answer leaves the list empty.
    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONArray videos = response.getJSONObject("response").getJSONArray("videos");
            ArrayList<String> durations = new ArrayList<>();
            ArrayList<String> imgURLs = new ArrayList<>();
            ArrayList<String> video_ids = new ArrayList<>();
            // Entry i of each list comes from video i, so the three lists stay aligned by position
            // for the adapter.
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                video_ids.add(video.getString("video_id"));
                imgURLs.add(video.getString("img"));
                durations.add(video.getString("duration"));
            }
            suggested_videos.setAdapter(new Suggested_videos_recycler_View_adpter(durations, imgURLs, video_ids, this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network failures and HTTP error statuses end here, so the list never gets an adapter.
        error.printStackTrace();
    }

}
