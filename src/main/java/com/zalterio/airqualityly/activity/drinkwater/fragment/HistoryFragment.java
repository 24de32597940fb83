/*
 * Shows historical water readings for one monitoring site as a line or bar chart, switching
 * between range 48 and range 30 and between two pollutants. A range button calls getData, which
 * either redraws from the cached list for that range or hands a GetHisInfo request to
 * ThreadPoolUtils. SurfaceHisOperating then parses the reply into the cache and rebuilds the
 * parallel arrays nums, dateTime and level, and hisCallBack draws them with huizhi. The fields
 * type, itcode, stcode and isLineChar carry the current selection between these steps. A broadcast
 * receiver, registered in onActivityCreated and unregistered in onDestroy, lets a title tap open a
 * site picker and a site pick trigger a refetch.
 */
package com.zalterio.airqualityly.activity.drinkwater.fragment;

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

import com.zalterio.airqualityly.activity.drinkwater.DrinkMainActivity;
import com.zalterio.airqualityly.model.DrinkHisModel;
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
 * 历史数据
 */
public class HistoryFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private View mView;
	private LinearLayout air_chart;
	private ImageView char_change_view;
	/**
	 * Cached replies per range: the hour list holds the reply for type 48 and the day list the
	 * reply for type 30, and each is replaced whenever a reply for that range is parsed.
	 */
	private List<DrinkHisModel> drinkhishourList;
	private List<DrinkHisModel> drinkhisdayList;
	/**
	 * True draws a LineChartView and false a PillarChartView; the char_change_view click flips it.
	 */
	private boolean isLineChar = true;
	/**
	 * Either 1 or 3, matching the selected range button (deep1 or deep3), so a chart-type toggle
	 * can re-click the same button.
	 */
	private int deepnum = 1;
	private String stcode;//获得被选站点的监测编号
	private Button deep1;
	private Button deep3;
	
	private String itcode;
	/**
	 * Each entry is a display name and an item code joined by a dash; the name part is shown, and
	 * the code part becomes itcode, which seleceItcode and huizhi compare against 314 and 311.
	 */
	private String[] tipArray={"CODMn浓度-314","氨氮浓度-311"};
	private RelativeLayout air_pollutants;
	private PopupWindow mPopupWindow;
	private TextView air_pollutants_name;
	private View tipView;
	/**
	 * Current range, 48 for deep1 or 30 for deep3; it is both the chart's type argument and the
	 * value the request listeners capture to detect stale replies.
	 */
	private int type;
	private HistoryReciver hreciver;
	private ListView wrwlist;
	/**
	 * nums, dateTime and level are filled together in seleceItcode and cleared together on a
	 * failed parse, so they share one length with one slot per record.
	 */
	private Double[] nums=null;
	
	private String[] dateTime;
	
	private String[] level=null;
	public String[] category1=null;
	
	private TextView mg_l=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.drink_history, null);
		initView();
		initData();
		return mView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initEvent has to run before registerReceiver because it is what creates hreciver; it
		// also clicks deep1, which starts the first load.
		initEvent();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.lastTNT.history.title.action");
		filter.addAction("com.lastTNT.history.select.action");
		getActivity().registerReceiver(hreciver, filter);
	}


	private void initView() {
		
		air_chart = (LinearLayout) mView.findViewById(R.id.air_chart);
	
		deep1 = (Button) mView.findViewById(R.id.deep1);
		deep3 = (Button) mView.findViewById(R.id.deep3);
		mg_l = (TextView) mView.findViewById(R.id.mg_l);
		air_pollutants=(RelativeLayout) mView.findViewById(R.id.air_pollutants);
		air_pollutants_name=(TextView) mView.findViewById(R.id.air_pollutants_name);
		// The default pollutant is the first tipArray entry, so the label and itcode start in step
		// with row 0 of the popup list.
		air_pollutants_name.setText(tipArray[0].split("-")[0]);
		itcode=tipArray[0].split("-")[1];
		
	
		char_change_view = (ImageView) mView.findViewById(R.id.char_change_view);
		
		//------------污染物pop-----------------
		tipView = LayoutInflater.from(getActivity()).inflate(R.layout.air_history_pop_list,null );
		// The popup view and its list are built once here and reused on every air_pollutants
		// click; row taps go to onItemClick.
		SimpleAdapter adapter=new SimpleAdapter(getActivity(),
				getData(),
				R.layout.air_history_pop_list_item, 
				new String[] { "con"}, 
				new int[] { R.id.searchlisttext });
		wrwlist = (ListView) tipView.findViewById(R.id.wrwlist);
		wrwlist.setAdapter(adapter);
		wrwlist.setOnItemClickListener(this);
		//-----------------------------------
		
	}
	
	/**
	 * 污染物pop通配符
	 * @return
	 */
	private List<Map<String, String>> getData() {
		// One map per tipArray entry, with key con holding the name part; for example, CODMn浓度-314
		// gives con = CODMn浓度.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < tipArray.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("con", tipArray[i].split("-")[0]);
			list.add(map);
		}
		return list;
	}

	private void initEvent() {
		deep1.setOnClickListener(new DeepButton());
		// performClick runs DeepButton.onClick for deep1 right away, which selects range 48 and
		// fetches from the network.
		deep1.performClick();
		deep3.setOnClickListener(new DeepButton());
		air_pollutants.setOnClickListener(this);
		char_change_view.setOnClickListener(this);
		
		hreciver= new HistoryReciver();
	}
	
	/**
	 * Handles both range buttons: it clears the chart and resets both backgrounds, then highlights
	 * the clicked one, records type and deepnum, and reloads from the network with getdata false.
	 */
	private  class  DeepButton implements View.OnClickListener{

		public void onClick(View v) {
			if(air_chart.getChildCount()>0){
				air_chart.removeAllViews();
			}
			
			// 48 remains the value if the view is neither button.
			type=48;
			deep1.setBackgroundResource(R.drawable.time1);
			deep3.setBackgroundResource(R.drawable.time1);
			switch (v.getId()) {
			case R.id.deep1:
				type=48;
				deep1.setBackgroundResource(R.drawable.time2);
				deepnum = 1 ;
				getActivity().showDialog(258);
				getData(type,false);
				break;
			case R.id.deep3:
				type=30;
				deep3.setBackgroundResource(R.drawable.time2);
				deepnum = 3 ;
				getData(type,false);
				break;
			}
		}
		
	}
	

	
	/**
	 * 获得GetHisInfo接口的Post参数
	 * @param type
	 * @return
	 */
	private List<BasicNameValuePair> PostData(String type){
		// strSubID is the selected site's stcode; type is 1 for range 48 and 2 for range 30, as
		// chosen in getData.
		List<BasicNameValuePair> postThai = new ArrayList<BasicNameValuePair>();
		postThai.add(new BasicNameValuePair("strSubID", stcode));
		postThai.add(new BasicNameValuePair("type", type));
		return postThai;
	}
	/**
	 * 选择相应的污染物
	 */
	private void seleceItcode(List<DrinkHisModel> hislist) {
		// Turns each record into one chart value plus its time label and level, index by index, so
		// the arrays line up with hislist.
		Double [] temp=new Double[hislist.size()];
		dateTime=new String[hislist.size()];
		level=new String[hislist.size()];
		for (int i = 0; i <hislist.size(); i++) {
			DrinkHisModel hModel = hislist.get(i);
			// For 314 the value comes from sIMN, and for 311 from sNH4. A blank or null value
			// becomes -1.0; for example, records with sIMN 2.5, empty and 3.1 give nums {2.5,
			// -1.0, 3.1}.
			if(itcode.equals("314")){
				if( hModel.sIMN!= null && !hModel.sIMN.equals("") ){
					temp[i]=Double.valueOf(hModel.sIMN);
				}else{
					temp[i]=-1.0;
				}
			} else if(itcode.equals("311")){
				if( hModel.sNH4!= null  &&  !hModel.sNH4.equals("") ){
					temp[i]=Double.valueOf(hModel.sNH4);
				}else{
					temp[i]=-1.0;
				}
			}
			
			// A missing time shows as a dash and a missing level defaults to I, so the chart gets
			// no null labels.
			if(hModel.sDateTime!=null && !hModel.sDateTime.equals("")){
				dateTime[i]=hModel.sDateTime;
			}else{
				dateTime[i]="-";
			}
			if(hModel.sLevel!=null && !hModel.sLevel.equals("")){
				level[i]=hModel.sLevel;
			}else{
				level[i]="I";
			}
		}
		// Assigned only after the loop, so nums is replaced by a fully built array.
		nums=temp;
	}
	
	
	/**
	 * 绘制图表
	 */
	private void huizhi() {
		if (air_chart.getChildCount() > 0) {
			air_chart.removeAllViews();
		}
		
		// The guide line value follows the pollutant: 6.0 for 314, 1.0 for 311 and 0.0 for any
		// other code.
		Double guidLineNum=0.0;
		if(itcode.equals("314")){
			guidLineNum=6.0;
		}
		if(itcode.equals("311")){
			guidLineNum=1.0;
		}
		//------------------------
		if(nums!=null&&nums.length>0){
			// Both chart views get the same arrays, range and guide line; only the kind of view
			// differs.
			if (isLineChar) {
				LineChartView line=new LineChartView(getActivity(), null, 45, nums, type,
						true, guidLineNum,dateTime,itcode,level,3,14,12);
				air_chart.addView(line);
			} else {
				PillarChartView pill=new PillarChartView(getActivity(), null, 40, 45, nums,
					type, true, guidLineNum,dateTime,itcode,level,3);
				air_chart.addView(pill);
			}
		}else{
			 Toast.makeText(getActivity(), "暂无数据无法生成图表", Toast.LENGTH_SHORT).show(); 
		}
		// Removes the loading dialog whether a chart was drawn or the no-data toast was shown.
		getActivity().removeDialog(258);
	}
	

	private void initData() {
		// The host must be DrinkMainActivity, since the site list category1 and setTitle both come
		// from it.
		DrinkMainActivity zhba = (DrinkMainActivity) getActivity();
		category1=zhba.category1;

		// Arguments, set when OverDataFragment opens this fragment from a row, decide the site: a
		// non-empty subid and pname become stcode and the title. Without arguments, the first
		// category1 entry is used.
		Bundle result = getArguments();
		if (result != null) {
			String getsubid = result.getString("subid");
			String getpname = result.getString("pname");
			if (getsubid != null && getpname != null && !"".equals(getsubid)
					&& !"".equals(getpname)) {
				stcode = getsubid;
				DrinkMainActivity dma = (DrinkMainActivity) getActivity();
				dma.setTitle(getpname);
			}
		} else {
			if (category1!= null
					&& category1.length > 0) {
				// Each category1 entry has the form name@code; for example, A@7 gives the title A
				// and stcode 7.
				String[] getsite = category1[0].split("@");
				stcode = getsite[1];
				((DrinkMainActivity) getActivity()).setTitle(getsite[0]);
			}
		}
	}

	
	/**
	 * 获得历史数据
	 * @param type
	 * @param getdata  true 本地
	 *                 false 网络
	 */
	private void getData(int type ,boolean getdata){
		// The loading dialog is shown on every call; huizhi removes it once a chart or a toast is
		// produced.
		getActivity().showDialog(258);
		DoHttpRequest do_getEnterpriseList;
		if(type==48){
			// The cache is used only when the caller asks for local data and the list for this
			// range is non-empty; otherwise a request goes out.
			if(drinkhishourList!=null&&drinkhishourList.size()>0&&getdata){
					seleceItcode(drinkhishourList);
					huizhi();
			}else{
				// The reply is handled in two stages: SurfaceHisOperating parses it and fills the
				// arrays, and then hisCallBack draws. Both listeners are created here, so they
				// capture the type in effect now.
				do_getEnterpriseList = new DoHttpRequest(
						0,
						"/DrkWaterService/GetHisInfo",
						PostData("1"),
						new hisCallBack(),
						getActivity(),
						new SurfaceHisOperating(), null);
				ThreadPoolUtils.execute(do_getEnterpriseList);
			}
		}else if(type==30){
			if(drinkhisdayList!=null&&drinkhisdayList.size()>0&&getdata){
			//取本地数据
					seleceItcode(drinkhisdayList);
					huizhi();
			}else{
				do_getEnterpriseList=new DoHttpRequest(
						0,
						"/DrkWaterService/GetHisInfo",
						PostData("2"),
						new hisCallBack(),
						getActivity(),
						new SurfaceHisOperating(),
						null);
				ThreadPoolUtils.execute(do_getEnterpriseList);
			}
		}
	}
		
	
	
	private class hisCallBack implements DoHttpRequest.CallbackListener {

		/**
		 * The range in effect when the request was built; it is compared on reply, so a late
		 * answer for a range the user has left is ignored.
		 */
		private final int reqType=HistoryFragment.this.type;

		public void callBack(String result) {
			if(reqType!=type){
				return;
			}
			// Drawing is skipped when the fragment is no longer visible.
			if(isVisible()){
				huizhi();
			}
		}
	}

	private class SurfaceHisOperating implements DoHttpRequest.OperatingDataListener {

		private final int reqType=HistoryFragment.this.type;

		/**
		 * This runs before callBack; it parses into the cache for the requested range and rebuilds
		 * the arrays.
		 */
		public void callOperatingData(String result) {
			Type type = new TypeToken<List<DrinkHisModel>>() {
			}.getType();
			// The range (48 or 30) captured when the request was made is read here.
			if(reqType==48){
				 // The cache for the requested range is refreshed even if the user has since
				 // switched ranges, so a later pollutant change can reuse it.
				 drinkhishourList =JsonHelper.parseObject(result, type);
				 // The arrays are rebuilt only for the current range, so a stale reply cannot
				 // overwrite the data behind the shown chart.
				 if(reqType!=HistoryFragment.this.type){
					 return;
				 }
				 if(drinkhishourList!=null){
					 seleceItcode(drinkhishourList);
				 }else{
					 // A reply that parses to null clears all three arrays, so huizhi shows the
					 // no-data toast instead of old values.
					 nums=null;
					 dateTime=null;
					 level=null;
				 }
			}else if(reqType==30){
				 // Same handling as above, but for range 30 and the day cache.
				 drinkhisdayList=JsonHelper.parseObject(result, type);
				 if(reqType!=HistoryFragment.this.type){
					 return;
				 }
				 if(drinkhisdayList!=null){
					 seleceItcode(drinkhisdayList);
				 }else{
					 nums=null;
					 dateTime=null;
					 level=null;
				 }
			}
			
		}
	}

	public void onClick(View v) {
		switch(v.getId()){
		 case R.id.char_change_view:
	        	if (isLineChar) {
					char_change_view.setBackgroundResource(R.drawable.zhexiantu);
				} else {
					char_change_view.setBackgroundResource(R.drawable.zhuzhuangtu);
				}
				// The icon is chosen from the state before this flip.
				isLineChar = !isLineChar;
				// Re-clicking the current range button redraws in the new chart kind; because it
				// goes through DeepButton, this also fetches the data again from the network.
				if (deepnum == 1) {
					deep1.performClick();
				} else if (deepnum == 3) {
					deep3.performClick();
				}
	        break;
		 case R.id.air_pollutants: 
			 // The popup width matches the clicked view. Its height is the view height plus 4dp,
			 // once per tipArray entry; for example, a 40px view with 4dp = 8px and two entries
			 // gives 96px.
			 mPopupWindow =TNTPopupWindow . makePopupWindow(getActivity(),air_pollutants , tipView, v.getWidth(), (v.getHeight()+UtilTool.dip2px(getActivity(),4.0f))*tipArray.length, R.color.windowpopbg);
			 // The popup is placed at the view's screen x, just below its bottom edge.
			 int[] location = new int[2];
			 v.getLocationOnScreen(location);
			 mPopupWindow.showAtLocation(v,
					 Gravity.NO_GRAVITY, location[0], location[1]+ v.getHeight());
		  break;
		}
	}
	
	/**
	 * 类名：HistoryReciver
	 * 广播接收标题点击与站点选择
	 */
	private class HistoryReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A title broadcast only opens the site picker over category1.
			if(intent.getAction().equals("com.lastTNT.history.title.action")){
				CustomDialog.showSelectDialog(context, "请选择", category1);
			}
			if(intent.getAction().equals("com.lastTNT.history.select.action")){
				// The citysite extra uses the same name@code form as category1: the name becomes
				// the title and the code the new stcode. The current range is then fetched fresh
				// for that site.
				String[] getsite = intent.getStringExtra("citysite").split("@");
				((DrinkMainActivity)getActivity()).setTitle(getsite[0]);
				stcode=getsite[1];
				getData(type,false);
			}
		}
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Switching pollutant asks for local data, so an already cached list for the current range
		// is redrawn without a request.
		air_pollutants_name.setText(tipArray[position].split("-")[0]);
		itcode=tipArray[position].split("-")[1];
		getData(type,true);
		mPopupWindow.dismiss();
	}
	

	public void onDestroy() {
		// Pairs with the registration in onActivityCreated.
		getActivity().unregisterReceiver(hreciver);
		super.onDestroy();
	}

	
}
