/*
 * Fragment that inflates the empty layout and does no view setup.
 */
package com.calmevel.zilihj.component.light.editpage;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;

public class LightEditPageFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_empty;
    }

    @Override
    public void onViewInit() {

    }
}
