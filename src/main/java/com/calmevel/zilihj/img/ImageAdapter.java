/*
 * Fills a grid with images taken from the images list of either a local or a network image
 * fragment. Glide loads each one into a square cell while a spinning indicator shows. A timestamp
 * stored on each holder ties every load result to the bind that started it, so late results for a
 * recycled holder are ignored. Once an image has loaded, tapping it scales it up and scales down
 * whichever visible image was scaled before. A shared isAnimating flag, driven by AnimatorListener
 * during the scale animation, sends taps to the fragment's onImageSelected while an animation
 * runs.
 */
package com.calmevel.zilihj.img;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.AnimationUtil;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;

public class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {

    /**
     * Chooses which of the two fragment references every method reads; only the matching reference
     * is set.
     */
    private boolean isLocalImage;
    private WeakReference<LocalImagesFragment> localFragmentRef;
    private WeakReference<NetworkImagesFragment> networkFragmentRef;
    /**
     * Set to true and false by AnimatorListener around each scale animation started from a click;
     * click handlers read it to decide between selecting and scaling.
     */
    public boolean isAnimating = false;

    private Animator.AnimatorListener listener;

    /**
     * One Glide request built in the constructor and re-pointed at a new URL on each bind.
     */
    DrawableTypeRequest request;

    /**
     * Any argument that is not a LocalImagesFragment is cast to NetworkImagesFragment, so other
     * types throw ClassCastException.
     */
    public ImageAdapter(Object fragment) {
        if (fragment instanceof LocalImagesFragment) {
            localFragmentRef = new WeakReference<>((LocalImagesFragment) fragment);
            isLocalImage = true;
        } else {
            networkFragmentRef = new WeakReference<>((NetworkImagesFragment) fragment);
            isLocalImage = false;
        }

        // 动画执行监听
        listener = new AnimatorListener(this);

        // The fragment must still be reachable here, because a cleared weak reference makes get()
        // return null and this line throws.
        Context context = isLocalImage ? localFragmentRef.get().getContext() : networkFragmentRef.get().getContext();

        // The request starts on the application context with an empty model; onBindViewHolder
        // loads the real URL into it before each into call.
        request = Glide.with(context.getApplicationContext()).load("");

    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(isLocalImage ? localFragmentRef.get().getContext() : networkFragmentRef.get().getContext())
                .inflate(R.layout.view_choose_img_grid_item, parent, false);
        View view = contentView.findViewById(R.id.user_head_img);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Width and height both become a third of the screen width, for example 1080 / 3 = 360 px,
        // so three square cells fill a row. The image view's params object is then used as the
        // root's params.
        params.height = params.width = Utils.getScreenWidth() / 3;
        contentView.setLayoutParams(params);
        return new ImageViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        holder.reset();
        final ImageBean image = isLocalImage ? localFragmentRef.get().images.get(position)
                : networkFragmentRef.get().images.get(position);
        // The click listener is removed until onResourceReady installs a new one, so a tap on a
        // cell that is still loading does nothing.
        holder.imageView.setOnClickListener(null);

        // Local images load from their file path and network images from their URL, both passed
        // through Utils.getTempImgUrl.
        String url = Utils.getTempImgUrl(isLocalImage ? image.path : image.url);

        request.load(url);

        // Network images also request a thumbnail at a tenth of full size and cache on disk with
        // DiskCacheStrategy.ALL.
        if (!isLocalImage) {
            request.thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL);
        }

        if (holder.loadingContainer.getVisibility() != View.VISIBLE) {
            holder.loadingContainer.setVisibility(View.VISIBLE);
        }

        holder.loading.clearAnimation();

        // The previous spinner of a recycled holder is stored in the loading view's tag. It is
        // ended with its listeners removed so it stops before the new one starts.
        if (holder.loading.getTag() != null) {
            ObjectAnimator animator = (ObjectAnimator) holder.loading.getTag();
            animator.removeAllListeners();
            animator.end();
        }

        // 开始加载图片进度动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.loading, "rotation", 0f, 360f).setDuration(1000);
        // The rotation runs from 0 to 360 degrees every second with no easing and repeats forever,
        // so only the load callbacks or the next bind stop it.
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();

        // The tags carry state between this bind and its load callbacks: the running spinner, and
        // the bind time that marks which bind is current.
        holder.loading.setTag(animator);
        long time = System.currentTimeMillis();
        holder.loadingContainer.setTag(time);

        // A new listener is made on every bind, capturing this bind's time and position so its
        // callbacks know which bind they belong to.
        request.listener(new LoadImgListener(holder, image, time, isLocalImage, listener, localFragmentRef, networkFragmentRef,
                this, position)).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return isLocalImage ? localFragmentRef.get().images.size() : networkFragmentRef.get().images.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions themselves, so an item's id changes whenever it moves.
        return position;
    }

    /**
     * Glide callback for one bind. Both outcomes compare the holder's current tag with the
     * captured time. If the holder was rebound in the meantime, the tag holds a later time and the
     * callback leaves the holder alone.
     */
    private static class LoadImgListener implements RequestListener<String, GlideDrawable> {

        private ImageViewHolder holder;
        private ImageBean imageBean;
        private long time;
        private boolean isLocalImage;
        private Animator.AnimatorListener listener;
        private WeakReference<LocalImagesFragment> localFragmentRef;
        private WeakReference<NetworkImagesFragment> networkFragmentRef;
        private WeakReference<ImageAdapter> adapterRef;
        private int position;

        public LoadImgListener(ImageViewHolder holder, ImageBean imageBean, long currentTimeMillis, boolean isLocalImage,
                               Animator.AnimatorListener listener, WeakReference<LocalImagesFragment> localFragmentRef,
                               WeakReference<NetworkImagesFragment> networkFragmentRef, ImageAdapter imageAdapter, int position) {
            this.holder = holder;
            this.imageBean = imageBean;
            this.time = currentTimeMillis;
            this.isLocalImage = isLocalImage;
            this.listener = listener;
            this.localFragmentRef = localFragmentRef;
            this.networkFragmentRef = networkFragmentRef;
            this.adapterRef = new WeakReference<>(imageAdapter);
            this.position = position;
        }

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            // The tag unboxes to long; if it differs from time, the holder now shows another
            // image, so its spinner and loading view belong to that newer bind.
            if ((long) holder.loadingContainer.getTag() == time) {
                if (holder.loading.getTag() != null) {
                    holder.loading.clearAnimation();
                    ObjectAnimator animator = (ObjectAnimator) holder.loading.getTag();
                    animator.removeAllListeners();
                    animator.end();
                }
                if (holder.loadingContainer.getVisibility() != View.GONE) {
                    holder.loadingContainer.setVisibility(View.GONE);
                }
            }
            // Returning false lets Glide carry on with its default handling of the result.
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            if ((long) holder.loadingContainer.getTag() == time) {
                if (holder.loading.getTag() != null) {
                    holder.loading.clearAnimation();
                    ObjectAnimator animator = (ObjectAnimator) holder.loading.getTag();
                    animator.removeAllListeners();
                    animator.end();
                }
                if (holder.loadingContainer.getVisibility() != View.GONE) {
                    holder.loadingContainer.setVisibility(View.GONE);
                }

                // 若之前照片是选择状态，则展开
                if (imageBean.isScaled) {
                    AnimationUtil.startScale(holder.imageView, listener);
                    AnimationUtil.startAlpha(holder.cover, null);
                    AnimationUtil.startAlpha(holder.use, null);
                }

                // 图片点击事件
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on an image that is already scaled, or any tap while a scale
                        // animation runs, is passed to the fragment as a selection of this
                        // position. Scaling does not change in either case.
                        if (imageBean.isScaled || (adapterRef != null && adapterRef.get() != null
                                && adapterRef.get().isAnimating)) {

                            if (isLocalImage) {
                                localFragmentRef.get().onImageSelected(position);
                            } else {
                                networkFragmentRef.get().onImageSelected(position);
                            }

                            return;
                        }

                        int childCount = isLocalImage ? localFragmentRef.get().images.size() : networkFragmentRef.get().images.size();

                        // 将用户最近选择的照片放大的同时，需要将上一个选择的缩小
                        View headerView = isLocalImage ? localFragmentRef.get().recycleView.getRecycleChildAt(0)
                                : networkFragmentRef.get().recycleView.getRecycleChildAt(0);
                        // Adapter index of the first visible child, used to map adapter indexes to
                        // child indexes. For example, if the first visible item is 6 and item 8
                        // was scaled, its view is child 8 - 6 = 2.
                        int headerPosition = isLocalImage ? localFragmentRef.get().recycleView.getChildAdapterPosition(headerView)
                                : networkFragmentRef.get().recycleView.getChildAdapterPosition(headerView);

                        // Every image except this one is marked unscaled, including off-screen
                        // ones, so a later bind does not restore them. Only the ones that map to a
                        // visible child are animated back.
                        for (int i = 0; i < childCount; i++) {
                            ImageBean imageBean = isLocalImage ? localFragmentRef.get().images.get(i) : networkFragmentRef.get().images.get(i);
                            if (imageBean.isScaled && i != position) {
                                imageBean.isScaled = false;
                                // Indexes before the first visible item have no child view; they
                                // only get their flag cleared.
                                if (i >= headerPosition) {
                                    int childViewPosition = i - headerPosition;
                                    View childView = isLocalImage ? localFragmentRef.get().recycleView.getRecycleChildAt(childViewPosition) :
                                            networkFragmentRef.get().recycleView.getRecycleChildAt(childViewPosition);
                                    if (childView != null) {
                                        View imageView = isLocalImage ? localFragmentRef.get().recycleView.getRecycleChildAt(childViewPosition)
                                                .findViewById(R.id.user_head_img)
                                                : networkFragmentRef.get().recycleView.getRecycleChildAt(childViewPosition)
                                                .findViewById(R.id.user_head_img);
                                        View coverView = isLocalImage ? localFragmentRef.get().recycleView.getRecycleChildAt(childViewPosition)
                                                .findViewById(R.id.cover) :
                                                networkFragmentRef.get().recycleView.getRecycleChildAt(childViewPosition)
                                                        .findViewById(R.id.cover);
                                        View useView = isLocalImage ? localFragmentRef.get().recycleView.getRecycleChildAt(childViewPosition)
                                                .findViewById(R.id.use)
                                                : networkFragmentRef.get().recycleView.getRecycleChildAt(childViewPosition)
                                                .findViewById(R.id.use);
                                        // Cover and use views are animated only when the cell's
                                        // image view is found.
                                        if (imageView != null) {
                                            AnimationUtil.endScale(imageView, null);
                                            AnimationUtil.endAlpha(coverView, null);
                                            AnimationUtil.endAlpha(useView, null);
                                        }
                                    }
                                }
                            }
                        }
                        // The field imageBean is meant here, since the loop variable of the same
                        // name is out of scope. Passing listener makes this scale animation toggle
                        // isAnimating.
                        imageBean.isScaled = true;
                        AnimationUtil.startScale(holder.imageView, listener);
                        AnimationUtil.startAlpha(holder.cover, null);
                        AnimationUtil.startAlpha(holder.use, null);
                    }
                });
            }

            return false;
        }
    }

    /**
     * Holds the adapter strongly and flips its isAnimating flag at the start and end of each
     * animation it is attached to.
     */
    private static class AnimatorListener implements Animator.AnimatorListener {

        private ImageAdapter adapter;

        public AnimatorListener(ImageAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            adapter.isAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            adapter.isAnimating = false;
        }

        /**
         * Cancel and repeat leave the flag as it is; only start and end change it.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
