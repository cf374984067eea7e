/*
 * Fills a RecyclerView with suggested-video thumbnails from lists passed in by the caller, and
 * opens Youtube_Video with the matching id when an item is tapped. The item count comes from the
 * id list. The image URL at the same position is used for the thumbnail, so the lists are read in
 * parallel by index.
 */
package com.wellatro.kidsvideos;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class Suggested_videos_recycler_View_adpter extends RecyclerView.Adapter<Suggested_videos_recycler_View_adpter.ViewHolder> {

    private static final String TAG = "SV View Adapter";

    /**
     * These initial lists are replaced in the constructor. The caller's list objects are stored as
     * they are, so later changes the caller makes are seen here.
     */
    private ArrayList<String> mVideo_id = new ArrayList<>();
    private ArrayList<String> mImgURL = new ArrayList<>();
    private ArrayList<String> mDurations = new ArrayList<>();
    private Context mContext;

    /**
     * The arguments come in the order durations, image URLs, video ids, context, which differs
     * from the field order.
     */
    public Suggested_videos_recycler_View_adpter(ArrayList<String> durations, ArrayList<String> imgURL,ArrayList<String> video_ids,Context context) {
        Log.d(TAG, "Suggested_videos_recycler_View_adpter called.");
        mImgURL = imgURL;
        mVideo_id = video_ids;
        mDurations = durations;
        mContext = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder called.");
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggested_video_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder called.");
        // Glide decodes the URL into a bitmap asynchronously and sets it on the thumbnail, with
        // requests scoped to mContext.
        Glide.with(mContext).asBitmap().load(mImgURL.get(position)).into(holder.videoThumb);
        // The click reads the id at the position captured when this holder was bound.
        holder.parent_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Clicked on suggested video"+mVideo_id.get(position));
                Intent intent = new Intent(v.getContext(), Youtube_Video.class);
                intent.putExtra("video_id", mVideo_id.get(position));
                v.getContext().startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the id list, so mImgURL must hold at least as many entries or
        // get(position) in onBindViewHolder throws.
        return mVideo_id.size();
    }

    /**
     * Looks up the thumbnail and the clickable layout once per inflated item, so binding does not
     * search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView videoThumb;
        RelativeLayout parent_layout;
        public ViewHolder(View itemView) {
            super(itemView);
            videoThumb=itemView.findViewById(R.id.thumb);
            parent_layout=itemView.findViewById(R.id.parent_layout);
        }
    }
}
