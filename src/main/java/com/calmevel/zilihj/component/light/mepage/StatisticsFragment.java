/*
 * Shows the author's four totals (articles, reads, comments, likes) and a chart of one metric over
 * one time range. Both are fetched per selection and cached in memory. Two fields drive
 * everything: dayType for the range and type for the metric. Each click changes one of them and
 * calls doRequest. For the totals and for the chart alike, doRequest renders from the cache when
 * an entry exists, and otherwise cancels the previous call and posts a new one. Request callbacks
 * store the result and rerender through initCommon or initDetail. initCommon also slides the range
 * indicator, and initDetail highlights the chosen metric tile.
 */
package com.calmevel.zilihj.component.light.mepage;

import android.animation.ObjectAnimator;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;
import com.calmevel.zilihj.component.ui.ChartView;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.StatisticsChartResponse;
import com.calmevel.zilihj.responseentity.StatisticsChartWrapper;
import com.calmevel.zilihj.responseentity.StatisticsCommonWrapper;
import com.calmevel.zilihj.responseentity.StatisticsData;
import com.calmevel.zilihj.responseentity.StatisticsResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

import java.util.HashMap;

import okhttp3.Call;

public class StatisticsFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Totals cached by range key, for example "WEEK1". The map is never cleared, so returning to a
   * range reuses its numbers without a network call.
   */
  private HashMap<String, StatisticsCommonWrapper> commonData = new HashMap<>();
  /**
   * Chart data cached by range and metric joined with "_", for example "WEEK1_COMMENTCOUNT".
   */
  private HashMap<String, StatisticsChartWrapper> detailData =
      new HashMap<>();
  private View favoriteContainer;
  private View commentContainer;
  private View readContainer;
  private View articleContainer;
  private ChartView chartView;

  private TextView readCount;
  private TextView articleCount;
  private TextView favoriteCount;
  private TextView commentCount;

  private TextView title;
  private String customerId;
  /**
   * The defaults match the starting selection of one day and article count, which is why
   * selectedImg starts on the one-day indicator.
   */
  private String dayType = "DAY1";
  private String type = "ARTICLECOUNT";
  private View selectedImg;
  /**
   * Handles to the pending totals and chart requests, kept so that a new selection can cancel
   * them.
   */
  private Call common;
  private Call detail;
  private TextView totalNum;
  /**
   * Horizontal step between the five range positions: the screen width minus 70dp, split into four
   * gaps. Example: on a 1080px-wide screen at 3x density, 70dp is 210px, so the step is (1080 −
   * 210) / 4 = 217px, and "MONTH1" (index 3) sits at 651px.
   */
  private int itemOffset;
  /**
   * Background given to the selected metric tile. The others are cleared with 0.
   */
  @DrawableRes private int drawableRes;

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      // Records a screen view each time this page becomes visible in the pager.
      GAUtils.onScreen("/me/stats");
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_statistics;
  }

  @Override public void onViewInit() {
    itemOffset = (Utils.getScreenWidth() - Utils.dip2px(70)) / 4;
    drawableRes = R.drawable.shape_round_corner_bg_light_blue;
    customerId = SharedPreferenceUtil.getInstance().getString("customerId", "");
    // Views are looked up before doRequest because both the request callbacks and the cache-hit
    // paths write into them.
    initView();
    doRequest();
  }

  private void initView() {
    chartView = (ChartView) findViewById(R.id.chat_view);
    title = (TextView) findViewById(R.id.title);
    readCount = (TextView) findViewById(R.id.read_count);
    articleCount = (TextView) findViewById(R.id.article_count);
    favoriteCount = (TextView) findViewById(R.id.favorite_count);
    commentCount = (TextView) findViewById(R.id.comment_count);
    totalNum = (TextView) findViewById(R.id.num);
    commentContainer = findViewById(R.id.comment_container);
    readContainer = findViewById(R.id.read_container);
    favoriteContainer = findViewById(R.id.favorite_container);
    articleContainer = findViewById(R.id.article_container);
    selectedImg = findViewById(R.id.one_day_img);
    findViewById(R.id.read_container).setOnClickListener(this);
    findViewById(R.id.article_container).setOnClickListener(this);
    findViewById(R.id.favorite_container).setOnClickListener(this);
    findViewById(R.id.comment_container).setOnClickListener(this);
    findViewById(R.id.one_day_container).setOnClickListener(this);
    findViewById(R.id.one_week_container).setOnClickListener(this);
    findViewById(R.id.two_week_container).setOnClickListener(this);
    findViewById(R.id.one_month_container).setOnClickListener(this);
    findViewById(R.id.all_container).setOnClickListener(this);
  }

  private void doRequest() {
    // Any pending totals request is cancelled first, even when the cache is hit, so only the
    // current selection's request stays in flight.
    if (common != null) {
      common.cancel();
    }
    // Totals depend only on the range. Switching metric within the same range therefore hits the
    // cache, and initCommon still reruns to update totalNum for the new metric.
    if (commonData.get(dayType) == null) {
      common = HttpUtils.getInstance().post(new GetStatisticsRequest(this, dayType));
    } else {
      initCommon();
    }
    if (detail != null) {
      detail.cancel();
    }
    if (detailData.get(dayType + "_" + type) == null) {
      detail = HttpUtils.getInstance().post(new GetStatisticsRequestByType(this, dayType, type));
    } else {
      initDetail();
    }
  }

  private void initCommon() {
    StatisticsCommonWrapper wrapper = commonData.get(dayType);
    // The range indicator moves even when the data is missing and zeros are shown.
    resetTimeStatus();
    if (wrapper == null) {
      articleCount.setText("0");
      readCount.setText("0");
      commentCount.setText("0");
      favoriteCount.setText("0");
      totalNum.setText("0");
      return;
    }
    StatisticsData statisticsData = wrapper.statistic;
    if (statisticsData == null) {
      articleCount.setText("0");
      readCount.setText("0");
      commentCount.setText("0");
      favoriteCount.setText("0");
      totalNum.setText("0");
      return;
    }
    articleCount.setText(String.valueOf(statisticsData.ARTICLECOUNT));
    readCount.setText(String.valueOf(statisticsData.ARTICLEREADCOUNT));
    commentCount.setText(String.valueOf(statisticsData.COMMENTCOUNT));
    favoriteCount.setText(String.valueOf(statisticsData.LIKEARTICLECOUNT));
    // totalNum repeats the count for the selected metric. A type not listed here leaves it
    // unchanged.
    switch (type) {
      case "ARTICLEREADCOUNT":
        totalNum.setText(String.valueOf(statisticsData.ARTICLEREADCOUNT));
        break;
      case "COMMENTCOUNT":
        totalNum.setText(String.valueOf(statisticsData.COMMENTCOUNT));
        break;
      case "LIKEARTICLECOUNT":
        totalNum.setText(String.valueOf(statisticsData.LIKEARTICLECOUNT));
        break;
      case "ARTICLECOUNT":
        totalNum.setText(String.valueOf(statisticsData.ARTICLECOUNT));
        break;
    }
  }


  private void initDetail() {
    StatisticsChartWrapper wrapper = detailData.get(dayType + "_" + type);
    // When data is missing, the previous chart and tile highlight stay as they were.
    if (wrapper == null) {
      //no data error
      return;
    }
    resetCountStatus();
    chartView.setData(dayType, wrapper);
  }


  /**
   * A metric tile changes type and the chart title, while a range option changes only dayType.
   * Both then go through doRequest, which uses the cache when it can.
   */
  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.article_container:
        type = "ARTICLECOUNT";
        title.setText("文章数");
        doRequest();
        break;
      case R.id.comment_container:
        type = "COMMENTCOUNT";
        title.setText("评论数");
        doRequest();
        break;
      case R.id.favorite_container:
        type = "LIKEARTICLECOUNT";
        title.setText("喜欢数");
        doRequest();
        break;
      case R.id.read_container:
        type = "ARTICLEREADCOUNT";
        title.setText("阅读数");
        doRequest();
        break;
      case R.id.one_day:
      case R.id.one_day_img:
      case R.id.one_day_container:
        dayType = "DAY1";
        doRequest();
        break;
      case R.id.one_week_container:
        dayType = "WEEK1";
        doRequest();
        break;
      case R.id.two_week_container:
        dayType = "WEEK2";
        doRequest();
        break;
      case R.id.one_month_container:
        dayType = "MONTH1";
        doRequest();
        break;
      case R.id.all_container:
        dayType = "ALL";
        doRequest();
        break;
    }
  }

  private static class GetStatisticsRequestByType
      extends BaseRequest<StatisticsFragment, StatisticsChartResponse> {

    private String type;
    private String dayType;

    public GetStatisticsRequestByType(StatisticsFragment mMainObject, String dayType,
        String type) {
      super(mMainObject);
      this.type = type;
      this.dayType = dayType;
      putParam("customerId", getMainObject().customerId);
      putParam("dayType", dayType);
      putParam("type", type);
    }

    @Override protected void onSuccess(StatisticsChartResponse response) {
      // Results are stored under the range and metric this request was built with, so a late
      // response fills its own slot even if the selection has changed. initDetail then renders
      // whatever the current selection is.
      getMainObject().detailData.put(dayType + "_" + type, response.data);
      getMainObject().initDetail();
    }

    /**
     * On failure nothing is cached, so selecting the same range and metric again sends a new
     * request.
     */
    @Override protected void onError(String errMsg) {
      ToastUtils.showError("数据获取失败，请稍后再试");
    }

    @Override protected void onCodeError(StatisticsChartResponse response) {
      ToastUtils.showError(response.desc);
    }

    @Override protected Class<StatisticsChartResponse> getClazz() {
      return StatisticsChartResponse.class;
    }


    @Override protected String getUrl() {
      return "/zi/statistics/countStatisticByType";
    }
  }

  private static class GetStatisticsRequest
      extends BaseRequest<StatisticsFragment, StatisticsResponse> {

    private String type;

    public GetStatisticsRequest(StatisticsFragment mMainObject, String type) {
      super(mMainObject);
      this.type = type;
      putParam("dayType", type);
      putParam("customerId", getMainObject().customerId);
    }

    @Override protected void onSuccess(StatisticsResponse response) {
      // Stored under the range this request was sent for, not the current one, and then initCommon
      // renders the current range.
      getMainObject().commonData.put(type, response.data);
      getMainObject().initCommon();
    }

    @Override protected void onError(String errMsg) {
      ToastUtils.showError("数据获取失败，请稍后再试");
    }

    @Override protected void onCodeError(StatisticsResponse response) {
      ToastUtils.showError(response.desc);
    }

    @Override protected Class<StatisticsResponse> getClazz() {
      return StatisticsResponse.class;
    }


    @Override protected String getUrl() {
      return "/zi/statistics/allCountStatistic";
    }
  }

  private void resetTimeStatus() {
    // Maps the range to its position 0 to 4, from DAY1 through ALL. An unknown value keeps
    // position 0.
    int index = 0;
    switch (dayType) {
      case "DAY1":
        index = 0;
        break;
      case "WEEK1":
        index = 1;
        break;
      case "WEEK2":
        index = 2;
        break;
      case "MONTH1":
        index = 3;
        break;
      case "ALL":
        index = 4;
        break;
    }
    // The animator is stored as the view's tag so the next call can find and end it.
    ObjectAnimator objectAnimator = (ObjectAnimator) selectedImg.getTag();
    if (objectAnimator != null) {
      objectAnimator.end();
      selectedImg.clearAnimation();
    }
    // A running move is ended first, which puts the indicator at its target; the new move starts
    // from there. For example, "ALL" ends at 4 × itemOffset.
    objectAnimator = ObjectAnimator
        .ofFloat(selectedImg, "translationX", selectedImg.getTranslationX(), itemOffset * index)
        .setDuration(200);
    selectedImg.setTag(objectAnimator);
    objectAnimator.start();
  }
  private void resetCountStatus() {
    // Exactly one tile gets the highlight background for the current metric, and the other three
    // are cleared.
    switch (type) {
      case "LIKEARTICLECOUNT":
        articleContainer.setBackgroundResource(0);
        commentContainer.setBackgroundResource(0);
        readContainer.setBackgroundResource(0);
        favoriteContainer.setBackgroundResource(drawableRes);
        break;
      case "COMMENTCOUNT":
        articleContainer.setBackgroundResource(0);
        commentContainer.setBackgroundResource(drawableRes);
        readContainer.setBackgroundResource(0);
        favoriteContainer.setBackgroundResource(0);
        break;
      case "ARTICLEREADCOUNT":
        articleContainer.setBackgroundResource(0);
        commentContainer.setBackgroundResource(0);
        readContainer.setBackgroundResource(drawableRes);
        favoriteContainer.setBackgroundResource(0);
        break;
      case "ARTICLECOUNT":
        articleContainer.setBackgroundResource(drawableRes);
        commentContainer.setBackgroundResource(0);
        readContainer.setBackgroundResource(0);
        favoriteContainer.setBackgroundResource(0);
        break;
    }
  }
}
