/*
 * Shows template thumbnails in a two-column grid that users can drag to reorder. Loading happens
 * in two stages: the cached template list is read from the local database first, and then a
 * network request always follows. The network result can be widened with exchanged templates when
 * the user is logged in. initData merges that result into the shared list, stores default-template
 * values in shared preferences, writes the list back to the cache and refreshes the grid. Font
 * download callbacks fill two maps keyed by URL, and update turns them into a progress bar on the
 * visible cell.
 */
package com.calmevel.zilihj.component.light.editpage;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;
import com.calmevel.zilihj.component.light.commen.GetExchangedTemplateRequest;
import com.calmevel.zilihj.component.light.commen.GetTemplateListener;
import com.calmevel.zilihj.component.light.commen.GetTemplateRequest;
import com.calmevel.zilihj.component.light.settings.OnAdapterItemClickListener;
import com.calmevel.zilihj.database.DBCache;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.request.GetDBCacheRequest;
import com.calmevel.zilihj.database.request.InsertDBCacheRequest;
import com.calmevel.zilihj.event.ExchangeTemplateSuccessEvent;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.model.editor.component.UnZipListener;
import com.calmevel.zilihj.model.editor.component.UnZipUtils;
import com.calmevel.zilihj.model.editor.ui.TemplatePreViewNotLogInActivity;
import com.calmevel.zilihj.net.FileDownloadCallback;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.Template;
import com.calmevel.zilihj.responseentity.TemplateResponse;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LightEditFragmentNotLogIn extends BaseFragment implements GetTemplateListener, OnAdapterItemClickListener {
  private RecyclerView recyclerView;
  private SwipeRefreshLayout refreshLayout;
  private TemplateAdapter adapter;
  private GridLayoutManager manager;
  /**
   * Latest network response; onGetExChangedTemplateSuccess appends exchanged rows to it before
   * initData reads it.
   */
  private TemplateResponse response;
  /**
   * Backing list for the grid, owned by the fragment; the adapter reads it through its ref field,
   * so every change here must be followed by a notify call.
   */
  private ArrayList<Template> list = new ArrayList<>();
  /**
   * Bytes downloaded so far per font URL; update sums these over a template's fonts, and a missing
   * URL counts as zero.
   */
  private HashMap<String, Long> currentFontSize = new HashMap<>();
  /**
   * Expected total bytes per font URL, filled by onGetFileLength and by progress callbacks.
   */
  private HashMap<String, Long> totalFontSize = new HashMap<>();

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Loading starts only when the page becomes visible with nothing loaded, so switching back to
    // a filled page does not reload it.
    if (isVisibleToUser) {
      if (list == null || list.size() == 0) {
        getDBData();
      }
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy so the event subscription covers the
    // fragment's whole lifetime.
    EventBus.getDefault().register(this);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_light_edit_fragment_not_login;
  }

  @Override
  public void onViewInit() {
    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
    refreshLayout.setEnabled(false);

    recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
    adapter = new TemplateAdapter(this);
    recyclerView.setAdapter(adapter);
    // The manager is kept in a field because reset and update need it to map adapter positions to
    // attached child views.
    recyclerView.setLayoutManager(manager = new GridLayoutManager(getContext(), 2));
    recyclerView.addItemDecoration(new DividerDecoration());

    // Drag gestures reach the adapter's onMove through this callback, and releasing a drag calls
    // the adapter's reset.
    new ItemTouchHelper(new ItemTouchHelperCallback(adapter)).attachToRecyclerView(recyclerView);
  }

  @Subscribe
  public void onEvent(ExchangeTemplateSuccessEvent event) {
    // Refetches the base list; onGetTemplateSuccess then also requests exchanged templates when
    // the user is logged in.
    doRequest();
  }

  private void doRequest() {
    HttpUtils.getInstance().post(new GetTemplateRequest(this));
  }

  private void getDBData() {
    // This cache key is the same one that initData and the adapter's onMove write to.
    DBUtils.getInstance().post(new GetDBCacheRequest("/zi/template/get") {
      @Override
      protected void onSuccess(DBCache content) {
        try {
          if (content != null) {
            // The cache stores only the JSON array of rows, so it is wrapped in a response
            // envelope in order to reuse the TemplateResponse parser.
            String json = "{\"code\":\"0\",\"desc\":\"OK\",\"data\":{\"total\":8,\"pageNum\":0,\"pageSize\":20,\"totalPage\":1,\"rows\":" + content.content + "}}";
            TemplateResponse resp = JsonParser.GSON.fromJson(json, TemplateResponse.class);
            // A cached empty array leaves the current list untouched.
            if (resp.data.rows != null && resp.data.rows.size() > 0) {
              LightEditFragmentNotLogIn.this.list.clear();
              LightEditFragmentNotLogIn.this.list.addAll(resp.data.rows);
              LightEditFragmentNotLogIn.this.adapter.notifyDataSetChanged();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // In finally, so the network request runs whether the cache was missing, parsed or
          // failed to parse; onError does the same.
          LightEditFragmentNotLogIn.this.doRequest();
        }
      }

      @Override
      protected void onError(String errorMsg) {
        LightEditFragmentNotLogIn.this.doRequest();
      }
    });
  }


  @Override
  public void onGetTemplateSuccess(TemplateResponse response) {
    // Kept in a field so the exchanged-template callback can append to it before initData runs.
    this.response = response;
    if (Utils.isUserLogined()) {
      HttpUtils.getInstance().post(new GetExchangedTemplateRequest(this));
    } else {
      initData();
    }
  }

  /**
   * Works in two modes. On first load it copies the rows and handles only the first template named
   * UNTITLED: its id and name become the default only if no default is saved yet, and its
   * non-empty css is stored. On later loads the user's order is kept and only templates with
   * unseen ids are inserted at the front, one by one. For example, list [A,B] with rows [B,C,D]
   * becomes [C,A,B] and then [D,C,A,B]. This method reads response.data.rows, so it needs
   * response.data to be set.
   */
  private void initData() {
    if (list == null || list.size() <= 0) {
      if (response.data.rows != null)
        list.addAll(response.data.rows);
      for (int i = 0; i < list.size(); i++) {
        Template template = list.get(i);
        if ("UNTITLED".equals(list.get(i).name)) {
          if (TextUtils.isEmpty(SharedPreferenceUtil.getInstance().getString("default_template_id", ""))) {
            SharedPreferenceUtil.getInstance().putString("default_template_id", template.templateId);
            SharedPreferenceUtil.getInstance().putString("default_template_name", template.name);
          }
          if (!TextUtils.isEmpty(template.css))
            SharedPreferenceUtil.getInstance().putString("css_style", template.css);
          break;
        }
      }
    } else {
      List<String> ids = new ArrayList<>(list.size());
      for (Template template : list) {
        ids.add(template.templateId);
        if ("UNTITLED".equals(template.name) && !TextUtils.isEmpty(template.css)) {
          SharedPreferenceUtil.getInstance().putString("css_style", template.css);
        }
      }
      if (response.data.rows != null)
      for (Template template : response.data.rows) {
        if (ids.indexOf(template.templateId) == -1) {
          list.add(0, template);
        }
      }
    }
    // Persists the merged order, so the next cache read restores it.
    if (list != null && list.size() > 0) {
      String s = JsonParser.GSON.toJson(list);
      DBUtils.getInstance().post(new InsertDBCacheRequest("/zi/template/get", s));
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onGetExChangedTemplateSuccess(TemplateResponse response) {
    // Exchanged rows are appended to the base rows, creating the row list when it is null. If no
    // base response arrived, the exchanged response is used alone.
    if (this.response != null) {
      if (response.data != null && response.data.rows != null) {
        if (this.response.data.rows == null)
          this.response.data.rows = new ArrayList<>();
        this.response.data.rows.addAll(response.data.rows);
      }
    } else {
      this.response = response;
    }
    initData();
  }

  @Override
  public void onGetTemplateError(String error) {

  }

  @Override
  public void onGetExchagnedTemplateError(String error) {
    // On failure the base templates are still shown.
    initData();
  }

  @Override
  public void onAdapterItemClick(View view, int position) {
    // Opens the preview only when a network is available; otherwise a short toast is shown.
    if (Utils.isNetworkAvailable()) {
      TemplatePreViewNotLogInActivity.startActivity(getActivity(), list.get(position));
    } else {
      ToastUtils.showShort("请检查网络设置");
    }

  }

  @Override
  public void onAdapterItemLongClick(View view, int position) {

  }

  /**
   * Animates attached cells back to rotation 0 and scale 1, undoing the long-press lift once a
   * drag ends. getChildAt indexes attached children, and the null check skips indices with no
   * child.
   */
  private void reset() {
    int lastPosition = manager.findLastVisibleItemPosition();
    for (int i = 0; i <= lastPosition; i++) {
      View view = manager.getChildAt(i);
      if (view != null) {
        if (view.getRotation() != 0)
          ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), 0).setDuration(200).start();
        if (view.getScaleX() != 1f || view.getScaleY() != 1f) {
          ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), 1f).setDuration(200).start();
          ObjectAnimator.ofFloat(view, "scaleY", view.getScaleX(), 1f).setDuration(200).start();
        }
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }


  private interface ItemTouchAdapter {
    void onMove(int fromPosition, int toPosition);

    void reset();
  }


  private static class TemplateAdapter extends RecyclerView.Adapter<ViewHolder> implements ItemTouchAdapter {
    /**
     * The cell height is the screen width minus 60dp, scaled by 5/7. For example, a 1080px screen
     * at density 3 gives (1080-180)*5/7 = 642px.
     */
    private int viewHeight = (Utils.getScreenWidth() - Utils.dip2px(60)) * 5 / 7;
    private LightEditFragmentNotLogIn ref;

    public TemplateAdapter(LightEditFragmentNotLogIn ref) {
      this.ref = ref;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_edit_template_list_item, parent, false);
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.height = viewHeight;
      view.setLayoutParams(layoutParams);
      return new ViewHolder(view, ref);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
      ImageUtils.loadImg(ref.list.get(position).thumbnail, holder.cover);
      // Recycled cells may still show an earlier download container, so it is hidden on every
      // bind.
      if (View.GONE != holder.container.getVisibility())
        holder.container.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
      return ref.list.size();
    }

    /**
     * ItemTouchHelper calls this for each step of a drag. Each swap is persisted to the cache
     * straight away, so the order survives even if the fragment is destroyed mid-drag.
     */
    @Override
    public void onMove(int fromPosition, int toPosition) {
      Collections.swap(ref.list, fromPosition, toPosition);
      DBUtils.getInstance().post(new InsertDBCacheRequest("/zi/template/get", JsonParser.GSON.toJson(ref.list)));
      notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void reset() {
      ref.reset();
    }
  }

  private static class DividerDecoration extends RecyclerView.ItemDecoration {
    int offset = Utils.dip2px(20);

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
      super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
      // With a 20dp offset, the left column gets 20dp outside and 10dp inside, and the right
      // column the reverse, so the centre gap equals the outer margins. Only positions 0 and 1 get
      // a top margin. At 60px, position 0 yields (60,60,30,60).
      switch (itemPosition % 2) {
        case 0:
          outRect.set(offset, itemPosition == 0 ? offset : 0, offset / 2, offset);
          break;
        default:
          outRect.set(offset / 2, itemPosition == 1 ? offset : 0, offset, offset);
          break;
      }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
      super.onDrawOver(c, parent, state);
    }
  }

  private static class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private ItemTouchAdapter adapter;

    public ItemTouchHelperCallback(ItemTouchAdapter adapter) {
      this.adapter = adapter;
    }

    /**
     * Cells can be dragged in any direction; the 0 for swipe flags disables swiping.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      //返回可拖动的方向 LEFT RIGHT START END UP DOWN
      return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
          | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
          | ItemTouchHelper.START | ItemTouchHelper.END, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
      return true;
    }

    @Override
    public boolean onMove(final RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
      adapter.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
      // Offsets depend on each position's parity and first-row status. They are recomputed after
      // the move is applied by posting the call, so moved cells get the right margins.
      viewHolder.itemView.post(new Runnable() {
        @Override
        public void run() {
          recyclerView.invalidateItemDecorations();
        }
      });
      return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
      super.onSelectedChanged(viewHolder, actionState);
      // A null holder in the idle state means the dragged cell was released.
      if (viewHolder == null) {
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
          adapter.reset();
        }
      }
    }
  }

  /**
   * Sums downloaded and total bytes over all of the template's fonts, then updates the progress
   * bar only if the template's cell is currently visible. The child index is the position minus
   * the first visible position, because getChildAt indexes attached children only.
   */
  private void update(final Template model, String path) {
    float currentSize = 0f;
    float totalSize = 0f;
    for (int i = 0; i < model.fonts.size(); i++) {
      currentSize = currentSize + (currentFontSize.get(model.fonts.get(i).url) == null ? 0 : currentFontSize.get(model.fonts.get(i).url));
      totalSize = totalSize + (totalFontSize.get(model.fonts.get(i).url) == null ? 0 : totalFontSize.get(model.fonts.get(i).url));
    }

    if (list.indexOf(model) != -1) {
      int index = list.indexOf(model);
      int firstPosition = manager.findFirstVisibleItemPosition();
      int lastPosition = manager.findLastVisibleItemPosition();
      if (index >= firstPosition && index <= lastPosition) {
        View view = recyclerView.getChildAt(index - firstPosition);
        if (view != null)
          updateProgress(view.findViewById(R.id.download_container), view.findViewById(R.id.progress), currentSize / totalSize);
      }
    }
  }

  private void updateProgress(View container, View progress, float progressValue) {
    if (container == null || progress == null) return;

    // A ratio of 1 or more means every font has finished, so the whole download overlay is hidden.
    if (progressValue >= 1) {
      container.setVisibility(View.GONE);
    } else {
      if (container != null && container.getVisibility() == View.GONE)
        container.setVisibility(View.VISIBLE);
      if (container.findViewById(R.id.down_load).getVisibility() == View.VISIBLE) {
        container.findViewById(R.id.down_load).setVisibility(View.GONE);
      }

      if (progress.getVisibility() == View.GONE)
        progress.setVisibility(View.VISIBLE);

      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progress.getLayoutParams();
      // The bar width is the container width less 20dp, scaled by the ratio. For example,
      // (500-60)*0.5 = 220px.
      layoutParams.width = (int) ((container.getMeasuredWidth() - Utils.dip2px(20)) * progressValue);
      progress.setLayoutParams(layoutParams);
    }
  }

  /**
   * Holds the fragment weakly so a pending download does not keep it alive; each callback does
   * nothing once the fragment has been collected.
   */
  private static class FontDownloadListener extends FileDownloadCallback {

    private String url;
    private WeakReference<LightEditFragmentNotLogIn> w;
    private Template template;

    public FontDownloadListener(LightEditFragmentNotLogIn fragment, Template template, String url) {
      super(template.templateId, url);
      this.url = url;
      this.w = new WeakReference<>(fragment);
      this.template = template;
    }


    @Override
    public void onDownloadSuccess(String filePatch, long fileSize) {
      // Zip downloads are unpacked, and progress is refreshed whether or not the file was a zip.
      if (filePatch.endsWith(".zip")) {
        UnZipUtils.unZipFile(filePatch, new UnZipListener() {
          @Override
          public void onSuccess(File outFile) {
          }

          @Override
          public void onError() {
          }
        });
      }
      if (w != null && w.get() != null) {
        w.get().update(template, filePatch);
      }
    }

    @Override
    protected void onDownloadError(String fileUrl, String msg) {
      if (w != null && w.get() != null)
        w.get().onDownloadFontError(templateId, fileUrl);
    }

    @Override
    public void onDownloadProgress(String fileUrl, long currentSize, long totalSize) {
      if (w != null && w.get() != null) {
        w.get().onDownloadFontProgress(template, fileUrl, currentSize, totalSize);
        w.get().update(template, fileUrl);
      }
    }

    @Override
    public void onGetFileLength(String fileUrl, long fileSize) {
      if (w != null && w.get() != null) {
        // The current count is reset to 0 and the total is recorded before progress arrives, so
        // the ratio starts at zero.
        w.get().currentFontSize.put(fileUrl, 0L);
        w.get().totalFontSize.put(fileUrl, fileSize);
      }
    }
  }

  private void onDownloadFontProgress(final Template closure, final String fontUrl, final long currentSize, final long totalSize) {
    // Stores the latest counts; update, called right after by the listener, reads them.
    currentFontSize.put(fontUrl, currentSize);
    totalFontSize.put(fontUrl, totalSize);
  }


  private void onDownloadFontError(String fontUrl, String msg) {
  }

  /**
   * Clicks on the whole cell and on its download overlay both report the holder's position to the
   * listener.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public ImageView cover;
    private OnAdapterItemClickListener listener;
    public View container, progress, download;

    public ViewHolder(View itemView, OnAdapterItemClickListener listener) {
      super(itemView);
      this.listener = listener;
      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
      container = itemView.findViewById(R.id.download_container);
      container.setOnClickListener(this);
      download = itemView.findViewById(R.id.down_load);
      cover = (ImageView) itemView.findViewById(R.id.image_view);
      progress = itemView.findViewById(R.id.progress);
    }

    @Override
    public void onClick(View view) {
      if (listener != null)
        listener.onAdapterItemClick(view, getPosition());
    }

    @Override
    public boolean onLongClick(View view) {
      // A long press lifts the cell by tilting it −9°, scaling it to 1.1 and raising its elevation
      // from 1dp to 5dp. Returning false leaves the long click unconsumed.
      ObjectAnimator.ofFloat(view, "rotation", 0f, -9f).setDuration(200).start();
      ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f).setDuration(200).start();
      ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f).setDuration(200).start();
      ObjectAnimator.ofFloat(view, "elevation", Utils.dip2px(1), Utils.dip2px(5)).setDuration(200).start();
      return false;
    }
  }
}
