/*
 * Fills a horizontal row with one fixed-size card per related article and hides the whole row when
 * there are none. setData replaces earlier cards and shows a cover image when the article has one,
 * or its description otherwise. Tapping a card starts ModelWebViewActivity with that row's
 * detailUrl.
 */
package com.calmevel.zilihj.component.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.responseentity.RelatedArticlesResponse;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;

public class HorizontalMoreArticles extends LinearLayout {


    public HorizontalMoreArticles(Context context) {
        this(context, null);
    }

    public HorizontalMoreArticles(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalMoreArticles(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HorizontalMoreArticles(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A null or empty list only hides the view and leaves any old children in place; any other
     * list clears the children and rebuilds them.
     */
    public void setData(ArrayList<RelatedArticlesResponse.Row> rows) {
        if (rows == null || rows.size() == 0) {
            if (View.GONE != this.getVisibility()) {
                this.setVisibility(View.GONE);
            }
            return;
        }
        if (this.getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
        }
        removeAllViews();
        final int count = rows.size();
        int width = Utils.dip2px(216);
        int height = Utils.dip2px(157);
        int margin = Utils.dip2px(10);
        final int middleMargin = Utils.dip2px(25);
        for (int i = 0; i < count; i++) {
            final RelatedArticlesResponse.Row row = rows.get(i);
            View view = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_more_articles_item, this, false);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts the context to Activity, so this view must be inflated with an
                    // Activity context.
                    ModelWebViewActivity.startActivity((Activity) getContext(), row.detailUrl);
                }
            });
            LayoutParams params = new LayoutParams(width, height);
            params.width = width;
            // Cards are 216 x 157 dp with 10dp inner margins and 25dp at both outer ends. A single
            // card takes the first branch and so gets only 10dp on its right.
            if (i == 0) {
                params.leftMargin = middleMargin;
                params.rightMargin = margin;
            } else if (i == count - 1) {
                params.leftMargin = margin;
                params.rightMargin = middleMargin;
            } else {
                params.rightMargin = margin;
                params.leftMargin = margin;
            }
            view.setLayoutParams(params);
            RoundCornerImageView imageView = (RoundCornerImageView) view.findViewById(R.id.image_view);
            // Only the bottom corners are set to 0 here; the top corners keep whatever the image
            // view defines.
            imageView.setRightBottomCorner(0);
            imageView.setLeftBottomCorner(0);
            TextView textView = (TextView) view.findViewById(R.id.desc);
            // A cover URL wins: the image is shown and the description hidden. Without one, the
            // description is shown instead, with null becoming an empty string.
            if (!TextUtils.isEmpty(row.coverUrl)) {
                ImageUtils.loadImg(row.coverUrl, imageView);
                if (imageView.getVisibility() != View.VISIBLE) {
                    imageView.setVisibility(View.VISIBLE);
                }
                if (View.GONE != textView.getVisibility()) {
                    textView.setVisibility(View.GONE);
                }
            } else {
                textView.setText(TextUtils.isEmpty(row.desc) ? "" : row.desc);
                if (View.GONE != imageView.getVisibility()) {
                    imageView.setVisibility(View.GONE);
                }
                if (textView.getVisibility() != View.VISIBLE) {
                    textView.setVisibility(View.VISIBLE);
                }
            }
            ((TextView) view.findViewById(R.id.title)).setText(TextUtils.isEmpty(row.title) ? "" : row.title);
            ((TextView) view.findViewById(R.id.date)).setText(TextUtils.isEmpty(row.firstPublicTimeStr) ? "" : row.firstPublicTimeStr);
            this.addView(view);
        }
        this.invalidate();
    }
}
