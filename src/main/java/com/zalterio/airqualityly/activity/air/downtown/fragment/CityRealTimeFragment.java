/*
 * Loads the real-time readings of all stations from Sub_RealtimeVal_List and lists them; tapping a
 * row opens AirCityRealTimeActivity for that station. The request's OperatingData parses the rows
 * into realTimeList. Back then sets the update-time label from the first element's "time" field
 * and, while visible, dismisses the dialog and binds a CityRealTimeAdapter. A share button saves a
 * screenshot and offers it through a chooser, and a ranking button opens RankMorePopupWindow.
 */
package com.zalterio.airqualityly.activity.air.downtown.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.activity.air.city.AirCityRealTimeActivity;
import com.zalterio.airqualityly.adapter.air.city.CityRealTimeAdapter;
import com.zalterio.airqualityly.model.AirRealTimeModel;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ScreenShot;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.http.TNTHttpRequest;
import com.zalterio.airqualityly.util.http.TNTHttpRequestCallBackListener;
import com.zalterio.airqualityly.view.RankMorePopupWindow;
import com.zalterio.airqualityly.view.dialog.LoadDialog;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p>
 * 功能描述：空气质量-市级-实时数据
 */
public class CityRealTimeFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Shows the formatted update time produced by getDate.
     */
    TextView time;
    private View mView;
    private Button btn_rank_more = null;//监测排行
    private ListView city_air_list;//所有站点
    private Button btn_fenxiang;//分享
    private CityRealTimeAdapter adapter;
    /**
     * Filled by OperatingData and read by onItemClick, so its order must match the rows the
     * adapter shows.
     */
    private List<AirRealTimeModel> realTimeList;
    Dialog dialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.city_air_real_time, null);
        init();
        initData();
        return mView;
    }

    /**
     * 功能描述：方法内部调用initView/initEvent
     */
    private void init() {
        initView();
        initEvent();
    }

    private void initView() {
        city_air_list = (ListView) mView.findViewById(R.id.city_air_list);
        btn_fenxiang = (Button) mView.findViewById(R.id.btn_fenxiang);
        btn_rank_more = (Button) mView.findViewById(R.id.btn_rank_more);

        time = (TextView) mView.findViewById(R.id.updatetime);
    }

    private void initEvent() {
        btn_fenxiang.setOnClickListener(this);
        city_air_list.setOnItemClickListener(this);
        btn_rank_more.setOnClickListener(this);
    }

    /**
     * 功能描述：格式化时间
     */
    public String getDate(String datestr) {
        String s = "";
        try {
            // Keeps the text between the first "(" and the first ")", then drops its last five
            // characters and parses the rest as epoch milliseconds; for example,
            // "(1400000000000+0800)" yields 1400000000000.
            datestr = datestr.substring(datestr.indexOf("(") + 1,
                    datestr.indexOf(")"));
            String time = datestr.substring(0, datestr.length() - 5);
            System.out.println(time);
            Date date = new Date(Long.parseLong(time));
            // Formats with the default locale and time zone into the label text with full-width
            // parentheses.
            SimpleDateFormat formart = new SimpleDateFormat("（更新于MM月dd日HH时）");
            s = formart.format(date);
        } catch (Exception e) {
        }
        return s;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rank_more:
                RankMorePopupWindow menuWindow = new RankMorePopupWindow(
                        getActivity());
                // 显示窗口
                menuWindow.showAtLocation(
                        (View) mView.findViewById(R.id.btn_rank_more),
                        Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
                break;
            case R.id.btn_fenxiang:
                // The screenshot name is "JNHJ" followed by the current time to the second, so
                // each share writes a new file.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
                        Locale.CHINA);
                String fileName = "JNHJ" + df.format(new Date());
                ScreenShot.shoot(getActivity(), fileName);
                // 截图保存的路径
                String strFileName = Constant.FUL_FILE_PATH + fileName + ".png";
                Toast.makeText(getActivity(),
                        "截图已保存到" + Constant.FILE_PATH + strFileName,
                        Toast.LENGTH_SHORT).show();
                // 分享功能
                Intent intentItem = new Intent(Intent.ACTION_SEND);
                intentItem.setType("image/*");

                File file = new File(strFileName);
                intentItem.putExtra(Intent.EXTRA_TEXT, "分享");
                intentItem.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                // The chooser is started with FLAG_ACTIVITY_NEW_TASK set on the inner send intent.
                intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intentItem, "分享"));
                break;
            default:
                break;
        }
    }

    /**
     * 功能描述：item监听器
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Intent intent = new Intent(getActivity(), AirCityRealTimeActivity.class);
        // arg2 indexes realTimeList, which has to match the adapter's data.
        intent.putExtra("subid", realTimeList.get(arg2).SubID);
        intent.putExtra("strCityName", realTimeList.get(arg2).pName);
        // flage is always 0 from this screen; subid and strCityName come from the tapped row.
        intent.putExtra("flage", 0);
        startActivity(intent);
    }

    private void initData() {
        dialog = LoadDialog.createProgressDialog(getActivity(), "正在加载数据...");
        TNTHttpRequest do_getEnterpriseList = new TNTHttpRequest("/AirService/Sub_RealtimeVal_List", PostData(),
                new RequestCallBackListener(), getActivity(), 0, dialog);
        ThreadPoolUtils.execute(do_getEnterpriseList);
    }

    private List<BasicNameValuePair> PostData() {
        List<BasicNameValuePair> PostData = new ArrayList<BasicNameValuePair>();
        // Station code "0" is the only parameter sent.
        PostData.add(new BasicNameValuePair("stcode", "0"));
        return PostData;
    }

    public class RequestCallBackListener implements TNTHttpRequestCallBackListener {

        @Override
        public void OperatingData(String result) {
            // Rows are parsed into the field that onItemClick later indexes.
            Type type = new TypeToken<List<AirRealTimeModel>>() {
            }.getType();
            realTimeList = JsonHelper.parseObject(result, type);
        }

        @Override
        public void ErrorData(String result) {
        }

        @Override
        public void CacheBack(String result) {
        }

        @Override
        public void Back(String result) {

            try {
                // The time label is set before the visibility check. A result that is not a JSON
                // array, or lacks a first element, only prints the exception, and the list is
                // still bound.
                JSONArray arrtemp = new JSONArray(result);
                time.setText(getDate(arrtemp.getJSONObject(0).getString("time")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isVisible()) {
                LoadDialog.dissmis(dialog);
                // A null parse result becomes an empty list, so the adapter and onItemClick never
                // see null.
                if (realTimeList == null) {
                    realTimeList = new ArrayList<AirRealTimeModel>();
                }
                adapter = new CityRealTimeAdapter(getActivity(), realTimeList);
                city_air_list.setAdapter(adapter);
            }
        }
    }

}
