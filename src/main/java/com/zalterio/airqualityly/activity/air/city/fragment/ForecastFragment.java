/*
 * Shows the air quality forecast list with a label for its publication time. onCreateView computes
 * the label and starts a DoHttpRequest on the thread pool. The request's listener parses the JSON
 * into predictionList. CallBack then either fills the list or shows the empty view, and removes
 * the dialog opened in initData.
 */
package com.zalterio.airqualityly.activity.air.city.fragment;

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

public class ForecastFragment extends Fragment {

	private ListView yubaolist;
	private ForecastAdapter forAdapter;
	private List<PredictionModel> predictionList;
	LinearLayout emptyview;
	View mView;
	private TextView txt_publishtime = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.air_forecast, null);
		Calendar calendar = Calendar.getInstance();
		txt_publishtime = (TextView) mView.findViewById(R.id.txt_publishtime);
		// Before 16:00 the label points to the previous day's 16:00 issue, and from 16:00 on to
		// today's; Calendar.MONTH is zero-based, hence the + 1.
		if(calendar.get(Calendar.HOUR_OF_DAY) < 16)
			calendar.add(Calendar.DATE, -1);
		txt_publishtime.setText(calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DATE) + "日16时发布");
		initView();
		initData();
		return mView;
	}

	private void initView() {
		yubaolist = (ListView) mView.findViewById(R.id.yubaolist);
		emptyview = (LinearLayout) mView.findViewById(R.id.emptyview);
	}

	private void initData() {
		// setDate removes the dialog with the same id, so the two calls must stay paired.
		getActivity().showDialog(259);
		DoHttpRequest doRequest = new DoHttpRequest(
				0, "/AirService/GetPrediction",
				null, new CallBack(), getActivity(),
				new DoHttpRequest.OperatingDataListener() {

					@Override
					public void callOperatingData(String jsonData) {
						Type type = new TypeToken<List<PredictionModel>>() {
						}.getType();
						predictionList = JsonHelper.parseObject(jsonData, type);
					}
				}, null);
		ThreadPoolUtils.execute(doRequest);
	}

	private void setDate() {
		// When the fragment has no activity, all updates are skipped, including removing the
		// dialog.
		if (getActivity() == null) {
			return;
		}
		// A null or empty result shows the empty view instead of binding an adapter.
		if ((predictionList != null)&&(predictionList.size() > 0)) {
			forAdapter = new ForecastAdapter(getActivity(), predictionList);
			yubaolist.setAdapter(forAdapter);
		}
		else {
			emptyview.setVisibility(View.VISIBLE);
		}
		getActivity().removeDialog(259);

	}

	/**
	 * Rounds to the nearest pixel; for example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	private class CallBack implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String jsonData) {
			setDate();
		}

	}

}
