/*
 * Shows the air quality forecast list fetched from GetPrediction, under a label giving the 16:00
 * publish time. initData shows the activity's dialog 259 and runs a DoHttpRequest whose
 * OperatingDataListener parses the body into predictionList. The CallBack then calls setDate,
 * which binds a ForecastAdapter or shows the empty view, and removes dialog 259.
 */
package com.zalterio.airqualityly.activity.air.downtown.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterio.airqualityly.adapter.air.ForecastAdapter;
import com.zalterio.airqualityly.model.PredictionModel;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

/**
 * <p>
 * 功能描述：空气质量-市级-预报
 */
public class ForecastFragment extends Fragment {
    LinearLayout emptyview;
    View mView;
    private TextView txt_publishtime = null;//发布时间
    private ListView yubaolist;
    private List<PredictionModel> predictionList;
    private ForecastAdapter forAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.air_forecast, null);
        Calendar calendar = Calendar.getInstance();
        txt_publishtime = (TextView) mView.findViewById(R.id.txt_publishtime);
        // Before 16:00 the label points to the previous day's release; for example, at 10:00 on
        // the 5th it shows the 4th. Calendar.MONTH counts from zero, hence the +1.
        if (calendar.get(Calendar.HOUR_OF_DAY) < 16) {
            calendar.add(Calendar.DATE, -1);
        }
        txt_publishtime.setText(calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日16时发布");
        initView();
        initData();
        return mView;
    }

    private void initView() {
        yubaolist = (ListView) mView.findViewById(R.id.yubaolist);
        emptyview = (LinearLayout) mView.findViewById(R.id.emptyview);
    }

    private void initData() {
        // Shown through the activity's managed dialogs; setDate removes the same id 259.
        getActivity().showDialog(259);
        DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0, "/AirService/GetPrediction", null,
                new CallBack(), getActivity(),
                new DoHttpRequest.OperatingDataListener() {

                    @Override
                    public void callOperatingData(String result) {
                        Type type = new TypeToken<List<PredictionModel>>() {
                        }.getType();
                        predictionList = JsonHelper.parseObject(result, type);
                    }
                }, null);
        ThreadPoolUtils.execute(do_getEnterpriseList);
    }

    private class CallBack implements DoHttpRequest.CallbackListener {

        @Override
        public void callBack(String result) {
            setDate();
        }

    }

    /**
     * 功能描述：设置预报数据
     */
    private void setDate() {
        // A detached fragment returns at once, without touching the views or removing the dialog.
        if (getActivity() == null) {
            return;
        }

        // A null or empty result shows emptyview instead of the list.
        if (predictionList != null && predictionList.size() > 0) {
            forAdapter = new ForecastAdapter(getActivity(), predictionList);
            yubaolist.setAdapter(forAdapter);
        } else {
            emptyview.setVisibility(View.VISIBLE);
        }
        getActivity().removeDialog(259);
    }

    /**
     * 功能描述：Dp转化为Px
     */
    public int Dp2Px(Context context, float dp) {
        // Rounds to the nearest pixel; for example, 10 dp at density 1.5 gives 15.5, which
        // truncates to 15.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
