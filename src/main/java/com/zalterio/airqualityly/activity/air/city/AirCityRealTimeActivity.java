/*
 * Shows real-time air quality for one station or city, a per-station table switchable by
 * pollutant, and a two-line chart comparing daily AQI this month with the same month a year
 * earlier. onCreate reads subid, strCityName and flage from the launching Intent. init then builds
 * the views, wires the share and back buttons and starts three DoHttpRequest jobs through
 * ThreadPoolUtils. Each job pairs an OperatingDataListener, which parses the response into a field
 * (list, realTime, or airhisdayList plus the chart arrays), with a CallbackListener that ignores
 * its response argument and renders from that field. A row of seven tabs rebuilds the station
 * adapter so the table shows the chosen column.
 */
package com.zalterio.airqualityly.activity.air.city;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.model.AirHistoryDayModel;
import com.zalterio.airqualityly.model.AirRealTimeModel;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ScreenShot;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.view.MultiLineChartView;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * 弹出实时数据的中间界面
 */
public class AirCityRealTimeActivity extends Activity implements View.OnClickListener {
    /**
     * Both buttons are bound to this Activity's onClick in initEvent, and their view ids pick the
     * branch of its switch.
     */
    private Button btn_fenxiang, btn_fanhui;// 分享和返回按钮
    /**
     * subid is sent as the stcode parameter of every request. strCityName only feeds the heading
     * text, where the value 济宁 is replaced by a fixed label.
     */
    public String subid, strCityName;// 子站点编号，城市名
    private TextView city_aqi;// 空气指数
    private TextView city_wrdj;// 污染等级
    /**
     * Each reading TextView has an underline ImageView below it. The underline is coloured from
     * that pollutant's IAQI, or set to grey_line when the IAQI is missing or "--".
     */
    private TextView city_pm2_5, city_pm10, city_o3, city_so2, city_no2, city_co;
    private ImageView city_pm2_5_underline, city_pm10_underline,
            city_o3_underline, city_so2_underline, city_no2_underline,
            city_co_underline;
    private TextView city_name, update_time;
    /**
     * Cleared and refilled on every huizhiMulti call, so it holds at most one chart view.
     */
    private LinearLayout air_chart;// 动态生成的图表布局
    /**
     * Receives the seven tab TextViews built by creatHorizontalList.
     */
    private LinearLayout top_title;
    private ListView city_listview;
    /**
     * Replaced rather than updated whenever a tab is clicked or the station list arrives.
     */
    private MyListAdapter myListAdapter;
    /**
     * Filled by hisCompareOperating. A null parse result becomes an empty list, so the fill loop
     * then runs zero times and every day keeps its -1.0 default.
     */
    private List<AirHistoryDayModel> airhisdayList;
    private Typeface typeFace_Thin;// 字体
    private ScrollView layout_scroll;
    private TextView txt_time_now, txt_time_former;
    /**
     * AQI等级对应的背景图片，下标为UtilTool.JudgeAir的返回值
     */
    private int[] province_aqi = {0, R.drawable.aqi_text_1,
            R.drawable.aqi_text_2, R.drawable.aqi_text_3, R.drawable.aqi_text_4,
            R.drawable.aqi_text_5, R.drawable.aqi_text_6};
    /**
     * tips_point and line_bottom_colors follow the order of nums_list: index 0 is the
     * current-month series and index 1 the year-earlier series.
     */
    private int[] tips_point = {R.drawable.point_now, R.drawable.point_former};
    /**
     * Selects the row of urls. It defaults to 0 when the extra is absent, and any value other than
     * 0 or 1 makes initData index past the two rows and throw ArrayIndexOutOfBoundsException.
     */
    private int flage;
    /**
     * 线的底色数组
     */
    private int[] line_bottom_colors = {R.color.line_bottom_now,
            R.color.line_bottom_former};
    /**
     * Set by airRealTimeOperating and read by airRealTimeCallBack. When the parse yields null, the
     * header views keep their layout defaults.
     */
    private AirRealTimeModel realTime;
    // 先设一个默认标志，此标志表示当前使用的AQI
    private String itcode = "air_aqi";
    // 控制条目被选中的索引值
    private int[] tips_selected_num = new int[2];
    /**
     * Holds the two per-day AQI arrays, each as long as dateTime. A value of -1.0 marks a day with
     * no data.
     */
    private List<Double[]> nums_list = new ArrayList<Double[]>();
    /**
     * Used only to pull the month number out of the current date for the chart labels.
     */
    private SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Chart x-axis labels, one per day; their count is passed to the chart as the point count. It
     * stays null until hisCompareOperating fills it, and huizhiMulti reads it only when nums_list
     * is non-empty.
     */
    private String[] dateTime;
    /**
     * The position of each name is the tab index handed to MyListAdapter, so it must match that
     * adapter's switch cases: 0 AQI, 1 PM2.5, 2 PM10, 3 NO2, 4 SO2, 5 CO, 6 O3.
     */
    private String[] itemnames = {"AQI", "PM2.5", "PM10", "NO2", "SO2", "CO", "O3"};
    /**
     * Shared by the station request and the tab listeners. It stays null until
     * airRealtimeAreaOperating assigns the parse result.
     */
    private List<AirRealTimeModel> list = null;
    /**
     * Keeps every tab so a click can restyle all of them as unselected before highlighting one.
     */
    private List<TextView> textviews = null;
    /**
     * Each row lists endpoints in a fixed order: station list by area, single-point real-time
     * reading, and daily history comparison. initData uses columns 0, 1 and 2 for these, and flage
     * chooses the row.
     */
    private String[][] urls = new String[][]{
            new String[]{
                    "/AirService/GetAirQualityByArea",
                    "/AirService/GetAirQuality",
                    "/AirService/GetQualityHistoryDayAQI"
            },
            new String[]{
                    "/AirService/GetAirQualityByAreaForJiNing",
                    "/AirService/GetAirQualityForJiNing",
                    "/AirService/GetQualityHistoryDayAQIForJiNing"
            }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before initView, which applies it to the large numeric TextViews.
        typeFace_Thin = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
        setContentView(R.layout.city_air_real_time_dialog);
        // The extras are read before init because initData builds its request parameters from
        // subid and picks endpoints with flage.
        subid = getIntent().getStringExtra("subid");
        strCityName = getIntent().getStringExtra("strCityName");
        flage = getIntent().getIntExtra("flage", 0);
        init();
    }

    private void init() {
        // initView must run first because the callbacks write into the view fields it assigns.
        // initData runs last, so every view exists before any request is started.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        btn_fenxiang = (Button) findViewById(R.id.btn_fenxiang);
        btn_fanhui = (Button) findViewById(R.id.btn_fanhui);
        city_name = (TextView) findViewById(R.id.city_name);
        update_time = (TextView) findViewById(R.id.update_time);
        city_aqi = (TextView) findViewById(R.id.city_aqi);
        city_aqi.setTypeface(typeFace_Thin);
        city_wrdj = (TextView) findViewById(R.id.city_wrdj);
        city_pm2_5 = (TextView) findViewById(R.id.city_pm2_5);
        city_pm2_5.setTypeface(typeFace_Thin);
        city_pm2_5_underline = (ImageView) findViewById(R.id.city_pm2_5_underline);
        city_pm10 = (TextView) findViewById(R.id.city_pm10);
        city_pm10.setTypeface(typeFace_Thin);
        city_pm10_underline = (ImageView) findViewById(R.id.city_pm10_underline);
        city_o3 = (TextView) findViewById(R.id.city_o3);
        city_o3.setTypeface(typeFace_Thin);
        city_o3_underline = (ImageView) findViewById(R.id.city_o3_underline);
        city_so2 = (TextView) findViewById(R.id.city_so2);
        city_so2.setTypeface(typeFace_Thin);
        city_so2_underline = (ImageView) findViewById(R.id.city_so2_underline);
        city_no2 = (TextView) findViewById(R.id.city_no2);
        city_no2.setTypeface(typeFace_Thin);
        city_no2_underline = (ImageView) findViewById(R.id.city_no2_underline);
        city_co = (TextView) findViewById(R.id.city_co);
        city_co.setTypeface(typeFace_Thin);
        city_co_underline = (ImageView) findViewById(R.id.city_co_underline);
        air_chart = (LinearLayout) findViewById(R.id.air_chart);
        top_title = (LinearLayout) findViewById(R.id.top_title);
        // Called only after top_title is assigned, because it adds the tabs to that layout.
        creatHorizontalList();
        city_listview = (ListView) findViewById(R.id.city_listview);
        // The two labels name the months behind the two chart series: the current year-month, and
        // the same month one year back via Calendar.add(YEAR, -1).
        SimpleDateFormat formatYearMonth = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
        txt_time_now = (TextView) findViewById(R.id.txt_time_now);
        txt_time_now.setText(formatYearMonth.format(new Date()));
        txt_time_former = (TextView) findViewById(R.id.txt_time_former);
        Calendar rightNow = Calendar.getInstance();
        rightNow.add(Calendar.YEAR, -1);
        txt_time_former.setText(formatYearMonth.format(rightNow.getTime()));
        layout_scroll = (ScrollView) findViewById(R.id.layout_scroll);
    }

    private void initEvent() {
        btn_fenxiang.setOnClickListener(this);
        btn_fanhui.setOnClickListener(this);
    }

    private void initData() {
        // The first two requests send only stcode. The history request adds type=1 through
        // PostDataCompare.
        DoHttpRequest do_getrealtime_area = new DoHttpRequest(0,
                urls[flage][0], PostDataSubID(), new airRealtimeAreaCallBack(),
                this, new airRealtimeAreaOperating(), null);
        ThreadPoolUtils.execute(do_getrealtime_area);
        DoHttpRequest do_getAirQuality = new DoHttpRequest(0,
                urls[flage][1], PostDataSubID(), new airRealTimeCallBack(), this,
                new airRealTimeOperating(), null);
        ThreadPoolUtils.execute(do_getAirQuality);
        DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
                urls[flage][2], PostDataCompare(), new hisCompareCallBack(),
                this, new hisCompareOperating(), null);
        ThreadPoolUtils.execute(do_getEnterpriseList);
    }

    /**
     * 按站点编号请求的参数
     *
     * @return
     */
    private List<BasicNameValuePair> PostDataSubID() {
        // Wraps subid as the single stcode pair. subid is passed exactly as received from the
        // Intent.
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("stcode", subid));
        return postData;
    }

    /**
     * 历史同期比较调用的方法
     *
     * @return
     */
    private List<BasicNameValuePair> PostDataCompare() {
        // Same stcode pair as PostDataSubID, plus type "1", for the history comparison endpoint.
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("stcode", subid));
        postData.add(new BasicNameValuePair("type", "1"));
        return postData;
    }

    /**
     * Rebuilds the comparison chart from nums_list, dateTime and itcode, or shows a toast when
     * there is nothing to draw. For example, if the longer month has 31 days, both series have 31
     * points and dateTime.length passes 31 as the point count.
     */
    @SuppressLint("SimpleDateFormat")
    private void huizhiMulti() {
        if (air_chart.getChildCount() > 0) {
            air_chart.removeAllViews();
        }
        if (nums_list != null && nums_list.size() > 0) {
            MultiLineChartView line = new MultiLineChartView(this, null, 30, nums_list,
                    line_bottom_colors, tips_selected_num, tips_point, dateTime.length,
                    false, 0.0, dateTime, itcode, null, 14, 12);
            air_chart.addView(line);
        } else {
            Toast.makeText(this, "暂无数据无法生成图表", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取当前日期平移若干年后所在月份的天数
     *
     * @param number number=0 获取当月，number=-1,获取上一年同月的
     * @return
     */
    public int getDaysOfMonth(int number) {
        // Shifts today by number years and asks for the largest day of that month. For example, in
        // a February of a leap year, number 0 gives 29 and number -1 gives 28.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, number); // 当number=-1后返回上一年
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void creatHorizontalList() {
        // Builds the tabs in itemnames order. Tab 0 starts highlighted because
        // airRealtimeAreaCallBack first shows the list with column index 0.
        textviews = new ArrayList<TextView>();
        for (int i = 0; i < itemnames.length; i++) {
            String name = itemnames[i];
            TextView nameText = new TextView(this);
            nameText.setTag(name);
            nameText.setText(name);
            nameText.setTextSize(18f);
            if (i == 0) {
                nameText.setBackgroundResource(R.drawable.icon_item);
                nameText.setTextColor(getResources().getColor(R.color.black));
            } else {
                nameText.setBackgroundResource(R.drawable.icon_item_n);
                nameText.setTextColor(getResources().getColor(R.color.white));
            }
            nameText.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nameText.setLayoutParams(params);
            top_title.addView(nameText);
            // Each listener captures its own loop index, so a tab's position is the column index
            // its adapter uses.
            nameText.setOnClickListener(new MyOnClickListener(i));
            textviews.add(nameText);
        }
    }

    /**
     * 根据子项高度设置ListView的高度
     *
     * @param listView
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Sizes a ListView that sits inside a ScrollView to the sum of its rows, so the ScrollView
        // does the scrolling. It must run after setAdapter, and an absent adapter leaves the
        // height untouched.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // measure(0, 0) passes UNSPECIFIED for both dimensions, giving each row its natural
            // height. For example, three rows of 40px with a 1px divider give 120 + 1 * 2 = 122.
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View的宽高
            listItem.measure(0, 0);
            // listView高度等于子项view的高度之和
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
        // Resizing the list can shift the scroll position, so the view is returned to the top.
        layout_scroll.scrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        // The switch branches on the view id, so only the share and back buttons act here.
        switch (v.getId()) {
            case R.id.btn_fenxiang:
                // The file name is stamped to the second, so each share writes a new file.
                // ScreenShot.shoot runs first, and the same name is then rebuilt into the full
                // path used for the Uri.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                String fileName = "JNHJ" + df.format(new Date());
                ScreenShot.shoot(this, fileName);
                String strFileName = Constant.FUL_FILE_PATH + fileName + ".png";
                Toast.makeText(this, "截图已保存到" + Constant.FILE_PATH
                        + strFileName, Toast.LENGTH_SHORT).show();
                Intent intentItem = new Intent(Intent.ACTION_SEND);
                intentItem.setType("image/*");
                File file = new File(strFileName);
                intentItem.putExtra(Intent.EXTRA_TEXT, "分享"); // 分享文本
                Uri u = Uri.fromFile(file);
                intentItem.putExtra(Intent.EXTRA_STREAM, u); // 分享图片
                intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intentItem, "分享"));
                break;
            case R.id.btn_fanhui:
                // Closes the dialog-style screen and returns to whatever launched it.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Click handler for one tab. It carries that tab's column index into a fresh MyListAdapter.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Resets every tab to the unselected style, then highlights the clicked one. The cast
            // to TextView holds because only the tabs get this listener.
            for (int j = 0; j < textviews.size(); j++) {
                textviews.get(j).setBackgroundResource(R.drawable.icon_item_n);
                textviews.get(j).setTextColor(getResources().getColor(R.color.white));
            }
            ((TextView) v).setBackgroundResource(R.drawable.icon_item);
            ((TextView) v).setTextColor(getResources().getColor(R.color.black));
            // A new adapter is built from the shared list for the chosen column. If the station
            // list has not loaded yet, list is still null and an empty list stands in.
            myListAdapter = new MyListAdapter(AirCityRealTimeActivity.this,
                    list != null ? list : new ArrayList<AirRealTimeModel>(), index);
            city_listview.setAdapter(myListAdapter);
        }
    }

    /**
     * Renders one row per station, showing the name and the value of one column chosen by index.
     * Its own list field shadows the Activity's list and holds whatever reference the caller
     * passed in.
     */
    public class MyListAdapter extends BaseAdapter {
        private List<AirRealTimeModel> list = null;
        private LayoutInflater inflater;
        private Context context;
        // 1 为默认的 PM2.5
        private int index = 1;

        public MyListAdapter(Context mcontext, List<AirRealTimeModel> list, int index) {
            this.list = list;
            this.context = mcontext;
            this.index = index;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The list must be non-null. Both creators substitute an empty list when the
            // Activity's list is null.
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, not the model, and getItemId does the same.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @SuppressLint("InflateParams")
        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is given, and caches its two TextViews in
            // the view tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.city_air_real_time_dialog_item,
                        null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AirRealTimeModel model = list.get(position);
            // A null or empty station name is shown as "--".
            holder.city_site_name.setText(model.pName != null
                    && !"".equals(model.pName) ? model.pName : "--");
            // 指数
            int maxAqi = 0;
            switch (index) {
                case 0:// 综合指数
                    // The outer test only checks that some sub-index is non-empty. Each inner test
                    // also skips "--" before parsing, and values must be integer strings. For
                    // example, PM10 "85", PM2.5 "120" and O3_8 "--" give maxAqi 120.
                    if ((model.PM2_5Iaqi != null && !model.PM2_5Iaqi.equals("")
                            || (model.PM10Iaqi != null && !model.PM10Iaqi.equals(""))
                            || (model.SO2Iaqi != null && !model.SO2Iaqi.equals(""))
                            || (model.NO2Iaqi != null && !model.NO2Iaqi.equals(""))
                            || (model.COIaqi != null && !model.COIaqi.equals(""))
                            || (model.O3_1Iaqi != null && !model.O3_1Iaqi.equals(""))
                            || (model.O3_8Iaqi != null && !model.O3_8Iaqi.equals("")))) {
                        if (model.PM10Iaqi != null && !model.PM10Iaqi.equals("")
                                && !model.PM10Iaqi.equals("--")) {
                            if (maxAqi < Integer.valueOf(model.PM10Iaqi)) {
                                maxAqi = Integer.valueOf(model.PM10Iaqi);
                            }
                        }
                        if (model.PM2_5Iaqi != null && !model.PM2_5Iaqi.equals("")
                                && !model.PM2_5Iaqi.equals("--")) {
                            if (maxAqi < Integer.valueOf(model.PM2_5Iaqi)) {
                                maxAqi = Integer.valueOf(model.PM2_5Iaqi);
                            }
                        }
                        if (model.SO2Iaqi != null && !model.SO2Iaqi.equals("")
                                && !model.SO2Iaqi.equals("--")) {
                            if (maxAqi < Integer.valueOf(model.SO2Iaqi)) {
                                maxAqi = Integer.valueOf(model.SO2Iaqi);
                            }
                        }
                        if (model.NO2Iaqi != null && !model.NO2Iaqi.equals("")
                                && !model.NO2Iaqi.equals("--")) {
                            if (maxAqi < Integer.valueOf(model.NO2Iaqi)) {
                                maxAqi = Integer.valueOf(model.NO2Iaqi);
                            }
                        }
                        if (model.COIaqi != null && !model.COIaqi.equals("")
                                && !model.COIaqi.equals("--")) {
                            if (maxAqi < Integer.valueOf(model.COIaqi)) {
                                maxAqi = Integer.valueOf(model.COIaqi);
                            }
                        }
                        if (model.O3_1Iaqi != null && !model.O3_1Iaqi.equals("")
                                && !model.O3_1Iaqi.equals("--")) {
                            if (maxAqi < Integer.valueOf(model.O3_1Iaqi)) {
                                maxAqi = Integer.valueOf(model.O3_1Iaqi);
                            }
                        }
                        if (model.O3_8Iaqi != null && !model.O3_8Iaqi.equals("")
                                && !model.O3_8Iaqi.equals("--")) {
                            if (maxAqi < Integer.valueOf(model.O3_8Iaqi)) {
                                maxAqi = Integer.valueOf(model.O3_8Iaqi);
                            }
                        }
                    }
                    holder.city_site_value.setText(maxAqi == 0 ? "--" : "" + maxAqi);
                    if (maxAqi > 0) {
                        // Maps the combined AQI to a level, which picks the background from
                        // province_aqi.
                        int Air = UtilTool.JudgeAir(maxAqi);
                        holder.city_site_value.setBackgroundResource(province_aqi[Air]);
                    }
                    break;
                case 1:// PM2_5_ALL
                    // Each single-pollutant column shows the raw value field as text. Its level
                    // background comes from the matching IAQI field, applied only when that field
                    // parses.
                    holder.city_site_value.setText(model.PM2_5value != null
                            && !"".equals(model.PM2_5value) ? model.PM2_5value : "--");
                    if (model.PM2_5Iaqi != null && !model.PM2_5Iaqi.equals("")
                            && !model.PM2_5Iaqi.equals("--")) {
                        holder.city_site_value.setBackgroundResource(province_aqi[UtilTool
                                .JudgeAir(Integer.parseInt(model.PM2_5Iaqi))]);
                    }
                    break;
                case 2:// PM10_ALL
                    holder.city_site_value.setText(model.PM10value != null
                            && !"".equals(model.PM10value) ? model.PM10value : "--");
                    if (model.PM10Iaqi != null && !model.PM10Iaqi.equals("")
                            && !model.PM10Iaqi.equals("--")) {
                        holder.city_site_value.setBackgroundResource(province_aqi[UtilTool
                                .JudgeAir(Integer.parseInt(model.PM10Iaqi))]);
                    }
                    break;
                case 3:// NO2_ALL
                    holder.city_site_value.setText(model.NO2value != null
                            && !"".equals(model.NO2value) ? model.NO2value : "--");
                    if (model.NO2Iaqi != null && !model.NO2Iaqi.equals("")
                            && !model.NO2Iaqi.equals("--")) {
                        holder.city_site_value.setBackgroundResource(province_aqi[UtilTool
                                .JudgeAir(Integer.parseInt(model.NO2Iaqi))]);
                    }
                    break;
                case 4:// SO2_ALL
                    holder.city_site_value.setText(model.SO2value != null
                            && !"".equals(model.SO2value) ? model.SO2value : "--");
                    if (model.SO2Iaqi != null && !model.SO2Iaqi.equals("")
                            && !model.SO2Iaqi.equals("--")) {
                        holder.city_site_value.setBackgroundResource(province_aqi[UtilTool
                                .JudgeAir(Integer.parseInt(model.SO2Iaqi))]);
                    }
                    break;
                case 5:// CO_ALL
                    holder.city_site_value.setText(model.COvalue != null
                            && !"".equals(model.COvalue) ? model.COvalue : "--");
                    if (model.COIaqi != null && !model.COIaqi.equals("")
                            && !model.COIaqi.equals("--")) {
                        holder.city_site_value.setBackgroundResource(province_aqi[UtilTool
                                .JudgeAir(Integer.parseInt(model.COIaqi))]);
                    }
                    break;
                case 6:// O3
                    // The O3 tab reads the O3_1 fields. O3_8 only takes part in the combined AQI
                    // of case 0.
                    holder.city_site_value.setText(model.O3_1value != null
                            && !"".equals(model.O3_1value) ? model.O3_1value : "--");
                    if (model.O3_1Iaqi != null && !model.O3_1Iaqi.equals("")
                            && !model.O3_1Iaqi.equals("--")) {
                        holder.city_site_value.setBackgroundResource(province_aqi[UtilTool
                                .JudgeAir(Integer.parseInt(model.O3_1Iaqi))]);
                    }
                    break;
                default:
                    break;
            }
            return convertView;
        }

        /**
         * Caches a row's two TextViews so recycled rows skip findViewById.
         */
        public class ViewHolder {
            TextView city_site_name;
            TextView city_site_value;

            public ViewHolder(View view) {
                city_site_name = (TextView) view.findViewById(R.id.city_site_name);
                city_site_value = (TextView) view.findViewById(R.id.city_site_value);
            }
        }
    }

    /**
     * 网络请求回调
     *
     */
    private class airRealtimeAreaCallBack implements DoHttpRequest.CallbackListener {
        /**
         * Shows the station list under column 0, which matches the initially highlighted AQI tab.
         * A null parse result is replaced by an empty list so getCount works, and the height fix
         * runs after setAdapter because it measures the adapter's rows.
         */
        @Override
        public void callBack(String response) {
            if (list == null) {
                list = new ArrayList<AirRealTimeModel>();
            }
            myListAdapter = new MyListAdapter(AirCityRealTimeActivity.this, list, 0);
            city_listview.clearFocus();
            city_listview.setAdapter(myListAdapter);
            layout_scroll.scrollTo(0, 0);
            setListViewHeightBasedOnChildren(city_listview);
        }
    }

    /**
     * 数据处理
     *
     */
    private class airRealtimeAreaOperating implements DoHttpRequest.OperatingDataListener {
        @SuppressWarnings("unchecked")
        @Override
        public void callOperatingData(String response) {
            // 异步取回数据
            Type type = new TypeToken<List<AirRealTimeModel>>() {
            }.getType();
            // The parse result is stored as is, and it may be null. The callback replaces a null
            // with an empty list.
            list = JsonHelper.parseObject(response, type);
        }
    }

    /**
     * 网络请求回调
     *
     */
    private class airRealTimeCallBack implements DoHttpRequest.CallbackListener {
        @SuppressWarnings("deprecation")
        @SuppressLint("SimpleDateFormat")
        @Override
        public void callBack(String response) {
            // When the parse gave null, the whole header update is skipped.
            if (realTime != null) {
                // 计算最大值AQI
                int maxAqi = 0;
                String maxAqiJSFF = "";
                // Takes the headline AQI as the largest parseable sub-index, checking PM10 first,
                // then PM2.5, SO2, NO2, CO, O3_1 and O3_8. For example, SO2 "40", NO2 "95" and CO
                // "--" give 95. Like the adapter, values must be integer strings or "--".
                if ((realTime.PM2_5Iaqi != null
                        && !realTime.PM2_5Iaqi.equals("")
                        || (realTime.PM10Iaqi != null && !realTime.PM10Iaqi.equals(""))
                        || (realTime.SO2Iaqi != null && !realTime.SO2Iaqi.equals(""))
                        || (realTime.NO2Iaqi != null && !realTime.NO2Iaqi.equals(""))
                        || (realTime.COIaqi != null && !realTime.COIaqi.equals(""))
                        || (realTime.O3_1Iaqi != null && !realTime.O3_1Iaqi.equals(""))
                        || (realTime.O3_8Iaqi != null && !realTime.O3_8Iaqi.equals("")))) {
                    if (realTime.PM10Iaqi != null && !realTime.PM10Iaqi.equals("")
                            && !realTime.PM10Iaqi.equals("--")) {
                        if (maxAqi < Integer.valueOf(realTime.PM10Iaqi)) {
                            maxAqi = Integer.valueOf(realTime.PM10Iaqi);
                        }
                    }
                    if (realTime.PM2_5Iaqi != null && !realTime.PM2_5Iaqi.equals("")
                            && !realTime.PM2_5Iaqi.equals("--")) {
                        if (maxAqi < Integer.valueOf(realTime.PM2_5Iaqi)) {
                            maxAqi = Integer.valueOf(realTime.PM2_5Iaqi);
                            maxAqiJSFF = realTime.AirPM2_5Name;
                        }
                    }
                    if (realTime.SO2Iaqi != null && !realTime.SO2Iaqi.equals("")
                            && !realTime.SO2Iaqi.equals("--")) {
                        if (maxAqi < Integer.valueOf(realTime.SO2Iaqi)) {
                            maxAqi = Integer.valueOf(realTime.SO2Iaqi);
                            maxAqiJSFF = realTime.AirSO2Name;
                        }
                    }
                    if (realTime.NO2Iaqi != null && !realTime.NO2Iaqi.equals("")
                            && !realTime.NO2Iaqi.equals("--")) {
                        if (maxAqi < Integer.valueOf(realTime.NO2Iaqi)) {
                            maxAqi = Integer.valueOf(realTime.NO2Iaqi);
                            maxAqiJSFF = realTime.AirNO2Name;
                        }
                    }
                    if (realTime.COIaqi != null && !realTime.COIaqi.equals("")
                            && !realTime.COIaqi.equals("--")) {
                        if (maxAqi < Integer.valueOf(realTime.COIaqi)) {
                            maxAqi = Integer.valueOf(realTime.COIaqi);
                            maxAqiJSFF = realTime.AirCOName;
                        }
                    }
                    if (realTime.O3_1Iaqi != null && !realTime.O3_1Iaqi.equals("")
                            && !realTime.O3_1Iaqi.equals("--")) {
                        if (maxAqi < Integer.valueOf(realTime.O3_1Iaqi)) {
                            maxAqi = Integer.valueOf(realTime.O3_1Iaqi);
                            maxAqiJSFF = realTime.AirO3_1Name;
                        }
                    }
                    if (realTime.O3_8Iaqi != null && !realTime.O3_8Iaqi.equals("")
                            && !realTime.O3_8Iaqi.equals("--")) {
                        if (maxAqi < Integer.valueOf(realTime.O3_8Iaqi)) {
                            maxAqi = Integer.valueOf(realTime.O3_8Iaqi);
                            maxAqiJSFF = realTime.AirO3_8Name;
                        }
                    }
                    // 计算完成，附值给控件
                    if (maxAqi > 0) {
                        city_aqi.setText(maxAqi + "");
                        city_wrdj.setText(UtilTool.JudgeAirLevel(maxAqi + ""));
                        city_wrdj.setBackgroundResource(province_aqi[UtilTool.JudgeAir(maxAqi)]);
                    }
                }
                // Each pollutant shows its value, or "--" when empty. Its underline takes the
                // JudgeAirColor of its IAQI, or grey_line when there is no usable IAQI.
                city_pm10.setText(realTime.PM10value != null
                        && !"".equals(realTime.PM10value) ? realTime.PM10value : "--");
                if (realTime.PM10Iaqi != null && !realTime.PM10Iaqi.equals("")
                        && !realTime.PM10Iaqi.equals("--")) {
                    city_pm10_underline.setBackgroundColor(UtilTool.JudgeAirColor(Integer
                            .valueOf(realTime.PM10Iaqi)));
                } else {
                    city_pm10_underline.setBackgroundColor(getResources().getColor(R.color.grey_line));
                }
                city_pm2_5.setText(realTime.PM2_5value != null
                        && !"".equals(realTime.PM2_5value) ? realTime.PM2_5value : "--");
                if (realTime.PM2_5Iaqi != null && !realTime.PM2_5Iaqi.equals("")
                        && !realTime.PM2_5Iaqi.equals("--")) {
                    city_pm2_5_underline.setBackgroundColor(UtilTool.JudgeAirColor(Integer
                            .valueOf(realTime.PM2_5Iaqi)));
                } else {
                    city_pm2_5_underline.setBackgroundColor(getResources().getColor(R.color.grey_line));
                }
                city_so2.setText(realTime.SO2value != null && !"".equals(realTime.SO2value)
                        ? realTime.SO2value : "--");
                if (realTime.SO2Iaqi != null && !realTime.SO2Iaqi.equals("")
                        && !realTime.SO2Iaqi.equals("--")) {
                    city_so2_underline.setBackgroundColor(UtilTool.JudgeAirColor(Integer
                            .valueOf(realTime.SO2Iaqi)));
                } else {
                    city_so2_underline.setBackgroundColor(getResources().getColor(R.color.grey_line));
                }
                city_no2.setText(realTime.NO2value != null && !"".equals(realTime.NO2value)
                        ? realTime.NO2value : "--");
                if (realTime.NO2Iaqi != null && !realTime.NO2Iaqi.equals("")
                        && !realTime.NO2Iaqi.equals("--")) {
                    city_no2_underline.setBackgroundColor(UtilTool.JudgeAirColor(Integer
                            .valueOf(realTime.NO2Iaqi)));
                } else {
                    city_no2_underline.setBackgroundColor(getResources().getColor(R.color.grey_line));
                }
                city_co.setText(realTime.COvalue != null && !"".equals(realTime.COvalue)
                        ? realTime.COvalue : "--");
                if (realTime.COIaqi != null && !realTime.COIaqi.equals("")
                        && !realTime.COIaqi.equals("--")) {
                    city_co_underline.setBackgroundColor(UtilTool.JudgeAirColor(Integer
                            .valueOf(realTime.COIaqi)));
                } else {
                    city_co_underline.setBackgroundColor(getResources().getColor(R.color.grey_line));
                }
                city_o3.setText(realTime.O3_1value != null
                        && !"".equals(realTime.O3_1value) ? realTime.O3_1value : "--");
                if (realTime.O3_1Iaqi != null && !realTime.O3_1Iaqi.equals("")
                        && !realTime.O3_1Iaqi.equals("--")) {
                    city_o3_underline.setBackgroundColor(UtilTool.JudgeAirColor(Integer
                            .valueOf(realTime.O3_1Iaqi)));
                } else {
                    city_o3_underline.setBackgroundColor(getResources().getColor(R.color.grey_line));
                }
                // The city 济宁 is labelled 市城区. Other names are shown unchanged, and the name view
                // then takes focus.
                city_name.setText(strCityName.equals("济宁") ? "市城区" : strCityName);
                city_name.requestFocus();
                // The timestamp is formatted to the hour. A null time shows the placeholder text.
                if (realTime.time != null) {
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy年MM月dd日HH时", Locale.CHINA);
                    update_time.setText("更新于" + format.format(realTime.time));
                } else {
                    update_time.setText("更新于 --");
                }
            }
        }
    }

    /**
     * 数据处理
     *
     */
    private class airRealTimeOperating implements DoHttpRequest.OperatingDataListener {
        /**
         * Parses the single-point response into realTime, which airRealTimeCallBack then renders.
         */
        @Override
        public void callOperatingData(String response) {
            // 异步取回数据
            Type type = new TypeToken<AirRealTimeModel>() {
            }.getType();
            realTime = JsonHelper.parseObject(response, type);
        }
    }

    /**
     * Draws the comparison chart from the arrays that hisCompareOperating prepared in nums_list
     * and dateTime.
     */
    private class hisCompareCallBack implements DoHttpRequest.CallbackListener {
        @Override
        public void callBack(String response) {
            // 绘制多折线图
            huizhiMulti();
        }
    }

    private class hisCompareOperating implements DoHttpRequest.OperatingDataListener {
        @SuppressWarnings({"unchecked", "deprecation"})
        @Override
        public void callOperatingData(String response) {
            // 异步取回数据
            Type type = new TypeToken<List<AirHistoryDayModel>>() {
            }.getType();
            airhisdayList = JsonHelper.parseObject(response, type);
            if (airhisdayList == null) {
                airhisdayList = new ArrayList<AirHistoryDayModel>();
            }
            // Both entries are set to 1 before the arrays are passed to MultiLineChartView as its
            // selection input.
            tips_selected_num[0] = 1;
            tips_selected_num[1] = 1;
            // 查询当前月份的所有天数
            int nowDays = getDaysOfMonth(0);// 本月的天数
            int lastDays = getDaysOfMonth(-1);// 上一年同月的天数
            int days = 0;
            // Uses the longer of the two month lengths so both series fit. For example, 29 this
            // February against 28 a year earlier gives 29, and the last day of the shorter series
            // stays -1.0.
            if (nowDays > lastDays) {
                days = nowDays;
            } else {
                days = lastDays;
            }
            Double[] nums = new Double[days]; // 保存存数据
            Double[] nums2 = new Double[days];
            // Every day starts at -1.0, the no-data marker, so days missing from the response
            // remain blank.
            for (int i = 0; i < nums.length; i++) {
                nums[i] = -1.0;// 默认值
                nums2[i] = -1.0;
            }
            for (int i = 0; i < airhisdayList.size(); i++) {
                AirHistoryDayModel temp = airhisdayList.get(i);
                // A lev of "0" goes to the current series and "1" to the year-earlier series;
                // other values are ignored. getDate returns the day of month, so the 15th lands at
                // index 14.
                if ("0".equals(temp.lev)) {
                    nums[temp.time.getDate() - 1] = Double.parseDouble(temp.aqi);
                } else if ("1".equals(temp.lev)) {
                    nums2[temp.time.getDate() - 1] = Double.parseDouble(temp.aqi);
                }
            }
            // Index 0 is the current series and index 1 the year-earlier one, matching
            // line_bottom_colors and tips_point.
            nums_list.add(0, nums);
            nums_list.add(1, nums2);
            dateTime = new String[days];
            // The month is read from format2's yyyy-MM-dd text. The middle part, such as "03",
            // parses to 3, giving labels "3月1日" through "3月31日" for a 31-day span, used for both
            // series since they cover the same month.
            int month = Integer.parseInt(format2.format(new Date()).split("-")[1]);
            for (int i = 0; i < dateTime.length; i++) {
                dateTime[i] = month + "月" + (i + 1) + "日";
            }
        }
    }
}
