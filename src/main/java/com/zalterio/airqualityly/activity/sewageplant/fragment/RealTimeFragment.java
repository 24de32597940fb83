/*
 * Lists real-time readings for the sewage plants the user follows, filtered by district, level and
 * station name. Followed plants live in a local SQLite table: onStart reads all of them, and each
 * reload runs initItemData, which builds a filtered query in getSqliteList, takes one 50-row slice
 * of site IDs and posts them through DoHttpRequest on the thread pool. Operating parses the reply
 * and hands the matches to myHandler, which appends them to waterList, while CallBackListener's
 * callBack calls setData, whose message 2 binds or refreshes the adapter. The district and level
 * choices sit in two maps keyed by popup position; these maps are shared with ListAdapter for
 * highlighting and saved to the "search" preferences. A broadcast opens a name-search dialog that
 * feeds the same reload path.
 */
package com.zalterio.airqualityly.activity.sewageplant.fragment;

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

import com.zalterio.airqualityly.activity.sewageplant.SewagePlantMainActivity;
import com.zalterio.airqualityly.adapter.sewage.SewagePlantRealTimeAdapter;
import com.zalterio.airqualityly.model.CitysModel;
import com.zalterio.airqualityly.model.SewagePlantRealTimeModel;
import com.zalterio.airqualityly.sqlite.bean.SewagePlantBean;
import com.zalterio.airqualityly.sqlite.dao.SewagePlantDao;
import com.zalterio.airqualityly.sqlite.dao.impl.SewagePlantDaoImpl;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.util.cache.DataCache;
import com.zalterio.airqualityly.view.TNTPopupWindow;
import com.zalterio.airqualityly.view.pulltorefresh.PullToRefreshLayout;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class RealTimeFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,PullToRefreshLayout.OnRefreshListener {
	/* 初始化控件 */
	private ListView realtimelist;
	private LinearLayout flow_layout;
	public List<SewagePlantBean> sqllist;
	private LinearLayout P_layout;
	private String[] category = null;//传递参数
	private PullToRefreshLayout refresh_view;
	/**
	 * Counts calls to initItemData; setData treats a value above 1 as a reload rather than the
	 * first load.
	 */
	private int init = 0;
	private Button button_city,button_level;//两个下拉选择按钮
	private ImageView image_select;
	private SharedPreferences prefer;//偏好参数设置
	private View view_city;//城市控件
	private View view_level;//级别控件
	private PopupWindow mPopupWindow;//弹出窗口
	private ListAdapter adapter_city;//城市适配器
	private ListAdapter adapter_level;//级别适配器
	private static String CitiesCacheFile = null;
	private String[] citys;//城市查询串
	private String[] citys_stcode;//城市STCODE
	private Map<Integer,String> citys_selectd = new HashMap<Integer, String>();//选中的城市
	private Map<Integer,String> levels_selectd = new HashMap<Integer, String>();//选中的级别
	/**
	 * Only the text before "-" is shown in the popup; positions 0 and 4 are exclusive choices in
	 * LevelsOnItemClickListener, while 1 to 3 can be combined.
	 */
	private String[] levels = {"全部-0","国控-1","省控-2","市控-64","其它-32"};
	/**
	 * page is the exclusive end of the current slice, so page 100 means rows 50 to 99 of the
	 * filtered query.
	 */
	private int pageUnit = 50;
	private int page = pageUnit;
	/**
	 * 0 when idle, 1 during pull-to-refresh, 2 during load-more; refreshSucceed and refreshFail
	 * finish the matching animation and reset it to 0.
	 */
	private int state = 0;
	/**
	 * Total of all followed plants, read in onStart before any filter; 0 means nothing is
	 * followed, which leads to the add dialog instead of the no-match toast.
	 */
	private int count;
	private RealTimePagerReciver rreciver;
	private EditText stationName;
	private WindowManager manger;
	private SewagePlantDao sewageDao;
	private boolean isFirstIn = true;
	private List<SewagePlantRealTimeModel> waterList;
	private SewagePlantRealTimeAdapter waterAdapter;
	/**
	 * Message 1 opens the add screen through the activity; message 2 shows the current waterList.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				((SewagePlantMainActivity)getActivity()).toAddActivity();
				break;
			case 2:
				// initItemData drops the adapter on every reload, so the first message 2
				// afterwards builds a fresh adapter over the same waterList.
				if(waterAdapter==null){
					waterAdapter = new SewagePlantRealTimeAdapter(getActivity(), waterList);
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
	private View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.waste_water_real_time_pager, null);
		P_layout = (LinearLayout) mView.findViewById(R.id.P_layout);
		P_layout.setVisibility(View.GONE);
		flow_layout = (LinearLayout) mView.findViewById(R.id.flow_layout);
		realtimelist = (ListView) mView.findViewById(R.id.realtimelist);
		refresh_view = (PullToRefreshLayout) mView.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		/* 下拉选择按钮初始化 */
		button_city = (Button) mView.findViewById(R.id.city_select);
		button_level = (Button) mView.findViewById(R.id.levels_select);
		stationName = (EditText) mView.findViewById(R.id.water_search_name);
		/* 初始化基本信息 */
		stationName.setText(((SewagePlantMainActivity)getActivity()).getSubName());
		image_select = (ImageView) mView.findViewById(R.id.search_substation);
		/* 设置监听 */
		button_city.setOnClickListener(this);
		button_level.setOnClickListener(this);
		image_select.setOnClickListener(this);
		// This preferences file holds both popups' selections and button titles under
		// "sewageplant_" keys.
		prefer = getActivity().getSharedPreferences("search",Context.MODE_PRIVATE);//偏好参数设置
		view_level = LayoutInflater.from(getActivity()).inflate(R.layout.air_realtime_pop_list, null);
		adapter_level = new ListAdapter(getActivity(), getData(levels), R.layout.air_realtime_pop_list_item, 
												new String[]{"city"}, new int[]{R.id.searchlisttext_realtime},levels,levels_selectd);
		((ListView)view_level.findViewById(R.id.wrwlist_realtime)).setAdapter(adapter_level);
		((ListView)view_level.findViewById(R.id.wrwlist_realtime)).setOnItemClickListener(new LevelsOnItemClickListener());
		
		// init must run first because it creates the DAO that onStart and getSqliteList query;
		// initCity may finish later when the district list has to be fetched.
		init();
		initCity();
		// Level choices are stored as concatenated indices, e.g. "13" for positions 1 and 3; with
		// only five levels every index is one digit, so the indexOf test cannot confuse them.
		String str = prefer.getString("sewageplant_levels_selected","");
		if(str != ""){
			for(int i=0;i<levels.length;i++){
				if(str.indexOf(String.valueOf(i))>=0){
					levels_selectd.put(i, levels[i]);
				}
			}	
		}else{
			// Nothing stored: fall back to the "all" entry under key 0.
			levels_selectd.put(0, "级别");
		}
		button_city.setText(prefer.getString("sewageplant_city_title", "区县"));
		button_level.setText(prefer.getString("sewageplant_level_title", "级别"));
		
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroy; the realtime action is accepted but its
		// branch does nothing.
		rreciver = new RealTimePagerReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lastTNT.realtime.action");
		intentFilter.addAction("com.lastTNT.history.search.action");
		getActivity().registerReceiver(rreciver, intentFilter);	
	}
	
	@Override
	public void onStart() {
		super.onStart();
		manger = getActivity().getWindowManager();
		// Re-reads the whole followed table on every start, so plants added on another screen
		// appear when the user returns.
		sqllist = sewageDao.find();
		count = sqllist.size();
		// The first start goes through autoRefresh so the pull indicator is shown; later starts
		// reload directly.
		if(isFirstIn){
			refresh_view.autoRefresh();
			isFirstIn = false;
		}else{
			initItemData();
		}
	}
	
	public void initItemData(){
		init++;
		// A reload always starts again from the first slice.
		page = pageUnit;
		initView();
		//把联网获取的模块参数清空
		if(waterList != null){
			waterList.clear();
		}
		// Notifying before dropping the adapter makes the list show empty while the request runs.
		if(waterAdapter != null){
			waterAdapter.notifyDataSetChanged();
			waterAdapter = null;
		}
		initDate();
	}
	
	private void init(){
		sewageDao = new SewagePlantDaoImpl(getActivity());
		initView();
	}
	
	private void initView(){
	}
	
	/**
	 * 联网获取相关数据
	 */
	private void initDate(){
		String ids = getSqliteList();
		/* 在sql数据库获取到ID等信息 */
		if( ids == null || (ids.equals("") && sqllist.size()>0)){
			Toast.makeText(getActivity(), "已加载全部关注的企业", Toast.LENGTH_SHORT).show();
			refreshSucceed();
		}else{
			if(sqllist.size()>0){
				/* 进行网络查询 */
				DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
						"/SewagePlant/GetRealTimeDataASList",PostData(ids), new CallBackListener(), getActivity(),
						new Operating(ids), null);
				ThreadPoolUtils.execute(do_getEnterpriseList);
			}else{
				// The filter matched nothing: empty the list if it still shows items from an
				// earlier load.
				if(sqllist.size() == 0 && realtimelist.getChildCount() != 0){
					waterList.clear();
					Message message = new Message();
					message.what = 2;
					myHandler.sendMessageDelayed(message , 0);
				}
				// With no followed plants at all, offer to add one; otherwise only the filter
				// found nothing.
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

	private void showDialog() {
		CustomDialog.createOKCancelDialog(getActivity(), "还没有污水厂企业的关注站点，请先添加吧", "添加关注站点",  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Message msg = new Message();
				msg.what = 1;
				myHandler.sendMessageDelayed(msg, 0);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Builds the query from the district, level and name filters, keeps the full result in
	 * sqllist, and returns the site IDs of the current slice joined by commas.
	 */
	private String getSqliteList() {
		StringBuffer temp = new StringBuffer();
		//拼接sql语句，进行数据查询
		StringBuffer sql = new StringBuffer("select * from sewageplant");
		sql.append(" where 1 = 1 ");
		// The district clause is skipped when "all" (key 0) is chosen or the district list has not
		// loaded; the loop starts at 1 because position 0 is the "all" entry, e.g. positions 2 and
		// 5 give "stcode in( code2,code5 )" once the trailing comma is removed.
		if(citys_selectd.get(0)==null && citys != null){
			sql.append(" and stcode in( ");
			for(int i=1;i<citys.length;i++){
				if(citys_selectd.get(i)!= null){
					sql.append(citys_stcode[i]+",");
				}
			}
			sql.deleteCharAt(sql.length()-1);
			sql.append(" ) ");
		}
		/* 拼接级别sql语句 */
		if(levels_selectd.get(0) == null){
			// Position 4 is exclusive, so it gets its own clause.
			if(levels_selectd.get(4) != null){
				sql.append(" and xh = 7 ");
			}else{
				// Each of levels 1 to 3 has a fixed xh set, and two choices use their union, e.g.
				// keys 1 and 3 give {0,1,2,3} ∪ {0,2,4,6} = (0,1,2,3,4,6); three choices give the
				// union of all three sets.
				switch (levels_selectd.size()) {
				case 1:
					if(levels_selectd.containsKey(1)){
						sql.append(" and xh in (0,1,2,3) ");
					}else if(levels_selectd.containsKey(2)){
						sql.append(" and xh in (0,1,4,5) ");
					}else if(levels_selectd.containsKey(3)){
						sql.append(" and xh in (0,2,4,6) ");
					}
					break;
				case 2:
					if(!levels_selectd.containsKey(1)){
						sql.append(" and xh in (0,1,2,4,5,6) ");
					}else if(!levels_selectd.containsKey(2)){
						sql.append(" and xh in (0,1,2,3,4,6) ");
					}else if(!levels_selectd.containsKey(3)){
						sql.append(" and xh  in (0,1,2,3,4,5) ");
					}else{
						sql.append(" and xh in (0,1,2,3,4,5,6) ");
					}
					break;
				case 3:
					sql.append(" and xh in (0,1,2,3,4,5,6) ");
					break;
				default:
					break;
				}	
			}
		}
		if(!stationName.getText().toString().equals("")){
			// 转义单引号，避免拼接出错误的sql
			sql.append(" and sitename like '%"+stationName.getText().toString().replace("'", "''")+"%'");
		}
		// A fixed sort keeps slices consistent between load-more calls and sets the ID order that
		// Operating keeps.
		sql.append(" order by xh , sitename  ");
		System.out.println(sql.toString());
		sqllist = sewageDao.rawQuery(sql.toString() , null);
		int nunber;
		// Slice bounds are page - pageUnit to min(size, page), e.g. 120 rows: page 100 gives rows
		// 50 to 99, page 150 gives rows 100 to 119.
		if(sqllist.size()<page){
			nunber = sqllist.size();
		}else{
			nunber = page;
		}
		if(sqllist != null && sqllist.size() > 0 ){
			category = new String[sqllist.size()];
			for (int i = page - pageUnit ; i < nunber; i++) {
				SewagePlantBean watebean = sqllist.get(i);
				temp.append(watebean.getSiteid());
				// Commas go only between IDs, never after the last one.
				if(i != nunber-1){
					temp.append(",");
				}
			}	
		}
		return temp.toString();
	}
	
	private List<BasicNameValuePair> PostData(String ids) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		// An empty ID list is sent as the text "null"; initCity also reuses this to send its own
		// "subids" value.
		if (ids == null || ids.equals("")) {
			ids = "null";
		}
		// ID查询串
		postData.add(new BasicNameValuePair("subids", ids));
		return postData;
	}
	
	/**
	 * Finishes the refresh animation, asks the handler to show waterList, enables row clicks, and
	 * on a reload with no followed plants clears the activity's category and prompts to add one.
	 */
	private void setData() {
		if (waterList != null) {
			/*完成下拉刷新的效果*/
			refreshSucceed();
			Message msg = new Message();
			msg.what = 2;
			myHandler.sendMessageDelayed(msg, 0);
			//完成点击监听
			realtimelist.setOnItemClickListener(this);
			//非首次加载且没有关注站点时，弹框去添加
			if(init > 1 &&count==0){
				category=null;
				((SewagePlantMainActivity)getActivity()).setCategory(category);
				showDialog();
			}
		} 
		// The same activity dialog is also removed on the failure path in CallBackListener.
		getActivity().removeDialog(258);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(rreciver);
		super.onDestroy();
	}
	
	private class CallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			// A null reply counts as a failure; refreshFail runs even when hidden, but the dialog
			// removal and setData run only while the fragment is visible.
			if (result == null) {
				refreshFail();
				if(isVisible()){
					getActivity().removeDialog(258);
				}
			} else {
				if(isVisible()){
					setData();
				}
			}
		}
	}

	/**
	 * Runs on the worker with the raw reply. The main thread appends its models to waterList in
	 * the order of the requested IDs, which follows the SQL sort order, not the order of the reply.
	 */
	private class Operating implements DoHttpRequest.OperatingDataListener {
		String[] ids; 
		public Operating(String id){
			// The IDs come from getSqliteList, so they are in SQL sort order.
			ids = id.split(",");
		}
		@Override
		public void callOperatingData(String result) {
			if (result != null && !result.equals("")) {
				Type type = new TypeToken<List<SewagePlantRealTimeModel>>() {
				}.getType();
				List<SewagePlantRealTimeModel> waterListTemp = (List<SewagePlantRealTimeModel>) JsonHelper
						.parseObject(result, type);
				if(waterList == null){
					waterList = new ArrayList<SewagePlantRealTimeModel>();
				}
				// Matches are gathered in a separate list so that waterList itself is changed only
				// in the posted Runnable.
				final List<SewagePlantRealTimeModel> found = new ArrayList<SewagePlantRealTimeModel>();
				for(int i=0;i<ids.length;i++){
					// Each requested ID takes the first remaining reply entry with that SubID; the
					// break right after the removal stops the for-each before it steps over the
					// changed list. IDs without an entry are skipped, and unrequested entries stay
					// in waterListTemp.
					for(SewagePlantRealTimeModel model:waterListTemp){
						if(ids[i].equals(model.SubID)){
							//存入到集合中
							found.add(model);
							waterListTemp.remove(model);
							break;
						}
					}
				}
				System.out.println("waterListTemp"+waterListTemp.size());
				// Appends instead of replacing so load-more adds the next slice after earlier
				// ones; initItemData clears the list before a fresh load.
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						waterList.addAll(found);
					}
				});
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2,
			long arg3) {
		// The row's id and sitename views supply the values passed to the activity's toFragmentLS.
		TextView idtext = (TextView) view.findViewById(R.id.id);
		TextView sitename = (TextView) view.findViewById(R.id.sitename);
		((SewagePlantMainActivity) getActivity()).toFragmentLS(idtext.getText().toString(), sitename.getText().toString());
	}
	
	/**
	 * 刷新成功
	 */
	public void refreshSucceed(){
		// Finish code 0 is success; with state 0, e.g. after a dialog search, there is no
		// animation and nothing happens.
		if(state==1){
			refresh_view.refreshFinish(0);
			state = 0;
		}else if(state==2){
			refresh_view.loadmoreFinish(0);
			state = 0;
		}
	}
	
	/**
	 * 刷新失败
	 */
	public void refreshFail(){
		// Same as refreshSucceed but with finish code 1.
		if(state==1){
			refresh_view.refreshFinish(1);
			state = 0;
		}else if(state==2){
			refresh_view.loadmoreFinish(1);
			state = 0;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Marks a pull-to-refresh so the reply finishes that animation.
		state = 1 ;
		initItemData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		state = 2;
		// Fast repeat pulls are ignored; otherwise page grows by 50 and initDate fetches the next
		// slice without clearing waterList, e.g. page 50 becomes 100 and rows 50 to 99 are
		// requested.
		if(!UtilTool.isFastClick()){
			page = page + pageUnit;
			initDate();	
		}
	}
	
	// 接收搜索广播，弹出搜索对话框
	private class RealTimePagerReciver extends BroadcastReceiver {
		CustomDialog dialog;
		View dialogView;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lastTNT.realtime.action")) {
			} else if (intent.getAction().equals("com.lastTNT.history.search.action")) {
				//当接收的广播事件作为搜索小对话框
				dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.waster_real_time_dialog, null, false);
				//获取到主activity中的搜索参数到此界面
				if(!TextUtils.isEmpty(((SewagePlantMainActivity)getActivity()).getBasis())){
					((EditText) dialogView.findViewById(R.id.water_search_name)).setText(((SewagePlantMainActivity)getActivity()).getBasis());
				}
				dialog = new CustomDialog(getActivity(), R.style.dialog);
				dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT));
				WindowManager.LayoutParams	params = dialog.getWindow().getAttributes();
				// 70% of the display width, e.g. 1080 px gives 756; manger is set in onStart.
				params.width  = (int)(manger.getDefaultDisplay().getWidth() * 0.7);
				dialog.getWindow().setAttributes(params);
				dialog.show();
				dialogView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//将获取到的搜索内容传回到主activity中存储
						((SewagePlantMainActivity)getActivity()).setBasis(""+((EditText)dialogView.findViewById(R.id.water_search_name)).getText());
						stationName.setText(((SewagePlantMainActivity)getActivity()).getBasis());
						// State 0 because no pull animation is running to finish.
						state = 0 ; 
						initItemData();
						dialog.dismiss();
					}
				});
				dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_select:
			// Width is button width + 15dp and height is 13 times (button height + 9dp); the popup
			// is placed 10 px below the button using its screen coordinates.
			mPopupWindow = TNTPopupWindow.makePopupWindow(getActivity(), null ,view_city,
					v.getWidth()+UtilTool.dip2px(getActivity(), 15),
					(v.getHeight()+UtilTool.dip2px(getActivity(), 9)) * 13,R.color.white);
			int []location = new int[2];
			v.getLocationOnScreen(location);
			mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
					location[0], location[1] + v.getHeight() + 10);
			break;
		case R.id.levels_select:
			// Same placement as the district popup, sized for 6 rows and shown 20 px below the
			// button.
			mPopupWindow = TNTPopupWindow.makePopupWindow(getActivity(), null ,view_level,
					v.getWidth()+UtilTool.dip2px(getActivity(), 6),
					(v.getHeight()+UtilTool.dip2px(getActivity(), 6)) * 6,R.color.white);
			int []location_L = new int[2];
			v.getLocationOnScreen(location_L);
			mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
					location_L[0], location_L[1] + v.getHeight() + 20);
			break;
		case R.id.search_substation:
			((SewagePlantMainActivity)getActivity()).setSubName(""+stationName.getText());
			initItemData();
			break;
		}		
	}
	
	public void initCity(){
		DataCache dcUtil = new DataCache();
		// District list is cached in a file; with a cache the popup is built at once, otherwise
		// MyOperating builds it when the reply arrives.
		CitiesCacheFile = DataCache.getCacheDir(getActivity(),"aircitiescache");
		if(DataCache.IsCacheExistByFileURL(CitiesCacheFile,dcUtil)){
			ProcessingData(dcUtil.readFileByChars(CitiesCacheFile));
		}else{
		    // No CallbackListener is passed, so only MyOperating handles the reply.
		    DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
																		"/AirService/GetCitysModel",PostData("370800"), null, getActivity(), new MyOperating(), null);					    
			ThreadPoolUtils.execute(do_getEnterpriseList);
		}	
	}
	
	private class MyOperating implements DoHttpRequest.OperatingDataListener {
		@Override
		public void callOperatingData(String result) {
			ProcessingData(result);
			// Only non-empty, non-"[]" replies are cached, so an empty list is fetched again next
			// time; ProcessingData still runs and leaves just the "all" entry.
			if(result != null && !(result.equals("")) && !(result.equals("[]"))){
				DataCache dcUtil = new DataCache();
				dcUtil.create(CitiesCacheFile, result);
			}
		}
	}
	
	/**
	 * 数据处理
	 * @param result
	 */
	private void ProcessingData(String result){
		Type type = new TypeToken<List<CitysModel>>(){}.getType();
		List<CitysModel> cityList = JsonHelper.parseObject(result, type);
		// A failed parse gives an empty list, so the popup still shows the "all" entry.
		if (cityList == null) {
			cityList = new ArrayList<CitysModel>();
		}
		// Prepending "all" with code "0" makes list position, array index and selection map key
		// the same number, with 0 meaning all districts.
		CitysModel model = new CitysModel();
		model.Name = "全部";
		model.Code = "0";
		cityList.add(0, model);
		citys = new String[cityList.size()];
		citys_stcode = new String[cityList.size()];
		for (int i = 0; i < cityList.size(); i++) {
			CitysModel city = cityList.get(i);
			citys[i] =  city.Name;
			citys_stcode[i]  = city.Code;
		}
		view_city = LayoutInflater.from(getActivity()).inflate(R.layout.air_realtime_pop_list, null);
		adapter_city = new ListAdapter(getActivity(), getData(citys), R.layout.air_realtime_pop_list_item, 
										new String[]{"city"}, new int[]{R.id.searchlisttext_realtime},citys,citys_selectd);
		((ListView)view_city.findViewById(R.id.wrwlist_realtime)).setAdapter(adapter_city);
		((ListView)view_city.findViewById(R.id.wrwlist_realtime)).setOnItemClickListener(new CitysOnItemClickListener());
		// District choices are stored as ",i," per index, e.g. ",2,,5,"; the commas stop position
		// 1 from matching inside ",11,".
		String str = prefer.getString("sewageplant_citys_selected","");
		if(str != ""){
			for(int i=0;i<citys.length;i++){
				if(str.indexOf(","+i+",")>=0){
					citys_selectd.put(i, citys[i]);
				}
			}	
		}else{
			citys_selectd.put(0, "区县");
		}
	}
	
	private List<Map<String, String>> getData(String[] items) {
		// One map per item under key "city", matching the adapter's from array;
		// ListAdapter.getView sets the row text itself.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		for (int i = 0; i < items.length; i++) {
			map = new HashMap<String, String>();
			map.put("city", items[i]);
			list.add(map);
		}
		return list;
	}
	
private class CitysOnItemClickListener implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long arg3) {
			StringBuffer str_citys = new StringBuffer();
			// Position 0 resets to all and closes the popup; other positions toggle and leave the
			// popup open for more picks.
			if(position == 0){
				//选择全部
				citys_selectd.clear();
				citys_selectd.put(0, citys[0]);
				button_city.setText("区县");
			}else{
				citys_selectd.remove(0);
				String display = button_city.getText().toString();
				if(citys_selectd.get(position) != null){
					citys_selectd.remove(position);
				}else{
					citys_selectd.put(position, citys[position]);
				}
				// If the button still shows the default label, it takes the clicked name;
				// otherwise it shows the first selected district in position order, with ".." when
				// more than one is selected.
				if(!display.equals("区县")){
					for(int i=1;i<citys.length;i++){
						if(citys_selectd.get(i) != null){
							if(citys_selectd.size() == 1){
								button_city.setText(citys_selectd.get(i).toString());
							}else{
								button_city.setText(citys_selectd.get(i)+"..");
							}
							break;
						}
					}
				}else{
					button_city.setText(citys_selectd.get(position).toString());
				}
				// Removing the last selected district returns to "all".
				if(citys_selectd.size() == 0){
					citys_selectd.put(0, citys[0]);
					button_city.setText("区县");
				}
			}
			// Redraws rows so ListAdapter re-reads the shared map for highlights.
			adapter_city.notifyDataSetInvalidated();
			//记录操作
			for(int i=0;i<citys.length;i++){
				if(citys_selectd.get(i) != null){
					str_citys.append(","+i+",");
				}
			}
			String title = button_city.getText().toString();
			prefer.edit().putString("sewageplant_citys_selected", str_citys.toString()).putString("sewageplant_city_title",title).commit();
			if(position==0){
				mPopupWindow.dismiss();
			}
		}
	}

	private class LevelsOnItemClickListener implements AdapterView.OnItemClickListener{
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			StringBuffer str_citys = new StringBuffer();
			switch (position) {
			case 0:
				levels_selectd.clear();
				levels_selectd.put(0, levels[0]);
				button_level.setText("级别");
				break;
			// Position 4 toggles on its own: selecting it clears all else, and deselecting returns
			// to "all".
			case 4:
				if(levels_selectd.get(4) == null){
					levels_selectd.clear();
					levels_selectd.put(4, levels[4]);
					button_level.setText("其它");
				}else{
					//取消选择“其它”，恢复为全部
					levels_selectd.clear();
					levels_selectd.put(0, levels[0]);
					button_level.setText("级别");
				}
				break;
			default:
				// Positions 1 to 3 drop the exclusive entries and toggle; they store only the text
				// before "-", which then becomes the button label.
				levels_selectd.remove(0);
				levels_selectd.remove(4);
				String display = button_level.getText().toString();
				if(levels_selectd.get(position) != null){
					levels_selectd.remove(position);
				}else{
					levels_selectd.put(position, levels[position].split("-")[0]);
				}
				if(display.equals("级别")){
					button_level.setText(levels_selectd.get(position).toString());
				}else{
					// With several levels the label is the first selected one plus "..", and with
					// one it is that level alone.
					for(int i=1;i<5;i++){
						if(levels_selectd.get(i) != null){
							if(levels_selectd.size() != 1){
								button_level.setText(levels_selectd.get(i).split("-")[0]+"..");
								break;
							}else{
								button_level.setText(levels_selectd.get(i).split("-")[0].toString());
							}
						}
					}
				}
				if(levels_selectd.size() == 0){
					levels_selectd.put(0, levels[0]);
					button_level.setText("级别");
				}
				break;
			}
			adapter_level.notifyDataSetInvalidated();
			//记录操作
			for(int i=0;i<levels.length;i++){
				if(levels_selectd.get(i) != null){
					str_citys.append(i);
				}
			}
			String title = button_level.getText().toString();
			prefer.edit().putString("sewageplant_levels_selected", str_citys.toString()).putString("sewageplant_level_title",title).commit();
			if(position == 0){
				mPopupWindow.dismiss();
			}
		}
	}

	/**
	 * Rows are highlighted when their position is a key in the selection map; this map is the same
	 * instance the click listeners change, so invalidating the adapter shows the new choice.
	 */
	public class ListAdapter extends SimpleAdapter{
		private String[] temp;
		private Map<Integer,String> select_map;
		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to,String[] data_res,Map<Integer,String> select_map) {
			super(context, data, resource, from, to);
			this.temp = data_res;
			this.select_map = select_map;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			View itme_view;
			// Reuses the recycled row when one is given, so only the text and highlight are reset
			// here.
			if(convertView == null){
				itme_view = LayoutInflater.from(getActivity()).inflate(R.layout.air_realtime_pop_list_item, null);
			}else{
				itme_view = convertView;
			}
			LinearLayout linear = (LinearLayout) itme_view.findViewById(R.id.realtime_item);
			TextView text = (TextView) itme_view.findViewById(R.id.searchlisttext_realtime);
			//判断状态
			if(select_map.get(position) != null){
				text.setSelected(true);
				text.setPressed(true);
				linear.setBackgroundColor(Color.parseColor("#ffaa01"));
			}else{
				text.setSelected(false);
				text.setPressed(false);
				linear.setBackgroundColor(Color.parseColor("#DBEDFD"));
			}
			// Only the part before "-" is shown, so level suffixes never appear.
			text.setText(temp[position].split("-")[0]);
			return itme_view;
		}

	}
	
}
