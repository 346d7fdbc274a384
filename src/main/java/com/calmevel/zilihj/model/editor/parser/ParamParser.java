/*
 * Applies CSS-like style declarations, given as property/value strings, to Android views: margin
 * and padding, colours, font family, size and weight, gravity, sizes and a top border. The
 * map-driven entry points (parse, parseBeforeAfter, parseFontOnly) walk a map of property names to
 * values and pass each non-empty value to a static setter. Most setters return early on a null
 * view or empty value. Lengths are read with the Utils number helpers and passed through
 * Utils.dip2px. The class keeps no fields: each setter reads the view's current layout params,
 * padding or paint, changes them and writes them back, while default font sizes and em heights
 * come from the body font size in the ModelParams singleton.
 */
package com.calmevel.zilihj.model.editor.parser;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import com.calmevel.zilihj.model.editor.params.CssParam;
import com.calmevel.zilihj.model.editor.params.ModelParams;
import com.calmevel.zilihj.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParamParser {
  /**
   * Takes one to four CSS-style values in the order top, right, bottom, left and, like CSS
   * shorthand, copies missing sides from the given ones; each value is read with Utils.getIntNum
   * and passed through Utils.dip2px before use.
   */
  public static void setMarginPadding(View view, int paramFlag, String[] paramsValue) {
    if (paramsValue == null || paramsValue.length == 0 || view == null) {
      return;
    }
    // The cast runs before the branch, so padding calls as well as margin calls need the view to
    // already carry MarginLayoutParams.
    final MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
    // paramFlag 1 = margin, anything else = padding
    if (paramFlag != 1) {
      int top, left, bottom, right;
      // Padding path, for example {"10","20"} gives top = bottom = 10 and left = right = 20.
      // Arrays longer than four match no case and leave the padding unchanged.
      switch (paramsValue.length) {
        case 1:
						top = Utils.getIntNum(paramsValue[0]);
						left = top;
						bottom = top;
						right = top;
						view.setPadding(Utils.dip2px(left),
                Utils.dip2px(top), Utils.dip2px(right),
                Utils.dip2px(bottom));
            break;
        case 2:
            top = Utils.getIntNum(paramsValue[0]);
            left = Utils.getIntNum(paramsValue[1]);
            right = left;
            bottom = top;

            view.setPadding(Utils.dip2px(left),
            		Utils.dip2px(top), Utils.dip2px(right),
						Utils.dip2px(bottom));
            break;
        // Three values mean top, shared left/right, bottom, as in CSS "10 20 30".
        case 3:
            top = Utils.getIntNum(paramsValue[0]);
            int horizontal = Utils.getIntNum(paramsValue[1]);
            bottom = Utils.getIntNum(paramsValue[2]);
            view.setPadding(Utils.dip2px(horizontal), Utils.dip2px(top), Utils.dip2px(horizontal), Utils.dip2px(bottom));
            break;
        // Input order is top, right, bottom, left, but setPadding takes left, top, right, bottom,
        // hence the reordering in the call.
        case 4:
            top = Utils.getIntNum(paramsValue[0]);
            right = Utils.getIntNum(paramsValue[1]);
            bottom = Utils.getIntNum(paramsValue[2]);
            left = Utils.getIntNum(paramsValue[3]);
            view.setPadding(Utils.dip2px(left), Utils.dip2px(top), Utils.dip2px(right), Utils.dip2px(bottom));
            break;
      }
    } else {
			int top, left, bottom, right;
			// Margin path: each side is converted here, so the assignments below take the values
			// as they are.
			switch (paramsValue.length) {
				case 1:
					top = Utils.dip2px(Utils.getIntNum(paramsValue[0]));
					right = top;
					left = top;
					bottom = top;
					break;
				case 2:
					top = Utils.dip2px(Utils.getIntNum(paramsValue[0]));
					bottom = top;
					left = Utils.dip2px(Utils.getIntNum(paramsValue[1]));
					right = left;
					break;
				case 3:
					top = Utils.dip2px(Utils.getIntNum(paramsValue[0]));
					right = Utils.dip2px(Utils.getIntNum(paramsValue[1]));
					left = right;
					bottom = Utils.dip2px(Utils.getIntNum(paramsValue[2]));
					break;
				case 4:
					top = Utils.dip2px(Utils.getIntNum(paramsValue[0]));
					right = Utils.dip2px(Utils.getIntNum(paramsValue[1]));
					bottom = Utils.dip2px(Utils.getIntNum(paramsValue[2]));
					left = Utils.dip2px(Utils.getIntNum(paramsValue[3]));
					break;
				// More than four values skip the margin assignments; the unchanged params are set
				// back and the method returns.
				default:
					view.setLayoutParams(params);
					return;
			}
			params.leftMargin = left;
			params.topMargin = top;
			params.bottomMargin = bottom;
			params.rightMargin = right;
			view.setLayoutParams(params);
    }
  }

  /**
   * 设置明确的margin left padding left
   *
   * @param view
   * @param paramFlag
   * @param paramValue
   */
  public static void setExpliciteMarginPaddingLeft(View view, int paramFlag, String paramValue) {
    if (TextUtils.isEmpty(paramValue) || view == null) {
      return;
    }
    // Flag 1 replaces only the left margin (requires MarginLayoutParams), flag 0 only the left
    // padding while keeping the other three sides, and any other flag does nothing.
    switch (paramFlag) {
      case 1:
        final MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = Utils.dip2px(Utils.getIntNum(paramValue));
        view.setLayoutParams(params);
        break;
      case 0:
        view.setPadding(
            Utils.dip2px(Utils.getIntNum(paramValue)),
            view.getPaddingTop(),
            view.getPaddingRight(),
            view.getPaddingBottom());
        break;
    }
  }

  /**
   * 设置明确的margin top padding top
   *
   * @param view
   * @param paramFlag
   * @param paramValue
   */
  public static void setExpliciteMarginPaddingTop(View view, int paramFlag, String paramValue) {
    if (TextUtils.isEmpty(paramValue) || view == null) {
      return;
    }
    // Same flag rule as the left variant, applied to the top side only.
    switch (paramFlag) {
      case 1:
        final MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
        params.topMargin = Utils.dip2px(Utils.getIntNum(paramValue));
        view.setLayoutParams(params);
        break;
      case 0:
        view.setPadding(
            view.getPaddingLeft(),
            Utils.dip2px(Utils.getIntNum(paramValue)),
            view.getPaddingRight(),
            view.getPaddingBottom());
        break;
    }
  }

  /**
   * 设置明确的margin right padding right
   *
   * @param view
   * @param paramFlag
   * @param paramValue
   */
  public static void setExpliciteMarginPaddingRight(View view, int paramFlag, String paramValue) {
    if (TextUtils.isEmpty(paramValue) || view == null) {
      return;
    }
    // Same flag rule as the left variant, applied to the right side only.
    switch (paramFlag) {
      case 1:
        final MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
        params.rightMargin = Utils.dip2px(Utils.getIntNum(paramValue));
        view.setLayoutParams(params);
        break;
      case 0:
        view.setPadding(
            view.getPaddingLeft(),
            view.getPaddingTop(),
            Utils.dip2px(Utils.getIntNum(paramValue)),
            view.getPaddingBottom());
        break;
    }
  }

  /**
   * 设置明确的margin bottom padding bottom
   *
   * @param view
   * @param paramFlag
   * @param paramValue
   */
  public static void setExpliciteMarginPaddingBottom(
      View view, int paramFlag, String paramValue) {
    if (TextUtils.isEmpty(paramValue) || view == null) {
      return;
    }
    // Same flag rule as the left variant, applied to the bottom side only.
    switch (paramFlag) {
      case 1:
        final MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = Utils.dip2px(Utils.getIntNum(paramValue));
        view.setLayoutParams(params);
        break;
      case 0:
        view.setPadding(
            view.getPaddingLeft(),
            view.getPaddingTop(),
            view.getPaddingRight(),
            Utils.dip2px(Utils.getIntNum(paramValue)));
        break;
    }
  }

  public static void setTextColor(TextView view, String paramValue) {
    if (TextUtils.isEmpty(paramValue) || view == null) {
      return;
    }
    view.setTextColor(Utils.parseColor(paramValue));
  }

  public static void setBackGround(View view, String paramValue) {
    if (TextUtils.isEmpty(paramValue) || view == null) {
      return;
    }
    view.setBackgroundColor(Utils.parseColor(paramValue));
  }

  public static void setFontFamily(TextView view, String paramValue) {
    if (TextUtils.isEmpty(paramValue) || view == null) {
      return;
    }
    // Quotes are stripped so a CSS name such as "\"Serif\"" looks up Serif.ttf in the download
    // directory.
    paramValue = paramValue.replaceAll("\"", "");
    File fontTypeface = new File(Utils.getExternalDownloadPath() + "/" + paramValue + ".ttf");
    if (fontTypeface.exists()) {
      view.setTypeface(Typeface.createFromFile(fontTypeface.getAbsolutePath()));
    } else {
      // With no matching file the typeface is reset to null, which TextView treats as its default
      // typeface.
      view.setTypeface(null);
    }
  }

  public static void setFontSize(TextView view, String paramValue) {
    if (TextUtils.isEmpty(paramValue) || view == null) {
      return;
    }
    // Starting size is the body font size, or px2sp(dip2px(16)) when that is zero or less; a value
    // with no px, % or em keeps this starting size.
    float dpSize = ModelParams.getInstance().getBodyParam().fontSize <= 0
        ? Utils.px2sp(Utils.dip2px(16))
        : ModelParams.getInstance().getBodyParam().fontSize;
    // A px value is truncated to an int, e.g. "14.5px" becomes 14, then passed through dip2px and
    // back through px2sp.
    if (paramValue.contains("px")) {
      int pxSize = (int) Utils.getNum(paramValue);
      dpSize = Utils.px2sp(Utils.dip2px(pxSize));
    } else if (paramValue.contains("%")) {
      //TODO 百分比不知道怎么算
    } else if (paramValue.contains("em")) {
      //TODO em不知道怎么算
      dpSize = Utils.px2sp(Utils.dip2px((int) (Utils.getNum(paramValue) * 10)));
    }
    // The size is truncated to a whole number and given to setTextSize, which by default reads it
    // as scaled pixels (sp).
    view.setTextSize((int) dpSize);
  }

  public static void setFontWeight(TextView view, String paramValue) {
    if (TextUtils.isEmpty(paramValue) || view == null) {
      return;
    }
    // Weight is modelled by scaling the paint's stroke width with 400 as the normal weight. Each
    // call scales the current width, so repeated calls multiply.
    final float strokeWidth = view.getPaint().getStrokeWidth();
    float currentStrokeWidth = strokeWidth;
    if (paramValue.contains("normal")) {
      // normal keeps the current stroke width
    } else if (paramValue.contains("bolder")) {
      // "bolder" must be tested before "bold" because "bolder" contains "bold".
      currentStrokeWidth = 900f * currentStrokeWidth / 400f;
    } else if (paramValue.contains("bold")) {
      currentStrokeWidth = 700f * currentStrokeWidth / 400f;
    } else if (paramValue.contains("lighter")) {
      currentStrokeWidth = 200f * currentStrokeWidth / 400f;
    } else {
      // Numeric weights scale linearly, e.g. "600" with a width of 2 gives 600 * 2 / 400 = 3.
      currentStrokeWidth = Utils.getIntNum(paramValue) * currentStrokeWidth / 400f;
    }
    view.getPaint().setStrokeWidth(currentStrokeWidth);
  }

  public static void setTextLineSpacing(TextView view, String paramValue) {
    view.setLineSpacing(30, 1);
  }

  public static void setGravity(TextView view, String paramValue) {
    if (TextUtils.isEmpty(paramValue) || view == null) {
      return;
    }
    // Horizontal gravity defaults to LEFT and "right" overrides it when both appear; top and
    // bottom are ORed in.
    int horizental = Gravity.LEFT;
    if (paramValue.contains("left")) {
      horizental = Gravity.LEFT;
    }
    if (paramValue.contains("right")) {
      horizental = Gravity.RIGHT;
    }
    if (paramValue.contains("bottom")) {
      horizental |= Gravity.BOTTOM;
    }
    if (paramValue.contains("top")) {
      horizental |= Gravity.TOP;
    }
    // "center_horizontal" and "center_vertical" are checked before plain "center", which is a
    // substring of both; for example "right center_vertical" gives RIGHT | CENTER_VERTICAL.
    if (paramValue.contains("center_horizontal")) {
      horizental |= Gravity.CENTER_HORIZONTAL;
    } else if (paramValue.contains("center_vertical")) {
      horizental |= Gravity.CENTER_VERTICAL;
    } else if (paramValue.contains("center")) {
      horizental |= Gravity.CENTER;
    }
    if (view != null) {
      view.setGravity(horizental);
    }
  }

  /**
   * 设置最大字体宽度
   *
   * @param view
   * @param paramValue
   */
  public static void setMaxTextWidth(TextView view, String paramValue) {
    if (TextUtils.isEmpty(paramValue) || view == null) {
      return;
    }
    int maxWidth = Utils.dip2px(Utils.getIntNum(paramValue));
    // A converted width of zero or less leaves the existing maximum untouched.
    if (maxWidth <= 0) {
      return;
    }
    view.setMaxWidth(maxWidth);
  }

  /**
   * 设置最小字体宽度
   *
   * @param view
   * @param paramValue
   */
  public static void setMinTextWidth(TextView view, String paramValue) {
    if (TextUtils.isEmpty(paramValue) || view == null) {
      return;
    }
    int minWidth = Utils.dip2px(Utils.getIntNum(paramValue));
    // A converted width of zero or less leaves the existing minimum untouched.
    if (minWidth <= 0) {
      return;
    }
    view.setMinWidth(minWidth);
  }

  public static void setHeight(View view, String paramValue) {
    if (TextUtils.isEmpty(paramValue) || view == null) {
      return;
    }
    // Needs MarginLayoutParams on the view, unlike setWidth.
    final MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
    // An em height multiplies the body font size in pixels, so "2em" with size 16 gives dip2px(16)
    // * 2. A body font size of 0 or less counts as 16.
    if (paramValue.contains("em")) {
      params.height = (int) (Utils.dip2px(ModelParams.getInstance().getBodyParam().fontSize <= 0 ? 16 : ModelParams.getInstance().getBodyParam().fontSize) * Utils.getNum(paramValue));
    } else if (paramValue.contains("%")) {
      // Only a percentage whose number reads as 100 changes the height, to MATCH_PARENT; any other
      // percentage keeps the current height.
      final int percentSign = Utils.getIntNum(paramValue);
      if (percentSign == 100) {
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      }
    } else if (paramValue.contains("px")) {
      // The px number is passed through dip2px without truncation, so fractional values reach it.
      params.height = Utils.dip2px(Utils.getNum(paramValue));
    }
    view.setLayoutParams(params);
  }

  public static void setWidth(View view, String paramValue) {
    if (TextUtils.isEmpty(paramValue) || view == null) {
      return;
    }
    // Plain LayoutParams is enough here, so width works for any parent layout.
    final LayoutParams params = view.getLayoutParams();
    // Only 100% becomes MATCH_PARENT; other percentages and values with neither % nor px still
    // reassign the unchanged params.
    if (paramValue.contains("%")) {
      final int percentSign = Utils.getIntNum(paramValue);
      if (percentSign == 100) {
        params.width = LayoutParams.MATCH_PARENT;
      }
    } else if (paramValue.contains("px")) {
      params.width = Utils.dip2px(Utils.getNum(paramValue));
    }
    view.setLayoutParams(params);
  }

  public static void parse(View paramView, CssParam param) {
    if (paramView == null || param == null) {
      return;
    }
    // Declarations are applied in the map's iteration order, one setter per key.
    for (Map.Entry<String, String> entry : param.params.entrySet()) {
      String paramValue = entry.getValue();
      if (TextUtils.isEmpty(paramValue)) {
        continue;
      }
      // Keys not listed here are ignored; text-only properties are applied only when the view is a
      // TextView.
      switch (entry.getKey()) {
        case "color":
          if (paramView instanceof TextView) {
            setTextColor((TextView) paramView, paramValue);
          }
          break;
        case "font-weight":
          // not applied here
          break;
        case "background":
          setBackGround(paramView, paramValue);
          break;
        case "font-family":
          // not applied here
          break;
        case "font-size":
          if (paramView instanceof TextView) {
            setFontSize((TextView) paramView, paramValue);
          }
          break;
        case "line-height":
          if (paramView instanceof TextView) {
            setTextLineSpacing((TextView) paramView, paramValue);
          }
          break;
        case "text-align":
          // not applied here
          break;
        case "max-width":
          if (paramView instanceof TextView) {
            setMaxTextWidth((TextView) paramView, paramValue);
          }
          break;
        case "min-width":
          if (paramView instanceof TextView) {
            setMinTextWidth((TextView) paramView, paramValue);
          }
          break;
        case "height":
          setHeight(paramView, paramValue);
          break;
        case "width":
          setWidth(paramView, paramValue);
          break;
        case "font":
          // The font shorthand is used only for its size part.
          setFont(paramView, paramValue);
          break;
      }
    }
  }

  /**
   * 设置字体属性
   *
   * @param paramView
   * @param paramValue
   */
  private static void setFont(View paramView, String paramValue) {
    if (TextUtils.isEmpty(paramValue)) {
      return;
    }
    if (paramView instanceof TextView) {
      try {
        // Captures the first digits-plus-px token in the shorthand, e.g. "bold 14px Arial" yields
        // "14px".
        final Pattern fontSizePattern = Pattern.compile("[\\w\\W]*?([\\d]*px)[\\w\\W]*?");
        final Matcher fontSizeMatcher = fontSizePattern.matcher(paramValue);
        // matches() must cover the whole string; a shorthand with no px token sets nothing.
        if (fontSizeMatcher.matches()) {
          String fontSizeValue = fontSizeMatcher.group(1);
          setFontSize((TextView) paramView, fontSizeValue);
        }
      } catch (Exception e) {
        // A failure while matching or setting the size is printed and the remaining declarations
        // still run.
        e.printStackTrace();
      }
    }
  }

  /**
   * Styles a TextView for a pseudo-element map; unlike parse it also applies font-family and
   * font-weight and writes "content" as the view's text.
   */
  public static void parseBeforeAfter(TextView paramView, HashMap<String, String> params) {
    if (params == null || params.size() == 0 || paramView == null) {
      return;
    }
    for (Map.Entry<String, String> entry : params.entrySet()) {
      final String paramName = entry.getKey();
      final String paramValue = entry.getValue();
      if (TextUtils.isEmpty(paramValue)) {
        continue;
      }
      switch (paramName) {
        case "background":
          setBackGround(paramView, paramValue);
          break;
        case "color":
          setTextColor(paramView, paramValue);
          break;
        case "font-family":
          setFontFamily(paramView, paramValue);
          break;
        case "font-weight":
          setFontWeight(paramView, paramValue);
          break;
        case "font-size":
          setFontSize(paramView, paramValue);
          break;
        case "height":
          setHeight(paramView, paramValue);
          break;
        case "width":
          setWidth(paramView, paramValue);
          break;
        case "content":
          // The content value becomes the text as written, including any quote characters.
          paramView.setText(paramValue);
          break;
      }
    }
  }

  /**
   * Applies only font-weight, font-family and font-size from the CSS map, leaving layout and
   * colour untouched.
   */
  public static void parseFontOnly(TextView paramView, CssParam param) {
    if (paramView == null || param == null) {
      return;
    }
    for (Map.Entry<String, String> entry : param.params.entrySet()) {
      String paramValue = entry.getValue();
      if (TextUtils.isEmpty(paramValue)) {
        continue;
      }
      switch (entry.getKey()) {
        case "font-weight":
          if (paramView instanceof TextView) {
            setFontWeight((TextView) paramView, paramValue);
          }
          break;
        case "font-family":
          if (paramView instanceof TextView) {
            setFontFamily((TextView) paramView, paramValue);
          }
          break;
        case "font-size":
          if (paramView instanceof TextView) {
            setFontSize((TextView) paramView, paramValue);
          }
          break;
      }
    }
  }

  /**
   * Draws a top border by turning the view itself into a line: its background becomes the border
   * colour and its height the border thickness.
   */
  public static void parseBorderTopBottom(View paramView, CssParam param) {
    if (paramView == null || param == null) {
      return;
    }
    // Only "border-top" is read; a missing or empty value leaves the view as it is.
    final String borderTopValue = param.params.get("border-top");
    if (TextUtils.isEmpty(borderTopValue)) {
      return;
    }
    String borderSizeValue;
    String borderColorValue;
    String borderHeightValue;
    // An rgb(...) colour may contain spaces, so it is cut out up to the first ")" before the rest
    // is split.
    if (borderTopValue.contains("rgb")) { //包含rgb
      final int bracketRightIndex = borderTopValue.indexOf(")");
      borderColorValue = borderTopValue.substring(0, bracketRightIndex + 1);
      String borderExtraValue = borderTopValue.substring(bracketRightIndex + 1).trim();
      if (TextUtils.isEmpty(borderExtraValue)) {
        return;
      }
      // The rest must be exactly two space-separated tokens, e.g. "rgb(0, 0, 0) 1px solid" gives
      // height "1px" and size "solid".
      String[] paramSizeArray = borderExtraValue.split(" ");
      if (paramSizeArray.length != 2) {
        return;
      }
      borderHeightValue = paramSizeArray[0];
      borderSizeValue = paramSizeArray[1];
    } else {
      // Without rgb the value must be exactly three tokens, e.g. "#ccc 1px solid" gives colour
      // "#ccc" and height "1px"; doubled spaces add empty tokens and make the count fail.
      String[] paramSizeArray = borderTopValue.split(" ");
      if (paramSizeArray.length != 3) {
        return;
      }
      borderColorValue = paramSizeArray[0];
      borderHeightValue = paramSizeArray[1];
      borderSizeValue = paramSizeArray[2];
    }
    // The colour is applied before the height; a height value with neither em, % nor px leaves the
    // current height as it is.
    setBackGround(paramView, borderColorValue);
    setHeight(paramView, borderHeightValue);
  }

}
