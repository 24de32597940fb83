/*
 * Shows a surface-water station's history as a line or bar chart for one pollutant over one of two
 * request intervals. The interval buttons and the broadcast receiver call getData(int, boolean),
 * which either redraws from a cached list or runs a DoHttpRequest on the thread pool. The response
 * is parsed by SurfaceHisOperating, turned into the nums, dateTime and level arrays by
 * seleceItcode, and drawn by huizhi through hisCallBack. stcode, itcode and type are the shared
 * state that every step reads. The views must be found in onCreateView before initEvent wires them
 * and fires the first load.
 */
package com.zalterio.airqualityly.activity.surfacewater.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.activity.surfacewater.SurfaceWaterMainActivity;
import com.zalterio.airqualityly.model.SurfaceHisModel;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.view.LineChartView;
import com.zalterio.airqualityly.view.PillarChartView;
import com.zalterio.airqualityly.view.TNTPopupWindow;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 地表水历史数据页面
 *
 */
public class HistoryFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View mView;
    private boolean isLineChar = true;//是否是折线模式
    private LinearLayout air_chart;
    /**
     * Which interval button is active (1 or 3), so the chart toggle can re-click the same button.
     */
    private int deepnum = 1;
    private Button deep1, deep3;
    private ImageView char_change_view;
    private RelativeLayout air_pollutants;

    private PopupWindow mPopupWindow;
    private ListView wrwlist;
    private View tipView;
    /**
     * Each entry is "label-code": the part before '-' is shown in the popup list and the part
     * after becomes itcode, e.g. "氨氮浓度-311" gives label "氨氮浓度" and itcode "311".
     */
    private String[] tipArray1 = new String[]{"CODMn浓度-314", "COD浓度-316", "氨氮浓度-311"};
    private String[] tipArray2 = new String[]{"CODMn浓度-316", "氨氮浓度-311"};
    /**
     * Selects which tip array feeds the popup list and the item click: 1 for tipArray1, 2 for
     * tipArray2 (station "101").
     */
    private int flag = 1;

    /**
     * The interval currently requested, 48 or 30, set by DeepButton; responses whose interval no
     * longer matches are cached but not drawn.
     */
    private int type;
    private TextView air_pollutants_name;
    /**
     * These three arrays are filled together by seleceItcode with one slot per record and handed
     * to the chart views by huizhi.
     */
    private Double[] nums = null;
    private String itcode;
    private String stcode;
    private String[] level = null;
    private String[] dateTime;
    public String[] category1 = null;
    private HistoryReciver hreciver;
    /**
     * Caches of the last parsed response for interval 48 and interval 30, reused when only the
     * pollutant changes.
     */
    private List<SurfaceHisModel> sufhishourList;
    private List<SurfaceHisModel> sufhisdayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs before initData, but initEvent waits until onActivityCreated because it
        // triggers a load that needs the activity.
        mView = inflater.inflate(R.layout.surface_history, null);
        initView();
        initData();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initEvent must run first because it creates hreciver; registering before that would pass
        // a null receiver.
        initEvent();
        IntentFilter intentFilter = new IntentFilter();// 创建IntentFilter对象
        intentFilter.addAction("com.lastTNT.history.title.action");
        intentFilter.addAction("com.lastTNT.history.select.action");
        getActivity().registerReceiver(hreciver, intentFilter);

    }

    /**
     * 初始化数据
     */
    private void initData() {
        SurfaceWaterMainActivity ac = (SurfaceWaterMainActivity) getActivity();
        category1 = SurfaceWaterMainActivity.category1;
        Bundle bundel = getArguments();
        // Explicit arguments win only when both subid and pname are non-empty; then stcode comes
        // from subid and the title from pname.
        if (bundel != null) {
            String subid = bundel.getString("subid");
            String pname = bundel.getString("pname");
            if (subid != null && pname != null && !"".equals(subid) && !"".equals(pname)) {
                stcode = subid;
                ((SurfaceWaterMainActivity) getActivity()).setTitle(pname);
            }
        } else {
            // Without arguments the first category1 entry is used, where index 1 of the '@'-split
            // is the station code and index 2 its title.
            String[] split = category1[0].split("@");
            stcode = split[1];
            ((SurfaceWaterMainActivity) getActivity()).setTitle(split[2]);
        }
    }

    /**
     * 组件初始化
     */
    private void initView() {
        air_chart = (LinearLayout) mView.findViewById(R.id.air_chart);

        deep1 = (Button) mView.findViewById(R.id.deep1);
        deep3 = (Button) mView.findViewById(R.id.deep3);

        air_pollutants = (RelativeLayout) mView.findViewById(R.id.air_pollutants);
        air_pollutants_name = (TextView) mView.findViewById(R.id.air_pollutants_name);
        // The default pollutant is the first tipArray1 entry, so the label and itcode agree before
        // any selection is made.
        air_pollutants_name.setText(tipArray1[0].split("-")[0]);
        itcode = tipArray1[0].split("-")[1];
        char_change_view = (ImageView) mView.findViewById(R.id.char_change_view);

        tipView = LayoutInflater.from(getActivity()).inflate(R.layout.air_history_pop_list, null);
        // The adapter maps each "con" value onto the searchlisttext view of one list row; the list
        // lives in tipView, which the popup reuses.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), getData(),
                R.layout.air_history_pop_list_item, new String[]{"con"},
                new int[]{R.id.searchlisttext});

        wrwlist = (ListView) tipView.findViewById(R.id.wrwlist);
        wrwlist.setAdapter(adapter);
        wrwlist.setOnItemClickListener(this);
    }

    /**
     * Builds one map per tip entry holding only the label part, choosing the array by flag; any
     * other flag value yields an empty list.
     */
    private List<Map<String, String>> getData() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        switch (flag) {
            case 1:
                for (int i = 0; i < tipArray1.length; i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("con", tipArray1[i].split("-")[0]);
                    list.add(map);
                }
                break;
            case 2:
                for (int i = 0; i < tipArray2.length; i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("con", tipArray2[i].split("-")[0]);
                    list.add(map);
                }
            default:
                break;
        }
        return list;
    }

    /**
     * 事件初始化
     */
    private void initEvent() {

        DeepButton deepButton = new DeepButton();
        deep1.setOnClickListener(deepButton);
        // Clicking deep1 here sets type to 48 and starts the first request, so the chart loads as
        // soon as the fragment is ready.
        deep1.performClick();
        deep3.setOnClickListener(deepButton);

        air_pollutants.setOnClickListener(this);

        char_change_view.setOnClickListener(this);

        hreciver = new HistoryReciver();
    }

    /**
     * post请求数据
     */
    private List<BasicNameValuePair> PostData(String type) {
        // The server receives the station code and an interval selector: "1" for interval 48 and
        // "2" for interval 30.
        List<BasicNameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("strSubID", stcode));
        data.add(new BasicNameValuePair("type", type));
        return data;
    }

    /**
     * Converts each record into one chart value, one time label and one level, reading the value
     * field that matches itcode and stcode.
     */
    private void seleceItcode(List<SurfaceHisModel> sList) {
        Double[] doublenum = new Double[sList.size()];
        dateTime = new String[sList.size()];
        level = new String[sList.size()];
        for (int i = 0; i < sList.size(); i++) {
            SurfaceHisModel sModel = sList.get(i);
            // For code "316", station "101" reads sIMN while every other station reads sCOD, which
            // matches the CODMn/COD label swap done in the receiver.
            if (itcode.equals("316")) {
                if (stcode.equals("101")) {
                    if (sModel.sIMN != null && !sModel.sIMN.equals("")) {
                        doublenum[i] = Double.valueOf(sModel.sIMN);
                    } else {
                        // A missing value becomes -1.0 so the arrays stay aligned with the
                        // records; a non-numeric string would make Double.valueOf throw instead.
                        doublenum[i] = -1.0;
                    }
                } else {
                    if (sModel.sCOD != null && !sModel.sCOD.equals("")) {
                        doublenum[i] = Double.valueOf(sModel.sCOD);
                    } else {
                        doublenum[i] = -1.0;
                    }
                }
            } else if (itcode.equals("311")) {
                if (sModel.sNH4 != null && !sModel.sNH4.equals("")) {
                    doublenum[i] = Double.valueOf(sModel.sNH4);
                } else {
                    doublenum[i] = -1.0;
                }
            } else if (itcode.equals("314")) {
                if (sModel.sIMN != null && !sModel.sIMN.equals("")) {
                    doublenum[i] = Double.valueOf(sModel.sIMN);
                } else {
                    doublenum[i] = -1.0;
                }
            }
            // A missing time becomes "-" and a missing level becomes "I", so both arrays have no
            // null slots.
            if (sModel.sDateTime != null && !sModel.sDateTime.equals("")) {
                dateTime[i] = sModel.sDateTime;
            } else {
                dateTime[i] = "-";
            }
            if (sModel.sLevel != null && !sModel.sLevel.equals("")) {
                level[i] = sModel.sLevel;
            } else {
                level[i] = "I";
            }
        }
        // Assigned only after the loop, so nums, dateTime and level all describe the same list
        // when huizhi reads them.
        nums = doublenum;
    }

    private void huizhi() {
        if (air_chart.getChildCount() > 0) {
            air_chart.removeAllViews();
        }

        // The guide value depends on station and code: "101" with "316" gives 6.0 and any other
        // station 40.0; "101" with "311" gives 1.0 and others 3.0; "314" gives 6.0 at every
        // station.
        Double guidLineNum = 0.0;//参照线默认值
        if (stcode.equals("101") && itcode.equals("316")) {
            guidLineNum = 6.0;
        } else if (!stcode.equals("101") && itcode.equals("316")) {
            guidLineNum = 40.0;
        } else if (stcode.equals("101") && itcode.equals("311")) {
            guidLineNum = 1.0;
        } else if (!stcode.equals("101") && itcode.equals("311")) {
            guidLineNum = 3.0;
        } else if (itcode.equals("314")) {
            guidLineNum = 6.0;
        }
        // The chart is built only when at least one value exists; otherwise a toast reports that
        // there is no data.
        if (nums != null && nums.length > 0) {
            if (isLineChar) {
                LineChartView lineChatView = new LineChartView(getActivity(), null, 45, nums, type, true, guidLineNum, dateTime, itcode, level, 2, 14, 12);
                air_chart.addView(lineChatView);
            } else {
                PillarChartView pillarChartView = new PillarChartView(getActivity(), null, 40, 45, nums, type, true, guidLineNum, dateTime, itcode, level, 2);
                air_chart.addView(pillarChartView);
            }
        } else {
            Toast.makeText(getActivity(), "暂无数据无法生成图表", Toast.LENGTH_SHORT).show();
        }
        // Closes the loading dialog that getData opens, on both the drawn and the empty path.
        getActivity().removeDialog(258);
    }

    /**
     * 数据请求与处理
     */
    private void getData(int type1, boolean isNeededLoadData) {
        // The dialog opens before either branch, so each path must reach huizhi to close it.
        getActivity().showDialog(258);
        if (type1 == 48) {
            // The cache is used only when it is non-empty and isNeededLoadData is true, which is
            // the pollutant-change path; interval and station changes pass false and always
            // request again.
            if (sufhishourList != null && sufhishourList.size() > 0 && isNeededLoadData) {
                seleceItcode(sufhishourList);
                huizhi();
            } else {
                // The response is parsed on SurfaceHisOperating and then drawn by hisCallBack,
                // both of which are given type1.
                DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0, "/RiverSubInfo/GetHisInfo", PostData("1"), new hisCallBack(type1), getActivity(), new SurfaceHisOperating(type1), null);
                ThreadPoolUtils.execute(do_getEnterpriseList);
            }
        } else if (type1 == 30) {
            if (sufhisdayList != null && sufhisdayList.size() > 0 && isNeededLoadData) {
                seleceItcode(sufhisdayList);
                huizhi();
            } else {
                DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0, "/RiverSubInfo/GetHisInfo", PostData("2"), new hisCallBack(type1), getActivity(), new SurfaceHisOperating(type1), null);
                ThreadPoolUtils.execute(do_getEnterpriseList);
            }
        }
    }

    /**
     * 请求数据后的数据格式化内部类，解析json
     */
    private class SurfaceHisOperating implements DoHttpRequest.OperatingDataListener {
        /**
         * The interval this request was made for, kept so a late response is stored in the right
         * cache even if type has changed since.
         */
        private final int reqType;

        SurfaceHisOperating(int reqType) {
            this.reqType = reqType;
        }

        @Override
        public void callOperatingData(String jsonDatas) {
            Type type = new TypeToken<List<SurfaceHisModel>>() {
            }.getType();
            // The list is stored according to the interval it was requested for; if the user
            // switched interval while the request was running, only the cache is updated.
            if (reqType == 48) {
                sufhishourList = JsonHelper.parseObject(jsonDatas, type);
                if (reqType != HistoryFragment.this.type) {
                    return;
                }
                if (sufhishourList != null) {
                    seleceItcode(sufhishourList);
                } else {
                    // When parsing gives null, the arrays are cleared so huizhi shows the no-data
                    // toast instead of drawing stale values.
                    nums = null;
                    dateTime = null;
                    level = null;
                }
            } else if (reqType == 30) {
                sufhisdayList = JsonHelper.parseObject(jsonDatas, type);
                if (reqType != HistoryFragment.this.type) {
                    return;
                }
                if (sufhisdayList != null) {
                    seleceItcode(sufhisdayList);
                } else {
                    nums = null;
                    dateTime = null;
                    level = null;
                }
            }
        }
    }

    /**
     * 请求数据后的视图初始化操作内部类
     */
    private class hisCallBack implements DoHttpRequest.CallbackListener {
        private final int reqType;

        hisCallBack(int reqType) {
            this.reqType = reqType;
        }

        @Override
        public void callBack(String str) {
            // A response for an interval the user has since left is not drawn; the newer request's
            // callback will draw and close the dialog.
            if (reqType != type) {
                return;
            }
            // Drawing is skipped while the fragment is not visible, because huizhi adds views and
            // calls getActivity().
            if (isVisible()) {
                huizhi();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.air_pollutants://污染物选项
                // The popup height is one row per tipArray1 entry: with a 100 px button and a 4 dp
                // gap converting to 8 px, the height is (100 + 8) × 3 = 324 px.
                mPopupWindow = TNTPopupWindow.makePopupWindow(getActivity(), air_pollutants, tipView, v.getWidth(), (v.getHeight() + UtilTool.dip2px(getActivity(), 4)) * tipArray1.length, R.color.windowpopbg);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] + v.getHeight());
                break;
            case R.id.char_change_view://切换折线图和柱状图
                if (isLineChar) {
                    char_change_view.setBackgroundResource(R.drawable.zhexiantu);
                } else {
                    char_change_view.setBackgroundResource(R.drawable.zhuzhuangtu);
                }
                // The icon is set from the mode being left, then the flag is flipped before the
                // redraw reads it.
                isLineChar = !isLineChar;
                // Re-clicking the active interval button rebuilds the chart in the new mode, going
                // through getData with false, so it requests again.
                if (deepnum == 1) {
                    deep1.performClick();
                } else if (deepnum == 3) {
                    deep3.performClick();
                }
                break;
        }
    }

    private class DeepButton implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (air_chart.getChildCount() > 0) {
                air_chart.removeAllViews();
            }
            // Both buttons are reset to the unselected background before the clicked one is
            // highlighted, so only one appears active.
            type = 48;
            deep1.setBackgroundResource(R.drawable.time1);
            deep3.setBackgroundResource(R.drawable.time1);
            switch (v.getId()) {
                case R.id.deep1:
                    type = 48;
                    deep1.setBackgroundResource(R.drawable.time2);
                    deepnum = 1;
                    // Passing false forces a new request for the chosen interval rather than
                    // reusing the cache.
                    getData(type, false);
                    break;
                case R.id.deep3:
                    type = 30;
                    deep3.setBackgroundResource(R.drawable.time2);
                    deepnum = 3;
                    getData(type, false);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        switch (flag) {
            case 1:
                // arg2 is the clicked row index, which lines up with the tip array because getData
                // built the rows in the same order from the same flag.
                air_pollutants_name.setText(tipArray1[arg2].split("-")[0]);
                itcode = tipArray1[arg2].split("-")[1];
                break;
            case 2:
                air_pollutants_name.setText(tipArray2[arg2].split("-")[0]);
                itcode = tipArray2[arg2].split("-")[1];
                break;
            default:
                break;
        }
        // Passing true redraws from the cached list of the current interval when one exists, since
        // only the value field changes.
        getData(type, true);
        mPopupWindow.dismiss();
    }

    private class HistoryReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The title action only opens the station picker over category1; the picked station
            // comes back as the select action.
            if (intent.getAction().equals("com.lastTNT.history.title.action")) {
                CustomDialog.showSelectDialog(context, "请选择", category1);
            }
            if (intent.getAction().equals("com.lastTNT.history.select.action")) {
                // The "citysite" extra uses the same '@' layout as category1: index 1 is the new
                // stcode and index 2 the title.
                String[] split = intent.getStringExtra("citysite").split("@");
                ((SurfaceWaterMainActivity) getActivity()).setTitle(split[2]);
                stcode = split[1];
                // Station "101" gets the two-entry tipArray2 list and every other station the
                // three-entry tipArray1, rebuilt through getData() after flag is set.
                if (stcode.equals("101")) {
                    flag = 2;
                    SimpleAdapter adaper = new SimpleAdapter(getActivity(),
                            getData(), R.layout.air_history_pop_list_item, new String[]{"con"},
                            new int[]{R.id.searchlisttext});
                    wrwlist.setAdapter(adaper);
                } else {
                    flag = 1;
                    SimpleAdapter adaper = new SimpleAdapter(getActivity(),
                            getData(), R.layout.air_history_pop_list_item, new String[]{"con"},
                            new int[]{R.id.searchlisttext});
                    wrwlist.setAdapter(adaper);
                }
                // With code "316" the label is switched between "CODMn浓度" and "COD浓度" to match the
                // field seleceItcode will read for the new station.
                if (stcode.equals("101") && itcode.equals("316")) {
                    air_pollutants_name.setText("CODMn浓度");
                }
                if (!stcode.equals("101") && itcode.equals("316")) {
                    air_pollutants_name.setText("COD浓度");
                }
                // A station change always requests again, because both caches belong to the
                // previous station.
                getData(type, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onActivityCreated.
        getActivity().unregisterReceiver(hreciver);
        super.onDestroy();
    }
}
