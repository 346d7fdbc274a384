/*
 * The constructor logs a feed analytics event and fills the request parameters. BaseRequest then
 * hands the parsed AddFavoriteResponse to one of three overrides, and each one forwards to the
 * AddFavoriteListener returned by getMainObject().
 */
package com.calmevel.zilihj.component.light.commen;

import android.view.View;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.responseentity.AddFavoriteResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;

import java.lang.ref.WeakReference;

/**
 * Posts a like or unlike for one article. The result goes back to the listener with the article
 * id, the list position and the row view the request started from.
 */
public class AddFavoriteRequest extends BaseRequest<AddFavoriteListener, AddFavoriteResponse> {

    /**
     * Held weakly, so the row view can be collected while the request is pending. The success
     * callback may then pass null for the view.
     */
    private WeakReference<View> viewRef;
    private int position;
    private String articleId;

    public AddFavoriteRequest(AddFavoriteListener t, String articleId, boolean isFavorite, int position, View v) {
        super(t);
        GAUtils.onEvent("feed", isFavorite ? "like" : "unlike", articleId, 0L, false);
        this.position = position;
        this.articleId = articleId;
        viewRef = new WeakReference<View>(v);
        putParam("customerId", SharedPreferenceUtil.getInstance().getString("customerId", ""));
        putParam("articleId", articleId);
        // The flag is sent as the string "1" for like or "0" for unlike.
        putParam("isFavorite", isFavorite ? "1" : "0");
    }

    @Override
    protected void onSuccess(AddFavoriteResponse addFavoriteResponse) {
        getMainObject().onAddFavoriteSuccess(articleId, position, viewRef.get(), addFavoriteResponse);
    }

    @Override
    protected void onError(String s) {
        getMainObject().onAddFavoriteError(s);
    }

    @Override
    protected void onCodeError(AddFavoriteResponse addFavoriteResponse) {
        // onCodeError gets the parsed response and reports its desc text through the same error
        // callback that onError uses.
        getMainObject().onAddFavoriteError(addFavoriteResponse.desc);
    }

    @Override
    protected Class<AddFavoriteResponse> getClazz() {
        return AddFavoriteResponse.class;
    }

    @Override
    public String getUrl() {
        return "/zi/favorites_article/favorite";
    }
}
