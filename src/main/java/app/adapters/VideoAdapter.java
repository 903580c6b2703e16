/*
 * Binds TrackInfo entries to RecyclerView items with a title and a thumbnail. It uses a layout id
 * chosen by the caller, which must hold videoThumbnail and videoTitle views. Each thumbnail's
 * source is the track's getArtist value. isPurchased decides whether Glide loads that value or it
 * is decoded as a local file.
 */
package app.adapters;

import garneRa.products.cTuneStore.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.bumptech.glide.Glide;

import app.media.TrackInfo;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    private ArrayList<TrackInfo> videos;
    private Context context;
    private int layoutId;

    public VideoAdapter(Context con, int layoutId, ArrayList<TrackInfo> list) {
        videos = list;
        context = con;
        this.layoutId = layoutId;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder viewHolder, int i) {
        TrackInfo track = videos.get(i);
        viewHolder.titleView.setText(track.getName());



        ImageView imgView = viewHolder.thumbnailView;
        // getArtist holds the thumbnail source. Unpurchased tracks pass it to the Glide chain, and
        // purchased ones read it as a local file path.
        String url = track.getArtist();
        if (!track.isPurchased()) {
            Glide.with(this.context)
                    .load(url)
                    .placeholder(R.drawable.missed)
                    .into(imgView);
        } else {
            // Local image file: decode it directly
            Bitmap myBitmap = BitmapFactory.decodeFile(url);
            // decodeFile returns null for a missing or unreadable file, and that case switches to
            // the bundled default album art.
            if(myBitmap!=null)
                imgView.setImageBitmap(myBitmap);
            else
                imgView.setImageResource(R.drawable.default_album_art);
        }
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(this.layoutId, null);

        return new VideoViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Counts the list held by reference, so the count follows changes to that list.
        return this.videos.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder{
        ImageView thumbnailView;
        public TextView titleView;

        /**
         * Both child views are found once here, so onBindViewHolder only sets their content.
         */
        VideoViewHolder(View v) {
            super(v);
            thumbnailView = v.findViewById(R.id.videoThumbnail);
            titleView = v.findViewById(R.id.videoTitle);
        }
    }

}
