/*
 * Sends the app's JSON and multipart POST calls and downloads font files, all through one shared
 * OkHttp client with a 10 MiB disk cache. post turns an IBaseRequest's params into a body, puts a
 * base address from a system property in front of relative urls, and enqueues the call with the
 * request itself as the callback. downLoadFileWithPath joins callers asking for the same url into
 * one download, tracking listeners by url and by sigId in two maps guarded by this object's lock.
 * That download's callbacks pass length, progress, success and failure to every listener
 * registered for the url.
 */
package com.calmevel.zilihj.net;

import android.text.TextUtils;

import com.calmevel.zilihj.responseentity.Template;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class HttpApi {
    private static HttpApi instance;
    private static final MediaType JSON = MediaType.parse("application/json");
    private static final OkHttpClient okHttpClient;

    static {
        // The cache sits in the same external folder that downLoadFile writes to, and its size is
        // 10 * 1024 * 1024 = 10,485,760 bytes.
        File cacheDirectory = new File(Utils.getExternalDownloadPath());
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        Cache cache = new Cache(cacheDirectory, cacheSize);
        CacheInterceptor cacheInterceptor = new CacheInterceptor();
        // Connect, write and read each get 10 seconds, and CacheInterceptor is added with
        // addInterceptor, so it sees each call before OkHttp's cache does.
        okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .followRedirects(true)
                .retryOnConnectionFailure(true)
                .cache(cache)
                .addInterceptor(cacheInterceptor)
                .build();
    }

    /**
     * Creates the single instance lazily; the second null check under the class lock stops two
     * threads that both saw null from each building one.
     */
    static HttpApi getInstance() {
        if (instance == null) {
            synchronized (HttpApi.class) {
                if (instance == null) {
                    instance = new HttpApi();
                }
            }
        }
        return instance;
    }

    private HttpApi() {
    }

    OkHttpClient getClient() {
        return okHttpClient;
    }

    /**
     * Builds and enqueues a POST from the request's state; the request object is also the OkHttp
     * callback, so its onResponse and onFailure get the result. Returns the call so the caller can
     * cancel it, or null if creating it threw.
     */
    Call post(final IBaseRequest request) {
        // The JSON body is always built first and is kept only when the request has no files.
        String json = JsonParser.GSON.toJson(request.getParams());
        // the body carries the session token, so only the url is logged
        LogUtil.e(request.getUrl() + " ===");
        RequestBody postBody = RequestBody.create(JSON, json);
        // With files, each param value becomes text through String.valueOf, so a null value is
        // sent as the text null and the number 5 as 5, and the body becomes multipart instead of
        // JSON.
        if (!request.getFiles().isEmpty()) {
            Map<String, String> form = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) request.getParams()).entrySet()) {
                form.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            postBody = getFileBody(form, request.getFiles());
        }
        // The url is checked only after the body is built, so an empty url reaches the caller as a
        // NullPointerException and never passes through the callback.
        if (TextUtils.isEmpty(request.getUrl())) {
            throw new NullPointerException("url is null");
        }
        // A url that does not start with http is appended to the base read from the zilihj.api
        // system property, so /user/login becomes that base followed by /user/login.
        Request.Builder builder = new Request.Builder()
                .url(request.getUrl().startsWith("http") ? request.getUrl() : (System.getProperty("zilihj.api", "https://api.backend.example") + request.getUrl()))
                .post(postBody);
        // Tags the call with the request's owner, which is null once that owner has been
        // collected.
        builder.tag(request.getMainObject());
        // getHeaders returns null for an empty map, hence this check.
        if (request.getHeaders() != null) {
            for (Map.Entry<String, String> entry : ((Map<String, String>) request.getHeaders()).entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        builder.addHeader("Content-Type", "application/json");
        Request httpRequest = builder.build();
        Call call = null;
        try {
            // An exception from newCall or enqueue is only printed, and the method then returns
            // the call if it was created, or null.
            call = okHttpClient.newCall(httpRequest);
            call.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return call;
    }

    /**
     * url -> (sigId -> callback). This holds the listeners of each in-flight download and is the
     * source for every note* call. Both maps are used under this object's lock only, as the
     * download's callbacks run on OkHttp's threads.
     */
    private HashMap<String, HashMap<String, FileDownloadCallback>> downloadingFonts = new HashMap<>();
    /**
     * Keyed the other way round from downloadingFonts: sigId -> (url -> callback).
     * removeCallbackFromTemplate empties these inner maps but never removes a sigId key.
     */
    private HashMap<String, HashMap<String, FileDownloadCallback>> downloadingTemplates = new HashMap<>();

    /**
     * Saves into the external download folder under the local font name that Utils builds from the
     * url.
     */
    void downLoadFile(String url, String sigId, FileDownloadCallback callback) {
        downLoadFileWithPath(url, sigId, Utils.getExternalDownloadPath(), Utils.getLocalFontName(url), callback);
    }

    /**
     * Synchronized, so checking for an in-flight url and registering a listener happen as one step
     * relative to the download callbacks, which take the same lock. Only a non-null callback puts
     * the url into downloadingFonts, so after a call with a null callback the url is not seen as
     * in flight and a later call starts another request.
     */
    synchronized void downLoadFileWithPath(final String url, final String sigId, final String filePath, final String fileName,
                              FileDownloadCallback callback) {
        // A font already on disk is reported as an immediate success, with the length saved under
        // the url key (0 if none was saved), and no request is made.
        if (Utils.isFontDownloaded(url)) {
            if (callback != null) {
                callback.downloadSuccess(url, SharedPreferenceUtil.getInstance().getLong(url, 0L));
                removeCallbackFromTemplate(sigId, url);
            }
            return;
        }
        // For a url that is already being fetched, no second request starts: the callback goes
        // into both maps, so the running download's notifications reach it too.
        if (downloadingFonts.get(url) != null) {

            if (downloadingTemplates.get(sigId) == null) {
                if (callback != null) {
                    HashMap<String, FileDownloadCallback> hashMap = new HashMap<>();
                    hashMap.put(url, callback);
                    downloadingTemplates.put(sigId, hashMap);
                }
            } else {
                // An existing sigId entry gets the url even when callback is null, so an inner map
                // can hold a null value.
                downloadingTemplates.get(sigId).put(url, callback);
            }

            if (callback != null) {
                downloadingFonts.get(url).put(sigId, callback);
            }
            return;
        }
        // First request for this url: the listener goes into both maps before the call is
        // enqueued, so the very first notification already finds it.
        if (downloadingTemplates.get(sigId) == null) {
            if (callback != null) {
                HashMap<String, FileDownloadCallback> hashMap = new HashMap<>();
                hashMap.put(url, callback);
                downloadingTemplates.put(sigId, hashMap);
            }
        } else {
            downloadingTemplates.get(sigId).put(url, callback);
        }

        if (callback != null) {
            HashMap<String, FileDownloadCallback> hashMap = new HashMap<>();
            hashMap.put(sigId, callback);
            downloadingFonts.put(url, hashMap);
        }

        final Request.Builder builder = new Request.Builder();
        // A plain GET through the shared client, so it also passes CacheInterceptor and the disk
        // cache.
        okHttpClient.newCall(builder.url(url).build())
                .enqueue(new Callback() {
                    // Set in onResponse once the target path is known, so the cleanup code can
                    // delete a partly written file.
                    private File file;

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Resets the length saved under the url to 0, the same value written on
                        // the other failure path.
                        SharedPreferenceUtil.getInstance().putLong(url, 0L);
                        // Listeners are told before the url is removed, because
                        // noteDownloadFailure looks them up in downloadingFonts; in the other
                        // order nobody would hear of the failure.
                        synchronized (HttpApi.this) {
                            noteDownloadFailure(url, e.getMessage());
                            downloadingFonts.remove(url);
                            removeCallbackFromTemplate(sigId, url);
                        }
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is copied in chunks of at most 2048 bytes.
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len;
                        FileOutputStream fos = null;
                        try {
                            // An error status (such as 404) carries no font, so it ends as a failure.
                            if (!response.isSuccessful()) {
                                // The IOException thrown here lands in the catch below, which
                                // reports failure and resets the saved length, and the finally
                                // block still clears both maps.
                                response.close();
                                throw new IOException("HTTP " + response.code());
                            }
                            is = response.body().byteStream();
                            // contentLength is -1 when the server sends no length, and listeners
                            // receive that value unchanged.
                            final long total = response.body().contentLength();
                            noteGetFontLength(url, total);
                            // filePath is first created as a folder, then the file is created
                            // inside it.
                            file = new File(filePath);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            file = new File(filePath, fileName);
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            // A file that already holds exactly total bytes counts as done with
                            // nothing written: total 5000 with an existing 5000-byte file reports
                            // success and returns, and the finally block still clears the maps,
                            // but the length is not saved on this path.
                            if (file.length() == total) {
                                noteDownloadSuccess(url, total);
                                return;
                            }
                            // Opening without append truncates the file, so a partial earlier copy
                            // is rewritten from the start.
                            fos = new FileOutputStream(file);
                            long sum = 0;
                            // Progress goes out after each chunk: a 5000-byte body read as 2048,
                            // 2048 and 904 bytes gives listeners 2048, 4096 and 5000.
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                sum += len;
                                noteProgressChange(url, sum, total);
                            }
                            fos.flush();
                            // The total saved here is the length that a later call passes to
                            // downloadSuccess when the font is already on disk.
                            noteDownloadSuccess(url, total);
                            SharedPreferenceUtil.getInstance().putLong(url, total);
                        } catch (Exception e) {
                            // Any failure after the response arrives, including the HTTP status
                            // above and write errors, deletes the file that was opened here.
                            noteDownloadFailure(url, e.getMessage());
                            SharedPreferenceUtil.getInstance().putLong(url, 0L);
                            if (file != null) {
                                file.delete();
                            }
                        } finally {
                            // Runs on every path out of onResponse, so the url stops being in
                            // flight and the next request for it starts a fresh download.
                            synchronized (HttpApi.this) {
                                downloadingFonts.remove(url);
                                removeCallbackFromTemplate(sigId, url);
                            }
                            // Close errors are ignored so that a failing close does not skip the
                            // other one.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }

                    // Each note method holds this object's lock while it loops, so the maps cannot
                    // change mid-loop, and listeners run on OkHttp's thread with the lock held; a
                    // listener that calls back into this object on the same thread re-enters the
                    // lock, while other threads wait.
                    private void noteGetFontLength(final String url, final long total) {
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        synchronized (HttpApi.this) {
                            if (downloadingFonts.get(url) == null || downloadingFonts.get(url).size() == 0) {
                                return;
                            } else {
                                for (Map.Entry<String, FileDownloadCallback> entry : downloadingFonts.get(url).entrySet()) {
                                    entry.getValue().fileLength(url, total);
                                }
                            }
                        }
                    }

                    // When called from onFailure it runs inside an outer block on the same lock,
                    // which it simply re-enters.
                    private void noteDownloadFailure(final String url, final String msg) {
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }

                        synchronized (HttpApi.this) {
                            if (downloadingFonts.get(url) == null || downloadingFonts.get(url).size() == 0) {
                                return;
                            } else {
                                for (Map.Entry<String, FileDownloadCallback> entry : downloadingFonts.get(url).entrySet()) {
                                    entry.getValue().downloadError(url, msg);
                                }
                            }
                        }
                    }

                    private void noteProgressChange(final String url, final long current, final long total) {
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        synchronized (HttpApi.this) {
                            if (downloadingFonts.get(url) == null || downloadingFonts.get(url).size() == 0) {
                                return;
                            } else {
                                for (Map.Entry<String, FileDownloadCallback> entry : downloadingFonts.get(url).entrySet()) {
                                    entry.getValue().downloadProgress(url, current, total);
                                }
                            }
                        }
                    }

                    private void noteDownloadSuccess(final String url, final long total) {
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        synchronized (HttpApi.this) {
                            if (downloadingFonts.get(url) == null || downloadingFonts.get(url).size() == 0) {
                                return;
                            } else {
                                for (Map.Entry<String, FileDownloadCallback> entry : downloadingFonts.get(url).entrySet()) {
                                    entry.getValue().downloadSuccess(url, total);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * True only when the template's id still has at least one url entry; an id whose urls have all
     * been removed counts as not downloading.
     */
    public synchronized boolean isTemplateDownloading(Template template) {
        if (template == null) {
            return false;
        }
        if (downloadingTemplates.containsKey(template.templateId)) {
            HashMap<String, FileDownloadCallback> fontMap = downloadingTemplates.get(template.templateId);
            if (fontMap == null || fontMap.size() == 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Removes only the url entry; the sigId key stays, possibly with an empty map, which
     * isTemplateDownloading reads as idle.
     */
    private synchronized void removeCallbackFromTemplate(String sigId, String url) {
        if (downloadingTemplates == null || downloadingTemplates.size() == 0) {
            return;
        }
        HashMap<String, FileDownloadCallback> hashMap;
        hashMap = downloadingTemplates.get(sigId);
        if (hashMap != null) {
            if (hashMap.containsKey(url)) {
                hashMap.remove(url);
            }
        }
    }

    /**
     * Builds a multipart form with one text part per param, then two parts per file under the same
     * key: a text part holding the path and a file part named by position, so the second file
     * becomes 2.png.
     */
    RequestBody getFileBody(Map<String, String> postParams, Map<String, String> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if (postParams != null && postParams.size() > 0) {
            Set<String> keys = postParams.keySet();
            for (String object : keys) {
                String key = object.toString();
                builder.addFormDataPart(key, postParams.get(key));
            }
        }

        if (files != null && files.size() > 0) {
            Set<String> keys = files.keySet();
            // index counts files from 1 in the key set's iteration order, which for a HashMap is
            // not the order they were added in.
            int index = 0;
            for (String object : keys) {
                String key = object.toString();
                index++;
                builder.addFormDataPart(key, files.get(key));
                // Every file part is sent as application/octet-stream, whatever the file contains.
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), new File(files.get(key)));
                builder.addFormDataPart(key, index + ".png", fileBody);
            }
        }

        return builder.build();
    }
}
