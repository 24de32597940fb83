/*
 * Lists over-limit records from the first day of the current month up to today and opens the
 * history chart for a tapped site. onActivityCreated sets the date range, and initData posts it to
 * GetOverData. Operating parses the reply into the static list, and CallBackListener then binds
 * that list to the ListView through OverDataAdapter. A row tap replaces the center frame with a
 * HistoryFragment whose arguments carry the row's site id and name.
 */
package com.zalterio.airqualityly.activity.drinkwater.fragment;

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

import com.zalterio.airqualityly.activity.drinkwater.DrinkMainActivity;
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
 * 类名：OverDataFragment 超标数据显示类
 * 
 */
@SuppressLint("ValidFragment")
public class OverDataFragment extends Fragment implements AdapterView.OnItemClickListener {
	private View mView;
	ListView pListview;
	/**
	 * Static, so it is shared by all instances and outlives any one of them; Operating writes it
	 * and CallBackListener reads it.
	 */
	private static List<RiverAlarmModel> list;
	private OverDataAdapter overDataAdapter = null;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
	private SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM",Locale.CHINA);
	private String bTime;
	private String eTime;
	/**
	 * Set only by the one-argument constructor; onItemClick writes pageName through it.
	 */
	private DrinkMainActivity main;

	public OverDataFragment() {
	}

	public OverDataFragment(DrinkMainActivity drinkmainactivity) {
		main=drinkmainactivity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.waste_over_date, null);
		pListview = (ListView) mView.findViewById(R.id.list_waste);
		pListview.setOnItemClickListener(this);
		return mView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// bTime is the first day of the month and eTime is today; for example, on the 15th of a
		// month the range runs from the 1st to the 15th.
		bTime=format2.format(new Date())+"-01";
		eTime=format.format(new Date());
		
		initData();
	}

	
	private void initData() {
		// Dialog 259 is removed in CallBackListener once the list is bound.
		getActivity().showDialog(259);
		
        DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
				0,
				"/DrkWaterService/GetOverData",
				PostData(),
				new CallBackListener(),
				getActivity(), new Operating(), null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
		
	}
	private  List<BasicNameValuePair> PostData(){
		List<BasicNameValuePair> postThai = new ArrayList<BasicNameValuePair>();
		postThai.add(new BasicNameValuePair("bTime", bTime));
		postThai.add(new BasicNameValuePair("eTime", eTime));
		return postThai;
	  }
	
	private class Operating implements DoHttpRequest.OperatingDataListener {

		public void callOperatingData(String result) {
			Type type = new TypeToken<List<RiverAlarmModel>>() {
			}.getType();

			System.out.println("" + result);
			list = JsonHelper.parseObject(result, type);
			
			// A null parse result becomes an empty list, so the adapter gets an empty list rather
			// than null.
			if(list==null){
				list=new ArrayList<RiverAlarmModel>();
			}
		}

	}

	private class CallBackListener implements DoHttpRequest.CallbackListener {
		public void callBack(String result) {
			// The reply can arrive after the fragment is detached, and without an activity there
			// is nothing to update.
			if(getActivity()==null){
				return;
			}
			getActivity().removeDialog(259);
			overDataAdapter = new OverDataAdapter(getActivity()
					.getApplicationContext(), list);
			pListview.setAdapter(overDataAdapter);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FragmentTransaction ft = (FragmentTransaction) getActivity()
				.getSupportFragmentManager().beginTransaction();
		HistoryFragment nf = new HistoryFragment();
		Bundle b = new Bundle();
		// Site id and name are read from the clicked row.
		TextView subid = (TextView) view.findViewById(R.id.over_data_subid);
		TextView pname = (TextView) view.findViewById(R.id.over_data_dmmc);
		// 这里要传递兄弟fragment的值
		b.putString("subid", subid.getText().toString());
		b.putString("pname", pname.getText().toString());
		nf.setArguments(b);
		((RadioButton)getActivity().findViewById(R.id.air_ls)).setChecked(true);
		((RadioButton) getActivity().findViewById(R.id.air_ls)).setClickable(false);
		((RadioButton) getActivity().findViewById(R.id.air_yb)).setClickable(true);
		((ImageView)getActivity().findViewById(R.id.top_dibiao)).setVisibility(View.VISIBLE);
		// Before the swap, the history radio button is checked and locked and the other one
		// unlocked, which keeps the tab bar in step with the fragment shown.
		ft.replace(R.id.cen_frame, nf);
		ft.commit();
		main.pageName="ls";
		
	}


}
