/*
 * Shows live wastewater readings for the sites the user follows, which are kept in a local SQLite
 * table. The district and level pop-up lists and the name box become a SQL query over that table.
 * The site ids for the current page of 50 are posted to the server, and the parsed replies are
 * appended to waterList and shown through myHandler. The selection maps are shared by the pop-up
 * adapters, the query builder and SharedPreferences, which keep the choices across visits. The
 * state field tells refreshSucceed and refreshFail whether a pull-refresh, a load-more or neither
 * is waiting to be closed.
 */
package com.zalterio.airqualityly.activity.wastewater.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.activity.wastewater.WasteWaterMainActivity;
import com.zalterio.airqualityly.adapter.water.WasteWaterRealTimeAdapter;
import com.zalterio.airqualityly.model.CitysModel;
import com.zalterio.airqualityly.model.WasteWaterRealTimeModel;
import com.zalterio.airqualityly.sqlite.bean.WasteWaterBean;
import com.zalterio.airqualityly.sqlite.dao.WasteWaterDao;
import com.zalterio.airqualityly.sqlite.dao.impl.WasteWaterDaoImpl;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.util.cache.DataCache;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.view.TNTPopupWindow;
import com.zalterio.airqualityly.view.pulltorefresh.PullToRefreshLayout;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class RealTimeFragment extends Fragment implements AdapterView.OnItemClickListener,
View.OnClickListener, PullToRefreshLayout.OnRefreshListener {


	private View mView;
	private ListView realtimelist;
	private List<WasteWaterRealTimeModel> waterList;
	private PullToRefreshLayout refresh_view;
	private WasteWaterRealTimeAdapter waterAdapter;
	/**
	 * Number of followed sites requested per server call. page is the exclusive end index of the
	 * wanted rows, so rows page-pageUnit up to page form the current slice, e.g. 50 to 99 after
	 * one load-more.
	 */
	private int pageUnit = 50;
	private int page = pageUnit;
	/**
	 * 0 when no refresh is pending, 1 during a pull-down refresh, 2 during a load-more;
	 * refreshSucceed and refreshFail read it and reset it to 0.
	 */
	private int state = 0;
	private RealTimePagerReciver rreciver ;
	/**
	 * Counts calls to initItemData; setData only prompts to add sites when this is above 1, that
	 * is, on a reload after the first.
	 */
	private int init=0;
	private LinearLayout P_layout;
	private String []category=null;
	private WindowManager manger;
	/**
	 * Number of all followed sites read in onStart, before any filter; zero picks the add-site
	 * prompt over the no-match toast.
	 */
	private int count;
	private Button button_level;
	private Button button_city;
	private EditText stationName;
	private ImageView image_select;
	private WasteWaterDao waterDao;//查询所有关注站点
	/**
	 * Holds every followed site after onStart, then only the filtered rows once getSqliteList runs
	 * its query.
	 */
	public  List<WasteWaterBean>sqllist;
	private boolean isFirstIn = true;
	private SharedPreferences prefer;
	private LinearLayout flow_layout;
	private View view_city;
	private View view_level;
	private ListAdapter adapter_city;
	private ListAdapter adapter_level;
	private PopupWindow mPopupWindow;
	private static String CitiesCacheFile = null;
	/**
	 * 区县名称及对应编码
	 */
	private String[]citys;
	/**
	 * Parallel to citys: index 0 is the added 全部 entry with code 0, and later indices hold the
	 * codes used in the stcode filter.
	 */
	private String[]citys_stcode;
	/**
	 * 级别选项（名称-编码）
	 */
	private String[]levels={"全部-0","国控-1","省控-2","市控-64","其它-32"};
	/**
	 * 选中项，键为列表位置
	 */
	private Map<Integer ,String>citys_selectd=new HashMap<Integer,String>();
	/**
	 * Chosen level positions in levels; key 0 means all levels, and only the presence of a key
	 * matters to the query.
	 */
	private Map<Integer ,String>levels_selectd=new HashMap<Integer,String>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.waste_water_real_time_pager,  null);
		P_layout=((LinearLayout) mView.findViewById(R.id.P_layout));
		flow_layout=(LinearLayout) mView.findViewById(R.id.flow_layout);
		P_layout.setVisibility(View.GONE);
		
		realtimelist=(ListView) mView.findViewById(R.id.realtimelist);
		
		refresh_view = (PullToRefreshLayout) mView.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		button_city = (Button) mView.findViewById(R.id.city_select);
		button_level = (Button) mView.findViewById(R.id.levels_select);
		stationName = (EditText) mView.findViewById(R.id.water_search_name);
		// The search box starts with the name last stored in the activity, so a search survives
		// the view being rebuilt.
		stationName.setText(((WasteWaterMainActivity) getActivity()).getSubName());
		image_select = (ImageView) mView.findViewById(R.id.search_substation);
		button_city.setOnClickListener(this);
		button_level.setOnClickListener(this);;
		image_select.setOnClickListener(this);
		// The search preferences file keeps the selected positions and the button titles of both
		// pop-ups.
		prefer = getActivity().getSharedPreferences("search", 0);
		
		// The level pop-up is built here because its options are fixed; the district pop-up waits
		// for the district list in ProcessingData.
		view_level = LayoutInflater.from(getActivity()).inflate(R.layout.air_realtime_pop_list, null);
		adapter_level = new ListAdapter(getActivity(), getData(levels), R.layout.air_realtime_pop_list_item,
				new String[]{"city"}, new int[]{R.id.searchlisttext_realtime},levels,levels_selectd);
		((ListView)view_level.findViewById(R.id.wrwlist_realtime)).setAdapter(adapter_level);
		((ListView)view_level.findViewById(R.id.wrwlist_realtime)).setOnItemClickListener(new LevelsOnItemClickListener());
		
		// init must run before onStart, which reads the followed sites through the DAO it creates.
		init();
		initCity();
		// Levels are saved as their concatenated positions, e.g. 12 for 国控 and 省控, so each
		// single-digit position can be found with indexOf; nothing saved means all levels.
		String str = prefer.getString("wastewater_levels_selected", "");
		if(str != "")
		for (int i = 0; i < levels.length; i++) {
			if (str.indexOf(String.valueOf(i)) >= 0) {
				levels_selectd.put(i, levels[i]);
			}
		}
		else{
			// Key 0 marks the all-levels choice; its value is only checked for being non-null.
			levels_selectd.put(0, "级别");
		}
		button_city.setText(prefer.getString("wastewater_city_title", "区县"));
		button_level.setText(prefer.getString("wastewater_level_title", "级别"));
		
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroy, so broadcasts reach the fragment for its
		// whole lifetime.
		rreciver=new RealTimePagerReciver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.lastTNT.realtime.action");
		filter.addAction("com.lastTNT.history.search.action");
		getActivity().registerReceiver(rreciver, filter);
	}


	@Override
	public void onStart() {
		super.onStart();
		manger = getActivity().getWindowManager();
		// Followed sites are reread on every start, so count reflects sites added on other
		// screens.
		sqllist=waterDao.find();
		count=sqllist.size();
		if(isFirstIn){
			 // The first visit starts through the refresh layout's own refresh; later visits
			 // reload directly.
			 refresh_view.autoRefresh();
			 isFirstIn = false;
		}else {
			initItemData();
		}
	}
	
	/**
	 * Starts a fresh load from the first page. It bumps the load counter, resets page, empties the
	 * shown list and drops the adapter so the next message 2 builds a new one.
	 */
	public void initItemData(){
		init++;
		page = pageUnit;
		initView();
		if(waterList!=null){
			 waterList.clear();
		 }
		 if(waterAdapter!=null){
			 // Notifying before dropping the adapter makes the list show empty while the new data
			 // loads.
			 waterAdapter.notifyDataSetChanged();
			 waterAdapter = null;
		 }
		initDate();
	}

	private void init(){
		waterDao = new WasteWaterDaoImpl(getActivity());//查询所有污水源站点
		initView();
	}
	
    
    private void initView() {
			   
    }

    private int nunber;
    /**
     * Gets the current page's ids from getSqliteList and takes one of three paths: everything
     * already loaded, a server request, or an empty filtered result.
     */
    private void initDate(){
    	   String ids = getSqliteList();
    	   // With 70 matching sites, a second load-more sets page to 150; the slice from 100 to 70
    	   // is empty, so ids is empty while sqllist still has rows, meaning all rows are loaded.
    	   if(ids==null||(ids.equals("")&&sqllist.size()>0)){//本地查询到的站点已全部加载
    		   Toast.makeText(getActivity(), "已加载全部关注的企业", Toast.LENGTH_SHORT).show();
    		   refreshSucceed();
    	   }else {	   
    		if(sqllist.size()>0){
    			// Loading dialog 258 is managed by the activity and removed in setData or on a
    			// failed callback.
    			getActivity().showDialog(258);
    			// Operating receives the same ids so the reply can be put back into their order.
    			DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,"/WPSubInfo/GetRealTimeDataASList",
    					PostData(ids),new CallBackListener(),getActivity(),new Operating(ids),null);
    			ThreadPoolUtils.execute(do_getEnterpriseList);
    		}else if(sqllist.size()==0&&realtimelist.getChildCount()!=0){
    			waterList.clear();
    			Message message=new Message();
				message.what=2;//刷新数据
				myHandler.sendMessageDelayed(message, 0);
				// count zero means nothing is followed at all, so the user is asked to add sites;
				// otherwise the filters excluded every site.
				if(count==0){
	    			refreshSucceed();
	    			showDialog();
	    		}else{
	    			refreshSucceed();
	    			Toast.makeText(getActivity(), "没能搜索到相关站点", Toast.LENGTH_LONG).show();
	    		}
			}else{
				if(count==0){
	    			refreshSucceed();
	    			showDialog();
	    		}else{
	    			refreshSucceed();
	    			Toast.makeText(getActivity(), "没能搜索到相关站点", Toast.LENGTH_LONG).show();
	    		}
			}
    	   }
		
    }
    
    /**
     * Confirming sends myHandler message 1, which opens the activity's add-site screen; cancelling
     * only closes the dialog.
     */
    private void showDialog(){
    	CustomDialog.createOKCancelDialog(getActivity(), "还没有废水企业的关注站点，请先添加吧", "添加关注站点", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message msg = new Message();
	            msg.what = 1;
	            myHandler.sendMessageDelayed(msg, 0);
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
    }
    
    /**
     * Builds a query over the local wastewater table from the district, level and name filters and
     * stores the matches in sqllist. It returns the site ids of rows page-pageUnit up to page,
     * joined by commas.
     */
    private String getSqliteList(){
    	StringBuffer temp=new StringBuffer();
    	StringBuffer sql=new StringBuffer("select * from wastewater");
		sql.append(" where 1 = 1 ");
		//区县查询
		if (citys_selectd.get(0) == null && citys != null) {
			sql.append(" and stcode in( ");
				for (int i = 1; i < citys.length; i++) {
					if (citys_selectd.get(i) != null) {
						sql.append(citys_stcode[i]+",");
					}
				}
				sql.deleteCharAt(sql.length() - 1);
				sql.append(" ) ");
		}
		//污水站点级别查询
		if (levels_selectd.get(0) == null) {
			if (levels_selectd.get(4) != null) {
				sql.append(" and xh = 7 ");
			} else {
				switch (levels_selectd.size()) {
				case 1:
					if (levels_selectd.containsKey(1)) {
						sql.append(" and xh in (0,1,2,3) ");
					} else if (levels_selectd.containsKey(2)) {
						sql.append(" and xh in (0,1,4,5) ");
					} else if (levels_selectd.containsKey(3)) {
						sql.append(" and xh in (0,2,4,6) ");
					}
					break;

				case 2:
					if (!levels_selectd.containsKey(1)) {
						sql.append(" and xh in (0,1,2,4,5,6) ");
					} else if (!levels_selectd.containsKey(2)) {
						sql.append(" and xh in (0,1,2,3,4,6) ");
					} else if (!levels_selectd.containsKey(3)) {
						sql.append(" and xh  in (0,1,2,3,4,5) ");
					} else {
						sql.append(" and xh in (0,1,2,3,4,5,6) ");
					}
					break;
				case 3:
					sql.append(" and xh in (0,1,2,3,4,5,6) ");
					break;
				}
			}
		}
		if(!stationName.getText().toString().equals("")){
    		// Single quotes in the typed name are doubled so the text stays one SQL string literal
    		// inside the LIKE pattern.
    		sql.append(" and sitename like '%"+stationName.getText().toString().replace("'", "''")+"%'");
    	}
		sql.append(" order by xh , sitename ");
		System.out.println(sql.toString());
		sqllist=waterDao.rawQuery(sql.toString(), null);
    	
		// nunber caps the slice end at the row count, e.g. 30 matches with page 50 yields ids for
		// rows 0 to 29.
		if(sqllist.size()<page){//判断加载的数据
			nunber = sqllist.size();
		}else {
			nunber = page;
		}
		   
		if (sqllist != null && sqllist.size() > 0) {
			 category=new String[sqllist.size()];
			   for (int i = page-pageUnit; i < nunber; i++) {
				   WasteWaterBean watebean=sqllist.get(i);
				   temp.append(watebean.getSiteid());
				   // No comma follows the last id of the slice.
				   if(i!=nunber-1){
				     temp.append(",");
				   }
			   }
		}
		
		return temp.toString();
    }
    
	/**
	 * Wraps the ids as the single subids parameter; a null or empty list is sent as the text null,
	 * and initCity reuses this to send its area code.
	 */
	private List<BasicNameValuePair> PostData(String ids) {

		// 把参数添加到集合
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		
		String s = (ids==null||ids.equals(""))?"null":ids;
		
		postData.add(new BasicNameValuePair("subids", s));

		return postData;
	}
	
	/**
	 * Only the history search broadcast acts, opening a name-search dialog at 70 percent of the
	 * screen width prefilled with the activity's last search text.
	 */
	private class RealTimePagerReciver extends BroadcastReceiver {
		View dialogView;
		 CustomDialog dialog;
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.lastTNT.realtime.action")){
				//实时数据广播无需处理
			}else if(intent.getAction().equals("com.lastTNT.history.search.action")){
				dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.waster_real_time_dialog, null,false);
				if(!TextUtils.isEmpty(((WasteWaterMainActivity) getActivity()).getBasis())){
					((EditText)dialogView.findViewById(R.id.water_search_name)).setText(((WasteWaterMainActivity) getActivity()).getBasis());
				}
				dialog = new CustomDialog(getActivity(), R.style.dialog);
				dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.width = (int) ( manger.getDefaultDisplay().getWidth() * 0.7);
				dialog.getWindow().setAttributes(params);
				dialog.show();
				//确定搜索的按钮
				dialogView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						((WasteWaterMainActivity) getActivity()).setBasis(""+((EditText)dialogView.findViewById(R.id.water_search_name)).getText());
						stationName.setText(((WasteWaterMainActivity) getActivity()).getBasis());
						// Resetting state keeps refreshSucceed and refreshFail from closing a
						// refresh that was never started for this reload.
						state = 0;
						initItemData();
						dialog.dismiss();
					}
				});
				//取消搜索的按钮
				dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		}
		
    };
    
    @Override
	public void onDestroy() {
    	 // Pairs with the registration in onActivityCreated.
    	 getActivity().unregisterReceiver(rreciver);
		super.onDestroy();
	}
	
	@SuppressLint("HandlerLeak")
	 private Handler myHandler = new Handler() {
		@Override
		public  void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
                ((WasteWaterMainActivity) getActivity()).toAddActivity();
                break;
			case 2://服务器返回结果
				if(waterAdapter==null){
					waterAdapter=new WasteWaterRealTimeAdapter(getActivity(),waterList);
					realtimelist.setAdapter(waterAdapter);
				}else{
					
					 waterAdapter.notifyDataSetChanged();
			    }
				break;
			default:
				break;
			}
			super.handleMessage(msg);
     }
		
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id and name are read from the tapped row's own TextViews, not from waterList.
		TextView idtext =(TextView) view.findViewById(R.id.id);
		TextView sitename =(TextView) view.findViewById(R.id.sitename);
		((WasteWaterMainActivity)getActivity()).toFragmentLS(idtext.getText().toString(),sitename.getText().toString());
	}
	

	/**
	 * Ends a real-time request. A null result counts as failure and closes both the refresh and
	 * the loading dialog; otherwise setData runs only while the fragment is visible.
	 */
	private class CallBackListener implements DoHttpRequest.CallbackListener{

		@Override
		public void callBack(String result) {
			if(result ==null){
				refreshFail();
				if (getActivity() != null) {
					getActivity().removeDialog(258);
				}
			}else{
				if (RealTimeFragment.this.isVisible()) {
					setData();//设置监测结果
				}
		    }
		}
		
	}
	
	/**
	 * Closes the pending refresh, asks myHandler to show waterList and enables row taps. On a
	 * reload after the first, with no sites followed, it clears the activity's category and
	 * prompts to add sites.
	 */
	private void setData(){
		if(waterList!=null){
  		  refreshSucceed();
  		  System.out.println("waterList.size  "+waterList.size());
  		  Message msg=new Message();
		  msg.what = 2;//刷新数据
              myHandler.sendMessageDelayed(msg, 0);
  		  realtimelist.setOnItemClickListener(this);
  		if(init>1&&count==0){
  			category=null;
  			((WasteWaterMainActivity)getActivity()).setCategory(category);
  			showDialog();
  		} 
		}
       getActivity().removeDialog(258);
   }
	
	
	/**
	 * Passes 0 here, and 1 in refreshFail, to whichever of the pull or load-more is pending; with
	 * state 0 nothing is closed.
	 */
	public void refreshSucceed() {
		if (state == 1) {
			refresh_view.refreshFinish(0);
			state = 0;
		} else if(state == 2) {
			refresh_view.loadmoreFinish(0);
			state = 0;
		}
	}

	public void refreshFail() {
		if (state == 1) {
			refresh_view.refreshFinish(1);
			state = 0;
		} else if(state == 2) {
			refresh_view.loadmoreFinish(1);
			state = 0;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		state = 1;
		initItemData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		state = 2;
		page = page + pageUnit;
		initDate();
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_select:
			// The district pop-up is as wide as the button plus 15 dp and 13 rows of button height
			// plus 9 dp tall, shown 10 pixels below the button in screen coordinates.
			mPopupWindow = TNTPopupWindow.makePopupWindow(getActivity(), null, view_city, v.getWidth()+UtilTool.dip2px(getActivity(), 15),
					(v.getHeight()+ UtilTool.dip2px(getActivity(), 9)) * 13, R.color.white);
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			mPopupWindow.showAtLocation(v,Gravity.NO_GRAVITY, location[0], location[1] + v.getHeight() + 10);// 整个屏幕的左上角为（0，0）来进行定位
			break;
		case R.id.levels_select:
			// The level pop-up is 6 rows tall for its five options and is placed 20 pixels below
			// the button.
			mPopupWindow = TNTPopupWindow.makePopupWindow(getActivity(), null, view_level, v.getWidth() + UtilTool.dip2px(getActivity(), 6),
					(v.getHeight() + UtilTool.dip2px(getActivity(), 6)) * 6, R.color.white);
			int[] location1 = new int[2];
			v.getLocationOnScreen(location1);
			mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location1[0], location1[1] + v.getHeight() + 20);
			break;
		case R.id.search_substation:
			((WasteWaterMainActivity) getActivity()).setSubName(""+stationName.getText());
			initItemData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 区县
	 */
	public void initCity(){
		// Fills the district list from the aircitiescache file when it exists; otherwise it asks
		// the server, whose reply MyOperating parses and caches.
		DataCache dcUtil = new DataCache();
		CitiesCacheFile = DataCache.getCacheDir(getActivity(),"aircitiescache");
		if(DataCache.IsCacheExistByFileURL(CitiesCacheFile, dcUtil)){
			ProcessingData(dcUtil.readFileByChars(CitiesCacheFile));
		}else{
			DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,"/AirService/GetCitysModel",
					PostData("370800"),null,getActivity(),new MyOperating(),null);
			ThreadPoolUtils.execute(do_getEnterpriseList);
		}
	}
	
	/**
	 * Prepends 全部 with code 0 so position 0 always means all districts; an unparsable result
	 * leaves only that entry. It then builds the district pop-up and restores the saved choices.
	 */
	private void ProcessingData(String result){
		Type type = new TypeToken<List<CitysModel>>() {}.getType();
		List<CitysModel> cityList = JsonHelper.parseObject(result, type);
		if (cityList == null) {
			cityList = new ArrayList<CitysModel>();
		}
		CitysModel model = new CitysModel();
		model.Name="全部";
		model.Code="0";
		cityList.add(0,model);
		citys = new String[cityList.size()];
		citys_stcode = new String[cityList.size()];
		for (int i = 0; i < cityList.size(); i++) {
			CitysModel city = cityList.get(i);
			citys[i] = city.Name;
			citys_stcode[i] = city.Code;
		}
		
		view_city = LayoutInflater.from(getActivity()).inflate(R.layout.air_realtime_pop_list, null);
		adapter_city = new ListAdapter(getActivity(), getData(citys), R.layout.air_realtime_pop_list_item,
				new String[]{"city"}, new int[]{R.id.searchlisttext_realtime},citys,citys_selectd);
		((ListView)view_city.findViewById(R.id.wrwlist_realtime)).setAdapter(adapter_city);
		((ListView)view_city.findViewById(R.id.wrwlist_realtime)).setOnItemClickListener(new CitysOnItemClickListener());
		
		
		String str = prefer.getString("wastewater_citys_selected", "");
		if(str != ""){
			for (int i = 0; i < citys.length; i++) {
				// Positions are saved wrapped in commas, e.g. ,1,,12, so searching for ,2, matches
				// position 2 but not 12.
				if (str.indexOf("," + i + ",") >= 0) {
					citys_selectd.put(i, citys[i]);
				}
			}
		}else{
			citys_selectd.put(0, "区县");
		}
	}
	
	/**
	 * Gives SimpleAdapter one map per option under the key city.
	 */
	private List<Map<String, String>> getData(String[] items) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < items.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("city", items[i]);
			list.add(map);
		}

		return list;
	}
	
	/**
	 * Draws each option itself: positions with a key in the shared selection map get the orange
	 * background, others the light blue one, and only the text before a dash is shown, so 国控-1
	 * appears as 国控.
	 */
	public class ListAdapter extends SimpleAdapter {
		private String [] temp;
		private Map<Integer, String> select_map;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to,String[] data_res,Map<Integer ,String>select_map) {
			super(context, data, resource, from, to);
			temp = data_res;
			this.select_map = select_map;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itme_view;
			if (convertView == null) {
				// A new row is inflated only when no recycled view is offered.
				itme_view = LayoutInflater.from(getActivity()).inflate(R.layout.air_realtime_pop_list_item, null);
			} else {
				itme_view = convertView;
			}
			LinearLayout linear = ((LinearLayout) itme_view.findViewById(R.id.realtime_item));
			TextView  text = ((TextView) itme_view.findViewById(R.id.searchlisttext_realtime));
			if (select_map.get(position) != null) {
				text.setSelected(true);
				text.setPressed(true);
				linear.setBackgroundColor(Color.parseColor("#ffaa01"));
			} else {
				text.setSelected(false);
				text.setPressed(false);
				linear.setBackgroundColor(Color.parseColor("#DBEDFD"));
			}
			String string = temp[position];
			text.setText(string.split("-")[0]);
			return itme_view;
		}
	}
	
	/**
	 * Position 0 resets to all districts and closes the pop-up; any other position toggles in or
	 * out of the selection while the pop-up stays open.
	 */
	private class CitysOnItemClickListener implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					
				StringBuffer str_citys = new StringBuffer();
				if (position == 0) {
					citys_selectd.clear();
					citys_selectd.put(0, citys[0]);
					button_city.setText("区县");
				} else {
					citys_selectd.remove(0);
					String display = button_city.getText().toString();
					if (citys_selectd.get(position) != null) {
						citys_selectd.remove(position);
					} else {
						citys_selectd.put(position, citys[position]);
					}

					// From a district title, the button shows the lowest selected district, with
					// .. added if more than one is chosen; from the placeholder title, it shows
					// the tapped district.
					if (!display.equals("区县")) {
						for (int i = 1; i < citys.length; i++) {
							if (citys_selectd.get(i) != null) {
								if (citys_selectd.size() != 1) {
									button_city.setText(citys_selectd.get(i) + "..");
									break;
								} else {
									button_city.setText(citys_selectd
											.get(i).toString());
									break;
								}
							}
						}
					} else {
						button_city.setText(citys_selectd.get(position).toString());
					}

					// Removing the last district falls back to all districts.
					if (citys_selectd.size() == 0) {
						citys_selectd.put(0, citys[0]);
						button_city.setText("区县");
					}
				}
				// Invalidating redraws every row so the highlights follow the new selection.
				adapter_city.notifyDataSetInvalidated();
				for (int i = 0; i < citys.length; i++) {
					if (citys_selectd.get(i) != null) {
						str_citys.append("," + i + ",");
					}
				}
				String title = button_city.getText().toString();
				// Both the positions and the title are saved so onCreateView and ProcessingData
				// can restore them.
				prefer.edit().putString("wastewater_citys_selected", str_citys.toString()).putString("wastewater_city_title", title).commit();
				if (position == 0)
					mPopupWindow.dismiss();
			}
		}
		
	/**
	 * 选择等级
	 */
	private class LevelsOnItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Position 0 resets to all; 其它 at position 4 clears every other choice and toggles between
		 * itself and all; positions 1 to 3 toggle freely once all and 其它 are dropped.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			StringBuffer str_citys = new StringBuffer();
			switch (position) {
			case 0:
				levels_selectd.clear();
				levels_selectd.put(0, levels[0]);
				button_level.setText("级别");
				break;
			case 4:
				if (levels_selectd.get(4) == null) {
					levels_selectd.clear();
					levels_selectd.put(4, levels[4]);
					button_level.setText("其它");
				} else {
					levels_selectd.clear();
					levels_selectd.put(0, levels[0]);
					button_level.setText("级别");
				}
				break;
			default:
				levels_selectd.remove(0);
				levels_selectd.remove(4);
				String display = button_level.getText().toString();
				if (levels_selectd.get(position) != null) {
					levels_selectd.remove(position);
				} else {
					levels_selectd.put(position, levels[position].split("-")[0]);
				}

				if (display.equals("级别")) {
					button_level.setText(levels_selectd.get(
							Integer.valueOf(position)).toString());
				} else {
					// With several levels chosen, the title shows the lowest one followed by ..;
					// with one, just its name.
					for (int i = 1; i < 5; i++) {
						if (levels_selectd.get(i) != null) {
							if (levels_selectd.size() != 1) {
								button_level.setText(levels_selectd.get(i)
										.split("-")[0] + "..");
								break;
							} else {
								button_level
										.setText(levels_selectd.get(i).split("-")[0]
												.toString());
								break;
							}
						}
					}
				}

				if (levels_selectd.size() == 0) {
					levels_selectd.put(0, levels[0]);
					button_level.setText("级别");
				}
				break;
			}

			adapter_level.notifyDataSetInvalidated();
			// Saved as positions joined without separators, e.g. 13, which onCreateView reads back
			// digit by digit.
			for (int i = 0; i < levels.length; i++) {
				if (levels_selectd.get(i) != null) {
					str_citys.append(i);
				}
			}
			String title = button_level.getText().toString();
			prefer.edit()
					.putString("wastewater_levels_selected",
							str_citys.toString()
							).putString("wastewater_level_title", title).commit();
			if (position == 0)
				mPopupWindow.dismiss();
		}

	}
		
	/**
	 * Parses the district reply even when it is empty, and caches it only when it is neither empty
	 * nor [].
	 */
	private class MyOperating implements DoHttpRequest.OperatingDataListener{

		@Override
		public void callOperatingData(String result) {
			ProcessingData(result);
			if(result!=null&&!result.equals("")&&!result.equals("[]")){//写缓存
				DataCache dcUtil = new DataCache();
				dcUtil.create(CitiesCacheFile,result);
			}
		}
	}
	
private class Operating implements DoHttpRequest.OperatingDataListener {
	private String[] ids ;
	/**
	 * ids arrives as the comma-joined string built by getSqliteList.
	 */
	public Operating(String ids){
		this.ids = ids.split(",");
	}
	@Override
	public void callOperatingData(String result) {
		// The reply is parsed into a temporary list; waterList is created on first use and kept
		// across load-more pages.
		if(result!=null&&!result.equals("")){
			Type type=new TypeToken<List<WasteWaterRealTimeModel>>(){}.getType();
	    	List<WasteWaterRealTimeModel> waterListTemp=JsonHelper.parseObject(result, type);
	    	if(waterList==null){
	    	  waterList=new ArrayList<WasteWaterRealTimeModel>();
	    	}
	    	// Server results are added on the main thread, in the order of the requested ids. Each
	    	// match is removed from the temporary list, so one returned record fills at most one id,
	    	// and ids with no record are skipped.
	    	final List<WasteWaterRealTimeModel> found = new ArrayList<WasteWaterRealTimeModel>();
	    	for(int i=0;i<ids.length;i++){
	    		Iterator<WasteWaterRealTimeModel> it = waterListTemp.iterator();
	    		while (it.hasNext()) {
	    			   WasteWaterRealTimeModel posi = it.next();
	    			if(ids[i].equals(posi.SubID)){
	    				found.add(posi);
	    				it.remove();
	    				break;
	    			}
	    		}
	    	}
	    	System.out.println("waterListTemp"+waterListTemp.size());
	    	// The append is posted to myHandler, so waterList changes only on that handler's
	    	// thread, where message 2 also reads it.
	    	myHandler.post(new Runnable() {
	    		@Override
	    		public void run() {
	    			waterList.addAll(found);
	    		}
	    	});
		}
		
	}
	
 }
	
	
}
