/*
 * Inflates a subclass-supplied layout into rootView and then calls onViewInit, so subclasses can
 * look up child views through findViewById.
 */
package com.calmevel.zilihj.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment{

    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        onViewInit();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    public abstract void onViewInit();

    /**
     * Works only after onCreateView has assigned rootView.
     */
    public <T extends View> T findViewById(int id){
        return  rootView.findViewById(id);
    }
}
