package com.calmevel.zilihj.img;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.calmevel.zilihj.R;

/**
 * One cell of the image grid. A selected cell shows the image enlarged with the cover and the
 * "use" label faded in; reset puts a recycled cell back to the plain state.
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public View cover;
    public View use;
    public View loading;
    public View loadingContainer;

    public ImageViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.user_head_img);
        cover = itemView.findViewById(R.id.cover);
        use = itemView.findViewById(R.id.use);
        loading = itemView.findViewById(R.id.loading);
        loadingContainer = itemView.findViewById(R.id.loading_container);
    }

    public void reset() {
        imageView.setScaleX(1.0f);
        imageView.setScaleY(1.0f);
        cover.setAlpha(0);
        use.setAlpha(0);
    }
}
