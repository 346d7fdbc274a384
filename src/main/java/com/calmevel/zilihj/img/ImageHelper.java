/*
 * Reads image records from the device's external MediaStore on a ThreadTool worker and returns
 * them on the main thread through ImageCallback. One lazily created instance holds the content
 * resolver, a main-looper Handler and two result lists. getImages builds a fresh list of full
 * images with folder data under a lock. getThumbImages refills a single shared list of mini
 * thumbnails, matched to their source images by id.
 */
package com.calmevel.zilihj.img;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.calmevel.zilihj.base.BaseApplication;
import com.calmevel.zilihj.util.ThreadTool;

import java.util.ArrayList;
import java.util.List;

public class ImageHelper {

    private Handler handler;

    private ArrayList<ImageBean> thumbImages;

    private ArrayList<ImageBean> images;

    public ContentResolver mContentResolver;

    private static ImageHelper imageHelper;

    private ImageHelper() {
        mContentResolver = BaseApplication.getInstance().getContentResolver();
        thumbImages = new ArrayList<>(0);
        images = new ArrayList<>(0);

        // The handler is bound to the main looper, so callbacks always run on the UI thread,
        // whichever thread made the request.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static ImageHelper getInstance() {
        // The instance is created on the first call. The second null check inside the lock keeps
        // two threads that race past the first check from both constructing one.
        if (imageHelper == null) {
            synchronized (ImageHelper.class) {
                if (imageHelper == null) {
                    imageHelper = new ImageHelper();
                }
            }
        }
        return imageHelper;
    }

    /**
     * 得到手机里所有的图片
     */
    public void getImages(final ImageCallback callback) {
        // Each call fills a fresh list on the worker thread, so a list handed to an earlier
        // caller is never emptied or refilled by a later call.
        ThreadTool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final List<ImageBean> result;
                // The lock serializes concurrent builds, so buildImages adds rows only to the list
                // just assigned. Taking result before leaving the lock gives the callback this
                // call's list even if another call replaces images.
                synchronized (ImageHelper.this) {
                    images = new ArrayList<>(0);
                    buildImages();
                    result = images;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    /**
     * 得到手机里所有的图片缩略图
     */
    public void getThumbImages(final ImageCallback callback) {
        // Cleared on the calling thread before the query is posted. The callback receives this
        // same field, so every caller gets one shared list object that each call empties and
        // refills.
        thumbImages.clear();
        ThreadTool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                getThumbnail();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(thumbImages);
                    }
                });
            }
        });
    }

    /**
     * 得到图片
     */
    private void buildImages() {
        String[] thumbColumns = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.PICASA_ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
        };

        // Rows are sorted by DATE_MODIFIED descending, so the newest image comes first and index 0
        // of the result is the latest.
        Cursor cur = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                thumbColumns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");

        // moveToFirst returns false for an empty result, so no rows are read and the list stays
        // empty; the cursor is still closed below.
        if (cur.moveToFirst()) {
            int idIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int dataIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // getColumnIndexOrThrow throws if a column is missing. Only id, data, bucket name and
            // bucket id are read, although more columns are requested.
            int bucketNameIndex = cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);

            do {
                String id = cur.getString(idIndex);
                String path = cur.getString(dataIndex);
                String bucketName = cur.getString(bucketNameIndex);
                String bucketId = cur.getString(bucketIdIndex);

                ImageBean image = new ImageBean();
                image.folderName = bucketName;
                image.folderId = bucketId;
                image.id = id;
                image.path = path;

                images.add(image);

            } while (cur.moveToNext());
        }
        cur.close();
    }

    /**
     * 得到图片缩略图
     */
    private void getThumbnail() {
        String[] thumbColumns = {MediaStore.Images.Thumbnails._ID
                , MediaStore.Images.Thumbnails.IMAGE_ID
                , MediaStore.Images.Thumbnails.DATA};

        // Only MINI_KIND thumbnails are requested; the cursor is closed once
        // getThumbnailColumnData has read every row.
        Cursor cur = MediaStore.Images.Thumbnails.queryMiniThumbnails(mContentResolver,
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.MINI_KIND,
                thumbColumns);
        getThumbnailColumnData(cur);
        cur.close();
    }

    private void getThumbnailColumnData(Cursor cur) {
        if (cur.moveToFirst()) {
            int imageIdIndex;

            // getColumnIndex returns -1 for a missing column, unlike the throwing lookup used in
            // buildImages.
            imageIdIndex = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);

            int dataIndex = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

            do {
                // Get the field values
                int imageId = cur.getInt(imageIdIndex);
                String data = cur.getString(dataIndex);

                ImageBean imageBean = new ImageBean();
                // id takes IMAGE_ID, the id of the source image, not the thumbnail's own _ID, so a
                // thumbnail can be matched with the ImageBean of the same id from buildImages.
                // path is the thumbnail file.
                imageBean.id = String.valueOf(imageId);
                imageBean.path = data;

                thumbImages.add(imageBean);
            } while (cur.moveToNext());
        }
    }

    public interface ImageCallback {
        /**
         * Always called on the main thread through the handler, with the list the request filled.
         */
        void onSuccess(List<ImageBean> data);
    }
}
