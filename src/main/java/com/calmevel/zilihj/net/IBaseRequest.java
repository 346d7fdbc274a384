/*
 * Base for one API call: it collects the JSON params, headers and upload files that HttpApi.post
 * reads, and is itself the OkHttp callback for that call. The constructor seeds the params with
 * the stored session values, and Gson parses the reply into the response type named by the
 * subclass's second type argument. Each outcome is posted to the main thread and dropped when the
 * owner, held by weak reference, is gone or its Activity is finishing. A positive code goes to
 * onCodeError, zero or less to onSuccess, an empty body to onEmptyResponse, and transport or parse
 * errors to onError.
 */
package com.calmevel.zilihj.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.event.UserLogoutEvent;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("unchecked")
public abstract class IBaseRequest<T, K extends BaseResponse> implements Callback {

    /**
     * Weak, so a pending call does not keep an Activity or Fragment alive; once the reference is
     * cleared, every result is dropped.
     */
    private WeakReference<T> weakReference;
    private Handler handler;
    /**
     * A LinkedHashMap keeps params in the order they were added, which is the order Gson writes
     * them.
     */
    private Map<String, Object> params;
    private Map<String, String> headers;
    private Map<String, String> files;
    private String responseString;

    protected final T getMainObject() {
        return weakReference == null ? null : weakReference.get();
    }

    protected abstract String getUrl();

    protected abstract void onSuccess(K response);

    protected void onEmptyResponse() {
    }

    protected abstract void onError(String msg);

    protected abstract void onCodeError(K response);

    protected Class<K> getClazz() {
        return null;
    }

    public IBaseRequest(T mainObject) {
        weakReference = new WeakReference<>(mainObject);
        // Bound to the main looper whatever thread builds the request, so every subclass callback
        // runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        params = new LinkedHashMap<>();
        String customerId = SharedPreferenceUtil.getInstance().getString("customerId", "");
        String token = SharedPreferenceUtil.getInstance().getString("token", "");
        String appVersion = Utils.getAppVersion();
        // The stored customer id is sent twice, as customerId and as userId, and empty stored
        // values are left out, while device is always sent.
        if (!TextUtils.isEmpty(customerId)) {
            params.put("customerId", customerId);
            params.put("userId", customerId);
        }
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        if (!TextUtils.isEmpty(appVersion)) {
            params.put("appVersion", appVersion);
        }
        params.put("device", "android");
        headers = new HashMap<>();
        files = new HashMap<>();
    }

    @Override
    public final void onFailure(Call call, final IOException e) {
        // When the owner is gone, this handler's pending posts are dropped and onError is not
        // called.
        if (checkNull()) {
            handler.removeCallbacksAndMessages(null);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getMainObject() == null) {
                    return;
                }
                LogUtil.e(getUrl(), e.getMessage());
                onError(e.getMessage());
            }
        });
    }

    protected final void putHeader(String key, String value) {
        headers.put(key, value);
    }

    protected final Map<String, String> getHeaders() {
        // An empty map reads as null, which HttpApi.post checks before adding headers.
        return headers == null || headers.size() == 0 ? null : headers;
    }

    protected final void putHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
    }

    protected final void putParam(String key, Object value) {
        params.put(key, value);
    }

    protected final void putParams(Map<String, String> params) {
        this.params.putAll(params);
    }

    /**
     * Returns the live map, so changes made through it go into the request body.
     */
    protected final Map<String, Object> getParams() {
        return params;
    }

    protected final void putFile(String key, String filePath) {
        files.put(key, filePath);
    }

    protected final void putFiles(Map<String, String> files) {
        this.files.putAll(files);
    }

    protected final Map<String, String> getFiles() {
        return this.files;
    }

    /**
     * True when the owner was collected, is a finishing Activity, or is a Fragment that has no
     * Activity or whose Activity is finishing.
     */
    private boolean checkNull() {
        boolean result = weakReference == null || getMainObject() == null;
        if (getMainObject() instanceof Activity) {
            result = result || ((Activity) weakReference.get()).isFinishing();
        } else if (getMainObject() instanceof Fragment) {
            Fragment fragment = ((Fragment) weakReference.get());
            result = result || fragment.getActivity() == null || fragment.getActivity().isFinishing();
        }
        return result;
    }

    /**
     * Runs on OkHttp's thread: it reads and parses the body there and posts only the dispatch to
     * the main thread; the finally block closes the response on every path.
     */
    @Override
    public final void onResponse(Call call, final Response response) throws IOException {
        int errorCode = -1;
        String errorDesc = null;
        try {
            if (checkNull()) {
                handler.removeCallbacksAndMessages(null);
                return;
            }
            // A response body can be read only once, so the text is kept for getStringResponse.
            responseString = response.body().string();
            if (TextUtils.isEmpty(responseString)) {
                if (checkNull()) {
                    handler.removeCallbacks(null);
                    return;
                }
                if (getMainObject() == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getMainObject() == null) {
                            return;
                        }
                        onEmptyResponse();
                    }
                });
                return;
            }
            LogUtil.e(getUrl() + ":" + responseString);
            // 泛型的实际类型
            Type genericSuperclass = getClass().getGenericSuperclass();
            Class<K> clazz = null;
            // Only the direct superclass is inspected, so the subclass must extend IBaseRequest
            // with concrete type arguments, or else getClazz must supply the response type.
            if (genericSuperclass != null && genericSuperclass instanceof ParameterizedType) {
                Type[] arguments = ((ParameterizedType) genericSuperclass).getActualTypeArguments();
                if (arguments != null && arguments.length > 1) {
                    clazz = (Class<K>) arguments[1];
                }
            }
            clazz = clazz == null ? getClazz() : clazz;
            final K r = JsonParser.GSON.fromJson(responseString, (Class<K>) clazz);
            errorCode = r.code;
            errorDesc = r.desc;
            if (checkNull()) {
                handler.removeCallbacksAndMessages(null);
                return;
            }
            if (getMainObject() == null) {
                return;
            }
            final int finalErrorCode1 = errorCode;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getMainObject() == null) {
                        return;
                    }
                    // Code 0 reaches onSuccess, while code 40030 first clears the stored token and
                    // customer id, blanks the saved user's token and posts UserLogoutEvent, and
                    // only then calls onCodeError.
                    if (finalErrorCode1 > 0) {
                        if (finalErrorCode1 == 40030) {
                            User user = DBUtils.getInstance().getUser();
                            if (user != null) {
                                user.setToken("");
                                DBUtils.getInstance().getUserDao().insertOrReplace(user);
                            }
                            SharedPreferenceUtil.getInstance().putString("token", "");
                            SharedPreferenceUtil.getInstance().putString("customerId", "");
                            EventBus.getDefault().post(new UserLogoutEvent());
                        }
                        onCodeError(r);
                    } else {
                        onSuccess(r);
                    }
                }
            });
        } catch (final Exception e) {
            // onError receives desc when it is non-empty, else the message for a positive code,
            // else the exception's message; a body that is not valid JSON leaves code at -1 and
            // desc null, so the exception's message is used.
            e.printStackTrace();
            if (checkNull()) {
                return;
            }
            final int finalErrorCode = errorCode;
            final Exception finalE = e;
            final String finalErrorDesc = errorDesc;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getMainObject() == null) {
                        return;
                    }
                    LogUtil.d(getUrl(), finalErrorCode > 0 ? Utils.getErrorMsg(finalErrorCode) : finalE.getMessage());
                    onError(TextUtils.isEmpty(finalErrorDesc) ? finalErrorCode > 0 ? Utils.getErrorMsg(finalErrorCode) : finalE.getMessage() : finalErrorDesc);
                }
            });
        } finally {
            // Closing here also covers the early returns, not only the error path.
            response.close();
        }
    }

    /**
     * The raw body of the last response, or null if none has arrived or the owner was gone before
     * it was read.
     */
    protected final String getStringResponse() {
        return responseString;
    }
}
