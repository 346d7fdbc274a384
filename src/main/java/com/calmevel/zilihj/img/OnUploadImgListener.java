package com.calmevel.zilihj.img;

/**
 * Result of ImageUtils.uploadImage, delivered on the main thread.
 */
public interface OnUploadImgListener {
    void onUploadProgress(long current, long total);

    /**
     * @param url the address the server stores the image under
     */
    void onUploadSuccess(String url);

    void onUploadImgError(String error);
}
