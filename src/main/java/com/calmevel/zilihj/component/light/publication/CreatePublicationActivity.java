/*
 * Lets a signed-in user create a publication, or edit one when an "id" extra is passed, by
 * entering a title, a description and up to three tags, uploading a cover and an illustration,
 * then sending everything to the server. onCreate runs init, which wires the views and, in edit
 * mode, sends GetPublicationDetailRequest; its result fills the form and sets entity, so the
 * submit button then sends an update instead of a create. Picked or captured images go through
 * onActivityResult to ImageUtils.uploadImage, and the returned URL fills the slot chosen by
 * isCover. Tags live in the tags list and are drawn as chips ahead of a trailing EditText, whose
 * text watcher and key listener turn Enter into a new tag and Delete at the start into
 * select-then-remove. Root layout changes detect the soft keyboard, and ScrollHandler waits for
 * scrolling to settle before it keeps the focused field visible.
 */
package com.calmevel.zilihj.component.light.publication;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.component.light.commen.ChooseImageDialog;
import com.calmevel.zilihj.component.ui.SelectionEditText;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.event.PublicationChangeEvent;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.img.OnUploadImgListener;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.PublicationEntity;
import com.calmevel.zilihj.responseentity.PublicationResponse;
import com.calmevel.zilihj.util.DialogUtil;
import com.calmevel.zilihj.util.KeyBoardUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CreatePublicationActivity extends AppCompatActivity implements View.OnClickListener, View.OnLayoutChangeListener, SelectionEditText.OnSelectionChangedListener,
  TextWatcher, View.OnKeyListener, OnUploadImgListener, CompoundButton.OnCheckedChangeListener, Animator.AnimatorListener, DialogInterface.OnDismissListener {

  private ImageView back;
  private TextView create, pageTitle;
  private NestedScrollView scrollView;
  private ImageView illustrationImg;
  private View illustrationContainer;
  private SelectionEditText title, desc;
  private View bottomMenu, space, titleDivider;
  /**
   * Illustration height as a fraction of screen width; a 1080px-wide screen gives imgHeight
   * (int)(1080 * 0.43) = 464.
   */
  private float rate = 0.43f;
  private int screenHeight = Utils.getScreenHeight();
  private int statusBarHeight = Utils.getStatusBarHeight();
  /**
   * Set in onLayoutChange when the root view's bottom moves by more than a third of the screen
   * height, which is taken as the keyboard opening or closing.
   */
  private boolean isSoftPoped;
  private int imgHeight = (int) (Utils.getScreenWidth() * rate);
  private int titleHeight = Utils.dip2px(55);
  /**
   * Scroll distance before the title bar starts to fade in, also trimmed from the end of the fade
   * range.
   */
  private int offset = Utils.dip2px(10);
  /**
   * Width of the tag input when no tags exist; minWidth, half of it, is used once chips are shown.
   * With a 1080px screen and dip2px(120) = 360, these are 720 and 360.
   */
  private int maxWidth = Utils.getScreenWidth() - Utils.dip2px(120);
  private int minWidth = maxWidth / 2;
  private final String HINT = "输入标签";
  private ImageView coverImg;
  private ImageView headImg;
  private TextView userName;
  private LinearLayout tagsContainer;
  private ChooseImageDialog dialog;
  private String captureName;
  /**
   * Camera shots are written here under captureName, and onActivityResult reads them back from the
   * same place.
   */
  private String captureFolder = Utils.getExternalImageCachePath();
  /**
   * Chooses the slot the next finished upload fills: coverUrl when true, illustrationUrl when
   * false.
   */
  private boolean isCover = true;
  private OnClickListener listener;
  /**
   * Committed tags in display order; afterTextChanged and onTagsDismiss keep the count at three or
   * fewer.
   */
  private ArrayList<String> tags = new ArrayList<>(3);
  private EditText editText;
  private int colorWhite, colorBlack, colorBlue;
  private int drawableSelected, drawableUnSelected;
  private DialogUtil.LoadingDialog loadingDialog;
  /**
   * Empty until an upload succeeds or the edit data has a cover; submitting is refused while it is
   * empty.
   */
  private String coverUrl = "";
  private String illustrationUrl = "";
  private User user;
  private Handler myHandler;
  /**
   * Non-null only after the detail request succeeds, and that switches submitting from the create
   * request to the update request.
   */
  private PublicationEntity entity;
  /**
   * Sent as the price parameter by both the create request and the update request.
   */
  private int amount = 0;
  private String id = "";//传递进来的
  private ArrayList<Integer> prices = new ArrayList<>();
  private HorizontalScrollView horizontalScrollView;
  private boolean isCreatePublication = true;
  /**
   * True from the start of an upload until its success or error callback, and it stops the image
   * dialog from opening again meanwhile.
   */
  private boolean isPicUploading = false;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    Utils.dealStatusBarWithDifferentBrand(this, Color.BLACK);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create_publication);
    // captureName is restored so a camera result that arrives after the activity was recreated can
    // still find its output file.
    if (savedInstanceState != null) {
      captureName = savedInstanceState.getString("captureName");
    }
    init();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("captureName", captureName);
  }

  /**
   * initViews calls finish() and returns early when no user is stored, and the null check here
   * then skips the rest of the setup.
   */
  protected void init() {
    initViews();
    if (user == null) {
      return;
    }
    colorWhite = Color.WHITE;
    Resources resources = getResources();
    colorBlack = resources.getColor(R.color.color_272D2F);
    colorBlue = resources.getColor(R.color.blue_0076FF);
    drawableSelected = R.drawable.shape_tags_bg_white_blue_stroke;
    drawableUnSelected = R.drawable.shape_tags_bg_blue;
    user = DBUtils.getInstance().getUser();
    loadingDialog = DialogUtil.getLoadingDialog(this);
    loadingDialog.setCancelable(false);
    loadingDialog.setCanceledOnTouchOutside(false);
    dialog = new ChooseImageDialog(this);
    dialog.setOnItemClickListener(this);
    // Both helpers hold this activity only through a WeakReference.
    myHandler = new ScrollHandler(this);
    listener = new OnClickListener(this);
    ImageUtils.loadImg(user.getHeadImgUrl(), headImg);
    initAmountDialog();
    initTags();
    // A non-empty id means editing an existing publication, so its current data is loaded from the
    // server.
    id = getIntent().getStringExtra("id");
    if (!TextUtils.isEmpty(id)) {
      isCreatePublication = false;
      HttpUtils.getInstance().post(new GetPublicationDetailRequest(this, id));
    }

  }

  /**
   * Binds views and listeners; it must run before any other setup because everything after it
   * reads the fields it assigns.
   */
  private void initViews() {
    user = DBUtils.getInstance().getUser();
    if(user == null){
      ToastUtils.showError("请先登录");
      finish();
      return;
    }
    headImg = findViewById(R.id.head_img);
    editText = findViewById(R.id.edit_text);
    userName = findViewById(R.id.user_name);
    if (!TextUtils.isEmpty(user.getHeadImgUrl())) {
      ImageUtils.loadImg(user.getHeadImgUrl(), headImg);
    }
    userName.setText(TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname());

    // The tag input shows its cursor only while it has focus.
    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          editText.setCursorVisible(true);
        } else {
          editText.setCursorVisible(false);
        }
      }
    });
    editText.addTextChangedListener(this);
    editText.setOnKeyListener(this);
    // Layout changes of the root view are how keyboard show/hide is detected, in onLayoutChange.
    findViewById(R.id.root_view).addOnLayoutChangeListener(this);
    findViewById(R.id.change_cover_container).setOnClickListener(this);
    create = findViewById(R.id.create);
    create.setOnClickListener(this);
    findViewById(R.id.change_illustration_container).setOnClickListener(this);
    back = findViewById(R.id.back);
    back.setOnClickListener(this);
    illustrationImg = findViewById(R.id.illustration);
    illustrationContainer = findViewById(R.id.illustration_container);
    coverImg = findViewById(R.id.cover);
    pageTitle = findViewById(R.id.page_title);
    title = findViewById(R.id.title);
    title.setListener(this);
    desc = findViewById(R.id.desc);
    desc.setListener(this);
    bottomMenu = findViewById(R.id.bottom_menu_container);
    titleDivider = findViewById(R.id.title_divider);
    // The illustration area is sized to imgHeight so the scroll-fade math below, which is based on
    // imgHeight, lines up with it.
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) illustrationContainer.getLayoutParams();
    layoutParams.height = imgHeight;
    illustrationContainer.setLayoutParams(layoutParams);
    space = findViewById(R.id.space);
    scrollView = findViewById(R.id.scroll_view);
    // Fades in the title bar and gives the illustration a parallax effect as the page scrolls.
    // With imgHeight 464, titleHeight 165 and offset 30, targetF is 299: scrollY up to 30 gives
    // alpha 0, scrollY 164 gives (164 - 30) / 269 ≈ 0.5, and anything past 269 gives 1. The
    // parallax shift is scrollY / 3, using integer division, and stops growing at 299 / 3 ≈ 99.
    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        float targetF = imgHeight - titleHeight;
        float alphaF;
        if (scrollY <= offset) {
          alphaF = 0;
        } else if (scrollY > offset && scrollY <= targetF - offset) {
          alphaF = (scrollY - offset) / (targetF - offset);
        } else {
          alphaF = 1.0f;
        }
        int scrollValue;
        if (scrollY <= targetF) {
          scrollValue = (int) (scrollY / 3);
        } else {
          scrollValue = (int) (targetF / 3);
        }
        dealIllustration(scrollValue);
        space.setAlpha(alphaF);
        titleDivider.setAlpha(alphaF);
        // Title text and the back arrow are both tinted from white toward colorBlack by the same
        // alpha; any exception thrown while tinting is ignored so scrolling goes on.
        int color = Utils.caculateColor(colorWhite, colorBlack, alphaF);
        pageTitle.setTextColor(color);
        try {
          Drawable drawable;
          drawable = back.getDrawable();
          if (drawable instanceof VectorDrawableCompat) {
            ((VectorDrawableCompat) drawable).setTint(color);
          } else if (drawable instanceof VectorDrawable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              ((VectorDrawable) drawable).setTint(color);
            }
          }
        } catch (Exception e) {
        }
      }
    });
    horizontalScrollView = findViewById(R.id.horizontal_scroll_view);
    tagsContainer = findViewById(R.id.container);
  }

  /**
   * A zero-duration ObjectAnimator applies the translation at once, and the call is skipped when
   * the value is already current.
   */
  public void dealIllustration(int currentY) {
    if (currentY != illustrationImg.getTranslationY()) {
      ObjectAnimator.ofFloat(illustrationImg, "translationY", illustrationImg.getTranslationY(), currentY).setDuration(0).start();
    }
  }

  /**
   * Chip view ids are the tag index plus this offset, so onTagsItemClick can get the index back by
   * subtracting it.
   */
  private final int tagsIdOffset = 61681;

  /**
   * Rebuilds every chip from tags and clears any chip selection. The EditText is always added
   * last, and resetTagsStatus depends on that because it skips the last child.
   */
  private void initTags() {
    selectedId = -1;
    tagsContainer.removeAllViews();
    int count = tags.size() > 3 ? 3 : tags.size();
    for (int i = 0; i < tags.size(); i++) {
      View view = getView(i, tags.get(i));
      tagsContainer.addView(view);
    }
    // 没有标签时输入框占满宽度并显示提示
    if (count == 0) {
      editText.setMinWidth(maxWidth);
      editText.setHint(HINT);
    } else {
      editText.setMinWidth(minWidth);
      editText.setHint("");
    }
    tagsContainer.addView(editText);
  }

  /**
   * Inflates one chip with its id set to index + tagsIdOffset; the first chip gets extra left
   * padding.
   */
  private View getView(int i, String s) {
    View view = LayoutInflater.from(tagsContainer.getContext()).inflate(R.layout.create_publication_tags_item, tagsContainer, false);
    view.setId(i + tagsIdOffset);
    view.setOnClickListener(listener);
    if (i == 0) {
      view.setPadding(Utils.dip2px(11), 0, 0, 0);
    }
    TextView textView = view.findViewById(R.id.text_view);
    textView.setText(String.valueOf(s));
    return view;
  }

  /**
   * While the keyboard is up and the input has focus, a click selects that chip; otherwise it
   * opens the keyboard and moves the cursor to the end of the input.
   */
  private void onTagsItemClick(int vId) {
    if (isSoftPoped && editText.isFocused()) {
      selectedId = vId - tagsIdOffset;
      resetTagsStatus();
    } else {
      KeyBoardUtil.showSoft(editText);
      editText.requestFocus();
      editText.setCursorVisible(true);
      editText.setSelection(editText.length());
    }
  }

  /**
   * Restyles all children except the last one (the input), giving the chip at selectedId the
   * selected drawable and blue text and the others the normal look. It does nothing when only the
   * input is present.
   */
  private void resetTagsStatus() {
    int size = tagsContainer.getChildCount();
    if (size <= 1) return;
    for (int i = 0; i < size - 1; i++) {
      final View view = tagsContainer.getChildAt(i); /*注意不要删除editText*/
      final TextView textView = view.findViewById(R.id.text_view);
      if (textView != null) {
        int drawable = selectedId == i ? drawableSelected : drawableUnSelected;
        int textColor = selectedId == i ? colorBlue : colorWhite;
        textView.setBackgroundResource(drawable);
        textView.setTextColor(textColor);
      }
    }
  }

  /**
   * Hides the keyboard for both title and desc whenever the dialog this is attached to is
   * dismissed.
   */
  @Override
  public void onDismiss(DialogInterface dialog) {
    hideAllSoft();
  }

  public static void startActivity(Activity activity) {
    activity.startActivity(new Intent(activity, CreatePublicationActivity.class));
  }

  /**
   * Opens the screen for a result; a successful update answers with RESULT_OK.
   */
  public static void startActivity(Activity activity, String id, boolean isCreatePublication, int requestCode) {
    Intent intent = new Intent(activity, CreatePublicationActivity.class);
    intent.putExtra("id", id);
    intent.putExtra("type", isCreatePublication);
    activity.startActivityForResult(intent, requestCode);
  }


  /**
   * When the keyboard is showing, the first Back only toggles it; only a later Back finishes.
   */
  @Override
  public void onBackPressed() {
    if (isSoftPoped) {
      KeyBoardUtil.toggleSoftInput();
    } else {
      finish();
    }
  }

  private void hideAllSoft() {
    KeyBoardUtil.hideSoft(title);
    KeyBoardUtil.hideSoft(desc);
  }

  @Override
  public void onClick(View v) {
    v.getId();
    switch (v.getId()) {
      case R.id.back:
        onBackPressed();
        break;
      case R.id.pic_container:
        Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked image comes back in onActivityResult under request code 0x99.
        startActivityForResult(picIntent, 0x99);
        overridePendingTransition(R.anim.activity_anim_bottom_to_top, R.anim.activity_anim_not_change);
        break;
      case R.id.cap_container:
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The previous capture file is deleted before a new time-stamped name is made, so only the
        // latest shot stays in captureFolder.
        if (!TextUtils.isEmpty(captureName)) {
          final File file = new File(captureFolder, captureName);
          if (file.exists() && file.isFile()) {
            file.delete();
          }
        }
        captureName = "capture" + System.currentTimeMillis() + ".jpg";
        Uri uri = Uri.fromFile(new File(captureFolder, captureName));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult(intent, 0x9c);
        overridePendingTransition(R.anim.activity_anim_bottom_to_top, R.anim.activity_anim_not_change);
        break;
      case R.id.create:
        // Any text still in the tag input is committed as a tag before the form is read, so it is
        // included in the keywords.
        onTagsDismiss();
        String titleS = title.getText().toString().trim();
        String descS = desc.getText().toString().trim();
        String illustrationS = TextUtils.isEmpty(illustrationUrl) ? "" : illustrationUrl;
        if (TextUtils.isEmpty(titleS)) {
          ToastUtils.showError("字刊名称不可为空");
          return;
        }
        if (TextUtils.isEmpty(descS)) {
          ToastUtils.showError("描述信息不可为空");
          return;
        }
        if (TextUtils.isEmpty(coverUrl)) {
          ToastUtils.showError("请上传封面图片");
          return;
        }
        loadingDialog.show();
        // Tags are joined with commas and the trailing one is cut off; ["a", "b"] becomes "a,b,",
        // then "a,b". No tags gives an empty string.
        String keywordStr = "";
        for (int i = 0; i < tags.size(); i++) {
          String tag = tags.get(i);
          keywordStr += tag + ",";
        }
        if(!TextUtils.isEmpty(keywordStr)){
          keywordStr = keywordStr.substring(0,keywordStr.length() - 1);
        }
        // entity is set only by a successful detail load, so the update request is used only when
        // editing.
        if (entity != null) {
          HttpUtils.getInstance().post(new UpdatePublicationRequest(this, id, titleS, descS, coverUrl, illustrationS, keywordStr, amount));
        } else {
          HttpUtils.getInstance().post(new CreatePublicationRequest(this, titleS, descS, coverUrl, illustrationS, keywordStr, amount));
        }
        break;
      case R.id.change_cover_container:
        // isCover is set before the dialog opens so the upload that follows fills the right slot;
        // both buttons are blocked while an upload is still running.
        if (!isPicUploading) {
          isCover = true;
          dialog.show();
        } else {
          ToastUtils.showWarning("请等待图片上传完成");
        }
        break;
      case R.id.change_illustration_container:
        if (!isPicUploading) {
          isCover = false;
          dialog.show();
        } else {
          ToastUtils.showWarning("请等待图片上传完成");
        }

        break;
    }
  }


  @Override
  public void onSelectionChanged(EditText editText, int selStart, int selEnd) {
    onSelectionChange(editText);
  }

  /**
   * Scrolls so the focused field's cursor line sits between the title bar and the bottom menu. For
   * an empty field it uses the field's top: with currentY 200, statusBarHeight 60 and titleHeight
   * 165, the result 200 - 60 - 165 = -25 scrolls up 25px. If instead currentY + titleHeight falls
   * below the menu's top, it scrolls down by the overlap.
   */
  public void onSelectionChange(EditText editText) {
//    底部工具条的y的
    int[] location1 = new int[2];
    bottomMenu.getLocationOnScreen(location1);
//    edit text 的位置，以它的左上角为准
    int[] location = new int[2];
    editText.getLocationOnScreen(location);
    if (TextUtils.isEmpty(editText.getText())) {
      int currentY = location[1];
//    将要划到的位置
      int targetY = currentY + titleHeight;
      if (currentY - statusBarHeight - titleHeight < 0) {
        scrollView.smoothScrollBy(0, currentY - statusBarHeight - titleHeight);
      } else if (targetY - location1[1] > 0) {
        scrollView.smoothScrollBy(0, targetY - location1[1]);
      }
    } else {
      int currentY = location[1];
//      一些准备工作
      int selectedStart = editText.getSelectionStart();
      Layout layout = editText.getLayout();
//      当前行
      int line = 0;
      if (layout != null) {
        line = layout.getLineForOffset(selectedStart);
      }
      line = line + 1;
//      一共的行数的数
      int allLine = editText.getLineCount();
//     每一行的高度
      int eachLineHeight = 0;
      if (allLine != 0) {
        eachLineHeight = (editText.getHeight() - editText.getPaddingTop() - editText.getPaddingBottom()) / allLine;
      }
//      将要划到的位置(beneath)
      int targetY;
      if (line >= allLine) {
        targetY = currentY + editText.getHeight() + statusBarHeight;
      } else {
        targetY = currentY + line * eachLineHeight + editText.getPaddingTop() + statusBarHeight;
      }
//      顶部位置(top)
      int topY;
      if (line == 1) {
        topY = currentY - statusBarHeight;
      } else {
        topY = currentY + editText.getPaddingTop() + (line - 1) * eachLineHeight - statusBarHeight;
      }
//    statusHeight+titleHeight位置，以v.y+selectedStart的y比对
      if (topY - statusBarHeight - titleHeight < 0) {
        scrollView.smoothScrollBy(0, topY - statusBarHeight - titleHeight);
      } else if (targetY - location1[1] > 0) {
        scrollView.smoothScrollBy(0, targetY - location1[1]);
      }
    }
  }

  /**
   * Each layout change replaces any pending settle message with one that carries the current
   * scroll position after 20ms. A drop of the bottom by more than a third of the screen height
   * counts as the keyboard opening; with screenHeight 1920 the threshold is 640px.
   */
  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    if (myHandler.hasMessages(61471)) {
      myHandler.removeMessages(61471);
    }
    Message msg = Message.obtain();
    msg.what = 61471;
    msg.arg1 = scrollView.getScrollY();
    myHandler.sendMessageDelayed(msg, 20l);
    if (oldBottom > bottom && (oldBottom - bottom) > screenHeight / 3) {
      isSoftPoped = true;
    } else if (bottom > oldBottom && (bottom - oldBottom) > screenHeight / 3) {
      isSoftPoped = false;
      horizontalScrollView.smoothScrollTo(0, 0);
      editText.setCursorVisible(false);
      onTagsDismiss();
    }
  }

  /**
   * Polls every 20ms until the scroll position matches the one in the message, then runs
   * onSelectionChange on whichever of title or desc has focus. It does nothing once the activity
   * has been collected.
   */
  private static class ScrollHandler extends Handler {
    private WeakReference<CreatePublicationActivity> activityRef;

    public ScrollHandler(CreatePublicationActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (activityRef == null || activityRef.get() == null) return;
      NestedScrollView scrollView = activityRef.get().scrollView;
      if (msg.arg1 == scrollView.getScrollY()) {
        EditText editText = activityRef.get().title;
        EditText desc = activityRef.get().desc;
        if (editText.isFocused()) {
          activityRef.get().onSelectionChange(editText);
        } else if (desc.isFocused()) {
          activityRef.get().onSelectionChange(desc);
        }

      } else {
        Message msg1 = Message.obtain();
        msg1.arg1 = scrollView.getScrollY();
        msg1.what = 61471;
        sendMessageDelayed(msg1, 20);
      }
    }
  }

  /**
   * Commits the input text as a new tag if fewer than three exist. The text watcher is detached
   * while the input is cleared so afterTextChanged does not react to that change.
   */
  private synchronized void onTagsDismiss() {
    if (tags.size() < 3) {
      String text = editText.getText().toString();
      if (!TextUtils.isEmpty(text)) {
        editText.removeTextChangedListener(this);
        editText.setText("");
        tags.add(text);
        initTags();
        editText.requestFocus();
        editText.addTextChangedListener(this);
      }
    }
  }


  /**
   * Chip click handler that holds the activity weakly and passes the clicked view id to
   * onTagsItemClick.
   */
  private static class OnClickListener implements View.OnClickListener {
    private WeakReference<CreatePublicationActivity> activityRef;

    public OnClickListener(CreatePublicationActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View v) {
      if (activityRef != null && activityRef.get() != null) {
        activityRef.get().onTagsItemClick(v.getId());
      }
    }
  }

  /**
   * Index into tags of the highlighted chip, or -1 when none is highlighted.
   */
  private int selectedId = -1;

  /**
   * Saves the cursor position and the full text before each edit so afterTextChanged can find out
   * what was inserted.
   */
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    beforeSelectionStart = editText.getSelectionStart();
    beforeString = s.toString();
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  private int beforeSelectionStart;
  private String beforeString;

  /**
   * Any edit clears the chip highlight. When the inserted span is exactly one newline, the text
   * from before the edit becomes a tag; for example "cat" with the cursor at 3 plus Enter gives
   * the span "\n" and the tag "cat". At three tags, the old text is put back instead.
   */
  @Override
  public void afterTextChanged(Editable s) {
    if (selectedId != -1) {
      selectedId = -1;
      resetTagsStatus();
    }
    if (s.length() == 0) return;
    String realText = s.toString();
    int selectionStart = editText.getSelectionStart();
    if (selectionStart > beforeSelectionStart) {
      String content = realText.substring(beforeSelectionStart, selectionStart);
      if ("\n".equals(content)) {
        // The watcher is removed while setText runs so these programmatic changes do not re-enter
        // this method.
        editText.removeTextChangedListener(this);
        if (tags.size() >= 3) {
          ToastUtils.showError("最多添加三个标签");
          editText.setText(beforeString);
          editText.setSelection(editText.length());
        } else {
          editText.setText("");
          tags.add(beforeString);
          initTags();
          editText.requestFocus();
        }
        editText.addTextChangedListener(this);
      }
    }
  }

  /**
   * Delete with the cursor at position 0 first highlights the last chip, and a second press
   * removes the highlighted chip; with tags [a, b], the first press selects index 1 and the next
   * removes "b". Returning false lets the EditText still handle the key.
   */
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
      if (editText.getSelectionStart() == 0) {
        if (selectedId != -1 && selectedId >= 0 && selectedId < tags.size()) {
          tags.remove(selectedId);
          initTags();
          editText.requestFocus();
        } else {
          selectedId = tags.size() - 1;
          resetTagsStatus();
        }
      }
    }
    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Canceled or failed results are ignored, so an upload starts only after a confirmed pick or
    // capture.
    if (resultCode != RESULT_OK) return;
    Uri uri;
    switch (requestCode) {
      case 0x9c:
        // Uses the name kept in captureName, which also survives recreation through
        // onSaveInstanceState, to find the camera output.
        File capFile = new File(captureFolder, captureName);
        if (loadingDialog != null)
          loadingDialog.dismiss();
        isPicUploading = true;
        ImageUtils.uploadImage(capFile.getAbsolutePath(), this);
        break;
      case 0x99:
        if (data == null) return;
        uri = data.getData();
        // The gallery content Uri is turned into a file path before it is uploaded.
        File picFile = new File(Utils.getPath(uri));
        if (loadingDialog != null)
          loadingDialog.dismiss();
        isPicUploading = true;
        ImageUtils.uploadImage(picFile.getAbsolutePath(), this);
        break;
      case 61684:
        user = DBUtils.getInstance().getUser();
        break;
    }
  }

  @Override
  public void onUploadProgress(long current, long total) {

  }

  /**
   * Stores the URL and shows the image in the slot isCover chose when the upload started, then
   * allows new uploads again.
   */
  @Override
  public synchronized void onUploadSuccess(String httpUrl) {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    if (isCover) {
      coverUrl = httpUrl;
      ImageUtils.loadImg(httpUrl, coverImg);
    } else {
      illustrationUrl = httpUrl;
      ImageUtils.loadImg(httpUrl, illustrationImg);
    }
    isPicUploading = false;
  }

  @Override
  public void onUploadImgError(String message) {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    isPicUploading = false;
    ToastUtils.showError("图片上传失败，请稍后再试");
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

  }

  /**
   * Posts the form fields to the add endpoint. Each callback reaches the activity through
   * getMainObject(), closes the loading dialog, and either hands the returned entity on or shows
   * the server's error text.
   */
  private static class CreatePublicationRequest extends BaseRequest<CreatePublicationActivity, PublicationResponse> {

    public CreatePublicationRequest(CreatePublicationActivity weakReference, String title, String desc, String coverUrl, String illustration, String keywords, int price) {
      super(weakReference);
      putParam("title", title);
      putParam("desc", desc);
      putParam("coverUrl", coverUrl);
      putParam("illustration", illustration);
      putParam("keywords", keywords);
      putParam("price", price);
    }

    @Override
    protected void onSuccess(PublicationResponse response) {
      getMainObject().loadingDialog.dismiss();
      getMainObject().onCreatePublicationSuccess(response.data);
    }

    @Override
    protected void onError(String error) {
      getMainObject().loadingDialog.dismiss();
    }

    @Override
    protected void onCodeError(PublicationResponse loginResponse) {
      getMainObject().loadingDialog.dismiss();
      ToastUtils.showError(loginResponse.desc);
    }

    @Override
    protected Class<PublicationResponse> getClazz() {
      return PublicationResponse.class;
    }

    @Override
    protected String getUrl() {
      return "/zi/publication/add";
    }
  }

  /**
   * Broadcasts a change event with type 0, then, if the server returned an entity, opens its
   * detail screen and closes this one.
   */
  private void onCreatePublicationSuccess(PublicationEntity entity) {
    EventBus.getDefault().post(new PublicationChangeEvent(entity, 0));
    if (entity != null) {
      PublicationDetailActivity.startActivity(this, entity.publicationId);
      finish();
    }
  }

  /**
   * Broadcasts a change event with type 1 and, when an entity came back, returns RESULT_OK to the
   * caller.
   */
  private void onUpdatePublicationSuccess(PublicationEntity entity) {
    EventBus.getDefault().post(new PublicationChangeEvent(entity, 1));
    if (entity != null) {
      setResult(RESULT_OK);
      finish();
    }
  }

  /**
   * Same as the create request, with the publication id added, sent to the update endpoint.
   */
  private static class UpdatePublicationRequest extends BaseRequest<CreatePublicationActivity, PublicationResponse> {

    public UpdatePublicationRequest(CreatePublicationActivity weakReference, String id, String title, String desc, String coverUrl, String illustration, String keywords, int price) {
      super(weakReference);
      putParam("id", id);
      putParam("title", title);
      putParam("desc", desc);
      putParam("coverUrl", coverUrl);
      putParam("illustration", illustration);
      putParam("keywords", keywords);
      putParam("price", price);
    }

    @Override
    protected void onSuccess(PublicationResponse response) {
      getMainObject().loadingDialog.dismiss();
      getMainObject().onUpdatePublicationSuccess(response.data);
    }

    @Override
    protected void onError(String error) {
      getMainObject().loadingDialog.dismiss();
    }

    @Override
    protected void onCodeError(PublicationResponse loginResponse) {
      getMainObject().loadingDialog.dismiss();
      ToastUtils.showError(loginResponse.desc);
    }

    @Override
    protected Class<PublicationResponse> getClazz() {
      return PublicationResponse.class;
    }

    @Override
    protected String getUrl() {
      return "/zi/publication/update";
    }
  }

  @Override
  public void onAnimationStart(Animator animation) {

  }

  @Override
  public void onAnimationEnd(Animator animation) {

  }

  @Override
  public void onAnimationCancel(Animator animation) {

  }

  @Override
  public void onAnimationRepeat(Animator animation) {

  }

  /**
   * Fills the form from the loaded publication and sets entity, which makes the submit button send
   * an update. Blank images fall back to the bundled defaults, and comma-separated keywords are
   * added to tags before the chips are rebuilt.
   */
  private void onGetPublicationSuccess(final PublicationEntity data) {
    entity = data;
    pageTitle.setText("更新字刊");
    create.setText("更新");
    if (!TextUtils.isEmpty(data.coverUrl)) {
      coverUrl = data.coverUrl;
      ImageUtils.loadImg(coverUrl, coverImg);
    } else {
      coverImg.setImageResource(R.drawable.png_create_publication_cover);
    }
    if (!TextUtils.isEmpty(data.illustration)) {
      illustrationUrl = data.illustration;
      ImageUtils.loadImg(illustrationUrl, illustrationImg);
    } else {
      illustrationImg.setImageResource(R.drawable.png_create_publication_bg);
    }
    String titleS = data.title;
    titleS = TextUtils.isEmpty(titleS) ? "" : titleS;
    title.setText(titleS);
    title.setSelection(title.length());
    String descS = data.desc;
    descS = TextUtils.isEmpty(descS) ? "" : descS;
    desc.setText(descS);
    String keywordsS = data.keywords;
    if (!TextUtils.isEmpty(keywordsS)) {
      String[] keywordArr = keywordsS.split(",");
      if (tags == null) return;
      for (int i = 0; i < keywordArr.length; i++) {
        tags.add(keywordArr[i]);
      }
    }

    initTags();
  }

  /**
   * Loads an existing publication by id, adding userId when the stored user has a customer id. A
   * request error closes the screen, while a server code error only shows its message.
   */
  private static class GetPublicationDetailRequest extends BaseRequest<CreatePublicationActivity, PublicationResponse> {

    public GetPublicationDetailRequest(CreatePublicationActivity weakReference, String id) {
      super(weakReference);
      putParam("id", id);
      if(getMainObject().user !=null && !TextUtils.isEmpty(getMainObject().user.getCustomerId())) {
        putParam("userId", getMainObject().user.getCustomerId());
      }
    }

    @Override
    protected void onSuccess(PublicationResponse response) {
      if (response != null)
        getMainObject().onGetPublicationSuccess(response.data);
    }

    @Override
    protected void onError(String error) {
      ToastUtils.showError("加载失败，请稍后再试");
      getMainObject().finish();
    }

    @Override
    protected void onCodeError(PublicationResponse loginResponse) {
      ToastUtils.showError(loginResponse.desc);
    }

    @Override
    protected Class<PublicationResponse> getClazz() {
      return PublicationResponse.class;
    }

    @Override
    protected String getUrl() {
      return "/zi/publication/get";
    }
  }

  private void initAmountDialog() {
  }
}
