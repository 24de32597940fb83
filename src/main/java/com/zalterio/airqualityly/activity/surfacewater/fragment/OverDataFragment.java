/*
 * Lists surface-water over-limit records from the first day of the current month up to today. The
 * range is set in onActivityCreated, sent by a DoHttpRequest run on the thread pool, parsed into
 * the static list by Operating, and shown by CallBackListener through an OverDataAdapter. Clicking
 * a row swaps the centre frame for a HistoryFragment with that row's station id and name, and
 * updates the activity's radio buttons and page name.
 */
package com.zalterio.airqualityly.activity.surfacewater.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalterio.airqualityly.activity.surfacewater.SurfaceWaterMainActivity;
import com.zalterio.airqualityly.adapter.surface.OverDataAdapter;
import com.zalterio.airqualityly.model.RiverAlarmModel;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * 地表水超标数据页面
 *
 */
@SuppressLint("ValidFragment")
public class OverDataFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View mView;
    ListView pListview;
    private OverDataAdapter overDataAdapter;

    /**
     * Supplied only through the one-argument constructor and read in onItemClick to set pageName.
     */
    private SurfaceWaterMainActivity main;

    /**
     * format gives the full day used for eTime; format2 gives only year and month, to which "-01"
     * is appended for bTime, making the range start on the first of the current month.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM", Locale.CHINA);

    private String bTime;
    private String eTime;

    public OverDataFragment() {
    }

    public OverDataFragment(SurfaceWaterMainActivity main) {
        this.main = main;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.waste_over_date, null);
        pListview = (ListView) mView.findViewById(R.id.list_waste);
        pListview.setOnItemClickListener(this);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both bounds come from the current date when the activity is created, so each new
        // instance queries the month so far.
        bTime = format2.format(new Date()) + "-01";
        eTime = format.format(new Date());

        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The dialog stays open until CallBackListener removes it.
        getActivity().showDialog(259);
        // 从服务器获取数据
        DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0, "/RiverSubInfo/GetOverData", PostData(), new CallBackListener(), getActivity(), new Operating(), null);
        ThreadPoolUtils.execute(do_getEnterpriseList);
    }

    /**
     * post请求数据
     */
    private List<BasicNameValuePair> PostData() {
        List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
        data.add(new BasicNameValuePair("bTime", bTime));
        data.add(new BasicNameValuePair("eTime", eTime));
        return data;
    }


    /**
     * 数据封装类
     */
    private static List<RiverAlarmModel> list;

    /**
     * 解析后数据封装类
     */
    private class Operating implements DoHttpRequest.OperatingDataListener {
        @Override
        public void callOperatingData(String data) {

            Type type = new TypeToken<List<RiverAlarmModel>>() {
            }.getType();
            System.out.println("" + data);
            // A null parse result is replaced by an empty list, so the adapter always receives a
            // list and shows an empty screen instead.
            list = JsonHelper.parseObject(data, type);
            if (list == null) {
                list = new ArrayList<RiverAlarmModel>();
            }
        }
    }

    /**
     * 请求后的实例化操作
     */
    private class CallBackListener implements DoHttpRequest.CallbackListener {
        @Override
        public void callBack(String data) {
            // The response can arrive after the fragment has left its activity; returning early
            // avoids using a null activity, though the dialog then stays open.
            if (getActivity() == null) {
                return;
            }
            getActivity().removeDialog(259);
            // The adapter gets the application context and the shared static list that Operating
            // filled just before.
            overDataAdapter = new OverDataAdapter(getActivity().getApplicationContext(), list);
            pListview.setAdapter(overDataAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Reading the row's views, not list data, means the values passed on are exactly what the
        // row shows.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        HistoryFragment historyFragment = new HistoryFragment();
        Bundle mBundle = new Bundle();
        // The station id and name are read from the clicked row arg1.
        TextView subid = (TextView) arg1.findViewById(R.id.over_data_subid);
        TextView pname = (TextView) arg1.findViewById(R.id.over_data_dmmc);
        mBundle.putString("subid", subid.getText().toString());
        mBundle.putString("pname", pname.getText().toString());
        historyFragment.setArguments(mBundle);
        ((RadioButton) getActivity().findViewById(R.id.air_ls)).setChecked(true);
        ((RadioButton) getActivity().findViewById(R.id.air_ls)).setClickable(false);
        ((RadioButton) getActivity().findViewById(R.id.air_yb)).setClickable(true);
        ((ImageView) getActivity().findViewById(R.id.top_dibiao)).setVisibility(View.VISIBLE);
        // Replacing rather than adding keeps a single fragment in cen_frame, and the new
        // HistoryFragment reads the bundle in its initData.
        transaction.replace(R.id.cen_frame, historyFragment);
        transaction.commit();
        // pageName is set to "ls" to match the history radio button that was just checked.
        main.pageName = "ls";
    }
}
