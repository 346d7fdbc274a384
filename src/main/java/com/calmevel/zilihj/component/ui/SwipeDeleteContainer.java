/*
 * Provides a list row whose inflated HorizontalScrollView can be dragged left by up to offset
 * pixels to reveal a delete area, then snapped fully open or shut. A subclass supplies the layout.
 * init widens its out_content child to the screen width, so anything after that child starts
 * off-screen. onTouch is registered on the scroll view and is also called directly by a parent. It
 * turns finger movement into clamped scrolls and snaps on release, measuring each move from
 * pointF, which the previous call leaves behind. onClick and onLongClick hit-test the delete view
 * by x, call reset, and then report to the listener.
 */
package com.calmevel.zilihj.component.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.model.draft.OnDraftItemClickListener;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.Utils;

public abstract class SwipeDeleteContainer extends LinearLayout implements View.OnTouchListener {

    private static final int CLICK_EVENT = 0x99;
    private OnDraftItemClickListener listener;
    private HorizontalScrollView root;
    /**
     * Width of the revealable delete area in pixels, and the fully open scroll position.
     */
    private int offset = Utils.dip2px(70);
    private int screenWidth = Utils.getScreenWidth();
    /**
     * Scroll position at which leftward drags are zeroed. For example, offset 210 on a 1080 px
     * screen gives 1290.
     */
    private int maxLength = screenWidth + offset;

    /**
     * Last touch position seen by onTouch. The next MOVE delta is measured from it, so events must
     * arrive in gesture order.
     */
    private PointF pointF = new PointF();

    public SwipeDeleteContainer(Context context) {
        super(context);
        init();
    }

    public SwipeDeleteContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeDeleteContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SwipeDeleteContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @LayoutRes
    public abstract int getLayoutId();


    /**
     * Returns 0 when nothing was inflated. Any nonzero value means the delete area is at least
     * partly showing.
     */
    public final int getOutScrollX() {
        return root == null ? 0 : root.getScrollX();
    }

    public final void reset() {
        if (root != null) {
            LogUtil.e("RESET___RESET___RESET");
            root.smoothScrollTo(0, 0);
        }
    }

    public final void setOnItemClickListener(OnDraftItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Runs from every constructor, so getLayoutId executes before subclass field initializers. A
     * result of 0 leaves root null, which getOutScrollX and reset tolerate. The layout must hold a
     * TextView with id delete and a view with id out_content.
     */
    public final void init() {
        if (getLayoutId() == 0) {
            return;
        }
        setOrientation(LinearLayout.HORIZONTAL);
        // Inflating with attachToRoot false keeps the layout's own params; the view is added
        // explicitly by the last step.
        root = (HorizontalScrollView) LayoutInflater.from(getContext()).inflate(getLayoutId(), this, false);
        root.setOnTouchListener(this);
        TextView delete = root.findViewById(R.id.delete);
        delete.getPaint().setUnderlineText(true);
        View outContent = root.findViewById(R.id.out_content);
        ViewGroup.LayoutParams layoutParams = outContent.getLayoutParams();
        layoutParams.width = screenWidth;
        outContent.setLayoutParams(layoutParams);
        addView(root);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.e("=================================" + root.getWidth());
                LogUtil.e("Move");

                int scrollX = root.getScrollX();

                int deltX = (int) pointF.x - x;

                LogUtil.e("scrollX = " + scrollX + " deltX = " + deltX);
                // Rightward drags on a closed row, and leftward drags beyond maxLength, are turned
                // into no movement.
                if (deltX < 0 && scrollX <= 0) {
                    deltX = 0;
                } else if (deltX > 0 && scrollX >= maxLength) {
                    deltX = 0;
                }
                if (scrollX >= 0) {
                    // When opening, the row scrolls by the delta unless that passes offset, in
                    // which case it snaps to exactly offset. For example, offset 210, scrollX 200
                    // and deltX 20 give 220, so it scrolls to 210.
                    if (deltX >= 0) {
                        if (scrollX + deltX > offset) {
                            LogUtil.e("AAA---AAA offset=" + offset + " scrollX = " + scrollX + " deltX = " + deltX);
                            root.smoothScrollTo(offset, 0);
                        } else {
                            LogUtil.e("AAA---BBB offset=" + offset + " scrollX = " + scrollX + " deltX = " + deltX);
                            root.smoothScrollBy(deltX, 0);
                        }
                    } else {
                            // When closing, the row scrolls back by the delta unless that would go
                            // below 0, in which case it snaps shut.
                            if (scrollX + deltX >= 0) {
                                LogUtil.e("BBB---AAA offset=" + offset + " scrollX = " + scrollX + " deltX = " + deltX);
                                root.smoothScrollBy(deltX, 0);
                            } else {
                                LogUtil.e("BBB---BBB offset=" + offset + " scrollX = " + scrollX + " deltX = " + deltX);
                                root.smoothScrollTo(0, 0);
                            }

                    }

                } else {
                    root.smoothScrollTo(0, 0);
                }


                break;
            case MotionEvent.ACTION_UP:
                LogUtil.e("Up");
                // Snap open once the item is dragged past half of the delete area
                int realOffset = offset / 2;
                if (root.getScrollX() >= realOffset) {
                    root.smoothScrollTo(offset, 0);
                } else {
                    root.smoothScrollTo(0, 0);
                }
                break;
        }

        // Every action, including DOWN, records the baseline for the next MOVE.
        pointF.set(event.getX(), event.getY());

        // The result comes from this LinearLayout's own onTouchEvent, not the scroll view's.
        return super.onTouchEvent(event);

    }


    /**
     * A tap strictly between the delete view's left and right screen edges reports a delete, but
     * only if a listener is set. Elsewhere, a tap on an open row only closes it, and a tap on a
     * closed row reports an item click. Without a delete view, the listener receives null.
     */
    public final void onClick(View childView, MotionEvent event) {
        int x = (int) event.getX();
        View view = childView.findViewById(R.id.delete);


        if (view != null) {
            int location[] = new int[2];
            view.getLocationOnScreen(location);
            int width = view.getWidth();
            if (x > location[0] && x < location[0] + width) {
                if (listener != null) {
                    reset();
                    listener.onDeleteClick(view);
                }
            } else {
                if (getOutScrollX() != 0) {
                    reset();
                } else {
                    reset();
                    if (listener != null) {
                        listener.onItemClick(view);
                    }
                }
            }
        } else {
            if (getOutScrollX() != 0) {
                reset();
            } else {
                reset();
                if (listener != null) {
                    listener.onItemClick(view);
                }
            }
        }
    }


    /**
     * Uses the same decision as onClick, but a miss on a closed row reports onItemLongClick.
     */
    public final void onLongClick(View childView, MotionEvent event) {
        int x = (int) event.getX();
        View view = childView.findViewById(R.id.delete);


        if (view != null) {
            int location[] = new int[2];
            view.getLocationOnScreen(location);
            int width = view.getWidth();
            if (x > location[0] && x < location[0] + width) {
                if (listener != null) {
                    reset();
                    listener.onDeleteClick(view);
                }
            } else {
                if (getOutScrollX() != 0) {
                    reset();
                } else {
                    reset();
                    if (listener != null) {
                        listener.onItemLongClick(view);
                    }
                }
            }
        } else {
            if (getOutScrollX() != 0) {
                reset();
            } else {
                reset();
                if (listener != null) {
                    listener.onItemLongClick(view);
                }
            }
        }
    }

    /**
     * Used when no event is available, such as the timed long press; the listener gets a null
     * view.
     */
    public final void onLongClick() {
        if (listener != null) {
            reset();
            listener.onItemLongClick(null);
        }
    }

}
