package com.calmevel.zilihj.net;

import okhttp3.Call;

/**
 * The public face of the package-private HttpApi: requests and file downloads go through here.
 */
public class HttpUtils {
    private static HttpUtils instance;

    public static HttpUtils getInstance() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }

    private HttpUtils() {
    }

    /**
     * Sends the request; its callbacks run on the main thread. The returned call may be cancelled
     * by the caller.
     */
    public Call post(BaseRequest request) {
        return HttpApi.getInstance().post(request);
    }

    /**
     * Downloads into the default download folder, under the local name made from the url.
     */
    public void download(String url, String sigId, FileDownloadCallback callback) {
        HttpApi.getInstance().downLoadFile(url, sigId, callback);
    }

    public void download(String url, String sigId, String filePath, String fileName, FileDownloadCallback callback) {
        HttpApi.getInstance().downLoadFileWithPath(url, sigId, filePath, fileName, callback);
    }
}
