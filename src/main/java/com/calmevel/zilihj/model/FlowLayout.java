/*
 * Custom ViewGroup that places its children left to right and starts a new row when the next child
 * would cross the right padding. onMeasure and onLayout use the same wrap test, so the height
 * summed while measuring follows the rows that are later laid out. The children come from a
 * BaseAdapter. setAdapter registers a DataSetObserver, and each data change rebuilds every child
 * through drawLayout. drawLayout then gives focus to the edit_text in the last child.
 */
package com.calmevel.zilihj.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.LogUtil;

public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //获得它的父容器为它设置的测量模式和大小
        int widthMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        LogUtil.e("widthSize=" + widthSize + " heightSize=" + heightSize);

        // Width stays 0 until after the loop, where it is taken from the given size. The loop only
        // adds up the height of the rows.
        int width = 0;//FlowLayout自身的宽度
        int height = getPaddingTop() + getPaddingBottom();//FlowLayout自身的高度，不算上内部元素的宽高

        //当前行已占用到的横向位置
        int left = getPaddingLeft();
        //遍历每个子元素
        for (int i = 0; i < getChildCount(); i++) {

            View child = getChildAt(i);
            //系统自带的measureChild方法，相当于调用测量模式后填充数据
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            //获取子元素测量完成后的宽高
            int childHeight = child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();

            // The first row's height comes from the first child. Each later row adds the height of
            // the child that starts that row, not the height of the tallest child in it.
            if (i == 0) {
                height += childHeight;
            }

            // Wraps when the child would cross the right padding, unless the row is still empty.
            // Example: width 300, padding 10 on each side, child widths 120, 120, 100. After the
            // first child left is 130 (140 ≤ 300). After the second it is 250 (260 ≤ 300). For the
            // third, 250+100+10 = 360 > 300, so left becomes 110 and the third child's height is
            // added.
            if (left + childWidth + getPaddingRight() > widthSize && left != getPaddingLeft()) {
                //换行了
                left = getPaddingLeft() + childWidth;
                height += childHeight;
            } else {
                //没有换行
                left += childWidth;
            }
            LogUtil.e(childWidth + ":" + childHeight + ":" + height + ":" + (widthMode == MeasureSpec.EXACTLY));
        }

        // In EXACTLY mode both given sizes are used and the summed row height is dropped.
        // Otherwise the given width is kept together with the summed height.
        if (widthMode == MeasureSpec.EXACTLY) {
            //完全确定
            width = widthSize;
            height = heightSize;
        } else {
            width = widthSize;
        }
        //FlowLayout保存自身宽高
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Available width in this view's own coordinates. Children are placed relative to this
        // view, starting at the top-left padding.
        int actualWidth = r - l;
        // 记录当前child的left top
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // 遍历所有child
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // 抛弃GONE类型的
            if (child.getVisibility() == GONE) {
                continue;
            }
            // 计算这个子控件的位置
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Same wrap test as in onMeasure, checked against the real width. A child wider than
            // the whole row still goes on the current row when it is the first child there.
            if ((left + childWidth + getPaddingRight()) > actualWidth && left != getPaddingLeft()) {
                // 说明这个控件不可以继续放在这一行
                left = getPaddingLeft();
                // The new row's top moves down by the height of the child that wraps.
                top = top + childHeight;
            }
            int childRight = left + childWidth;
            int childBottom = top + childHeight;

            child.layout(left, top,
                    childRight,
                    childBottom);
            left = childRight;
        }
    }

    /**
     * Rebuilds every child from the adapter. It removes all views, then creates each position
     * afresh with a null convertView and a null parent. It returns without touching the existing
     * children when no adapter is set or the adapter reports zero items.
     */
    private void drawLayout() {
        if (mAdapter==null || mAdapter.getCount()==0){

            return;
        }

        removeAllViews();

        for(int i=0; i<mAdapter.getCount(); ++i) {
            View v = mAdapter.getView(i,null, null);
            addView(v);
        }

        invalidate();

        int count = getChildCount();

        // Only the last child is searched for an edit_text. If that child has none, focus is left
        // as it was.
        if(count>0) {
            --count;
            View view = getChildAt(count);
            if(view!=null) {
                EditText editText = (EditText) view.findViewById(R.id.edit_text);

                if (editText!=null){
                    editText.requestFocus();

                    //索引光标
                    Editable text = editText.getText();

                    // Puts the cursor after the last character so that typing continues the
                    // existing text.
                    editText.setSelection(text.length());

                }
            }
        }
    }


    /**
     * Set once by setAdapter. While it is non-null, later calls with another adapter are ignored.
     */
    private BaseAdapter mAdapter = null;
    private DataChangeObserver mObserver = null;

    /**
     * The observer is created and registered only with the first adapter. The first draw happens
     * right away, and later draws come through the observer.
     */
    public void setAdapter(BaseAdapter adapter) {
        if(mAdapter==null) {
            mAdapter = adapter;
            if(mObserver==null) {
                mObserver = new DataChangeObserver();
                mAdapter.registerDataSetObserver(mObserver);
            }
            drawLayout();
        }
    }

    /**
     * onChanged runs on every notifyDataSetChanged and rebuilds all children. An invalidation only
     * does what the base class does.
     */
    class DataChangeObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            drawLayout();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }


    }

}
