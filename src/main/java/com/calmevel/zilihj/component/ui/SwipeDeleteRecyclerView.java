/*
 * Provides a RecyclerView that takes every touch and classifies each gesture as a vertical list
 * scroll, a horizontal swipe of one row, a tap or a long press. DOWN finds the row under the
 * finger, makes it selectedView (closing a different open row), and schedules a delayed long-click
 * message. MOVE picks the direction on the first move and forwards horizontal moves to the row's
 * onTouch. UP sends the row an onTouch snap, an onClick or an onLongClick. Each event then reaches
 * RecyclerView with its location replaced by pointF, whose y freezes during horizontal swipes.
 * Children must be SwipeDeleteContainer and the layout manager a LinearLayoutManager.
 */
package com.calmevel.zilihj.component.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calmevel.zilihj.util.LogUtil;

public class SwipeDeleteRecyclerView extends RecyclerView {
    /**
     * Row targeted by the current gesture. It persists between gestures so an open row can be
     * closed by the next touch.
     */
    private SwipeDeleteContainer selectedView;

    private PointF pointF = new PointF();
    private boolean isHorizontalSwipe = false;
    private float actionDownX;
    private float actionDownY;
    private long actionDownTime;
    /**
     * The swipe direction is decided from the first MOVE only.
     */
    private boolean actionFirstMove = true;
    /**
     * Set when the selected row was already open at DOWN. Every later move then goes to the row,
     * and no long click is scheduled.
     */
    private boolean childItemHorizontalScrolled = false;
    private boolean verticleOrHorizontalScrolled = false;
    private static final int LONG_CLICK = 0x99;
    /**
     * Set when DOWN landed on a different row than the selected one. UP then only snaps the row
     * through onTouch.
     */
    private boolean resetingChildView;
    /**
     * Keeps the handler, MOVE and UP from firing more than one long click per gesture.
     */
    private boolean longClickFired;

    public SwipeDeleteRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeDeleteRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeDeleteRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return super.canScrollVertically(direction);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // All touch handling for the list and its items happens in onTouchEvent
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        synchronized (this) {
            switch (event.getAction()) {
                case ACTION_DOWN:
                    // Drops any long click still pending from an earlier gesture.
                    myHandler.removeMessages(LONG_CLICK);

                    LogUtil.e("AD");
                    actionDownX = event.getX();
                    actionDownY = event.getY();
                    isHorizontalSwipe = false;
                    actionFirstMove = true;
                    childItemHorizontalScrolled = false;
                    verticleOrHorizontalScrolled = false;
                    resetingChildView = false;
                    longClickFired = false;
                    actionDownTime = System.currentTimeMillis();

                    // Only visible children are tested. The loop covers indexes 0 through last
                    // minus first, and null children are skipped.
                    int first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                    int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                    int count = last - first;

                    int currentY = (int) event.getY();
                    if (selectedView != null && selectedView.getOutScrollX() != 0) {
                        childItemHorizontalScrolled = true;
                    }
                    boolean hit = false;
                    for (int i = 0; i <= count; i++) {

                        View child = getChildAt(i);
                        // Bounds are strict, so a y exactly on a row edge matches no row.
                        if (child != null && currentY > child.getTop() && currentY < child.getBottom()) {
                            SwipeDeleteContainer swipeView = (SwipeDeleteContainer) getChildAt(i);
                            hit = true;
                            // Switching rows closes the old one before the new one is selected.
                            if (selectedView != null) {
                                if (selectedView != swipeView) {
                                    selectedView.reset();
                                    selectedView = swipeView;
                                    resetingChildView = true;
                                }
                            } else {
                                selectedView = swipeView;
                            }
                            break;
                        }

                    }

                    // A touch outside every row closes and forgets the selection.
                    if (!hit && selectedView != null) {
                        selectedView.reset();
                        selectedView = null;
                    }
                    pointF.set(event.getX(), event.getY());
                    if (!childItemHorizontalScrolled) {
                        // Fires through myHandler after 1000 ms unless a move or UP removes it
                        // first.
                        myHandler.sendEmptyMessageDelayed(LONG_CLICK, 1000);
                    }
                    break;
                case ACTION_MOVE:
                    verticleOrHorizontalScrolled = true;
                    // Duration and distances are measured from DOWN, not from the previous move.
                    long duration = System.currentTimeMillis() - actionDownTime;
                    float dY = Math.abs(event.getY() - actionDownY);
                    float dX = Math.abs(event.getX() - actionDownX);
                    LogUtil.e("AM");
                    if (actionFirstMove) {
                        LogUtil.e("actionFirstMove");
                        // The gesture is horizontal only if dX exceeds dY. For example, dX 12 and
                        // dY 5 is a swipe, and a tie counts as vertical.
                        if (dX > dY) {
                            isHorizontalSwipe = true;
                            LogUtil.e("isHorizontalSwipe");
                            if (selectedView != null) {
                                LogUtil.e("selectedView.onTouch");
                                selectedView.onTouch(selectedView, event);
                                myHandler.removeMessages(LONG_CLICK);
                            }
                        }

                        actionFirstMove = false;
                    } else {
                        // A finger held more than 600 ms within 10 px on both axes counts as a
                        // long press, before the 1000 ms timer would fire.
                        if (duration > 600 && dY < 10 && dX < 10) {
                            LogUtil.e("onLongClick");
                            if (selectedView != null && !longClickFired) {
                                myHandler.removeMessages(LONG_CLICK);
                                longClickFired = true;
                                selectedView.onLongClick(selectedView, event);
                            }
                        } else {
                            if (isHorizontalSwipe || childItemHorizontalScrolled) {
                                LogUtil.e("Move-onTouch");
                                if (selectedView != null) {
                                    myHandler.removeMessages(LONG_CLICK);
                                    selectedView.onTouch(selectedView, event);
                                }
                            } else {
                                // Only vertical moves advance y, letting RecyclerView scroll.
                                // Horizontal moves leave it frozen.
                                pointF.y = event.getY();
                                myHandler.removeMessages(LONG_CLICK);
                            }
                        }


                    }

                    // x always follows the finger, so the row's own delta tracking is not
                    // disturbed.
                    pointF.x = event.getX();


                    break;

                case ACTION_UP:
                    myHandler.removeMessages(LONG_CLICK);

                    LogUtil.e("AU");
                    if (selectedView != null) {
                        if (resetingChildView) {
                            selectedView.onTouch(selectedView, event);
                        } else {
                            long time = System.currentTimeMillis() - actionDownTime;
                            float offset = Math.abs(event.getY() - actionDownY);
                            // Only vertical drift is checked here. For example, 700 ms with 4 px
                            // of drift is a long press. 550 ms after any move snaps through
                            // onTouch. 300 ms with no move is a click.
                            if (time > 600 && offset < 10) {
                                if (!longClickFired) {
                                    selectedView.onLongClick(selectedView, event);
                                }
                            } else if (verticleOrHorizontalScrolled && (time >= 500 || !(offset < 10))) {
                                selectedView.onTouch(selectedView, event);
                            } else {
                                selectedView.onClick(selectedView, event);
                            }
                        }
                    }

                    pointF.x = event.getX();

                    break;

                case MotionEvent.ACTION_CANCEL:
                    // Only the pending long click is cancelled; a row stays scrolled where it was.
                    myHandler.removeMessages(LONG_CLICK);
                    break;
            }

            // The rewritten location is what RecyclerView's own scrolling sees.
            event.setLocation(pointF.x, pointF.y);
            return super.onTouchEvent(event);
        }
    }

    private static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
    private static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
    private static final int ACTION_UP = MotionEvent.ACTION_UP;

    // Fires a long click on the selected item when the delayed message arrives
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Sets longClickFired so the MOVE and UP paths won't report a second long click for
            // the same hold.
            if (selectedView != null) {
                longClickFired = true;
                selectedView.onLongClick();
            }
        }
    };
}
