/*
 * Draws a horizontally scrollable line chart of several data series and lets the user drag or
 * fling it sideways. A constructor stores the series with their parallel colour, selection and
 * marker-icon arrays, sets the column spacing and chart length, and takes the largest selected
 * value as the vertical scale. The first draw fixes pixels per data unit from the view height.
 * Each draw then paints the axis, grid lines, every other time label, an optional guide line and
 * each selected series with markers and value labels. Touch moves change the scroll offset
 * directly; on release a Scroller fling continues the motion, stepped frame by frame in
 * computeScroll.
 */
package com.zalterio.airqualityly.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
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
import java.util.List;
import java.util.Locale;

/**
 * The MARK_NUM constants below are the markNum cases that creatDate switches on.
 */
public class MultiLineChartView extends View{

	//24小时格式
	public final static  int MARK_NUM_24 = 24;
		
	//48小时格式
	public final static  int MARK_NUM_48 = 48;
		
	//30天格式
	public final static  int MARK_NUM_30 = 30;

	/**
	 * Kept so onDraw can resolve each series' colour resource id.
	 */
	Context context =null;
	
	//坐标系的颜色
	private int color_xy = Color.rgb(255, 255, 255);	
	
	//背景线的颜色
	private int line_color_y = Color.rgb(195, 195, 195);

	//折线的颜色
	private int zhexian_color = Color.rgb(21, 139, 229);
	
	//指导线的颜色
	private int Guides_line_color = Color.rgb(229, 21, 60);
	
	// Y轴 坐标文字颜色
	private int text_color =Color.rgb(254, 102, 1);
	
	private int width_xy = 4; // 坐标系宽度
	
	private int line_width_y = 1; // 背景线的宽度
	
	private int zhexian_width = 3;//折线的宽度
	
	/**
	 * Reset to the view's full height on every draw; the chart baseline is this minus
	 * paddingBottom.
	 */
	private int diff_Y;//y轴的高度

	float init_x = 0; //用户首次触摸屏幕时候的x坐标
	
	int init_left = 0;//初始化y轴显示的位置
	
	/**
	 * Replaced in every constructor by lineInterval_x * lineNum, e.g. 50 px * 24 columns = 1200.
	 */
	private int MAX_X=2000; // X轴最大长度
	 
	/**
	 * Extends the axis past the last column and is also added to the right scroll limit.
	 */
	private int MAX_X_Extend=50; // X轴颤动最大距离
	
	/**
	 * Comes from getMax; when it is 0, lineInterval_y stays 0 and every point sits on the
	 * baseline.
	 */
	private Double MAX_Y=0.0; // Y轴最大范围
	
	private int lineNum=0;//背景线和时刻的坐标数目
	
	private int lineInterval_x=50;//背景线之间的间隔距离 UI横向间隔 
	/**
	 * Pixels per data unit, set only on the first draw.
	 */
	private Double lineInterval_y = 0.0;//y轴上数据值之间的间隔距离
	
	/**
	 * Stays 0 until the first onDraw, which uses it as the "size not yet measured" flag; also
	 * subtracted in the scroll limit.
	 */
	private int width = 0;//视图的宽度
	private int height = 0;//视图的高度
	
	private Double Guides_line = 0.0; //指导线的Y轴坐标值
	private boolean isGuides = false; //是否有指导线显示
	
	private int textSize = 22;         //Y轴刻度值字号大小
	private int CalloutSize = 20;         //X轴时刻值字号大小

	private Matrix matrix = new Matrix();
	
	private int paddingBottom = 50;  //距离下边的距离
	
	private int paddingTop = 10;     //距离上边的距离

	private Paint paint;
	private PaintFlagsDrawFilter pfd;

	/**
	 * Index j lines up with tips_color (colour resource ids), tips_selected_num (1 means draw) and
	 * tips_point (drawable ids); a value of -1.0 marks a missing point.
	 */
	private List<Double[]> nums_list = null; // 要显示的数据点
	
	private int[] tips_color = null; // 指标颜色数组
	
	private int[] tips_selected_num = null; // 指标选中数组
	
	private int[] tips_point = null; // 指标点图标数组
	
	/**
	 * Entry k labels the column of data index k, at x = (k+1) * lineInterval_x.
	 */
	private String dataStringValue[] = null; // 数据表示的时间点 24/48/30
	
	private String Level[] = null; //质量等级
	
	private String itcode;
	
	/**
	 * Column spacing i is given in dp and converted to pixels; text sizes keep their pixel
	 * defaults.
	 */
	public MultiLineChartView(Context context, AttributeSet attrs, int i,List<Double[]> nums_list, int[] tips_color,int[] tips_selected_num, int[] Point,int Num,boolean isGuides,Double Guides_line,String[] dataStringValue,String itcode,String[] Level) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);//去除锯齿
		matrix.postScale(1f, 1f);
		
		this.itcode = itcode;
		
		lineInterval_x=UtilTool.dip2px(this.getContext(), i);
		this.lineNum=Num;
		this.isGuides=isGuides;
		this.Guides_line=Guides_line;
		this.Level=Level;
		
		MAX_X=lineInterval_x*lineNum;//图表总长度

		
		this.nums_list = nums_list;
		this.tips_color = tips_color;
		this.tips_selected_num = tips_selected_num;
		this.tips_point = Point;
		this.dataStringValue = dataStringValue;
		// Runs after the lists are stored, so only selected series set the vertical scale.
		MAX_Y = getMax(nums_list, tips_selected_num);
			
		init(context);
	
	}
	
	/**
	 * Same as the first constructor except that spacing i is used as raw pixels.
	 */
	public MultiLineChartView(Context context, AttributeSet attrs, int i,List<Double[]> nums_list, int[] tips_color,int[] tips_selected_num, int[] Point,int Num,boolean isGuides,Double Guides_line,String[] dataStringValue,String itcode,String[] Level,int draw) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);//去除锯齿
		matrix.postScale(1f, 1f);
		
		this.itcode = itcode;
		
		lineInterval_x=i;
		this.lineNum=Num;
		this.isGuides=isGuides;
		this.Guides_line=Guides_line;
		this.Level=Level;
		
		MAX_X=lineInterval_x*lineNum;//图表总长度

		
		this.nums_list = nums_list;
		this.tips_color = tips_color;
		this.tips_selected_num = tips_selected_num;
		this.tips_point = Point;
		this.dataStringValue = dataStringValue;
		MAX_Y = getMax(nums_list, tips_selected_num);
			
		init(context);
	
	}
	
	/**
	 * Like the first constructor, but both text sizes are also given in dp and converted.
	 */
	public MultiLineChartView(Context context, AttributeSet attrs, int i,List<Double[]> nums_list, int[] tips_color,int[] tips_selected_num, int[] Point,int Num,boolean isGuides,Double Guides_line,String[] dataStringValue,String itcode,String[] Level,int textSize,int CalloutSize) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);//去除锯齿
		matrix.postScale(1f, 1f);
		
		this.itcode = itcode;
		
		lineInterval_x=UtilTool.dip2px(this.getContext(), i);
		this.lineNum=Num;
		this.isGuides=isGuides;
		this.Guides_line=Guides_line;
		this.Level=Level;
		
		MAX_X=lineInterval_x*lineNum;//图表总长度

		
		this.nums_list = nums_list;
		this.tips_color = tips_color;
		this.tips_selected_num = tips_selected_num;
		this.tips_point = Point;
		this.dataStringValue = dataStringValue;
		MAX_Y = getMax(nums_list, tips_selected_num);
		
		this.textSize=UtilTool.dip2px(this.getContext(), textSize);
		this.CalloutSize=UtilTool.dip2px(this.getContext(), CalloutSize);

		init(context);
	
	}

	/**
	 * Scans only series whose selection flag is 1 and skips null series. The running maximum
	 * starts at 0.0, so -1.0 gaps and negatives never count, and the result is 0.0 when nothing
	 * positive is selected.
	 */
	private Double getMax(List<Double[]> nums_list, int[] tip_selected_num) {
		Double max = 0.0;
		for (int j = 0; j < tip_selected_num.length; j++) {
			if (tip_selected_num[j] == 1) {
				Double[] nums = nums_list.get(j);
				if(nums != null){
					for (int i = 0; i < nums.length; i++) {
						if (nums[i] > max) {
							max = nums[i];
						}
					}
				}
			}
		}
		
		return max;
	}
	
	// 初始化方法
	private void init(Context context) {
		mScroller = new Scroller(getContext());
		setFocusable(true);
		// Without this a plain View may skip onDraw entirely.
		setWillNotDraw(false);
		// The minimum and maximum fling velocities read here decide in onTouchEvent whether a
		// release flings.
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();//ViewConfiguration中常量值，常用于滑动或者事件的判断.
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}
	
	int mTouchSlop;
	int mMinimumVelocity;
    int mMaximumVelocity;
    
    Scroller mScroller;
    
    private int mov_y;//有上到下运动的距离
    private float mov_x;//当前触摸点的x坐标
    
    
    public void fling(int velocityX) {
        // Horizontal range is 0 to MAX_X+paddingBottom+MAX_X_Extend-width; e.g. 1200+50+50-720 =
        // 580 px. Vertical range is fixed at 0.
        mScroller.fling(getScrollX(), getScrollY(), velocityX, 0, 0, MAX_X+paddingBottom+MAX_X_Extend-width, 0, 0);
        awakenScrollBars(mScroller.getDuration());
        invalidate();
    }
    
    @Override 
    public void computeScroll() {
        // While the scroller is still running, scroll to its current position and post another
        // redraw, which calls back here until the animation ends.
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            int scrollX = x;
            int scrollY = y;
            // Each frame lands 5 px right of the scroller's computed position.
            scrollX+=5;
            scrollTo(scrollX, scrollY);
            postInvalidate(); 
        }
    }
    VelocityTracker mVelocityTracker;
    /**
     * One tracker is reused for the whole gesture and receives every event passed through
     * onTouchEvent.
     */
    private void obtainVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }
    /**
     * Recycled and nulled after ACTION_UP, so the next gesture obtains a fresh tracker.
     */
    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
	
	/**
	 * Returns an array the same length as startDate. Entries equal to "-" are copied unchanged.
	 */
	public String[] creatDate(String[] startDate, int markNum) {
		String dateValue[] = new String[startDate.length];
		// Any parse failure or null entry is swallowed. That entry and all later ones stay null,
		// as does every entry when markNum is not 24, 48 or 30.
		try {
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH",
					Locale.CHINA);
			SimpleDateFormat dateformat2 = new SimpleDateFormat(
					"yyyy-MM-dd", Locale.CHINA);
			SimpleDateFormat dateformat3 = new SimpleDateFormat("dd日HH时",
					Locale.CHINA);
			SimpleDateFormat dateformat4 = new SimpleDateFormat("MM月dd日",
					Locale.CHINA);
			Calendar c = Calendar.getInstance();
			
			switch (markNum) {
			// 间隔24小时的数据
			case 24:
				for (int i = 0; i < startDate.length; i++) {
					if (startDate[i].equals("-")) {
						dateValue[i] = startDate[i];
					} else {
						// Parses "yyyy-MM-dd HH" and reformats as day and hour; an input for day
						// 05 at hour 08 becomes "05日08时".
						dateValue[i] = dateformat3.format(dateformat
								.parse(startDate[i]));
					}
				}
				break;
			// 间隔48小时的数据
			case 48:
				for (int i = 0; i < startDate.length; i++) {
					if (startDate[i].equals("-")) {
						dateValue[i] = startDate[i];
					} else {
						dateValue[i] = dateformat3.format(dateformat
								.parse(startDate[i]));
					}
				}
				break;
			case 30:
				for (int i = 0; i < startDate.length; i++) {
					if (startDate[i].equals("-")) {
						dateValue[i] = startDate[i];
					} else {
						// Thirty-day labels are passed through unchanged.
						dateValue[i] = startDate[i];
					}
				}
				break;
			}
		} catch (Exception e) {

		}
		return dateValue;
	}
	
	/**
	 * The data-to-pixel mapping is y = (diff_Y - paddingBottom) - lineInterval_y * value, and data
	 * index k is drawn at x = (k+1) * lineInterval_x.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		if(init_left==0){
			init_left=this.getLeft();
		}
		
		// The size and vertical scale are taken only once, so later size changes do not rescale
		// the chart.
		if(width==0){
			width =this.getRight()-this.getLeft();
			height =this.getBottom()-this.getTop();
			
			if(MAX_Y!=0){
				// Makes the largest value reach two thirds of the height. The integer division
				// runs first: height 600 gives 400, and with MAX_Y 150 that is about 2.67 px per
				// unit.
				lineInterval_y = (height*2/3)/MAX_Y;
			}else{
				lineInterval_y =0.0;
			}
		}
		diff_Y=this.getBottom()-this.getTop();
		canvas.drawColor(Color.TRANSPARENT);
		// x轴
		paint.setColor(color_xy);
		paint.setStrokeWidth(width_xy);
		canvas.drawLine(0, diff_Y-paddingBottom, 0 + MAX_X+MAX_X_Extend,
				diff_Y-paddingBottom, paint);
		
		//绘背景线
		for (int i = 1; i <= lineNum; i++) {
				paint.setColor(line_color_y);
				paint.setStrokeWidth(line_width_y);
				// Vertical grid lines run at columns 1..lineNum, from the baseline up to
				// paddingTop below the view's top.
				canvas.drawLine(0 + i * lineInterval_x, diff_Y-paddingBottom,
						0 + i * lineInterval_x, this.getTop()+paddingTop, paint);
		}
		//绘背日期线	
		for (int i = 0; i < dataStringValue.length; i++) {
			// Only even indices get a label, which avoids crowding; each is centred 20 px below
			// the baseline.
			if(i % 2 ==0){
				paint.setColor(Color.BLACK);
				paint.setTextSize(CalloutSize);
				paint.setTextScaleX(1);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(dataStringValue[i],0 + (i+1) * lineInterval_x,
						diff_Y-paddingBottom+20,paint);
			}
		}
		
		//绘指导线
		if(isGuides){
			paint.setColor(Guides_line_color);
			paint.setStrokeWidth(width_xy);
			// A guide value that would plot above the view height is pinned to the top instead.
			if(lineInterval_y*Guides_line>height){
				canvas.drawLine(0, this.getTop(), 0 + MAX_X+MAX_X_Extend,
						this.getTop(), paint);
			}else{
				canvas.drawLine(0, diff_Y-paddingBottom -Float.valueOf(lineInterval_y.toString())
							*Float.valueOf(Guides_line.toString()) , 0 + MAX_X+MAX_X_Extend,
							diff_Y-paddingBottom -Float.valueOf(lineInterval_y.toString())
							*Float.valueOf(Guides_line.toString()) , paint);
			}
			paint.setColor(text_color);
			paint.setTextSize(textSize);
			paint.setTextScaleX(1);
			paint.setTypeface(Typeface.SERIF);
			if(lineInterval_y*Guides_line>height){
				// The guide value's text sits at x = 30, 25 px below the line.
				canvas.drawText(""+Float.valueOf(Guides_line.toString()), 30,
						this.getTop()+25, paint);
			}else{
				canvas.drawText(""+Float.valueOf(Guides_line.toString()), 30,
						diff_Y-paddingBottom  -Float.valueOf(lineInterval_y.toString())
						*Float.valueOf(Guides_line.toString())+25, paint);
			}
		}

		// Each selected, non-null series is drawn in two passes: connecting segments first, then
		// the markers and value labels on top.
		for (int j = 0; j < tips_selected_num.length; j++) {
			// 画点和线
			if (tips_selected_num[j] == 1) {
				Double[] nums = nums_list.get(j);
				if(nums == null){
					continue;
				}
				
				// These hold the last valid value and column seen on each side, so gaps are
				// bridged. For [10, -1, 20], at i=2 the left side is still 10 at column 1 and the
				// right side is 20 at column 3, giving one line across the gap.
				Double curData =-1.0; //前一个数据
				Double nextData =-1.0; //下一个数据
				int curnum = 0;
				int nextnum = 0;
				for (int i = 1; i < nums.length; i++) {
					Double tempData = nums[i-1];
					if(tempData!=-1.0){
						curData =tempData;
						curnum = i;
					}
					tempData = nums[i];
					if(tempData!=-1.0){
						nextData =tempData;
						nextnum = i+1;
					}
					
					if(curData!=-1.0&&nextData!=-1.0){
						paint.setColor(context.getResources().getColor(tips_color[j]));
						paint.setStrokeWidth(zhexian_width);
						canvas.drawLine(0 + (curnum) * lineInterval_x, diff_Y-paddingBottom
								-Float.valueOf(lineInterval_y.toString())*Float.valueOf(curData.toString()), 
								0 + (nextnum) * lineInterval_x, diff_Y-paddingBottom
								-Float.valueOf(lineInterval_y.toString())*Float.valueOf(nextData.toString()), paint);
					}
				}
				
				for (int i = 1; i <=nums.length; i++) {
					Double tempData = nums[i-1];
					if(tempData!=-1.0){
						// The marker bitmap is decoded from its resource on every point and
						// shifted 8 px left and up from the point.
						canvas.drawBitmap(BitmapFactory .decodeResource(this.getResources(), tips_point[j]),
								0 + i * lineInterval_x - 8,diff_Y-paddingBottom -Float.valueOf(lineInterval_y.toString())
								*Float.valueOf(tempData.toString()) - 8, paint);
						
						paint.setColor(context.getResources().getColor(tips_color[j]));
						paint.setTextSize(textSize);
						paint.setTextScaleX(1);
						paint.setTypeface(Typeface.SERIF);
						// AQI values are rounded to whole numbers by DecimalFormat's default
						// half-even rounding, so 86.5 shows as 86. Other codes print
						// Double.toString, so 35 shows as 35.0.
						if(itcode.equals("air_aqi")){
						int AQI = Integer.parseInt(new DecimalFormat("0").format(tempData));
						canvas.drawText(AQI+"", 0 + i * lineInterval_x,
								diff_Y-paddingBottom  -Float.valueOf(lineInterval_y.toString())
								*Float.valueOf(tempData.toString()) - 10, paint);
						}else{
							canvas.drawText(tempData+"", 0 + i * lineInterval_x,
									diff_Y-paddingBottom  -Float.valueOf(lineInterval_y.toString())
									*Float.valueOf(tempData.toString()) - 10, paint);
						}
					}
				}
			}
		} 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isconsumed =false;
		// A down event with nonzero edge flags is ignored and reported as not consumed; every
		// other event is handled and consumed.
		if (event.getAction() != MotionEvent.ACTION_DOWN
                || event.getEdgeFlags() == 0) {
			mov_x = (int) event.getX();
	        obtainVelocityTracker(event);  
	  
	        switch (event.getAction()) {  
	        case MotionEvent.ACTION_DOWN:  
	        	
	            if (!mScroller.isFinished()) {
	                mScroller.abortAnimation();  
	            }
	            init_x = event.getX();
	            
	            break;  
	  
	        case MotionEvent.ACTION_MOVE:   {
	        	// Finger moving left gives a positive delta, which increases scrollX. Resetting
	        	// init_x makes each move scroll only by the distance since the previous event.
	        	int mov_x2 = (int) (init_x-mov_x);
                init_x = mov_x;
                scrollBy(mov_x2, 0);
	            break;  
	        }
	  
	        case MotionEvent.ACTION_UP:  
	        	VelocityTracker velocityTracker = mVelocityTracker;
	            // Velocity is in pixels per second, capped at the platform maximum.
	            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

	            int initialVelocity = (int) velocityTracker.getXVelocity();

	            // The velocity is negated because scroll offset moves opposite to the finger.
	            if ((Math.abs(initialVelocity) > mMinimumVelocity)) {
	                fling(-initialVelocity);
	            } else if(getScrollX() >= MAX_X+paddingBottom+MAX_X_Extend-width) {
	            	fling(-initialVelocity/4);
	            }else if(getScrollX() <=0) {
                	fling(-initialVelocity/4);
                }
                releaseVelocityTracker();  
	            break;  
	        }
	        isconsumed=true;
		}
		return isconsumed;
	}
}
