/*
 * Shows a ranking of the city's areas for one pollutant and one time range, and fetches a new
 * ranking whenever either choice changes. The time buttons set time_index and the radial menu sets
 * item_index. initData then clears the list, hides it and sends a request whose path comes from
 * time_index. A nested callback parses the JSON response into the shared airrankingList field. Its
 * Back method then builds a fresh adapter, sets the "更新于" label and shows the list again. AQI
 * rankings and single-pollutant rankings use separate endpoint tables, header rows, adapters and
 * callbacks.
 */
package com.zalterio.airqualityly.activity.air.downtown.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 城市排名
 */
public class CityRankFragment extends Fragment implements OnClickListener {
    /**
     * aqi_title is the header row for the AQI list and item_title is the header row for the
     * single-pollutant lists; only one is visible at a time.
     */
    private LinearLayout aqi_title, item_title; // 头
    private TextView update_time; // 更新时间
    // 时间按钮
    private Button rank_btn_0tonow = null; // 1
    private Button rank_btn_last1hour = null; // 2
    private Button rank_btn_last24hour = null; // 3
    private Button btn_rank_more = null;//更多
    private TextView rank_city_title = null; // 标题
    private ListView list_city_ranking = null;// 排名
    /**
     * Indexed by time_index (0 realtime, 1 twenty-four hours, 2 month), and used only to build the
     * title.
     */
    private String[] btnTitle = {"实时", "24小时", "当月"};
    private String[] itemnames = {"AQI", "PM2.5", "PM10", "NO2",
            "SO2", "CO", "O3"};
    /**
     * Parallel to itemnames by index, so item_index picks both the displayed name and the
     * p_Item_Code sent to the server; for example, index 1 gives "PM2.5" and "132".
     */
    private final String[] itemcodes = {"0", "132", "107",
            "141", "101", "106", "108"}; // itemcode和itemnames为一一对应关系
    // 接口
    private String[] aqi_urls = {// AQI接口
            "/AirService/Sub_RealtimeForJiNing",
            "/AirService/Sub_Realtime24",
            "/AirService/Sub_RealtimeMonth"};
    /**
     * Same time_index order as aqi_urls, but these endpoints take an item code in the post
     * parameters.
     */
    private String[] iaqi_urls = {// 分项接口
            "/AirService/Sub_Realtime_Items",
            "/AirService/Sub_Realtime24_Items",
            "/AirService/Sub_RealtimeMonth_Items"};
    /**
     * Selected time range, 0 to 2; it starts at 0 to match the realtime button.
     */
    private int time_index = 0;
    /**
     * Selected pollutant, 0 to 6; 0 is AQI and 1 to 6 are the single pollutants.
     */
    private int item_index = 0;

    /**
     * Gson TypeToken holding the generic List<RankModel> type, so JsonHelper can parse a JSON
     * array into typed RankModel objects.
     */
    private Type type = new TypeToken<List<RankModel>>() {
    }.getType();// 数据类型

    private LayoutInflater inflater = null;
    private View mView;
    /**
     * Shared between the request callbacks and the render methods: OperatingData writes it, and
     * setaqiDate or setitemDate reads it when building the adapter.
     */
    private List<RankModel> airrankingList = null;// 城市实时排名集合
    // 适配器
    private AQIRankAdapter aqiRankingAdapter = null;//aqi
    private IAQIRankAdapter itemRankingAdapter = null;//分项
    /**
     * Progress dialog for the current request; each new request replaces it, and Back dismisses
     * it.
     */
    Dialog dialog = null;

    RayMenu rayMenu = null;
    /**
     * Menu icon order must match itemnames, because each icon's position becomes item_index.
     */
    private static final int[] ITEM_DRAWABLES = { R.drawable.aqi ,R.drawable.pm25 , R.drawable.pm10
        ,R.drawable.no2 ,R.drawable.so2 ,R.drawable.co ,R.drawable.o3};
    public AccelerateDecelerateInterpolator sInterpolator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // initView must run before initData, because initData hides list_city_ranking and reads
        // the index fields that initView wires up.
        mView = inflater.inflate(R.layout.downtown_rank, null);
        initView();
        initData();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // 基本控件初始化
    private void initView() {
        update_time = (TextView) mView.findViewById(R.id.update_time);
        // The first label has no "更新于" prefix; the time buttons and the render methods replace it
        // later.
        update_time.setText(new SimpleDateFormat("yyyy年MM月dd日HH时").format(new Date()));

        rank_btn_0tonow = (Button) mView.findViewById(R.id.rank_btn_0tonow);
        rank_btn_0tonow.setOnClickListener(this);
        rank_btn_last1hour = (Button) mView.findViewById(R.id.rank_btn_last1hour);
        rank_btn_last1hour.setOnClickListener(this);
        rank_btn_last24hour = (Button) mView.findViewById(R.id.rank_btn_last24hour);
        rank_btn_last24hour.setOnClickListener(this);
        btn_rank_more = (Button) mView.findViewById(R.id.btn_rank_more);//更多
        btn_rank_more.setOnClickListener(this);

        rank_city_title = (TextView) mView.findViewById(R.id.rank_city_title);
        list_city_ranking = (ListView) mView.findViewById(R.id.list_city_ranking);
        aqi_title = (LinearLayout) mView.findViewById(R.id.aqi_title);
        item_title = (LinearLayout) mView.findViewById(R.id.item_title);

        rayMenu = (RayMenu) mView.findViewById(R.id.ray_menu);
        final int itemCount = ITEM_DRAWABLES.length;
        for (int i = 0; i < itemCount; i++) {
            ImageView item = new ImageView(getActivity());
            item.setImageResource(ITEM_DRAWABLES[i]);

            // A copy of the loop index is taken so each anonymous listener keeps its own position.
            final int position = i;
            rayMenu.addItem(item, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Re-selecting the current pollutant does nothing, so no duplicate request is
                    // sent.
                    if (item_index != position) {
                        item_index = position;
                        setCityTitle();
                        // Position 0 shows the AQI header row and positions 1 to 6 show the
                        // single-pollutant header row; the new header appears before the new data
                        // arrives.
                        switch (item_index) {
                            case 0:
                                aqi_title.setVisibility(View.VISIBLE);
                                item_title.setVisibility(View.GONE);
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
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
     * 监听事件
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_rank_more://更多
                RankMorePopupWindow menuWindow = new RankMorePopupWindow(getActivity());
                menuWindow.showAtLocation((View) mView.findViewById(R.id.btn_rank_more),
                        Gravity.CENTER, 0, 0);
                break;
            case R.id.rank_btn_0tonow: // 点击实时
                // Each time button acts only when its range is not already selected. It clears all
                // three highlights, highlights itself, refetches, and sets a provisional label
                // that the response handler may overwrite.
                if (time_index != 0) {
                    resetButtonBg();
                    rank_btn_0tonow.setBackgroundResource(R.drawable.btn_left_bg_s);
                    time_index = 0;
                    setCityTitle();
                    initData();
                    update_time.setText("更新于" + (new SimpleDateFormat("yyyy年MM月dd日HH时")).format(new Date()));
                }
                break;
            case R.id.rank_btn_last1hour: // 点击24小时
                // Despite its name, this button selects time_index 1, the 24小时 range.
                if (time_index != 1) {
                    resetButtonBg();
                    rank_btn_last1hour
                            .setBackgroundResource(R.drawable.btn_center_bg_s);
                    time_index = 1;
                    setCityTitle();
                    initData();
                    // 显示昨天的日期
                    Calendar cal = Calendar.getInstance();
                    // The 24-hour range is labelled with yesterday's date, which is today minus
                    // one calendar day.
                    cal.add(Calendar.DATE, -1);
                    update_time.setText("更新于" + (new SimpleDateFormat("yyyy年MM月dd日")).format(cal.getTime()));
                }
                break;
            case R.id.rank_btn_last24hour: // 点击当月
                // Despite its name, this button selects time_index 2, the 当月 (month) range.
                if (time_index != 2) {
                    resetButtonBg();
                    rank_btn_last24hour
                            .setBackgroundResource(R.drawable.btn_right_bg_s);
                    time_index = 2;
                    setCityTitle();
                    initData();
                    update_time.setText("更新于" + (new SimpleDateFormat("yyyy年MM月")).format(new Date()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 恢复按钮按下背景
     */
    private void resetButtonBg() {
        rank_btn_0tonow.setBackgroundResource(R.drawable.btn_left_bg_n);
        rank_btn_last1hour.setBackgroundResource(R.drawable.btn_center_bg_n);
        rank_btn_last24hour.setBackgroundResource(R.drawable.btn_right_bg_n);
    }

    /**
     * 设置标题
     */
    private void setCityTitle() {
        String title;
        // Only the non-realtime ranges rename O3. For example, time 1 with item 6 gives
        // "全市24小时O3_8排名", while time 0 with item 6 gives "全市实时O3排名".
        if (time_index == 0) {
            title = ("全市" + btnTitle[time_index] + itemnames[item_index] + "排名");
        } else {
            String name = itemnames[item_index];
            if (itemnames[item_index].equals("O3"))// O3显示成O3_8
                name = "O3_8";
            title = ("全市" + btnTitle[time_index] + name + "排名");
        }
        rank_city_title.setText(title);
    }

    /**
     * 数据请求
     */
    private void initData() {
        // Both branches drop the old list and hide the ListView until the callback's Back shows it
        // again, so stale rows never appear beside the new title. They differ only in which
        // request they send.
        switch (item_index) {
            case 0:
                airrankingList = new ArrayList<RankModel>();
                list_city_ranking.setVisibility(View.INVISIBLE);
                initAQIData();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                airrankingList = new ArrayList<RankModel>();
                list_city_ranking.setVisibility(View.INVISIBLE);
                initItemData();
                break;
        }
    }

    /**
     * AQI
     */
    private void initAQIData() {
        dialog = LoadDialog.createProgressDialog(getActivity(), "正在加载数据...");
        // The post parameters are null because the AQI endpoints take none; the time range is
        // carried only by the path.
        TNTHttpRequest do_getEnterpriseList = new TNTHttpRequest(
                aqi_urls[time_index], null,
                new AQIRequestCallBackListener(), getActivity(), 0, dialog);
        // The dialog is passed to the request as well as kept in the field that Back later
        // dismisses.
        ThreadPoolUtils.execute(do_getEnterpriseList);
    }

    /**
     * AQI排行回调
     */
    public class AQIRequestCallBackListener implements
            TNTHttpRequestCallBackListener {

        @SuppressWarnings("unchecked")
        @Override
        public void OperatingData(String result) {
            // The parsed result replaces the shared list. JsonHelper may return null, and that
            // case is handled later in setaqiDate.
            airrankingList = JsonHelper.parseObject(
                    result, type);
            String DT = "";
            // Finds the latest DT by string comparison, skipping null or empty values. For
            // same-width "yyyy-MM-dd HH:mm:ss" strings, lexicographic order equals time order. The
            // maximum is written onto element 0, so setaqiDate only needs to read the first row.
            // If no row has a DT, element 0 gets "".
            if (airrankingList != null && airrankingList.size() > 0) {
                // 取最新的时间放到第一条记录上
                for (RankModel tempdata : airrankingList) {
                    if (tempdata.DT != null && !tempdata.DT.equals("")) {
                        if (tempdata.DT.compareTo(DT) > 0)
                            DT = tempdata.DT;
                    }
                }
                airrankingList.get(0).DT = DT;
                System.out.println(" 更新日期为 " + DT);
            }
        }

        @Override
        public void ErrorData(String result) {

        }

        @Override
        public void CacheBack(String result) {

        }

        @Override
        public void Back(String result) {
            // When the fragment is no longer visible, rendering and dialog dismissal are both
            // skipped, so detached views are not touched.
            if (CityRankFragment.this.isVisible()) {
                setaqiDate();
                LoadDialog.dissmis(dialog);
            }
        }
    }

    /**
     * AQI设置
     */
    @SuppressLint("SimpleDateFormat")
    private void setaqiDate() {
        // A null parse result becomes an empty list so the adapter always gets a list, but then
        // the label keeps its previous text.
        if (airrankingList == null) {
            airrankingList = new ArrayList<RankModel>();
        } else if (time_index == 0) {
            // The realtime label is taken from the data: an empty list or an empty first DT leaves
            // the label unchanged. Otherwise the value is parsed and reformatted to the hour.
            if (airrankingList.isEmpty() || airrankingList.get(0).DT.equals("")) {

            } else {
                try {
                    DateFormat df = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date starday = df.parse(airrankingList.get(0).DT);
                    update_time.setText("更新于" + (new SimpleDateFormat("yyyy年MM月dd日HH时")).format(starday));
                } catch (ParseException e) {
                    // On a DT that does not match the pattern, the stack trace is printed, the
                    // label is left as it was, and the list is still shown.
                    e.printStackTrace();
                }
            }
        } else if (time_index == 1) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            update_time.setText("更新于" + (new SimpleDateFormat("yyyy年MM月dd日")).format(cal.getTime()));
        } else if (time_index == 2) {
            update_time.setText("更新于" + (new SimpleDateFormat("yyyy年MM月")).format(new Date()));
        }
        // A new adapter is built on every response rather than updating the old one.
        aqiRankingAdapter = new AQIRankAdapter(inflater,
                airrankingList, 2);
        list_city_ranking.setAdapter(aqiRankingAdapter);
        list_city_ranking.setVisibility(View.VISIBLE);
    }

    /**
     * 分项数据
     */
    private void initItemData() {
        dialog = LoadDialog.createProgressDialog(getActivity(), "正在加载数据...");
        TNTHttpRequest do_getitemList = new TNTHttpRequest(
                iaqi_urls[time_index], PostDataItem(),
                new ItemRequestCallBackListener(), getActivity(), 0, dialog);
        ThreadPoolUtils.execute(do_getitemList);

    }

    /**
     * 分项提交参数
     */
    private List<BasicNameValuePair> PostDataItem() {
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        // Sends only the code of the selected pollutant. For example, item_index 4 posts
        // p_Item_Code "101".
        postData.add(new BasicNameValuePair("p_Item_Code", itemcodes[item_index]));
        return postData;
    }

    /**
     * 分项回调
     */
    public class ItemRequestCallBackListener implements
            TNTHttpRequestCallBackListener {
        @SuppressWarnings("unchecked")
        @Override
        public void OperatingData(String result) {
            // Unlike the AQI callback, no DT is gathered here, because setitemDate takes its label
            // from the device clock.
            airrankingList = JsonHelper.parseObject(
                    result, type);
        }

        @Override
        public void ErrorData(String result) {

        }

        @Override
        public void CacheBack(String result) {

        }

        @Override
        public void Back(String result) {
            if (CityRankFragment.this.isVisible()) {
                // Only the 24-hour range rescales values: each VAL is multiplied by 1000 and
                // formatted to one decimal place. For example, "0.0456" becomes "45.6". A null or
                // non-numeric VAL throws, is caught, and stays as it was.
                if (time_index == 1 && airrankingList != null) {// 24小时
                    DecimalFormat df = new DecimalFormat("0.0");
                    for (RankModel tempdata : airrankingList) {
                        try {
                            tempdata.VAL = df
                                    .format(Float.valueOf(tempdata.VAL) * 1000);
                        } catch (Exception e) {

                        }
                    }
                }
                setitemDate();
                LoadDialog.dissmis(dialog);
            }
        }

    }

    /**
     * 分项设置
     */
    private void setitemDate() {
        // A null parse result becomes an empty list so the adapter still gets a list.
        if (airrankingList == null) {
            airrankingList = new ArrayList<RankModel>();
        }
        // The label always comes from the device clock: the current hour, yesterday's date or the
        // current month, depending on time_index.
        switch (time_index) {
            case 0:
                update_time.setText("更新于" + (new SimpleDateFormat("yyyy年MM月dd日HH时")).format(new Date()));
                break;
            case 1: // 显示昨天的日期
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, -1);
                update_time.setText("更新于" + (new SimpleDateFormat("yyyy年MM月dd日")).format(cal.getTime()));
                break;
            case 2:
                update_time.setText("更新于" + (new SimpleDateFormat("yyyy年MM月")).format(new Date()));
                break;
        }
        itemRankingAdapter = new IAQIRankAdapter(inflater,
                airrankingList, 2);
        list_city_ranking.setAdapter(itemRankingAdapter);
        list_city_ranking.setVisibility(View.VISIBLE);
    }
}
