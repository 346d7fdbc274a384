/*
 * A horizontally scrolling strip that fills a single horizontal LinearLayout with one inflated
 * item per publication. setData() rebuilds every item and hides the strip for empty data. Each
 * item's view id is its list index plus a fixed offset, which onClick() turns back into an index
 * to open that publication's detail screen.
 */
package com.calmevel.zilihj.component.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.component.light.publication.PublicationDetailActivity;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.responseentity.PublicationEntity;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;

public class ExcPublication extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Added to each item index to form its view id. Example: the third item gets id 242, which
     * onClick maps back to index 2.
     */
    private final int offset = 240;
    private LinearLayout rootView;
    private int margin = Utils.dip2px(15f);

    public ExcPublication(Context context) {
        this(context, null);
    }

    public ExcPublication(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExcPublication(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ExcPublication(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        rootView = new LinearLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(layoutParams);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        addView(rootView);
    }

    /**
     * Kept for click lookups; an empty or null list leaves the previous list here, but its item
     * views have already been removed.
     */
    private ArrayList<PublicationEntity> entities;

    public void setData(ArrayList<PublicationEntity> data, boolean isEoStyle) {
        // Old items are always cleared first, so repeated calls do not stack items.
        rootView.removeAllViews();

        if (data == null || data.size() == 0) {
            if (View.GONE != getVisibility()) {
                setVisibility(View.GONE);
            }
            return;
        }

        entities = data;

        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }

        for (int i = 0, size = data.size(); i < size; i++) {
            PublicationEntity entity = data.get(i);
            // The style flag selects the item layout; the title and count views are null-checked
            // because a layout may lack them.
            View view = LayoutInflater.from(getContext()).inflate(isEoStyle ? R.layout.layout_home_exc_publication_eo_item :
                    R.layout.layout_home_exc_publication_item, this, false);
            ImageView img = view.findViewById(R.id.image_view);
            if (!TextUtils.isEmpty(entity.coverUrl)) {
                ImageUtils.loadImg(entity.coverUrl, img);
            }
            if (i == 0) {
                // Only the first item gets left padding, and every item gets right padding below,
                // so items and both ends are spaced by one margin.
                view.setPadding(margin, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
            }

            TextView title = view.findViewById(R.id.text_view);
            if (title != null) {
                title.setText(entity.title);
            }
            TextView num = view.findViewById(R.id.num);
            if (num != null) {
                // A zero count hides the badge instead of showing "0".
                if (entity.articleCount != 0) {
                    num.setText(String.valueOf(entity.articleCount));
                    num.setVisibility(View.VISIBLE);
                } else {
                    num.setText("0");
                    num.setVisibility(View.GONE);
                }
            }
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), margin, view.getPaddingBottom());
            view.setId(i + offset);
            view.setOnClickListener(ExcPublication.this);
            rootView.addView(view);
        }
    }


    @Override
    public void onClick(View v) {
        int index = v.getId() - offset;
        if (index >= 0 && entities != null
                && entities.size() > index
                && getContext() instanceof Activity) {
            PublicationDetailActivity.startActivity((Activity) getContext(), entities.get(index).publicationId);
        }
    }
}
