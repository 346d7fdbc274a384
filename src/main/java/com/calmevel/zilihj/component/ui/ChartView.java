/*
 * Draws a daily bar chart over a RelativeLayout. setData stores a period type and a data wrapper
 * and clears the cached maps. draw rebuilds those maps on every pass by stepping one day at a time
 * from the wrapper's begin time toward its end time, for at most 31 days. For each day it records
 * the column index, the day-of-month label and, for the month type, a timestamp. It then rounds
 * the largest count up to an axis maximum, sizes the columns from the period, draws the labels,
 * and draws one rounded vertical line per nonzero item at its date's column. ALL, unknown types, a
 * missing wrapper and empty data each show a centred message instead.
 */
package com.calmevel.zilihj.component.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.responseentity.StatisticsChartItem;
import com.calmevel.zilihj.responseentity.StatisticsChartWrapper;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class ChartView extends RelativeLayout {

    /**
     * paint draws the guide lines and bars, and textPaint draws labels and messages. draw sets the
     * alpha of both again on each pass.
     */
    private Paint paint, textPaint;
    private int colorWhite;
    private int textSize = Utils.dip2px(12);
    private int margin = Utils.dip2px(10);
    private int textOffsetTopY = Utils.dip2px(14);
    private int textOffsetBottomY = margin;
    private int bottomHeight = Utils.dip2px(24);
    private int bottomLineTopOffset = Utils.dip2px(6);

    private int totalWidth;

    private StatisticsChartWrapper wrapper;
    /**
     * Keys use the yyyy-MM-dd form made by enSdf, so they can be matched against item.date when
     * placing bars.
     */
    private HashMap<String/*yyyy-MM-dd*/, Integer/*横坐标位置*/> datePositionMap = new HashMap<>();
    private HashMap<Integer/*横坐标位置*/, String/*日*/> dayStrMap = new HashMap<>();
    private HashMap<Integer/*横坐标位置*/, Long/*获取时间*/> timeMap = new HashMap<>();

    /**
     * enSdf makes the map keys, chnSdf parses and formats the wrapper's begin and end times, and
     * daySdf makes the two-digit day labels.
     */
    private SimpleDateFormat enSdf = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat chnSdf = new SimpleDateFormat("yyyy年MM月dd日");
    private SimpleDateFormat daySdf = new SimpleDateFormat("dd");

    private String dayType;

    /**
     * halfAlpha dims the guide lines, the axis value and the messages; alpha makes the day labels
     * fully opaque.
     */
    private int halfAlpha = 128;
    private int alpha = 255;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
       init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        colorWhite = getResources().getColor(R.color.white);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(colorWhite);
        textPaint.setTextSize(textSize);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(colorWhite);
    }

    /**
     * @param dayType 日期类型（DAY1、WEEK1、WEEK2、MONTH1、ALL）
     * @param wrapper 统计数据
     */
    public void setData(String dayType, StatisticsChartWrapper wrapper) {
        // The maps are cleared because draw fills them again from the new wrapper. removeAllViews
        // below also requests layout and invalidates, which brings on the redraw.
        dayStrMap.clear();
        timeMap.clear();
        datePositionMap.clear();
        this.dayType = dayType;
        this.wrapper = wrapper;
        removeAllViews();
        forceLayout();
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw runs first so the chart lands on top of the background and any children.
        super.draw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int width = getWidth();
        int height = getHeight();

        int strokeWidth = Utils.dip2px(1);
        // reset drops the 5 dp width and round cap left over from the bars of the previous draw
        // before the thin guide lines are drawn.
        paint.reset();
        paint.setColor(colorWhite);
        paint.setAlpha(halfAlpha);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        //画顶部的线
        canvas.drawLine(margin, paddingTop + strokeWidth, width - margin - getPaddingRight(), paddingTop + strokeWidth, paint);
        //画底部的线
        canvas.drawLine(margin, height - paddingBottom - bottomHeight, width - margin - getPaddingRight(), height - paddingBottom - bottomHeight, paint);

        //获取首尾日期以及中间日期
        if (!TextUtils.isEmpty(dayType) && wrapper != null && wrapper.data != null) {
            int dayCount = 0;
            // dayCount is the number of columns the period is divided into.
            switch (dayType) {
                case "DAY1":
                    dayCount = 1;
                    break;
                case "WEEK1":
                    dayCount = 7;
                    break;
                case "WEEK2":
                    dayCount = 14;
                    break;
                case "MONTH1":
                    dayCount = 31;
                    break;
                case "ALL":
                default:
                    // ALL and any unrecognised type show a fixed message and stop drawing.
                    float textWidth = textPaint.measureText("该视图不提供柱状图");
                    textPaint.setAlpha(halfAlpha);
                    canvas.drawText("该视图不提供柱状图", width / 2 - textWidth / 2f, height * 2 / 5, textPaint);
                    return;
            }
            int listSize = wrapper.data.size();
            if (listSize == 0) {
                float textWidth = textPaint.measureText("此时间段内无有效数据");
                textPaint.setAlpha(halfAlpha);
                canvas.drawText("此时间段内无有效数据", width / 2 - textWidth / 2f, height * 2 / 5, textPaint);
                return;
            }
            // If beginTime fails to parse, the current date stays as the start.
            Date date = new Date();
            try {
                date = chnSdf.parse(wrapper.beginTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            boolean isMonthType = "MONTH1".equals(dayType);
            int offset = 0;
            // The loop steps forward 86,400,000 ms per pass. It stops when the formatted date
            // equals endTime or after offset 30, so at most 31 days are mapped; a begin on the 1st
            // and an end on the 7th give offsets 0 to 6.
            while (true) {
                String timeStr = enSdf.format(date);
                String chnTimeStr = chnSdf.format(date);
                dayStrMap.put(offset, daySdf.format(date));
                datePositionMap.put(timeStr, offset);
                if (isMonthType) {
                    timeMap.put(offset, date.getTime());
                }
                if (chnTimeStr.equals(wrapper.endTime) || offset >= 30) {
                    break;
                }
                offset++;
                date.setTime(date.getTime() + 86400000L);
            }

            //获取最大高度
            int maxCount = 0;
            for (int i = 0; i < listSize; i++) {
                StatisticsChartItem item = wrapper.data.get(i);
                if (item.count > maxCount) {
                    maxCount = item.count;
                }
            }

            // Drawing continues after this message, so the axis value below is still drawn.
            if (maxCount == 0) {
                float textWidth = textPaint.measureText("此时间段内无有效数据");
                textPaint.setAlpha(halfAlpha);
                canvas.drawText("此时间段内无有效数据", width / 2 - textWidth / 2f, height * 2 / 5, textPaint);
            }

            // The axis maximum is always strictly above maxCount and never 0. For example 250
            // gives 300, 300 gives 400, 100 gives 150, 37 gives 40, 40 gives 50, and 0 gives 10.
            int maxHeight = 0;
            if (maxCount > 100) {
                maxHeight = (maxCount / 100) * 100 + 100;
            } else if (maxCount == 100) {
                maxHeight = 150;
            } else {
                maxHeight = (maxCount / 10) * 10 + 10;
            }
            String maxHeightStr = String.valueOf(maxHeight);
            textPaint.setAlpha(halfAlpha);
            canvas.drawText(maxHeightStr, width - paddingRight - (margin + textPaint.measureText(maxHeightStr)), strokeWidth + textOffsetTopY, textPaint);
            // When there are more items than columns, only the guide lines and the axis value are
            // drawn.
            if (dayCount < listSize) {
                return;
            }
            totalWidth = width - paddingLeft - paddingRight - margin * 2;
            // Integer division: 700 px across 7 days gives 100 px columns, and column i is centred
            // at paddingLeft + margin + 50 + i * 100.
            int itemWidth = totalWidth / dayCount;
            paint.setStrokeWidth(Utils.dip2px(5));
            paint.setStrokeCap(Paint.Cap.ROUND);
            // maxLength is the bar length that corresponds to maxHeight.
            int maxLength = height - Utils.dip2px(54);

            // Bars grow upward from this baseline.
            float bottomLineY = height - bottomHeight - bottomLineTopOffset;
            float textY = height - paddingBottom - textOffsetBottomY + Utils.dip2px(2);
            textPaint.setAlpha(alpha);

            switch (dayCount) {
                case 1:
                    // Only the first item is drawn, centred in the single column. Its label is
                    // today's day taken from the device clock, not from the data.
                    StatisticsChartItem item = wrapper.data.get(0);
                    float xPosition = paddingLeft + margin + itemWidth / 2;
                    if (item.count != 0) {
                        canvas.drawLine(xPosition, bottomLineY, xPosition, bottomLineY - maxLength * (item.count / (float) maxHeight), paint);
                    }
                    String dateStr = daySdf.format(new Date());
                    float dayStrWidth = textPaint.measureText(dateStr);
                    canvas.drawText(dateStr, width / 2 - dayStrWidth / 2f, textY, textPaint);
                    break;
                case 7:
                    float curOffsetX = paddingLeft + margin + itemWidth / 2;
                    for (int i = 0; i < dayStrMap.size(); i++) {
                        String txt = dayStrMap.get(i);
                        float txtWidth = textPaint.measureText(txt);
                        canvas.drawText(txt, curOffsetX - txtWidth / 2f, textY, textPaint);
                        curOffsetX += itemWidth;
                    }
                    float preX = paddingLeft + margin + itemWidth / 2;
                    for (int i = 0; i < listSize; i++) {
                        StatisticsChartItem itm = wrapper.data.get(i);
                        // Items with a zero count, or with a date outside the mapped days, get no
                        // bar. A count of 30 against a maxHeight of 40 draws 75% of maxLength.
                        if (itm.count != 0 && datePositionMap.get(itm.date) != null) {
                            int index = datePositionMap.get(itm.date);
                            float percent = itm.count / (float) maxHeight;
                            float curX = preX + index * itemWidth;
                            canvas.drawLine(curX, bottomLineY, curX, bottomLineY - maxLength * percent, paint);
                        }
                    }
                    break;
                case 14:
                    // Only odd offsets are labelled, starting in the second column and skipping
                    // every other column, so 14 labels do not crowd each other.
                    curOffsetX = paddingLeft + margin + itemWidth / 2 + itemWidth;
                    for (int i = 1; i < dayStrMap.size(); i += 2) {
                        String txt = dayStrMap.get(i);
                        float txtWidth = textPaint.measureText(txt);
                        canvas.drawText(txt, curOffsetX - txtWidth / 2f, textY, textPaint);
                        curOffsetX += itemWidth * 2;
                    }
                    preX = paddingLeft + margin + itemWidth / 2;
                    for (int i = 0; i < listSize; i++) {
                        StatisticsChartItem itm = wrapper.data.get(i);
                        if (itm.count != 0 && datePositionMap.get(itm.date) != null) {
                            int index = datePositionMap.get(itm.date);
                            float percent = itm.count / (float) maxHeight;
                            float curX = preX + index * itemWidth;
                            canvas.drawLine(curX, bottomLineY, curX, bottomLineY - maxLength * percent, paint);
                        }
                    }
                    break;
                case 31:
                    curOffsetX = paddingLeft + margin + itemWidth / 2;
                    for (int i = 0; i < dayStrMap.size(); i++) {
                        // timeMap is filled for every offset in the month type, so only days that
                        // fall on a Monday get a label.
                        if (timeMap.get(i) != null) {
                            long time = timeMap.get(i);
                            Calendar calendar = GregorianCalendar.getInstance();
                            calendar.setTime(new Date(time));
                            if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                                continue;
                            }
                        }
                        String txt = dayStrMap.get(i);
                        float txtWidth = textPaint.measureText(txt);
                        // The x position comes from the column index, because skipped days do not
                        // advance curOffsetX.
                        canvas.drawText(txt, curOffsetX + i * itemWidth - txtWidth / 2f, textY, textPaint);
                    }
                    preX = paddingLeft + margin + itemWidth / 2;
                    for (int i = 0; i < listSize; i++) {
                        StatisticsChartItem itm = wrapper.data.get(i);
                        if (itm.count != 0 && datePositionMap.get(itm.date) != null) {
                            int index = datePositionMap.get(itm.date);
                            float percent = itm.count / (float) maxHeight;
                            float curX = preX + index * itemWidth;
                            canvas.drawLine(curX, bottomLineY, curX, bottomLineY - maxLength * percent, paint);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            float textWidth = textPaint.measureText("此时间段内无有效数据");
            textPaint.setAlpha(halfAlpha);
            canvas.drawText("此时间段内无有效数据", width / 2 - textWidth / 2f, height * 2 / 5, textPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only logs the call; the chart itself is painted in draw.
        LogUtil.e("onDraw");
    }
}
