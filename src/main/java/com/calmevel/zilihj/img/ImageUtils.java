package com.calmevel.zilihj.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.net.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loading, saving, shrinking and blurring of images, and their upload to the server.
 */
public class ImageUtils {

    /**
     * Loads the url (or local path) into the view. The load is bound to the application, so it
     * may be started from a screen that is closing.
     */
    public static void loadImg(String url, ImageView imageView) {
        loadImg(url, imageView, null);
    }

    /**
     * As loadImg(url, imageView), with a listener that may take over the result: returning true
     * from onResourceReady keeps the image from being set.
     */
    @SuppressWarnings("unchecked")
    public static void loadImg(String url, ImageView imageView, RequestListener listener) {
        if (imageView == null) {
            return;
        }
        Glide.with(imageView.getContext().getApplicationContext()).load(url).listener(listener).into(imageView);
    }

    /**
     * Lowers the JPEG quality in steps of 10 until the image fits in maxSize KB (or quality 10 is
     * reached) and returns the image decoded from that JPEG.
     */
    public static Bitmap compressImage(Bitmap image, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > maxSize && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
    }

    /**
     * Writes the bitmap to the file at path as a JPEG of full quality.
     */
    public static void bitmapToFile(String path, Bitmap bitmap) throws IOException {
        FileOutputStream fos = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Box blur of the given radius, along the rows and then the columns. With canReuseInBitmap a
     * mutable bitmap is blurred in place; otherwise a blurred copy is returned.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] transposed = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs the rows and writes them out as columns, so two passes blur both ways
        // and turn the image back.
        blurRows(pixels, transposed, w, h, radius);
        blurRows(transposed, pixels, h, w, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void blurRows(int[] src, int[] dst, int w, int h, int radius) {
        int div = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            // The window starts centred on the first pixel; pixels past the edges repeat the edge.
            for (int i = -radius; i <= radius; i++) {
                int p = src[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int out = src[row + Math.max(x - radius, 0)];
                int in = src[row + Math.min(x + radius + 1, w - 1)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /**
     * Sends the file at path to the server. The listener gets the url the server stores it under.
     */
    public static void uploadImage(String path, OnUploadImgListener listener) {
        HttpUtils.getInstance().post(new UploadImageRequest(listener, path));
    }

    /**
     * Asks the server to delete an image it stores. The listener may be null.
     */
    public static void deleteImage(String url, OnDeleteImgListener listener) {
        HttpUtils.getInstance().post(new DeleteImageRequest(listener, url));
    }

    public interface OnDeleteImgListener {
        void onDeleteImgSuccess(String url);

        void onDeleteImgError(String error);
    }

    static class UploadImageResponse extends BaseResponse {
        public Data data;

        static class Data {
            public String url;
        }
    }

    private static class UploadImageRequest extends BaseRequest<OnUploadImgListener, UploadImageResponse> {
        /**
         * The base holds its owner weakly; an anonymous listener has no other holder, so it is kept
         * here until the answer.
         */
        private OnUploadImgListener listener;

        public UploadImageRequest(OnUploadImgListener listener, String path) {
            super(listener);
            this.listener = listener;
            putFile("file", path);
        }

        @Override
        protected void onSuccess(UploadImageResponse response) {
            listener.onUploadSuccess(response.data.url);
        }

        @Override
        protected void onError(String msg) {
            listener.onUploadImgError(msg);
        }

        @Override
        protected void onCodeError(UploadImageResponse response) {
            listener.onUploadImgError(response.desc);
        }

        @Override
        protected Class<UploadImageResponse> getClazz() {
            return UploadImageResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/picture/upload";
        }
    }

    private static class DeleteImageRequest extends BaseRequest<OnDeleteImgListener, BaseResponse> {
        private String url;

        public DeleteImageRequest(OnDeleteImgListener listener, String url) {
            super(listener);
            this.url = url;
            putParam("url", url);
        }

        @Override
        protected void onSuccess(BaseResponse response) {
            getMainObject().onDeleteImgSuccess(url);
        }

        @Override
        protected void onError(String msg) {
            getMainObject().onDeleteImgError(msg);
        }

        @Override
        protected void onCodeError(BaseResponse response) {
            getMainObject().onDeleteImgError(response.desc);
        }

        @Override
        protected Class<BaseResponse> getClazz() {
            return BaseResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/picture/delete";
        }
    }
}
