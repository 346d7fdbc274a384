/*
 * Provides a pull-to-refresh RecyclerView list that subclasses fill by supplying item layouts,
 * binding code and load callbacks. onCreate builds the adapter; onViewInit, run from onCreateView,
 * finds the views, picks a layout manager, wires the refresh, touch and scroll listeners, calls
 * the subclass initViews and attaches the adapter last. A swipe down calls onPullDown, and an
 * upward scroll that comes to rest with the last item visible calls onPullUp; the subclass then
 * fills the list with addData or addAll, notifies the adapter and calls pullDone. Item clicks
 * reach the fragment through view holders that keep only a weak reference to it.
 */
package com.calmevel.zilihj.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseListFragment<K> extends BaseFragment {

  /**
   * listdata
   */
  private List<K> mListItems = new ArrayList<>(0);
  private RecyclerView mRecyclerView;
  private RecyclerViewAdapter mAdapter;
  private SwipeRefreshLayout swipeRefreshLayout;
  private RecyclerView.LayoutManager manager;

  /**
   * Index of the last visible row, refreshed in onScrolled and compared with the item count when
   * scrolling stops to detect the end of the list.
   */
  private int lastVisibleItem;

  /**
   * Keys are child view ids registered through setOnItemChildClickListener; the values are only
   * ever null and just the keys are used.
   */
  private Map<Integer, String> map = new HashMap<>();
  private View topLine;
  private OnItemClickListener onItemClickListener;

  /**
   * pullUpEnabled gates onPullUp; pullDownEnabled decides whether a downward drag may turn the
   * swipe layout back on.
   */
  private boolean pullUpEnabled = true;
  private boolean pullDownEnabled = true;

  public BaseListFragment() {
  }

  protected abstract void onPullUp();
  protected abstract void onPullDown();
  protected abstract void initViews();
  protected abstract @LayoutRes
  int getItemViewId(int viewType);

  protected int getItemViewType(int position) {
    return 0;
  }

  /**
   * The default ignores viewType and forwards to the three-argument overload, so subclasses
   * override whichever one they need.
   */
  protected void onBind(int viewType, BlfViewHolder holder, K t, int position) {
    onBind(holder.itemView, t, position);
  }

  protected void onBind(View itemView, K t, int position) {

  }

  /**
   * An overriding holder must still pass this fragment to the BlfViewHolder constructor, or clicks
   * are not forwarded.
   */
  protected BlfViewHolder getViewHolder(View view, int viewType) {
    return new BlfViewHolder(view, this);
  }

  /**
   * Returning null keeps the default vertical LinearLayoutManager chosen in onViewInit.
   */
  protected RecyclerView.LayoutManager hasOwnLayoutManager() {
    return null;
  }

  protected void onItemClick(View view, int position) {

  }

  protected void onItemChildClick(int position, View view) {

  }

  protected void onItemLongClick(View view, int position) {

  }

  /**
   * Holds the fragment weakly and does nothing once it has been collected.
   */
  private static class OnItemClickListener {
    private WeakReference<BaseListFragment> weakReference;

    public OnItemClickListener(BaseListFragment baseListFragment) {
      this.weakReference = new WeakReference<>(baseListFragment);
    }

    public void onItemClick(View view, int position) {
      if (weakReference != null && weakReference.get() != null) {
        weakReference.get().onItemClick(view, position);
      }
    }

    public void onItemLongClick(View view, int position) {
      if (weakReference != null && weakReference.get() != null) {
        weakReference.get().onItemLongClick(view, position);
      }
    }
  }

  /**
   * ViewHolder 通过弱引用持有 Fragment，点击、长按及子 View 点击事件都转交给 Fragment 处理。
   */
  public static class BlfViewHolder extends RecyclerView.ViewHolder {
    private WeakReference<BaseListFragment> fragmentRef;

    public BlfViewHolder(View view, final BaseListFragment fragment) {
      super(view);
      this.fragmentRef = new WeakReference<>(fragment);
      //添加多种监听，统一调用接口
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (fragmentRef != null && fragmentRef.get() != null) {
            fragmentRef.get().onItemClickListener.onItemClick(view, getPosition());
          }
        }
      });
      view.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          if (fragmentRef != null && fragmentRef.get() != null) {
            fragmentRef.get().onItemClickListener.onItemLongClick(view, getPosition());
          }
          // Returning false leaves the long press unconsumed, so the view's click listener also
          // fires when the finger lifts and onItemClick follows onItemLongClick.
          return false;
        }
      });
      // 获取集合实例
      Set<Map.Entry<Integer, String>> set = fragmentRef.get().map.entrySet();
      //遍历
      for (final Map.Entry<Integer, String> entry : set) {
        // Ids missing from this item layout are skipped, so one id set can serve several view
        // types.
        final View childView = view.findViewById(entry.getKey());
        if (childView != null) {
          childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().onItemChildClick(getPosition(), childView);
              }
            }
          });
        }
      }
    }
  }

  /**
   * Reads the fragment's list directly and delegates view types, layouts, holders and binding to
   * it, so getItemCount follows mListItems at once while the screen only changes after a notify
   * call.
   */
  private static class RecyclerViewAdapter extends RecyclerView.Adapter<BlfViewHolder> {
    private BaseListFragment ref;

    public RecyclerViewAdapter(BaseListFragment ref) {
      this.ref = ref;
    }

    @Override
    public int getItemCount() {
      return ref.mListItems.size();
    }

    @Override
    public int getItemViewType(int position) {
      return ref.getItemViewType(position);
    }

    @Override
    public BlfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(ref.getActivity()).inflate(ref.getItemViewId(viewType), parent, false);
      return ref.getViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(BlfViewHolder holder, int position) {
      ref.onBind(getItemViewType(position), holder, ref.mListItems.get(position), position);
    }
  }

  /**
   * addData and addAll only change the list; call a notify method afterwards so the adapter shows
   * the new rows.
   */
  protected final void addData(K k) {
    mListItems.add(k);
  }

  protected final List<K> getData() {
    return mListItems;
  }

  protected final void setPullUpEnabled(boolean pullUpEnabled) {
    this.pullUpEnabled = pullUpEnabled;
  }

  protected final void addAll(List<K> k) {
    mListItems.addAll(k);
  }

  protected final void clearDatas() {
    // Unlike addData, this notifies the adapter itself.
    mListItems.clear();
    mAdapter.notifyDataSetChanged();
  }

  protected final void remove(int position) {
    // Out-of-range positions are ignored instead of throwing.
    if (position < 0 || position >= mListItems.size()) return;
    mListItems.remove(position);
    notifyItemRemoved(position);
  }

  protected final void remove(K k) {
    // indexOf and remove(Object) both use equals and act on the first match, so the notified index
    // is the row that was actually removed.
    int index = mListItems.indexOf(k);
    if (index < 0) return;
    mListItems.remove(k);
    notifyItemRemoved(index);
  }

  protected final void setRefreshing(boolean boo) {
    swipeRefreshLayout.setRefreshing(boo);
  }

  protected final void notifyDataSetChanged() {
    mAdapter.notifyDataSetChanged();
  }

  protected final void notifyItemChanged(int position) {
    mAdapter.notifyItemChanged(position);
  }

  protected final void notifyItemRangeChanged(int position, int itemCount) {
    mAdapter.notifyItemRangeChanged(position, itemCount);
  }

  protected final void notifyItemRemoved(int position) {
    mAdapter.notifyItemRemoved(position);
    // Rows after the removed one have shifted up, so they are rebound to get their new position
    // argument. For example, with 10 items, removing position 3 leaves 9 and marks positions 3 to
    // 8 (6 rows) as changed; removing the last row makes size minus position 0, so this step is
    // skipped.
    if (mListItems != null && mListItems.size() > 0 && (mListItems.size() - position > 0))
      mAdapter.notifyItemRangeChanged(position, mListItems.size() - position);
  }

  protected final void notifyItemInserted(int position) {
    mAdapter.notifyItemInserted(position);
    // Scrolls so the inserted row is in view.
    manager.scrollToPosition(position);
  }

  protected final void pullDone() {
    swipeRefreshLayout.setRefreshing(false);
  }

  protected final RecyclerView.LayoutManager getLayoutManager() {
    return manager;
  }

  protected final RecyclerView getRecyclerView() {
    return mRecyclerView;
  }

  protected final RecyclerView.Adapter getAdapter() {
    return mAdapter;
  }

  protected final void setRefreshEnabled(boolean enabled) {
    swipeRefreshLayout.setEnabled(enabled);
    // Switches both directions together, so a later setPullUpEnabled call is needed to keep just
    // one of them.
    pullDownEnabled = pullUpEnabled = enabled;
  }

  protected final void setOnItemChildClickListener(@IdRes int id) {
    // Must be called before any holder is created; see BlfViewHolder.
    map.put(id, null);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created before the view exists, so notify methods work from onCreate on, while
    // setRefreshing, pullDone and getLayoutManager need onViewInit to have run.
    mAdapter = new RecyclerViewAdapter(this);
  }

  @Override
  protected final int getLayoutId() {
    return R.layout.fragment_base_list;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public final void onViewInit() {
    onItemClickListener = new OnItemClickListener(this);
    topLine = findViewById(R.id.top_line);
    swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
    mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
    mRecyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    manager = hasOwnLayoutManager();
    if (manager == null)
      manager = new LinearLayoutManager(getContext());
    // A layout manager already set on the RecyclerView, such as one from the layout file, is kept
    // and not replaced.
    if (mRecyclerView.getLayoutManager() == null)
      mRecyclerView.setLayoutManager(manager);
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        GAUtils.onEvent("feed", "refresh", "", 0L, false);//统计
        onPullDown();
      }
    });
    // Replaces the list with a new empty one on each view creation, so items added before
    // onViewInit, or kept from an earlier view of this fragment, are dropped.
    mListItems = new ArrayList<>(0);
    swipeRefreshLayout.setColorSchemeResources(R.color.black);
    swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
    // Sets the spinner's resting position 24 dp below the top of the layout.
    swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
    swipeRefreshLayout.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    // Tracks drag direction by comparing each move with the previous point: a downward finger move
    // (growing y) sets isPullDown and turns the swipe layout back on if pull-down is allowed, and
    // an upward move clears it and turns the layout off when pull-down is disallowed. Returning
    // false lets the RecyclerView scroll as usual.
    mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
      private PointF pointF = new PointF();

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            pointF.set(event.getX(), event.getY());
            break;
          case MotionEvent.ACTION_MOVE:
            if (event.getY() > pointF.y) {
              isPullDown = true;
              if (pullDownEnabled)
                if (!swipeRefreshLayout.isEnabled())
                  swipeRefreshLayout.setEnabled(true);
            } else {
              isPullDown = false;
              if (swipeRefreshLayout.isEnabled() && !pullDownEnabled)
                swipeRefreshLayout.setEnabled(false);
            }//判断滑动方向
            pointF.set(event.getX(), event.getY());
            break;
        }
        return false;
      }
    });
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Once the activity is gone or finishing, the listener removes itself instead of touching
        // Glide or the views.
        if (getActivity() == null || getActivity().isFinishing()) {
          if (recyclerView != null) {
            recyclerView.removeOnScrollListener(this);
          }
          return;
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          // Image loading paused in onScrolled while the list moves resumes here when it settles.
          Glide.with(getActivity()).resumeRequests();
        }
        /**
         * 增加上拉开关
         */
        if (isPullDown || newState != RecyclerView.SCROLL_STATE_IDLE || lastVisibleItem + 1
                != mAdapter.getItemCount() || !swipeRefreshLayout.isEnabled()
                || swipeRefreshLayout.isRefreshing()) {
          // Pull-up goes on only when the last drag was upward, scrolling has stopped, the last
          // item is visible, the swipe layout is on and no refresh is running. For example, with
          // 20 items and lastVisibleItem 19, 19 + 1 equals 20 and loading starts; at 18 it returns
          // here.
          return;
        }
        //操作pullUp
        if (pullUpEnabled) {
          // Showing the spinner makes the isRefreshing test block another trigger until the
          // subclass calls pullDone.
          swipeRefreshLayout.setRefreshing(true);
          onPullUp();
        } else {
          // With pull-up off, reaching the end disables the swipe layout; a later downward drag
          // turns it back on if pull-down is still allowed.
          swipeRefreshLayout.setEnabled(false);
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (getActivity() == null || getActivity().isFinishing()) {
          if (recyclerView != null) {
            recyclerView.removeOnScrollListener(this);
          }
          return;
        }
        FragmentActivity activity = getActivity();
        // Any vertical movement pauses image loading until the scroll state returns to idle.
        if (!Glide.with(activity).isPaused() && dy != 0) {
          Glide.with(activity).pauseRequests();
        }
        int firstVisibleItem;
        if (manager instanceof LinearLayoutManager) {
          lastVisibleItem = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
          firstVisibleItem = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
          resetAlpha(firstVisibleItem);
        } else if (manager instanceof GridLayoutManager) {
          lastVisibleItem = ((GridLayoutManager) manager).findLastVisibleItemPosition();
          firstVisibleItem = ((GridLayoutManager) manager).findFirstVisibleItemPosition();
          resetAlpha(firstVisibleItem);
        }
      }
    });
    initViews();
    mRecyclerView.setAdapter(mAdapter);
  }

  /**
   * Return false to leave the top line's alpha untouched while scrolling.
   */
  protected boolean showTopLine() {
    return true;
  }

  /**
   * Starts true, so no pull-up can fire until an upward drag has been seen.
   */
  private boolean isPullDown = true;
  private int offset = Utils.dip2px(40f);
  private float minOffset = Utils.dip2px(10f);

  /**
   * While the first row is visible, the top line fades in with how far that row has moved above
   * the top. Alpha is that distance divided by offset, a distance of at most minOffset counts as
   * zero, and from offset on the line is fully opaque. For example, with offset 80 px and
   * minOffset 20 px, a top of -40 gives alpha 0.5, -15 gives 0 and -100 gives 1.
   */
  private void resetAlpha(int firstVisibleItem) {
    if (!showTopLine()) {
      return;
    }
    if (firstVisibleItem == 0) {
      float deValue = Math.abs(mRecyclerView.getChildAt(0).getTop());
      if (deValue < offset) {
        deValue = deValue <= minOffset ? 0 : deValue;
        float v = deValue / offset;
        topLine.setAlpha(v);
      } else {
        if (topLine.getAlpha() != 1.0f) {
          topLine.setAlpha(1.0f);
        }
      }
    } else {
      if (topLine.getAlpha() != 1.0f) {
        topLine.setAlpha(1.0f);
      }
    }
  }
}
