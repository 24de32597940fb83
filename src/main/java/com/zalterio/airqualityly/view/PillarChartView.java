/*
 * Draws a horizontally scrollable bar chart of numeric values, one bar per date label, with an
 * optional horizontal guide line. The constructors store the data, format the x labels through
 * creatDate and compute MAX_X and MAX_Y. The first onDraw then fixes the vertical scale from the
 * view height. Bar colours come from UtilTool, chosen by level string, AQI value or the value
 * itself. Touch drags scroll the view directly; on release, a VelocityTracker reading starts a
 * Scroller fling, which computeScroll advances frame by frame.
 */
package com.zalterio.airqualityly.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.zalterio.airqualityly.util.UtilTool;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PillarChartView extends View {
	/**
	 * Thresholds come from ViewConfiguration in init; the minimum and maximum fling velocities
	 * decide in onTouchEvent whether a release flings and how fast.
	 */
	int mTouchSlop, mMinimumVelocity, mMaximumVelocity;
	Scroller mScroller;
	VelocityTracker mVelocityTracker;
	/**
	 * init_x holds the last x seen during a drag; each ACTION_MOVE scrolls by the difference and
	 * then resets it, so scrolling is incremental.
	 */
	private float init_x = 0, mov_x;
	/**
	 * width and height stay zero until the first onDraw, which treats zero as "not measured yet";
	 * height is the plot area left after paddings and the value text size.
	 */
	private int width = 0, height = 0, Pillar_width = 0, Pillar_padding = 0,
			init_left = 0;
	/**
	 * MAX_X is the total content width of all bars; MAX_X_Extend adds extra pixels past the last
	 * bar to the axis, the guide line and the fling range.
	 */
	private int color_xy = Color.rgb(255, 255, 255), width_xy = 4,
			pillar_xy = Color.rgb(225, 104, 1), MAX_X = 2000,
			MAX_X_Extend = 30, diff_Y, paddingBottom = 50, paddingTop = 10;
	private Matrix matrix = new Matrix();
	private int Guides_line_color = Color.rgb(229, 21, 60);
	private Double Guides_line = 0.00;// 指导线的位置坐标
	private boolean isGuides = false;// 指导线是否显示

	private int text_color = Color.rgb(254, 102, 1);// 设置text字体颜色
	private float textSize = 28;// 设置柱子数值字体大小
	private float CalloutSize = 20;// 设置ｘ轴字体大小

	private int lineNum = 0;// x轴的节点数
	/**
	 * An entry of -1 marks a missing value: its slot keeps its x position but no bar or text is
	 * drawn.
	 */
	private Double[] nums = null;// y轴的节点数值
	private Integer[] aqiNums = null;// 用于取颜色的AQI数值
	private String[] dataStringValue = null, Level = null;// x轴的数值、等级
	private String itcode;
	private PaintFlagsDrawFilter pfd;
	/**
	 * A value of 1 makes creatDate cut 48-point labels from the raw string instead of parsing
	 * them.
	 */
	private int PageFlag = -1;

	private Paint paint = new Paint();

	@SuppressWarnings("deprecation")
	public PillarChartView(Context context, AttributeSet attrs,
			int pillarWidth, int pillarPadding, Double[] numsY, int markNum,
			boolean isGuidesline, Double GuideslineNum, String[] startDate,
			String itcode, String[] level, int PageFlag) {
		super(context, attrs);

		Pillar_width = pillarWidth;
		nums = numsY;
		Pillar_padding = pillarPadding;
		this.itcode = itcode;

		// lineNum ends up as startDate.length; markNum only chooses the label format inside
		// creatDate.
		lineNum = markNum;
		lineNum = startDate.length;
		isGuides = isGuidesline;
		Guides_line = GuideslineNum;
		Level = level;
		// Must be set before creatDate runs below, because creatDate reads PageFlag.
		this.PageFlag = PageFlag;
		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);
		matrix.postScale(1f, 1f);
		// Example: bar width 30 and padding 10 with 24 dates give MAX_X = 960 pixels.
		MAX_X = (Pillar_width + Pillar_padding) * lineNum;
		dataStringValue = creatDate(startDate, markNum);
		// getMax reads numsY[0], so an empty array throws here.
		MAX_Y = getMax(numsY);
		init(context);
	}

	/**
	 * Same setup as the first constructor, plus aqiNums, which onDraw prefers over the raw values
	 * for bar colours when no level array is given.
	 */
	@SuppressWarnings("deprecation")
	public PillarChartView(Context context, AttributeSet attrs,
			int pillarWidth, int pillarPadding, Double[] numsY,
			Integer[] aqiNums, int markNum, boolean isGuidesline,
			Double GuideslineNum, String[] startDate, String itcode,
			String[] level, int PageFlag) {
		super(context, attrs);

		Pillar_width = pillarWidth;
		nums = numsY;
		Pillar_padding = pillarPadding;
		this.aqiNums = aqiNums;
		this.itcode = itcode;

		lineNum = markNum;
		lineNum = startDate.length;
		isGuides = isGuidesline;
		Guides_line = GuideslineNum;
		Level = level;
		this.PageFlag = PageFlag;
		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);
		matrix.postScale(1f, 1f);
		MAX_X = (Pillar_width + Pillar_padding) * lineNum;
		dataStringValue = creatDate(startDate, markNum);
		MAX_Y = getMax(numsY);
		init(context);
	}

	private Double MAX_Y = 0.00;
	/**
	 * Pixels per data unit, set on the first onDraw; 0 when MAX_Y is 0.
	 */
	private Double lineInterval_y = 0.00;

	// 得到y轴的最大值
	private Double getMax(Double[] num) {
		// Starts from the first element, so an empty array throws ArrayIndexOutOfBoundsException,
		// and a null element fails on unboxing.
		Double temp = num[0];
		for (int i = 0; i < num.length; i++) {
			if (num[i] > temp) {
				temp = num[i];
			}
		}
		return temp;
	}

	private void init(Context context) {
		mScroller = new Scroller(getContext());

		setFocusable(true);
		setWillNotDraw(false);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * The end position is clamped to 0..MAX_X + MAX_X_Extend - width, and y stays at 0; for
	 * example, 960 + 30 - 720 allows scrolling up to 270 pixels.
	 */
	public void fling(int velocityX) {
		mScroller.fling(getScrollX(), getScrollY(), velocityX, 0, 0, MAX_X
				+ MAX_X_Extend - width, 0, 0);

		final int duration = mScroller.getDuration();
		awakenScrollBars(duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the scroller is running, each call moves the view to the scroller's position and
		// requests another draw, which calls computeScroll again until the fling ends.
		if (mScroller.computeScrollOffset()) {
			getScrollX();
			getScrollY();

			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();
			int scrollX = x;
			int scrollY = y;

			scrollTo(scrollX, scrollY);
			postInvalidate();
		}
	}

	private void obtainVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@SuppressLint("SimpleDateFormat")
	public String[] creatDate(String[] startDate, int markNum) {
		String[] dateValue = new String[startDate.length];
		try {
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH");
			SimpleDateFormat dateformatday = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat format = new SimpleDateFormat("dd日HH时");
			SimpleDateFormat formatday = new SimpleDateFormat("MM月dd日");

			Calendar cd = Calendar.getInstance();
			switch (markNum) {
			case MARK_NUM_30:
				for (int i = 0; i < startDate.length; i++) {

					if (startDate[i].equals("-")) {
						dateValue[i] = startDate[i];
					} else {

						dateValue[i] = formatday.format(dateformatday
								.parse(startDate[i]));
					}
				}
				break;
			case MARK_NUM_24:

				break;
			case MARK_NUM_48:
				for (int i = 0; i < startDate.length; i++) {

					if (startDate[i].equals("-")) {
						dateValue[i] = startDate[i];
					} else {
						if (PageFlag == 1) {
							// Takes six characters starting at index 8; a shorter string throws,
							// which the catch below absorbs.
							dateValue[i] = startDate[i].substring(8, 14);
						} else {
							dateValue[i] = format.format(dateformat
									.parse(startDate[i]));
						}
					}
				}
				break;
			}
		} catch (Exception ex) {
		}
		// Any entry left null, because of the 24 case or an exception that stopped the loop early,
		// falls back to its raw input string.
		for (int i = 0; i < dateValue.length; i++) {
			if (dateValue[i] == null) {
				dateValue[i] = startDate[i];
			}
		}
		return dateValue;

	}

	/**
	 * Values matched by the switch in creatDate; any other markNum leaves the labels raw.
	 */
	public static final int MARK_NUM_30 = 30;
	public static final int MARK_NUM_24 = 24;
	public static final int MARK_NUM_48 = 48;

	@Override
	protected void onDraw(Canvas canvas) {
		if (init_left == 0) {
			init_left = this.getLeft();
		}
		// Dimensions and scale are computed only once. If the guide value exceeds the data
		// maximum, the scale fits the guide instead, so the guide line stays inside the plot.
		// Example: height 400 and MAX_Y 200 give 2 px per unit, and a value of 150 draws a 300 px
		// bar.
		if (width == 0) {
			width = this.getRight() - this.getLeft();
			height = this.getBottom() - this.getTop() - paddingBottom
					- paddingTop - (int) textSize;
			// A zero maximum gives a zero scale, so every bar is flat instead of dividing by zero.
			if (MAX_Y != 0.00) {
				if (MAX_Y < Guides_line) {
					lineInterval_y = height / Guides_line;
				} else
					lineInterval_y = height / MAX_Y;// 计算y轴单位元素的大小
			} else
				lineInterval_y = 0.00;
		}
		// The axis baseline sits at diff_Y - paddingBottom; bar tops, value text and the guide
		// line are all measured up from it.
		diff_Y = this.getBottom() - this.getTop();
		paint.setColor(color_xy);
		paint.setStrokeWidth(width_xy);
		canvas.drawLine(0, diff_Y - paddingBottom, MAX_X + MAX_X_Extend, diff_Y
				- paddingBottom, paint);
		// 画x轴
		int color;
		String value;
		for (int i = 1; i <= nums.length; i++) {

			if (nums[i - 1] != -1) {

				int good = Color.rgb(0, 228, 0);
				// Colour precedence: level string first, then AQI value, then the plotted value
				// judged by itcode.
				if (Level != null) {
					color = UtilTool.JudgeSurface(Level[i - 1]);
				} else if (aqiNums != null) {
					color = UtilTool.JudgeWRW(itcode, (double) aqiNums[i - 1].intValue());
				} else {
					color = UtilTool.JudgeWRW(itcode, nums[i - 1]);
				}
				paint.setColor(color);
				paint.setStyle(Paint.Style.FILL);
				// Bar i-1 spans from padding + (width + padding) * (i - 1) to that plus width;
				// with width 30 and padding 10, the third bar runs from x=90 to x=120, topped at
				// baseline - scale * value.
				canvas
						.drawRect(
								0 + Pillar_padding + (Pillar_width + Pillar_padding)
										* (i - 1),
								diff_Y
										- paddingBottom
										- Float.valueOf(lineInterval_y
												.toString())
										* Float.valueOf(nums[i - 1].toString()),
								0 + Pillar_padding + Pillar_width
										+ (Pillar_width + Pillar_padding)
										* (i - 1), diff_Y - paddingBottom,
								paint);
				paint.setColor(Color.BLACK);
				paint.setTextSize(textSize);
				paint.setTextScaleX(1);

				// For the listed itcodes and for 210, the value is shown rounded to a whole number
				// by DecimalFormat("0"); other itcodes show Double.toString, for example "12.5" or
				// "3.0".
				if (!itcode.equals("air_aqi") && !itcode.equals("601")
						&& !itcode.equals("107") && !itcode.equals("101")
						&& !itcode.equals("141") && !itcode.equals("106")
						&& !itcode.equals("108")) {
					if (itcode.equals("210")) {
						DecimalFormat df = new DecimalFormat("0");
						value = df.format(nums[i - 1]);
					} else {
						value = nums[i - 1].toString();
					}

				} else {
					DecimalFormat df = new DecimalFormat("0");
					int setvalue = Integer.parseInt(df.format(nums[i - 1]));
					value = setvalue + "";
				}
				// The value text starts at the bar's left edge, 10 px above its top.
				canvas.drawText(
						value, 0 + Pillar_padding + (Pillar_width + Pillar_padding) * (i - 1),
						(diff_Y
								- paddingBottom
								- Float.valueOf(lineInterval_y.toString())
								* Float.valueOf(String.valueOf(nums[i - 1]))
										.floatValue() - 10), paint);
			}
		}
		// x轴标注隔一个画一个
		for (int i = 1; i <= dataStringValue.length; i++) {
			// Only odd positions (the first, third, fifth and so on) get a label, shifted 20 px
			// left and 20 px below the axis.
			if (i % 2 == 1) {
				paint.setColor(Color.BLACK);
				paint.setTextSize(CalloutSize);
				paint.setTextScaleX(1f);
				canvas
						.drawText(
								dataStringValue[i - 1],
								0 + Pillar_padding + (Pillar_width + Pillar_padding)
										* (i - 1) - 20,
								diff_Y - paddingBottom + 20, paint);
			}

		}
		// A guide value of -1 suppresses the line even when guides are enabled.
		if (this.isGuides && Guides_line != -1) {
			paint.setColor(Guides_line_color);
			paint.setStrokeWidth(width_xy);
			// When the scaled guide would rise above the plot height, the line and its text are
			// pinned at getTop() instead.
			if (lineInterval_y * Guides_line > height) {
				canvas.drawLine(0, this.getTop(), 0 + MAX_X + MAX_X_Extend,
						this.getTop(), paint);
			} else {
				canvas.drawLine(
						0,
						diff_Y
								- paddingBottom
								- Float.valueOf(lineInterval_y.toString())
								* Float.valueOf(Guides_line.toString()), 0
								+ MAX_X + MAX_X_Extend, diff_Y - paddingBottom
								- Float.valueOf(lineInterval_y.toString())
								* Float.valueOf(Guides_line.toString()), paint);
			}
			paint.setColor(text_color);
			paint.setTextSize(textSize);
			paint.setTextScaleX(1f);
			if (lineInterval_y * Guides_line > height) {
				canvas.drawText(Float.valueOf(Guides_line.toString()) + "", 10,
						this.getTop() + 30, paint);
			} else {
				canvas.drawText(Float.valueOf(Guides_line.toString()) + "", 10,
						diff_Y
								- paddingBottom
								- Float.valueOf(lineInterval_y.toString())
								* Float.valueOf(Guides_line.toString())
										.floatValue() + 30, paint);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// An ACTION_DOWN carrying edge flags is rejected, so the whole gesture is ignored.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if ((event.getEdgeFlags() != 0))
				return false;
		}

		mov_x = (int) event.getX();

		obtainVelocityTracker(event);

		// Switches on the raw action code; other action codes, such as secondary pointer events,
		// fall through with no effect.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Touching during a fling stops it at its current position.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			init_x = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive difference and scrolls the content toward its
			// end; scrollBy does not clamp, so a drag can go past either end until ACTION_UP.
			int diff_left = (int) (init_x - mov_x);
			init_x = mov_x;
			scrollBy(diff_left, 0);
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			// 1000 gives the velocity in pixels per second, capped at the system maximum.
			velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int initialVelocity = (int) velocityTracker.getXVelocity();
			if ((Math.abs(initialVelocity) > mMinimumVelocity)) {
				// Negated because a finger moving right (positive velocity) must decrease scrollX.
				fling(-initialVelocity);
			} else {
				// A slow release past either end still calls fling, because Scroller.fling clamps
				// its end to [0, MAX_X + MAX_X_Extend - width] and springs the view back into
				// range.
				if (getScrollX() >= (MAX_X + 0 + MAX_X_Extend - width)) {
					fling(-initialVelocity);
				} else if (getScrollX() <= 0) {
					fling(-initialVelocity);
				}

			}
			// The tracker is recycled after every gesture; the next event obtains a fresh one.
			releaseVelocityTracker();

			break;
		}
		// Returning true keeps the following MOVE and UP events coming to this view.
		return true;
	}
}
