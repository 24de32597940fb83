/*
 * Shows a ranking list of air quality readings, chosen by a time window (three buttons) and a
 * pollutant (RayMenu items). Each change of selection updates time_flag or item_index, rewrites
 * the title through setCityTitle and calls initData. initData hides the list and runs a
 * TNTHttpRequest on ThreadPoolUtils, using the AQI endpoint for index 0 and the per-item endpoint
 * for indexes 1 to 6. The callback's OperatingData stores the parsed rows in airrankingList. Back
 * binds the rows to the matching adapter and dismisses the progress dialog, but only while the
 * fragment is visible.
 */
package com.zalterio.airqualityly.activity.air.downtown.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterio.airqualityly.adapter.air.AQIRankingAdapter;
import com.zalterio.airqualityly.adapter.air.ItemRankingAdapter;
import com.zalterio.airqualityly.model.AirRankingModel;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.http.TNTHttpRequest;
import com.zalterio.airqualityly.util.http.TNTHttpRequestCallBackListener;
import com.zalterio.airqualityly.view.arcmenu.RayMenu;
import com.zalterio.airqualityly.view.dialog.LoadDialog;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 功能描述：监测排行
 */
public class CityRankingFragment extends Fragment implements View.OnClickListener {

    private View mView;

    //动画效果
    public AccelerateDecelerateInterpolator sInterpolator;

    private Button rank_btn_0tonow = null;
    private Button rank_btn_last1hour = null;
    private Button rank_btn_last24hour = null;
    private TextView rank_city_title = null;
    private ListView list_city_ranking = null;
    private LinearLayout aqi_title, item_title;

    /**
     * Indexed by time_flag + 1, so the flag values -1, 0 and 1 pick entries 0, 1 and 2.
     */
    private String btnTitle[] = new String[]{"0点到当前", "最近1小时", "最近24小时"};
    /**
     * itemnames, itemcodes and ITEM_DRAWABLES are parallel by position and item_index reads all
     * three, so they must keep the same length and order; position 2, for example, is the pm25
     * icon, the name "PM2.5" and the code "132".
     */
    private String itemnames[] = new String[]{"AQI", "PM10", "PM2.5", "臭氧", "二氧化氮", "二氧化硫", "一氧化碳"};
    private final String itemcodes[] = new String[]{"0", "107", "132", "108", "141", "101", "106"};

    /**
     * Sent unchanged as the strType request parameter by both PostDataAQI and PostDataItem.
     */
    private int time_flag = -1;// 时间 -1:0点到当前 0:最近1小时 1:最近24小时
    /**
     * 0 selects the AQI ranking; 1 to 6 select a single pollutant ranking.
     */
    private int item_index = 0;

    /**
     * Shared by both callbacks, so both endpoints are parsed as a List of AirRankingModel.
     */
    private Type type = new TypeToken<List<AirRankingModel>>() {
    }.getType();
    /**
     * Kept because the adapters are built later, inside the request callbacks, not in
     * onCreateView.
     */
    private LayoutInflater inflater = null;
    private List<AirRankingModel> airrankingList = null;
    private AQIRankingAdapter aqiRankingAdapter = null;
    private ItemRankingAdapter itemRankingAdapter = null;
    /**
     * Holds the progress dialog of the latest request; each Back call dismisses whatever this
     * field holds at that moment.
     */
    Dialog dialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        mView = inflater.inflate(R.layout.air_ranking_num2, null);
        // initView must run first, because initData calls setVisibility on list_city_ranking.
        initView();
        initData();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        rank_btn_0tonow = (Button) mView.findViewById(R.id.rank_btn_0tonow);
        rank_btn_0tonow.setOnClickListener(this);
        rank_btn_last1hour = (Button) mView
                .findViewById(R.id.rank_btn_last1hour);
        rank_btn_last1hour.setOnClickListener(this);
        rank_btn_last24hour = (Button) mView
                .findViewById(R.id.rank_btn_last24hour);
        rank_btn_last24hour.setOnClickListener(this);
        rank_city_title = (TextView) mView.findViewById(R.id.rank_city_title);
        list_city_ranking = (ListView) mView
                .findViewById(R.id.list_city_ranking);
        aqi_title = (LinearLayout) mView.findViewById(R.id.aqi_title);
        item_title = (LinearLayout) mView.findViewById(R.id.item_title);
        // MenuItem
        rayMenu = (RayMenu) mView.findViewById(R.id.ray_menu);
        // One menu item is added per drawable. The loop index is copied into the final position
        // variable so that each listener knows its own index.
        final int itemCount = ITEM_DRAWABLES.length;
        for (int i = 0; i < itemCount; i++) {
            ImageView item = new ImageView(getActivity());
            item.setImageResource(ITEM_DRAWABLES[i]);
            final int position = i;
            rayMenu.addItem(item, new View.OnClickListener() { // Add a menu item
                        @Override
                        public void onClick(View v) {
                            // Tapping the item that is already selected does nothing, so no
                            // duplicate request is sent.
                            if (item_index != position) {

                                item_index = position;
                                setCityTitle();
                                // Switches the header row: the AQI header for index 0, the shared
                                // pollutant header for 1 to 6.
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
                                    default:
                                        break;
                                }
                                // Reloads with the new item while keeping the current time_flag.
                                initData();
                            }
                        }
                    }
            );
        }
    }

    /**
     * The order here defines the menu positions that index itemnames and itemcodes.
     */
    private static final int[] ITEM_DRAWABLES = {R.drawable.aqi,
            R.drawable.pm10, R.drawable.pm25, R.drawable.o3, R.drawable.no2,
            R.drawable.so2, R.drawable.co};
    RayMenu rayMenu = null;

    @Override
    public void onClick(View arg0) {
        // Each case follows the same pattern. It acts only when the pressed window differs from
        // time_flag. It resets all three backgrounds to their normal drawables, highlights the
        // pressed button, and then refreshes the title and data.
        switch (arg0.getId()) {
            case R.id.rank_btn_0tonow:
                if (time_flag != -1) {
                    resetButtonBg();
                    rank_btn_0tonow.setBackgroundResource(R.drawable.btn_left_bg_s);
                    time_flag = -1;
                    setCityTitle();
                    initData();
                }
                break;
            case R.id.rank_btn_last1hour:
                if (time_flag != 0) {
                    resetButtonBg();
                    rank_btn_last1hour
                            .setBackgroundResource(R.drawable.btn_center_bg_s);
                    time_flag = 0;
                    setCityTitle();
                    initData();
                }
                break;
            case R.id.rank_btn_last24hour:
                if (time_flag != 1) {
                    resetButtonBg();
                    rank_btn_last24hour
                            .setBackgroundResource(R.drawable.btn_right_bg_s);
                    time_flag = 1;
                    setCityTitle();
                    initData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Used before each highlight so that only one button shows its selected background.
     */
    private void resetButtonBg() {
        rank_btn_0tonow.setBackgroundResource(R.drawable.btn_left_bg_n);
        rank_btn_last1hour.setBackgroundResource(R.drawable.btn_center_bg_n);
        rank_btn_last24hour.setBackgroundResource(R.drawable.btn_right_bg_n);
    }

    /**
     * Builds the title from both selectors; for example, time_flag 0 and item_index 2 give
     * "全市最近1小时PM2.5排序". It runs only after a selection changes, so until then the text view keeps
     * its layout text.
     */
    private void setCityTitle() {
        String title = "全市" + btnTitle[time_flag + 1] + itemnames[item_index] + "排序";
        rank_city_title.setText(title);
    }

    private void initData() {
        switch (item_index) {
            case 0:
                // Both branches start from an empty list and hide the ListView. The list becomes
                // visible again only in setaqiDate or setitemDate.
                airrankingList = new ArrayList<AirRankingModel>();
                list_city_ranking.setVisibility(View.INVISIBLE);
                initAQIData("/AirService/GetAirDeployAQIQuality");
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                airrankingList = new ArrayList<AirRankingModel>();
                list_city_ranking.setVisibility(View.INVISIBLE);
                initItemData("/AirService/GetAirDeployItemIAQI");
                break;
            default:
                break;
        }
    }

    private void initAQIData(final String URL) {
        //显示进度条
        dialog = LoadDialog.createProgressDialog(getActivity(), "正在加载数据...");
        // The dialog is handed to the request, and it is also dismissed in Back.
        TNTHttpRequest do_getEnterpriseList = new TNTHttpRequest(URL, PostDataAQI(),
                new AQIRequestCallBackListener(), getActivity(), 0, dialog);
        ThreadPoolUtils.execute(do_getEnterpriseList);
    }

    private List<BasicNameValuePair> PostDataAQI() {
        List<BasicNameValuePair> PostData = new ArrayList<BasicNameValuePair>();
        // The city parameter is fixed to "0"; only strType changes with the selection.
        PostData.add(new BasicNameValuePair("strCity", "0"));
        PostData.add(new BasicNameValuePair("strType", String.valueOf(time_flag)));
        return PostData;
    }

    public class AQIRequestCallBackListener implements TNTHttpRequestCallBackListener {

        @Override
        public void OperatingData(String result) {
            // Replaces the field with the parsed result, which setaqiDate treats as possibly null.
            airrankingList = JsonHelper.parseObject(result, type);
        }

        @Override
        public void ErrorData(String result) {
        }

        @Override
        public void CacheBack(String result) {
        }

        @Override
        public void Back(String result) {
            // When the fragment is not visible, the list stays hidden and this callback leaves the
            // dialog undismissed.
            if (isVisible()) {
                setaqiDate();
                LoadDialog.dissmis(dialog);
            }
        }
    }

    private void setaqiDate() {
        // A null parse result becomes an empty list, so the adapter never receives null.
        if (airrankingList == null) {
            airrankingList = new ArrayList<AirRankingModel>();
        }
        aqiRankingAdapter = new AQIRankingAdapter(inflater, airrankingList, 1);
        list_city_ranking.setAdapter(aqiRankingAdapter);
        list_city_ranking.setVisibility(View.VISIBLE);
    }

    private void initItemData(final String URL) {
        //显示进度条
        dialog = LoadDialog.createProgressDialog(getActivity(), "正在加载数据...");
        TNTHttpRequest do_getitemList = new TNTHttpRequest(URL, PostDataItem(),
                new ItemRequestCallBackListener(), getActivity(), 0, dialog);
        ThreadPoolUtils.execute(do_getitemList);
    }

    private List<BasicNameValuePair> PostDataItem() {
        List<BasicNameValuePair> PostData = new ArrayList<BasicNameValuePair>();
        // This request names its city key "strCityCode", while the AQI request uses "strCity";
        // both send "0".
        PostData.add(new BasicNameValuePair("strCityCode", "0"));
        // Sends the pollutant code for the current menu position; for example, item_index 3 sends
        // "108".
        PostData.add(new BasicNameValuePair("strItemCode", itemcodes[item_index]));
        PostData.add(new BasicNameValuePair("strType", String.valueOf(time_flag)));
        return PostData;
    }

    public class ItemRequestCallBackListener implements TNTHttpRequestCallBackListener {

        @Override
        public void OperatingData(String result) {
            // Same parsing as the AQI callback; the result goes to the shared airrankingList
            // field.
            airrankingList = JsonHelper.parseObject(result, type);
        }

        @Override
        public void ErrorData(String result) {
        }

        @Override
        public void CacheBack(String result) {
        }

        @Override
        public void Back(String result) {
            // Same visibility guard as the AQI callback, but it binds through setitemDate.
            if (isVisible()) {
                setitemDate();
                LoadDialog.dissmis(dialog);
            }
        }
    }

    private void setitemDate() {
        // Same null handling as setaqiDate, but it binds an ItemRankingAdapter.
        if (airrankingList == null) {
            airrankingList = new ArrayList<AirRankingModel>();
        }
        itemRankingAdapter = new ItemRankingAdapter(inflater, airrankingList, 1);
        list_city_ranking.setAdapter(itemRankingAdapter);
        list_city_ranking.setVisibility(View.VISIBLE);
    }
}
