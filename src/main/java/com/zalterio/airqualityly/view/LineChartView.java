/*
 * Draws a horizontally scrollable line chart of one numeric series: one vertical grid line, point
 * and label slot per date string, colored point markers with value text, and an optional warning
 * line. The constructors derive the horizontal spacing, the total axis length and the largest
 * value, and preformat the date labels through creatDate. onDraw measures the view on its first
 * pass to fix the vertical scale, then draws the axis, grid, labels, segments, points and warning
 * line in that order. onTouchEvent scrolls by dragging and passes the release velocity to fling,
 * whose Scroller is stepped by computeScroll. A value of -1 marks a missing sample and is skipped
 * when drawing.
 */
package com.zalterio.airqualityly.view;

import android.content.Context;
import android.graphics.Bitmap;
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

/**
 * 折线图
 */

public class LineChartView extends View {

	/**
	 * Values for marknum that choose the label format in creatDate; 24 has no case there, so its
	 * labels pass through unchanged.
	 */
	public static final int MARK_NUM_30 = 30;
	public static final int MARK_NUM_48 = 48;

	public static final int MARK_NUM_24 = 24;

	private int color_xy = Color.rgb(255, 255, 255);
	private int line_color_y = Color.rgb(195, 195, 195);
	private int zhexian_color = Color.rgb(21, 139, 229);
	private int Guides_line_color = Color.rgb(229, 21, 60);
	private int text_color = Color.rgb(254, 102, 1);
	private int width_xy = 4;
	private int line_width_y = 1;
	private int zhexian_width = 3;
	float init_x = 0;
	int init_left = 0;
	private int MAX_X = 2000; // X轴长度，由刻度数与刻度间距决定
	/**
	 * Extra pixels past the last grid line, added to the axis, the warning line and the fling
	 * limit.
	 */
	private int MAX_X_Extend = 50;
	private Double MAX_Y = 0d;
	private int lineNum = 0;
	private int lineInterval_x = 50;
	/**
	 * Pixels per data unit, fixed once in onDraw on the first draw.
	 */
	private Double lineInterval_y = 0d;
	/**
	 * Stays zero until the first onDraw, which uses it as the flag to measure once; before then
	 * the fling limit is MAX_X plus MAX_X_Extend.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * A value of -1 suppresses the warning line.
	 */
	private Double Guides_line = 0d;
	private boolean isGuides = false;
	private float textSize=22;
	private float CalloutSize=20;
	private Matrix matrix = new Matrix();
	private int paddingBottom = 50;
	private int paddingTop = 10;
	private Double[] nums = null;
	/**
	 * When present and Level is null, these values choose each point's color instead of nums.
	 */
	private Integer[] aqiNums=null;

	private String[] dataStringValue = null;
	private String[] Level=null;
	/**
	 * A value of 1 makes the 48-mark case cut labels from the raw string instead of parsing them.
	 */
	private int PageFlag=-1;

	private String itcode;

	/**
	 * Full view height, recomputed every draw; the baseline sits at diff_Y minus paddingBottom.
	 */
	private int diff_Y;

	private Paint paint = new Paint();
	private PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private float mov_x;
	private int mov_y;
	
	Scroller mScroller;
	int mTouchSlop;
	int mMinimumVelocity;
	int mMaximumVelocity;

	/**
	 * 折线图
	 */
	public LineChartView(Context context, AttributeSet attrs, int left,
			Double[] nums, int marknum, boolean isGuideslineTrue,
			Double guideslineNum, String[] createDateArray, String ctr_Id,String[] level,int PageFlag,
			int TextSize,int CalloutSize) {
		super(context, attrs);
		paint.setAntiAlias(true);
		matrix.postScale(1, 1);
		itcode = ctr_Id;
		this.lineInterval_x = UtilTool.dip2px(getContext(), left);

		this.lineNum = marknum;
		// The grid-line count comes from the number of date strings, so marknum only picks the
		// label format; for example, if dip2px turns left into 50 px, 48 dates give MAX_X 2400.
		this.lineNum = createDateArray.length;
		this.isGuides = isGuideslineTrue;
		this.Guides_line = guideslineNum;
		this.Level=level;
		this.PageFlag=PageFlag;
		MAX_X = lineInterval_x * lineNum;
		this.nums = nums;
		// PageFlag is assigned before this call because the 48-mark case reads it.
		dataStringValue = creatDate(createDateArray, marknum);
		// nums must hold at least one element, as getMax reads nums[0].
		this.MAX_Y = getMax(nums);
		
		this.textSize=UtilTool.dip2px(getContext(), TextSize);
		this.CalloutSize=UtilTool.dip2px(getContext(), CalloutSize);
	
		init(context);
	}
	/**
	 * Same setup as the other constructor, but also stores aqiNums for coloring points.
	 */
	public LineChartView(Context context, AttributeSet attrs, int left,
			Double[] nums,Integer[] aqiNums, int marknum, boolean isGuideslineTrue,
			Double guideslineNum, String[] createDateArray, String ctr_Id,String[] level,int PageFlag,
			int TextSize,int CalloutSize) {
		super(context, attrs);
		paint.setAntiAlias(true);
		matrix.postScale(1, 1);
		itcode = ctr_Id;
		this.lineInterval_x = UtilTool.dip2px(getContext(), left);

		this.lineNum = marknum;
		this.lineNum = createDateArray.length;
		this.isGuides = isGuideslineTrue;
		this.Guides_line = guideslineNum;
		this.Level=level;
		this.nums = nums;
		this.aqiNums=aqiNums;
		this.PageFlag=PageFlag;
		MAX_X = lineInterval_x * lineNum;
		dataStringValue = creatDate(createDateArray, marknum);
		this.MAX_Y = getMax(nums);
		
		this.textSize=UtilTool.dip2px(getContext(), TextSize);
		this.CalloutSize=UtilTool.dip2px(getContext(), CalloutSize);
	
		init(context);
	}

	/**
	 * Linear scan seeded with the first element, so an empty array throws; -1 gaps take part like
	 * any other value.
	 */
	private Double getMax(Double nums[]) {
		Double temp = nums[0];
		for (int i = 0; i < nums.length; i++) {
			temp = nums[i] > temp ? nums[i] : temp;
		}

		return temp;
	}

	/**
	 * Creates the Scroller and reads the platform touch-slop and fling-velocity thresholds that
	 * onTouchEvent compares against.
	 */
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
     * Flings only horizontally, within 0 to MAX_X + MAX_X_Extend - width; with MAX_X 2400 and
     * width 1080 the limit is 1370.
     */
    public void fling(int velocityX) {
        mScroller.fling(getScrollX(), getScrollY(), velocityX, 0, 0, 
        		MAX_X + 0 + MAX_X_Extend-width, 0,0);
        final int duration = mScroller.getDuration();

        // Invalidate to request a redraw
        awakenScrollBars(duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the Scroller is running, moves the view to its current position and posts another
        // frame; once it finishes, scrolling stops.
        if (mScroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();

            int wellX = x + 5;
            scrollTo(wellX, y);
            postInvalidate(); 
        }
    }
    
    /**
     * Obtains the tracker lazily on the first event of a gesture; releaseVelocityTracker returns
     * it on ACTION_UP.
     */
    private void obtainVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    VelocityTracker mVelocityTracker;
    
    
    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

	/**
	 * Turns raw date strings into axis labels; a parse failure is swallowed by the catch, so
	 * labels already formatted keep their format and the loop after it fills the rest with the raw
	 * strings.
	 */
	public String[] creatDate(String dateStrings[], int marknum) {
		String tempStart[] = new String[dateStrings.length];
		try {
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH");
			SimpleDateFormat dateformatday = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat format = new SimpleDateFormat("dd日HH时");
			SimpleDateFormat formatday = new SimpleDateFormat("MM月dd日");
			Calendar calendar = Calendar.getInstance();
			switch (marknum) {

			case MARK_NUM_30:// 30天(一个月)的情况
				for (int i = 0; i < dateStrings.length; i++) {
					// A "-" placeholder is kept as is.
					if (dateStrings[i].equals("-")) {
						tempStart[i] = dateStrings[i];
					} else {
						tempStart[i] = formatday.format(dateformatday
								.parse(dateStrings[i]));
					}
				}
				break;
			case MARK_NUM_48:
				
				for (int i = 0; i < dateStrings.length; i++) {
					if (dateStrings[i].equals("-")) {
						tempStart[i] = dateStrings[i];
					} else if(PageFlag==1){
						// Takes characters 8 through 13 without parsing; a shorter string throws
						// and ends formatting through the catch.
						tempStart[i]=dateStrings[i].substring(8, 14);
					}else{
						tempStart[i] = format.format(dateformat
								.parse(dateStrings[i]));
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		for (int i = 0; i < tempStart.length; i++) {
			if (tempStart[i] == null) {
				tempStart[i] = dateStrings[i];
			}
		}

		return tempStart;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (init_left == 0) {
			init_left = getLeft();
		}
		
		// Reserves paddings and one text height; if the warning line is above the data, the scale
		// fits the warning line instead, e.g. height 400, MAX_Y 80, Guides_line 100 gives 4 px per
		// unit, so 80 sits 320 px above the baseline.
		if (width == 0) {
			width = getRight() - getLeft();
			height = (getBottom() - getTop()) - paddingBottom-paddingTop - ((int)textSize);
			if (MAX_Y != 0) {
				if (MAX_Y < Guides_line) {
					lineInterval_y = (height / Guides_line);
				} else {
					lineInterval_y = (height / MAX_Y);
				}
			} else {
				// With a maximum of zero every point lands on the baseline.
				lineInterval_y = 0d;
			}
		}

		diff_Y = (getBottom() - getTop());
		canvas.drawColor(Color.TRANSPARENT);
		paint.setColor(color_xy);
		paint.setStrokeWidth(width_xy);
		canvas.drawLine(0 + 0, diff_Y - paddingBottom,
				MAX_X + 0+MAX_X_Extend, diff_Y - paddingBottom, paint);

		// 画出Y轴方向的竖线；
		for (int i = 1; i <= lineNum; i++) {
			// Grid line i sits at lineInterval_x * i for i from 1, so the first data point is one
			// spacing right of the origin.
			paint.setColor(line_color_y);
			paint.setStrokeWidth(line_width_y);
			canvas.drawLine(lineInterval_x * i + 0, diff_Y - paddingBottom,
					lineInterval_x * i + 0, getTop() + paddingTop,									// y轴最顶点
					paint);
		}

		// 写入时间标签（隔一个写一个）
		for (int i = 0; i < dataStringValue.length; i++) {
			// Only even-indexed labels are drawn, each under grid line i + 1 and 20 px below the
			// baseline.
			if (i%2==0) {
				paint.setColor(Color.BLACK);
				paint.setTextSize(CalloutSize);// 字体大小
				paint.setTextScaleX(1);// 设置部分绘图的时候 文字部分的宽度
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(dataStringValue[i], lineInterval_x * (i + 1)
						+ 0, diff_Y - paddingBottom + 20, paint);
			}
		}

		Double first = -1D;
		Double second = -1D;
		int firsti = 0;
		int secondi = 0;
		// 数据绘图
		for (int i = 1; i < nums.length; i++) {
			Double temp = nums[i - 1];
			if (temp != -1) {
				first = temp;
				firsti = i;
			}
			temp = nums[i];
			if (temp != -1) {
				second = temp;
				secondi = i + 1;
			}

			if (first != -1 && second != -1) {
				paint.setColor(zhexian_color);
				paint.setStrokeWidth(zhexian_width);// 线粗细
				canvas.drawLine(lineInterval_x * firsti + 0, (diff_Y - paddingBottom)
						- Float.valueOf(lineInterval_y.toString())
						* Float.valueOf(first.toString()), lineInterval_x
						* secondi + 0,
						(diff_Y - paddingBottom)
								- Float.valueOf(lineInterval_y.toString())
								* Float.valueOf(second.toString()), paint);// y坐标
			}
		}

		// Point color comes from Level first, then aqiNums, then the value itself.
		for (int i = 1; i <= nums.length; i++) {
			Double temp = nums[i - 1];
			if (temp != -1) {
				// 计算坐标点颜色
				int color = Color.rgb(0, 0, 0);
				if(Level!=null){
					color = UtilTool.JudgeSurface(Level[i-1]);
				}else if(aqiNums!=null){
					color = UtilTool.JudgeWRW(itcode, (double) aqiNums[i-1].intValue());
				}else{
					color = UtilTool.JudgeWRW(itcode, temp);
				}
				// The marker circle is centered at 10,10 in a 20 px bitmap drawn 8 px left of and
				// above the point, so it lands 2 px right of and below the exact point.
				Bitmap bitmap = Bitmap.createBitmap(20, 20,
						Bitmap.Config.ARGB_8888);
				Canvas newcanvas = new Canvas(bitmap);
				Paint newpaint = new Paint();

				newpaint.setColor(color);

				newcanvas.drawCircle(10, 10, 8, newpaint);
				canvas.drawBitmap(bitmap, lineInterval_x * i + 0 - 8, (diff_Y - paddingBottom)
						- Float.valueOf(lineInterval_y.toString())
						* Float.valueOf(temp.toString()) - 8, newpaint);
			
				// 坐标点上的数字
				newpaint.setColor(Color.BLACK);
				newpaint.setTextSize( textSize);// 字体大小
				newpaint.setTextScaleX(1);// 设置部分绘图的时候 文字部分的宽度
				newpaint.setTextAlign(Paint.Align.CENTER);
				String value="";
				// These codes round to an integer with DecimalFormat's default half-even rounding,
				// so 72.5 shows as 72; "210" uses the same rounding, and other codes show the full
				// Double text.
				if(itcode.equals("air_aqi")||itcode.equals("601")||itcode.equals("107")||itcode.equals("101")||itcode.equals("141")||itcode.equals("106")||itcode.equals("108")){
					int a=Integer.parseInt(new DecimalFormat("0").format(temp));// 改成整数显示（去掉小数后
					value=a+"";
				}else if(itcode.equals("210")){
					
					value=new DecimalFormat("0").format(temp);
				}
				else{
					value=""+temp.toString();
				}
				
				// The value text is centered 10 px above its point.
				canvas.drawText(value, lineInterval_x * i + 0,
						(diff_Y - paddingBottom)
								- Float.valueOf(lineInterval_y.toString())
								* Float.valueOf(temp.toString()) - 10, newpaint);
			}
	
		}
	
		// 绘制预警线
		if (isGuides && Guides_line != -1) {
			paint.setColor(Guides_line_color);
			paint.setStrokeWidth(width_xy);
			// When the scaled warning value exceeds the plot height, the line is pinned to the top
			// instead.
			if ((lineInterval_y * Guides_line) > height) {
				canvas.drawLine(0 + 0, getTop(), MAX_X + 0+MAX_X_Extend,
						getTop(), paint);
			} else {
				canvas.drawLine(0 + 0, (diff_Y - paddingBottom)
						- Float.valueOf(lineInterval_y.toString())
						* Float.valueOf(Guides_line.toString()), MAX_X + 0+MAX_X_Extend,
						(diff_Y - paddingBottom)
								- Float.valueOf(lineInterval_y.toString())
								* Float.valueOf(Guides_line.toString()), paint);
			}

			// 预警线上的数字
			paint.setColor(text_color);
			paint.setTextSize(textSize);// 字体大小
			paint.setTextScaleX(1);// 设置部分绘图的时候 文字部分的宽度
			if ((lineInterval_y * Guides_line) > height) {
				// The warning value is printed as a float, 40 px from the left and 30 px below the
				// line.
				canvas.drawText(Float.valueOf(Guides_line.toString()) + "", 40,
						getTop() + 30, paint);
			} else {
				canvas.drawText(Float.valueOf(Guides_line.toString()) + "",
						40,
						(diff_Y - paddingBottom)
								- Float.valueOf(lineInterval_y.toString())
								* Float.valueOf(Guides_line.toString()) + 30,
						paint);
			
			}
		}

	}

	/**
	 * Dragging scrolls directly, and on release the finger's speed decides whether a fling
	 * follows.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down event touching a screen edge is refused, so the gesture is ignored.
		if(event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
		// Stored before the switch so ACTION_MOVE can measure the step from init_x.
		mov_x = (int) event.getX();
		
		obtainVelocityTracker(event);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			if (!mScroller.isFinished()) { // 如果没有停下来
				mScroller.abortAnimation(); // 停止动画
            }
			
			// Resetting init_x here makes the first move measure from the touch point.
			init_x = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
            // Velocity is in pixels per second, capped at the platform maximum.
            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
            // 取x轴速度
            int initialVelocity = (int) velocityTracker.getXVelocity();
            if ((Math.abs(initialVelocity) > mMinimumVelocity)) {
               // The sign is flipped because a leftward swipe must scroll content to the right.
               fling(-initialVelocity);
            }else if(getScrollX()>=(MAX_X + 0 + MAX_X_Extend-width)){
            	fling(-initialVelocity/4);
            }
            else if(getScrollX()<=0){
            	fling(-initialVelocity/4);
            }
            releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive difference and scrolls the chart right.
			int diff_left = (int) (init_x - mov_x);
			init_x = mov_x;
			scrollBy(diff_left, 0);
			break;
		}
		return true;
	}

}
