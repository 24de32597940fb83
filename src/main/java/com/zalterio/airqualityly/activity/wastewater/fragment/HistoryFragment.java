/*
 * Shows the wastewater history chart for one monitored site, for either the one-day or the
 * three-day period and for one of three measured items. The flow starts in initData, which sets
 * the site code `stcode`. onActivityCreated then clicks the one-day button, and getData either
 * redraws from the cached list or posts a request. SurfaceHisOperating parses the reply into
 * `nums`, `dateTime` and `stline` through seleceItcode, and hisCallBack draws those fields with
 * huizhi. Broadcasts from the host activity change the site, and the popup list and toggle icon
 * change the item and chart type.
 */
package com.zalterio.airqualityly.activity.wastewater.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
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

import com.zalterio.airqualityly.activity.wastewater.WasteWaterMainActivity;
import com.zalterio.airqualityly.activity.wastewater.WasteWaterSearchDialogActivity;
import com.zalterio.airqualityly.model.WasteWaterHisModel;
import com.zalterio.airqualityly.sqlite.bean.WasteWaterBean;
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
 * 显示历史表
 */
public class HistoryFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	// 图表
	private LinearLayout air_chart;
	// 时间天 以及 周
	private Button deep1, deep3;
	private View mView;
	// 监测项目
	private RelativeLayout air_pollutants;
	private TextView air_pollutants_name, cankaozhi,danwei;
	//折线图 与 柱状图切换按钮
	private ImageView char_change_view;
	private PopupWindow mPopupWindow;
	
	private View tipView;
	
	private ListView wrwlist;
	
	private String stcode ;

	/**
	 * Period code that is sent with the chart views and checked by getData: 48 selects the hourly
	 * request and 30 the daily one.
	 */
	private int type;

	private boolean isLineChar = true;

	/**
	 * Remembers which period button is active, so that switching the chart type can click that
	 * same button again.
	 */
	private int deepnum = 1;// 时间深度 默认1(日)

	/**
	 * Each entry is "display name-item code". Splitting at "-" gives the text shown in the list
	 * and the value stored in `itcode`; for example, "COD浓度-316" gives "COD浓度" and "316".
	 */
	private String[] tipArray = { "COD浓度-316", "氨氮浓度-311", "流量-492"};

	/**
	 * One value per record for the current item, with -1 where the record had no value. Null means
	 * the last reply could not be parsed.
	 */
	private Double[] nums = null;
	private String[] level=null;
	/**
	 * Created in initEvent and registered in onActivityCreated, so it must exist before
	 * registration; it is unregistered in onDestroy.
	 */
	private HistoryReciver hreciver;
	/**
	 * Entries are "sitename@siteid" for every followed site; the first entry gives the default
	 * site, and the whole array fills the site picker dialog.
	 */
	public String[] category1 = null;
	public List<WasteWaterBean> sqllist;
	// 数据集
	private List<WasteWaterHisModel> sufhishourList,sufhisdayList;
 
	/**
	 * Item code taken from `tipArray`, which decides the fields that seleceItcode reads.
	 */
	private String itcode;
	
	private String[] dateTime;
	
	/**标准*/
	private Double stline=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.waste_history, null);
		initView();
		initData();
		return mView;

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run first, because it creates `hreciver`, which is registered just below.
		initEvent();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lastTNT.history.title.action");
		filter.addAction("com.lastTNT.history.select.action");
		filter.addAction("com.lastTNT.history.search.action");// 搜索监测点
		filter.addAction("com.lastTNT.history.search.result.action");// 搜索监测点返回
		getActivity().registerReceiver(hreciver, filter);
	}
	/**
	 * 	初始化View
	 */
	private void initView(){
		cankaozhi = (TextView) mView.findViewById(R.id.cankaozhi);
		danwei = (TextView) mView.findViewById(R.id.danwei);
		air_chart = (LinearLayout) mView.findViewById(R.id.air_chart);
		 deep1 = (Button) mView.findViewById(R.id.deep1);
		 deep3 = (Button) mView.findViewById(R.id.deep3);
		// 监测项目
		 air_pollutants = (RelativeLayout) mView.findViewById(R.id.air_pollutants);
		 air_pollutants_name = (TextView) mView.findViewById(R.id.air_pollutants_name);
		 // Starts on the first item, so the first request charts COD.
		 air_pollutants_name.setText(tipArray[0].split("-")[0]);
		 itcode=tipArray[0].split("-")[1];
		//折线图与 柱状图切换按钮
		 char_change_view = (ImageView) mView.findViewById(R.id.char_change_view);
         tipView = LayoutInflater.from(getActivity()).inflate(R.layout.air_history_pop_list,null);
         // The popup list shows the display names built by getData() and lists them in `tipArray`
         // order, so a click position indexes `tipArray` directly.
         SimpleAdapter adapter=new SimpleAdapter(getActivity(), getData(), R.layout.air_history_pop_list_item, new String[]{"con"}, new int[]{R.id.searchlisttext});
         wrwlist = (ListView) tipView.findViewById(R.id.wrwlist);
         wrwlist.setAdapter(adapter);
         wrwlist.setOnItemClickListener(this);
	}
	
	/**
	 * Builds one adapter row per `tipArray` entry, keyed "con", holding the text before the "-".
	 */
	private List<Map<String,String>> getData(){  
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();                   
		for(int i=0;i<tipArray.length;i++){  
		    Map<String,String> map = new HashMap<String,String>();  
		    map.put("con", tipArray[i].split("-")[0]);
		    list.add(map);  
		}  
		return list;
	}  
	/**
	 * 初始化事件
	 */
	private void initEvent(){
		//时间选择
		deep1.setOnClickListener(new DeepButton());
		// Clicking here triggers the first load: DeepButton sets type 48 and calls getData(48,
		// false), which always makes a network request.
		deep1.performClick();
		deep3.setOnClickListener(new DeepButton());
		air_pollutants.setOnClickListener(this);
		char_change_view.setOnClickListener(this);
		hreciver = new HistoryReciver();
	}
	/**
	 * 组装参数
	 */
	private List<BasicNameValuePair> PostData(String type){
		 // Request form for the history endpoint: the current site code plus "1" for hourly or "2"
		 // for daily data.
		 List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		 postData.add(new BasicNameValuePair("strSubID", stcode));
		 postData.add(new BasicNameValuePair("type", type));
		return postData;
	}
	/**
	 * 监测因子筛选
	 */
	private void seleceItcode( List<WasteWaterHisModel>  list ){
		// Both arrays are rebuilt at the list's size, so `nums[i]` and `dateTime[i]` always
		// describe the same record.
		Double[] temp=new Double[list.size()];
		dateTime=new String[list.size()];
		for (int i = 0; i<list.size(); i++) {
			WasteWaterHisModel his=list.get(i);			
			if(itcode.equals("316")){
				temp[i]= his.sCODVal!=null&&!his.sCODVal.equals("")?
						Double.valueOf(his.sCODVal):-1;	
						// `stline` is overwritten on each record, so the limit of the last record
						// in the list is the one that gets drawn.
						if(his.CODStandard!=null&&!his.CODStandard.equals("")){
							stline=Double.valueOf(his.CODStandard);
						}else{
							stline=-1.0;
						}
			}else if(itcode.equals("311")){
				temp[i]= his.sNH3Val!=null&&!his.sNH3Val.equals("")?
						Double.valueOf(his.sNH3Val):-1;	
						if(his.NH4Standard!=null&&!his.NH4Standard.equals("")){
							stline=Double.valueOf(his.NH4Standard);
						}else{
							stline=-1.0;
						}
			}else if(itcode.equals("492")){
				temp[i]= his.sVal!=null&&!his.sVal.equals("")?
						Double.valueOf(his.sVal):-1;
						// The flow item has no limit field, so its line is always hidden.
						stline=-1.0;
			}					
			if(his.sDateTime!=null&&!his.sDateTime.equals("")){
				dateTime[i]=his.sDateTime;
			}else{
				dateTime[i]="-";
			}
		}	
		nums=temp;
	}
	/**
	 * 绑定数据
	 */
	private void huizhi(){
		 // Clears any earlier chart and resets the limit text before drawing again.
		 if(air_chart.getChildCount()>0){
               air_chart.removeAllViews();
               cankaozhi.setText("参考值：暂无");
               }
          if(nums!=null && nums.length>0){			
				// -1 is the no-limit marker set by seleceItcode.
				if(stline!=-1){
					cankaozhi.setText("参考标准："+stline);
		        }else{
		        	cankaozhi.setText("参考标准：--");
			    }
				// Widens the chart's left margin for the flow unit m³/h: 40 becomes 75 for the
				// line chart and 65 for the pillar chart. For the pillar chart, the second margin
				// grows from 30 to 55.
				int adjust = 0;
				if(isLineChar){
					if(itcode.equals("492")){
						danwei.setText(Html.fromHtml("单位: m<sup><small><small><small>3</small></small></small></sup>/h"));
						adjust = 35;
				   }else{
					   danwei.setText(Html.fromHtml("单位: mg/l"));
				   }
					LineChartView line = new LineChartView(getActivity(), null,40+adjust,nums,type,true,stline,dateTime,itcode,level,4,14,12);
					air_chart.addView(line);
				}else{
					if(itcode.equals("492")){
						danwei.setText(Html.fromHtml("单位: m<sup><small><small><small>3</small></small></small></sup>/h"));
						adjust = 25;
				   }else{
					   danwei.setText(Html.fromHtml("单位: mg/l"));
				   }
					PillarChartView pill = new PillarChartView(getActivity(),null,40+adjust,30+adjust, nums, type, true,stline,dateTime,itcode,level,4);
					air_chart.addView(pill);
				}
			}else{
				//没有数据时提示
				Toast.makeText(getActivity(), "暂无数据无法生成图表", Toast.LENGTH_SHORT).show();
			}     
          // Closes the progress dialog that getData opened, also when there was no data.
          getActivity().removeDialog(0x102);
	}
	/**
	 * 时间深度选择
	 *
	 */
	private class DeepButton implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
             if(air_chart.getChildCount()>0){
              air_chart.removeAllViews();
              }	
			  // Both buttons are first reset to the unselected look, and then only the clicked one
			  // is highlighted.
			  type = 48;
			  deep1.setBackgroundResource(R.drawable.time1);
			  deep3.setBackgroundResource(R.drawable.time1);
			switch (v.getId()) {
			case R.id.deep1:
				// 1天
				type = 48;
				deep1.setBackgroundResource(R.drawable.time2);
				air_pollutants.setClickable(true);
				// Both periods reload from the server (update = false), so changing the period
				// never reuses a cached list.
				deepnum = 1;
				getData(type, false);
				break;
			case R.id.deep3:
				// 3天
				type = 30;
				deep3.setBackgroundResource(R.drawable.time2);
				air_pollutants.setClickable(true);
				deepnum = 3;
				getData(type, false);
				break;
			}
		}

	}
	
	/**
	 * 数据初始化
	 */
	private void initData() {
		// Reads the followed sites from the activity's DAO. If there are none, `stcode` stays
		// null, and the first getData call shows the "add site" dialog instead of requesting.
		sqllist=WasteWaterMainActivity.waterDao.find();
		category1 = new String[sqllist.size()];
		for (int i = 0; i<sqllist.size(); i++) {
			WasteWaterBean watebean=sqllist.get(i);
			category1[i]=watebean.getSitename()+"@"+watebean.getSiteid();
		}
		if (category1==null||category1.length<=0) {
			((WasteWaterMainActivity) getActivity()).setTitle("历史");
		}else {
			String[] city =category1[0].split("@");
			// A site code passed in the fragment arguments takes priority over the first followed
			// site.
			String code = getArguments().getString("code");
			String sitename = getArguments().getString("sitename");
			if (code!=null&&!code.equals("")) {
				stcode=code;
			  ((WasteWaterMainActivity) getActivity()).setTitle(sitename);
			}else {
			   stcode=city[1];
			   ((WasteWaterMainActivity) getActivity()).setTitle(city[0]);
			}
		}
	}
	/**
	 * 请求数据
	 */
	private void getData(int type,boolean update){	
		// Without a site there is nothing to request, so the title (the site picker) is disabled
		// and the user is asked to add a site.
		if (stcode!=null) {
			getActivity().findViewById(R.id.top_title).setClickable(true);
			getActivity().showDialog(0x102);
			if (type==48) {
					//小时数据	
					if (sufhishourList!=null&&sufhishourList.size()>0&&update) {
						seleceItcode(sufhishourList);
						huizhi();
					}else {
						// The parse listener fills the chart fields and the callback draws them.
						// Both capture `type` here, so a reply for a period that has since changed
						// is ignored.
						DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
								"/WPSubinfo/GetHisInfo",
								PostData("1"),
								new hisCallBack(), getActivity(),
								new SurfaceHisOperating(), null);
						ThreadPoolUtils.execute(do_getEnterpriseList);	
					}
			}else if(type==30) {
				//半天或天数据
				if (sufhisdayList!=null&&sufhisdayList.size()>0&&update) {
					seleceItcode(sufhisdayList);
					huizhi();
				}else {
					DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
							0,
							"/WPSubinfo/GetHisInfo",
							PostData("2"), new hisCallBack(),
							getActivity(), new SurfaceHisOperating(), null);
					ThreadPoolUtils.execute(do_getEnterpriseList);
				}
			}
		}else {
			getActivity().findViewById(R.id.top_title).setClickable(false);
			CustomDialog.createOKCancelDialog(getActivity(),
					"还没有废水企业的关注站点，请先添加吧",
					"添加关注站点", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Closes the prompt before opening the activity for adding a site.
							dialog.dismiss();
							((WasteWaterMainActivity)getActivity()).toAddActivity();
						}
					}, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							
						}
					});
		}
	}

	/**
	 * UI响应事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.char_change_view:
			// The icon is set to the type the next click will switch to, and then the flag is
			// flipped.
			if(isLineChar){
				char_change_view.setBackgroundResource(R.drawable.zhexiantu);
			}else{
				char_change_view.setBackgroundResource(R.drawable.zhuzhuangtu);
			}
			isLineChar = !isLineChar;
			// Clicking the current period button again redraws in the new chart type, which also
			// fetches that period again.
			if(deepnum==1){
				deep1.performClick();
			}else if(deepnum==3){
				deep3.performClick();
			}
			break;
		case R.id.air_pollutants:
			            // The popup is as wide as the item row and tall enough for every
			            // `tipArray` entry: each row takes the view height plus 4dp.
			            mPopupWindow = TNTPopupWindow.makePopupWindow(getActivity(),air_pollutants, tipView,
							v.getWidth(),
							(v.getHeight()+ UtilTool.dip2px(getActivity(), 4)) * tipArray.length,
							R.color.windowpopbg);
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					// Places the popup just under the item row, at the row's position on screen.
					mPopupWindow.showAtLocation(v,Gravity.NO_GRAVITY,location[0], location[1]+ v.getHeight());
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,long id) {
		air_pollutants_name.setText(tipArray[position].split("-")[0]);
		itcode=tipArray[position].split("-")[1];
		// update = true lets a new item reuse the already loaded list instead of making a new
		// request.
		getData(type,true);
		mPopupWindow.dismiss();
	}
	/**
	 * 数据加载完后
	 *
	 */
	private class hisCallBack implements DoHttpRequest.CallbackListener{
		/**
		 * Holds the period that was current when the request was made.
		 */
		private final int reqType=HistoryFragment.this.type;
		@Override
		public void callBack(String result) {
			if (reqType!=HistoryFragment.this.type) {
				return;
			}
			// Draws only while the fragment is visible.
			if (HistoryFragment.this.isVisible()) {
				huizhi();
			}	
		}	
	}
	/**
	 * 	线程异步请求数据
	 *
	 */
	private class SurfaceHisOperating implements DoHttpRequest.OperatingDataListener{
		private final int reqType=HistoryFragment.this.type;
		@Override
		public void callOperatingData(String result) {
			// A reply for a period that is no longer selected is dropped.
			if (reqType!=HistoryFragment.this.type) {
				return;
			}
			// Parses the reply into a list of history records. The list goes to the cache for the
			// current period and is then filtered for the current item.
			Type type = new TypeToken<List<WasteWaterHisModel>>() {}.getType();
		    if(HistoryFragment.this.type==48){
		    	 sufhishourList = JsonHelper.parseObject(result, type);
		    	 if(sufhishourList!=null){
		    		seleceItcode(sufhishourList);		    		 
		    	 }else{
		    		 // A reply that cannot be parsed clears the chart data, so huizhi shows the
		    		 // "no data" toast instead of the old chart.
		    		 nums=null;
		    		 dateTime=null;
		    		 level=null;
		    	 }
		    }else if(HistoryFragment.this.type==30){ 	   
		    	  sufhisdayList = JsonHelper.parseObject(result, type);
			    	if(sufhisdayList!=null){
			    		seleceItcode(sufhisdayList);
			    	}else{
			    		nums=null;
			    		dateTime=null;
			    		level=null;
			    	}
		    }
		}	
	}
	/**
	 * 广播接收器
	 *
	 */
	private class HistoryReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The title broadcast opens the site picker, filled from `category1`.
			if(intent.getAction().equals("com.lastTNT.history.title.action")){
				CustomDialog.showSelectDialogWater(context, "请选择",category1);
			}else if(intent.getAction().equals("com.lastTNT.history.select.action")){
				// The picker returns "name@id": the name becomes the title and the id the new site
				// code.
				String city[] = intent.getStringExtra("citysite").split("@");
				((WasteWaterMainActivity)getActivity()).setTitle(city[0]);			
				stcode=city[1];	
				getData(type,false);
			}else if (intent.getAction().equals("com.lastTNT.history.search.action")) {
				// 搜索监测点
				Intent intn = new Intent(getActivity(),WasteWaterSearchDialogActivity.class);
				getActivity().startActivity(intn);
			}else if(intent.getAction().equals("com.lastTNT.history.search.result.action")){
				String name = intent.getStringExtra("name");
				String code = intent.getStringExtra("code");				
				// The search result gives the site code and name as separate extras, and the new
				// site is then loaded for the current period.
				stcode=code;
				((WasteWaterMainActivity)getActivity()).setTitle(name);				
				getData(type,false);				
			}
		}
	} 
	/**
	 * 资源释放
	 */
	@Override
	public void onDestroy() {
		// Pairs with the registration in onActivityCreated.
		getActivity().unregisterReceiver(hreciver);
		super.onDestroy();
	}
}
