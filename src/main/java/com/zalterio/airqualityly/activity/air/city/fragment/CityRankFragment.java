/*
 * Shows a ranked list of locations for one pollutant over one period, loading each list over HTTP.
 * Three indices drive everything: flage, from the fragment argument, picks the URL row and whether
 * results are filtered to four districts; time_index picks the period button, URL column and title
 * word; item_index picks the pollutant from the ray menu. Any change of time or item goes through
 * setCityTitle and initData, which clear the list, hide the ListView and send either an AQI
 * request or an item request with an itcode parameter. Each callback parses the JSON into
 * airrankingList and, if the fragment is still visible, builds an adapter, updates the time label
 * and shows the list.
 */
package com.zalterio.airqualityly.activity.air.city.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterio.airqualityly.adapter.air.AQIRankAdapter;
import com.zalterio.airqualityly.adapter.air.IAQIRankAdapter;
import com.zalterio.airqualityly.model.RankModel;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.http.TNTHttpRequest;
import com.zalterio.airqualityly.util.http.TNTHttpRequestCallBackListener;
import com.zalterio.airqualityly.view.RankMorePopupWindow;
import com.zalterio.airqualityly.view.arcmenu.RayMenu;
import com.zalterio.airqualityly.view.dialog.LoadDialog;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CityRankFragment extends Fragment implements View.OnClickListener {
    private View mView;// 需要返回的view对象
    /**
     * Row index into aqi_urls and iaqi_urls; the value 1 also turns on the district filter in
     * analyseList. It is read from the flag argument and is 0 when no arguments were set.
     */
    int flage; // 判断是市级 （flage=0） 还是济宁（flage=1）

    private Button rank_btn_0tonow = null; // 实时按钮
    private Button rank_btn_last1hour = null; // 24小时按钮
    private Button rank_btn_last24hour = null; // 当月按钮
    private Button btn_rank_more = null; // 更多按钮
    private TextView rank_city_title = null;
    private ListView list_city_ranking = null;
    private LinearLayout aqi_title;
    private LinearLayout item_title;

    private TextView update_time; // 更新时间

    /**
     * Indexed by time_index, so its order must match the columns of the URL tables and the three
     * period buttons.
     */
    private String[] btnTitle = {"实时", "24小时", "当月"}; // 按钮标题
    private String[] itemnames = {"AQI", "PM2.5", "PM10", "NO2", "SO2", "CO", "O3"}; // 分项
    /**
     * Same order as itemnames and ITEM_DRAWABLES, so item_index picks the itcode posted for items
     * 1 to 6. AQI requests send no parameters, so this class never posts the first entry.
     */
    private final String[] itemcodes = {"0", "132", "107", "141", "101", "106", "108"}; // 分项

    // 配置项目 》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》
    private String[][] aqi_urls = {
            //市级
            {"/AirService/GetCityAQIALLRankOfHour",
                    "/AirService/GetCityAQIRankOfDay",
                    "/AirService/GetCityAQIALLRankOfMonth"},
            //济宁
            {"/AirService/GetCityAQIRankOfHourForJiNing",
                    "/AirService/GetCityAQIRankOfDayForJiNing",
                    "/AirService/GetCityAQIRankOfMonthForJiNing"}
    }; // AQI
    /**
     * Item endpoints, indexed [flage][time_index] like aqi_urls.
     */
    private String[][] iaqi_urls = {
            //市级
            {"/AirService/GetCityIAQIRankOfHour",
                    "/AirService/GetCityIAQIRankOfDayForJiNing",
                    "/AirService/GetCityIAQIRankOfMonthForJN"},
            //济宁
            {"/AirService/GetCityIAQIRankOfHourForJiNing",
                    "/AirService/GetCityIAQIRankOfDayForJiNing",
                    "/AirService/GetCityIAQIRankOfMonthForJiNing"}
    };//各分项URL
    // 配置项目 》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》
    // 当前标识
    private int time_index = 0; // 时间
    /**
     * 0 is AQI and 1 to 6 are the single pollutants; it selects the request path in initData and
     * which header layout is shown.
     */
    private int item_index = 0; // 因子


    /**
     * ray menu 菜单图标图片
     */
    private static final int[] ITEM_DRAWABLES = {R.drawable.aqi, R.drawable.pm25, R.drawable.pm10, R.drawable.no2, R.drawable.so2, R.drawable.co, R.drawable.o3};

    public AccelerateDecelerateInterpolator sInterpolator;


    /**
     * Captured through an anonymous TypeToken subclass so Gson can see the element type
     * List<RankModel> at runtime.
     */
    private Type type = new TypeToken<List<RankModel>>() {
    }.getType(); // 避免泛型擦除
    private LayoutInflater inflater = null;
    private List<RankModel> airrankingList = null; // 空气质量城市实时 排名信息


    /**
     * Stores pageFlage under the key flag, which onCreateView reads back into flage.
     */
    public static CityRankFragment newInstance(int pageFlage) {
        CityRankFragment newFragment = new CityRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("flag", pageFlage);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        mView = inflater.inflate(R.layout.city_rank, null);

        if (getArguments() != null) {
            flage = getArguments().getInt("flag");
        } else {
            flage = 0;
        }

        // initView must run before initData, because the loaders write to the list, title and
        // label views it looks up.
        initView();
        initData();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        // 更新时间
        update_time = (TextView) mView.findViewById(R.id.update_time);
        // The first label is the current hour without the 更新于 prefix; later loads replace it with
        // prefixed text.
        update_time.setText(new SimpleDateFormat("yyyy年MM月dd日HH时").format(new Date()));

        // 实时 24小时 当月 按钮组件
        rank_btn_0tonow = (Button) mView.findViewById(R.id.rank_btn_0tonow);
        rank_btn_0tonow.setOnClickListener(this);
        rank_btn_last1hour = (Button) mView.findViewById(R.id.rank_btn_last1hour);
        rank_btn_last1hour.setOnClickListener(this);
        rank_btn_last24hour = (Button) mView.findViewById(R.id.rank_btn_last24hour);
        rank_btn_last24hour.setOnClickListener(this);
        btn_rank_more = (Button) mView.findViewById(R.id.btn_rank_more);
        btn_rank_more.setOnClickListener(this);

        // Title 标题文本组件
        rank_city_title = (TextView) mView.findViewById(R.id.rank_city_title);

        // 排名列表组件
        list_city_ranking = (ListView) mView.findViewById(R.id.list_city_ranking);

        // 指标标题组件
        aqi_title = (LinearLayout) mView.findViewById(R.id.aqi_title);
        item_title = (LinearLayout) mView.findViewById(R.id.item_title);

        rayMenu = (RayMenu) mView.findViewById(R.id.ray_menu);

        final int itemCount = ITEM_DRAWABLES.length;
        // Adds one menu image per pollutant; position is captured as final so each listener knows
        // which index it stands for.
        for (int i = 0; i < itemCount; i++) {
            ImageView item = new ImageView(getActivity());
            item.setImageResource(ITEM_DRAWABLES[i]);

            final int position = i;
            rayMenu.addItem(item, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Choosing the current item again does nothing, so no duplicate request is
                    // sent.
                    if (item_index != position) {
                        item_index = position;

                        setCityTitle(); // 设置标题

                        // AQI rows use the aqi_title header, and every single pollutant shares
                        // item_title.
                        switch (item_index) {
                            case 0: // AQI
                                aqi_title.setVisibility(View.VISIBLE);
                                item_title.setVisibility(View.GONE);
                                break;
                            case 1: // PM2.5
                            case 2: // PM10
                            case 3: // NO2
                            case 4: // SO2
                            case 5: // CO
                            case 6: // O3_8
                                aqi_title.setVisibility(View.GONE);
                                item_title.setVisibility(View.VISIBLE);
                                break;
                        }
                        initData();
                    }
                }
            });
        }

    }

    /**
     * Progress dialog of the latest request; each load overwrites it, and the callbacks dismiss
     * whatever it holds at that moment.
     */
    Dialog dialog = null;
    RayMenu rayMenu = null;

    @Override
    public void onClick(final View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_rank_more:
                // Opens a popup centred over the more button; it changes neither the time nor the
                // item.
                RankMorePopupWindow menuWindow = new RankMorePopupWindow(getActivity());
                menuWindow.showAtLocation((View) mView.findViewById(R.id.btn_rank_more), Gravity.CENTER, 0, 0);
                break;
            case R.id.rank_btn_0tonow: // 实时
                // A period button acts only when it is not already selected: it resets all three
                // backgrounds, marks itself, sets time_index, then updates the title and reloads.
                // The label set here is replaced again by the callback.
                if (time_index != 0) {
                    resetButtonBg();
                    rank_btn_0tonow.setBackgroundResource(R.drawable.btn_left_bg_s);
                    time_index = 0;
                    setCityTitle(); // 设置标题
                    initData();
                    update_time.setText("更新于" + new SimpleDateFormat("yyyy年MM月dd日HH时").format(new Date()));
                }
                break;
            case R.id.rank_btn_last1hour: // 24小时
                if (time_index != 1) {
                    resetButtonBg();
                    rank_btn_last1hour.setBackgroundResource(R.drawable.btn_center_bg_s);
                    time_index = 1;
                    setCityTitle(); // 设置标题
                    initData();
                    // The 24-hour view is labelled with yesterday's date, found by subtracting one
                    // day from now.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE,-1);
                    update_time.setText("更新于" + new SimpleDateFormat("yyyy年MM月dd日").format(cal.getTime()));
                }

                break;
            case R.id.rank_btn_last24hour: // 当月
                if (time_index != 2) {
                    resetButtonBg();
                    rank_btn_last24hour.setBackgroundResource(R.drawable.btn_right_bg_s);
                    time_index = 2;
                    setCityTitle(); // 设置标题
                    initData();
                    update_time.setText("更新于" + new SimpleDateFormat("yyyy年MM月").format(new Date()));
                }
                break;
        }
    }

    private void resetButtonBg() {
        rank_btn_0tonow.setBackgroundResource(R.drawable.btn_left_bg_n);
        rank_btn_last1hour.setBackgroundResource(R.drawable.btn_center_bg_n);
        rank_btn_last24hour.setBackgroundResource(R.drawable.btn_right_bg_n);
    }

    // 设置标题
    private void setCityTitle() {
        String temp = "";
        // Example: time_index 0 with item_index 1 gives 全市实时PM2.5排名, while time_index 2 with
        // item_index 6 gives 全市当月O3_8排名, because only titles for periods other than real time
        // rename O3.
        if (time_index == 0) { // 实时
            temp = "全市" + btnTitle[time_index] + itemnames[item_index] + "排名";
        } else {
            String itemName = itemnames[item_index];
            if (itemnames[item_index].equals("O3")) {
                itemName = "O3_8";
            }
            temp = "全市" + btnTitle[time_index] + itemName + "排名";
        }

        rank_city_title.setText(temp);
    }

    private void initData() {
        switch (item_index) {
            case 0: // AQI
                // Both branches drop the old list and hide the view until the matching setter
                // shows it again, so old rows are not visible during a load.
                airrankingList = new ArrayList<RankModel>();
                list_city_ranking.setVisibility(View.INVISIBLE);
                initAQIData();
                break;
            case 1: // PM2.5
            case 2: // PM10
            case 3: // NO2
            case 4: // SO2
            case 5: // CO
            case 6: // O3_8
                airrankingList = new ArrayList<RankModel>();
                list_city_ranking.setVisibility(View.INVISIBLE);
                initItemData();
                break;
        }
    }

    /**
     * 初始化AQI
     */
    private void initAQIData() {
        // 网络请求数据
        dialog = LoadDialog.createProgressDialog(getActivity(), "正在加载数据...");
        // The URL comes from the flage row and the time_index column, with no POST parameters; the
        // request runs on the thread pool and is given the dialog.
        TNTHttpRequest do_getEnterpriseList = new TNTHttpRequest(aqi_urls[flage][time_index], null, new AQIRequestCallBackListener(), getActivity(), 0,
                dialog);

        ThreadPoolUtils.execute(do_getEnterpriseList); // 完成网络请求
    }

    /**
     * 解析list 决定是否过滤
     */
    public List<RankModel> analyseList(List<RankModel> list) {
        List<RankModel> tempList;
        // With flage 1, only rows whose STNAME is one of four district names are kept, in their
        // incoming order. An empty list, or any flage other than 1, is returned as given. The list
        // must not be null here, and both setters replace null before calling.
        if (flage == 1) { // 如果是济宁 ，只显示指定城区
            if (list.size() > 0) {
                tempList = new ArrayList<>();
                for (RankModel temp : list) {
                    if (temp.STNAME.equals("高新区") ||
                            temp.STNAME.equals("任城区") ||
                            temp.STNAME.equals("太白湖新区") ||
                            temp.STNAME.equals("兖州区")) {
                        tempList.add(temp);
                    }
                }
                list = tempList;
            }
        }
        return list;
    }

    /**
     * aqi回调函数
     */
    public class AQIRequestCallBackListener implements TNTHttpRequestCallBackListener {
        @Override
        public void Back(String result) {

            // A response that arrives after the fragment is hidden or removed leaves the views
            // untouched, and the dialog is not dismissed here.
            if (isVisible()) { //请求返回的时候，判断界面是否依然存在
                setaqiDate();
                LoadDialog.dissmis(dialog); // 删除数据加载对话框

            }
        }

        @Override
        public void OperatingData(String result) {
            // May yield null; setaqiDate substitutes an empty list in that case.
            airrankingList = JsonHelper.parseObject(result, type);
            String time = "";
            if (airrankingList != null && airrankingList.size() > 0) {
                for (RankModel rm : airrankingList) {
                    // Keeps the greatest DT by string comparison, which for the zero-padded
                    // yyyy/MM/dd HH:mm:ss form is the latest time. Null or empty DT values are
                    // skipped, and if every value is skipped, time stays empty.
                    if (rm.DT != null && !rm.DT.equals("") && rm.DT.compareTo(time) > 0) {
                        time = rm.DT;
                    }
                }
                // 第一项保存最新的更新时间
                airrankingList.get(0).DT = time;

                System.out.println(" 更新日期为 " + time);
            }

        }

        @Override
        public void ErrorData(String result) {
        }

        @Override
        public void CacheBack(String result) {
        }
    }

    AQIRankAdapter aqiRankingAdapter = null;

    /**
     * 设置适配器
     */
    private void setaqiDate() {
        if (airrankingList == null) {
            airrankingList = new ArrayList<RankModel>();
        } else {
            switch (time_index) {
                case 0:
                    // Real-time labels come from the newest DT, reformatted from yyyy/MM/dd
                    // HH:mm:ss to hour precision, and a parse failure leaves the previous label.
                    // Day and month labels are computed from the clock instead.
                    if (airrankingList.size() > 0 && !airrankingList.get(0).DT.equals("")) {
                        try {
                            update_time.setText("更新于" + new SimpleDateFormat("yyyy年MM月dd日HH时").format(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(airrankingList.get(0).DT)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case 1: {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE,-1);
                    update_time.setText("更新于" + new SimpleDateFormat("yyyy年MM月dd日").format(cal.getTime()));
                    break;
                }
                case 2:
                    update_time.setText("更新于" + new SimpleDateFormat("yyyy年MM月").format(new Date()));
                    break;
            }

        }
        // The adapter receives the filtered list, while airrankingList itself keeps every row.
        aqiRankingAdapter = new AQIRankAdapter(inflater, analyseList(airrankingList), 1);
        list_city_ranking.setAdapter(aqiRankingAdapter);

        list_city_ranking.setVisibility(View.VISIBLE);
    }

    /**
     * 请求分项数据
     */
    private void initItemData() {
        dialog = LoadDialog.createProgressDialog(getActivity(), "正在加载数据...");
        TNTHttpRequest do_getitemList = new TNTHttpRequest(iaqi_urls[flage][time_index], PostDataItem(), new ItemRequestCallBackListener(), getActivity(), 0, dialog);
        ThreadPoolUtils.execute(do_getitemList);
    }

    /**
     * 设置post参数
     */
    private List<BasicNameValuePair> PostDataItem() {
        List<BasicNameValuePair> itemList = new ArrayList<BasicNameValuePair>();
        itemList.add(new BasicNameValuePair("itcode", itemcodes[item_index]));
        return itemList;
    }

    /**
     * 分项回调函数
     */
    public class ItemRequestCallBackListener implements TNTHttpRequestCallBackListener {
        @Override
        public void Back(String result) {
            if (isVisible()) { //请求返回的时候，判断界面是否依然存在
                // For example, a day VAL of 0.035 becomes 35.0 with one decimal place. A value
                // that does not parse as a float throws, the exception is caught, and that value
                // stays unchanged.
                if (time_index == 1 && airrankingList != null) { //按日
                    // 数值乘以1000换算单位
                    DecimalFormat df = new DecimalFormat("0.0");
                    // This runs only for a non-null list. setitemDate replaces a null
                    // list only after this point.
                    for (RankModel rm : airrankingList) {
                        try {
                            rm.VAL = df.format(Float.valueOf(rm.VAL) * 1000);
                        } catch (Exception e) {
                        }
                    }
                }

                setitemDate();
                LoadDialog.dissmis(dialog); // 删除数据加载对话框

            }
        }

        @Override
        public void OperatingData(String result) {
            // Unlike the AQI callback, this one extracts no newest time, because setitemDate
            // labels every period from the clock.
            airrankingList = JsonHelper.parseObject(result, type);
        }

        @Override
        public void ErrorData(String result) {
        }

        @Override
        public void CacheBack(String result) {
        }
    }

    IAQIRankAdapter itemRankingAdapter = null;

    /**
     * 分项设置适配器
     */
    private void setitemDate() {
        // A failed parse leaves null here; an empty list gives an empty but visible ListView.
        if (airrankingList == null) {
            airrankingList = new ArrayList<RankModel>();
        }

        switch (time_index) {
            case 0:
                update_time.setText("更新于" + new SimpleDateFormat("yyyy年MM月dd日HH时").format(new Date()));
                break;
            case 1: {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE,-1);
                update_time.setText("更新于" + new SimpleDateFormat("yyyy年MM月dd日").format(cal.getTime()));
                break;
            }
            case 2:
                update_time.setText("更新于" + new SimpleDateFormat("yyyy年MM月").format(new Date()));
                break;
        }

        // Same district filtering as the AQI path, but the list goes through IAQIRankAdapter.
        itemRankingAdapter = new IAQIRankAdapter(inflater, analyseList(airrankingList), 1);
        list_city_ranking.setAdapter(itemRankingAdapter);
        list_city_ranking.setVisibility(View.VISIBLE); // 显示控件

    }

}
