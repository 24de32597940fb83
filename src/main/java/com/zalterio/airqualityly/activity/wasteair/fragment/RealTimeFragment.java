/*
 * Shows live readings for the waste-air sites the user follows, which are kept in a local sqlite
 * table. A district popup, a level popup and a site-name box together build a SQL query over that
 * table. The matching rows are cut into pages of 50 site ids, which are posted to the server, and
 * the JSON reply is put back into query order before the list adapter is refreshed through a
 * Handler. The chosen district and level positions and the button titles are saved in shared
 * preferences and restored when the view is created. The field state links the pull-to-refresh
 * gesture to the request, so the gesture can be finished on success or on failure.
 */
package com.zalterio.airqualityly.activity.wasteair.fragment;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.activity.wasteair.WasteAirMainActivity;
import com.zalterio.airqualityly.adapter.wasteair.WasteAirRealTimeAdapter;
import com.zalterio.airqualityly.model.CitysModel;
import com.zalterio.airqualityly.model.WasteAirRealTimeModel;
import com.zalterio.airqualityly.sqlite.bean.WasteAirBean;
import com.zalterio.airqualityly.sqlite.dao.impl.WasteAirDaoImpl;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.DoHttpRequest.CallbackListener;
import com.zalterio.airqualityly.util.DoHttpRequest.OperatingDataListener;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.util.cache.DataCache;
import com.zalterio.airqualityly.view.TNTPopupWindow;
import com.zalterio.airqualityly.view.pulltorefresh.PullToRefreshLayout;
import com.zalterio.airqualityly.view.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class RealTimeFragment extends Fragment implements OnItemClickListener, OnClickListener,OnRefreshListener {

	/**
	 * Builds the views and both filter popups before the saved filters are restored. The level
	 * popup adapter and the restore loop share the levels_selectd map, so restored keys show as
	 * highlighted rows. initCity fills the district map either here, from the cache, or later,
	 * once the district list arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.waste_air_real_time_pager, null);
		realtimelist = (ListView)mView.findViewById(R.id.realtimelist);
		realtimelist.setOnItemClickListener(this);
		refresh_view = (PullToRefreshLayout) mView
				.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);

		button_city = (Button) mView.findViewById(R.id.city_select);
		button_level = (Button) mView.findViewById(R.id.levels_select);
		
		stationName = (EditText)mView.findViewById(R.id.water_search_name);
		// Fills the search box with the name the host activity keeps, so the text is still there
		// when the fragment is recreated.
		stationName.setText(((WasteAirMainActivity)getActivity()).getSubName());
		image_select = (ImageView)mView.findViewById(R.id.search_substation);
		
		button_city.setOnClickListener(this);
		button_level.setOnClickListener(this);
		image_select.setOnClickListener(this);
		
		prefer = getActivity().getSharedPreferences("search", Context.MODE_PRIVATE);
		
		// 初始化级别
		view_level = LayoutInflater.from(getActivity()).inflate(R.layout.air_realtime_pop_list, null);
		adapter_level = new ListAdapter(getActivity(), getData(levels)
				, R.layout.air_realtime_pop_list_item
				, new String[] { "city" }, new int[] { R.id.searchlisttext_realtime },levels,levels_selectd);
		((ListView) view_level.findViewById(R.id.wrwlist_realtime)).setAdapter(adapter_level);
		((ListView) view_level.findViewById(R.id.wrwlist_realtime)).setOnItemClickListener(new LevelsOnItemClickListener());
		
		init();
		// 初始化数据
		initCity();
		
		// Saved levels are one digit per selected position, e.g. "13" for positions 1 and 3, and
		// each position whose digit occurs is selected again. With nothing saved, key 0 alone
		// means no level filter.
		String str = prefer.getString("wasteair_levels_selected", "");
		if(str !="" ){
			for(int i=0;i<levels.length;i++){
				if(str.indexOf(String.valueOf(i))>=0)
					levels_selectd.put(i, levels[i]);
			}
		} else{
			levels_selectd.put(0, "级别");
		}
		button_city.setText(prefer.getString("wasteair_city_title", "区县"));		
		button_level.setText(prefer.getString("wasteair_level_title", "级别"));
		
		return mView;
	}

	/**
	 * Registers for the two broadcast actions; onDestroy unregisters this same receiver.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rreciver = new RealTimePagerReciver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lastTNT.realtime.action");
		filter.addAction("com.lastTNT.history.search.action");
		getActivity().registerReceiver(rreciver, filter);
	}

	/**
	 * Reads every followed row each time the fragment starts. count keeps this unfiltered total,
	 * which later decides between the add-sites dialog and the no-match toast. The first start
	 * goes through the layout's autoRefresh, and later starts reload directly.
	 */
	@Override
	public void onStart() {
		super.onStart();
		manger = getActivity().getWindowManager();

		sqllist  = airDao.find();
		count = sqllist.size();
		if (isFirstIn) {
			refresh_view.autoRefresh();
			isFirstIn = false;
		} else {
			initItemData();
		}
	}
	/**
	 * Starts the list again from the first page: page goes back to 50, the old models are cleared,
	 * and the adapter is dropped so the next message 2 builds a new one over airList. init counts
	 * these restarts, and setData shows the add-sites dialog only after the first.
	 */
	public void initItemData() {
		init++;
		page = pageUnit;
		initView();
		if (airList != null) {
			airList.clear();
		}
		if (airAdapter != null) {
			airAdapter.notifyDataSetChanged();
			airAdapter = null;
		}
		initDate();
	}

	private void init() {
		airDao = new WasteAirDaoImpl(getActivity());
	}

	private View mView;
	private WasteAirDaoImpl airDao;
	public List<WasteAirBean> sqllist;
	@SuppressLint("InflateParams")
	private void initView() {
	}

	/**
	 * Picks one of three outcomes from the current page of ids. An empty id string while rows
	 * match means paging has passed the end, e.g. with 120 rows, page 200 starts at row 150. A
	 * non-empty page sends its ids while progress dialog 258 is shown. No matching rows at all
	 * empties the list and then, based on count, either asks the user to add sites or reports no
	 * match.
	 */
	private void initDate() {
		String ids = getSqliteList();
		if (ids == null || (ids.equals("") && sqllist.size()>0)) {
			Toast.makeText(getActivity(), "已加载全部关注的企业", Toast.LENGTH_SHORT).show();
			refreshSucceed();
		} else {
			if (sqllist.size()>0) {
				getActivity().showDialog(258);
				DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
						0,
						"/WASubInfo/GetRealTimeDataASList",
						PostData(ids), new CallBackListener(),
						getActivity(), new Operating(ids),null);
				ThreadPoolUtils.execute(do_getEnterpriseList);
			}else{
				// The list is cleared only when rows are on screen; message 2 then refreshes the
				// adapter over the empty airList.
				if (sqllist.size()==0&&realtimelist.getChildCount()!=0) {
					airList.clear();
					Message message=new Message();
					message.what=2;
					myHandler.sendMessageDelayed(message, 0);
				}
					if (count==0) {
						refreshSucceed();
						System.out.println("第一次");
						showDialog();
					}else {
						refreshSucceed();
						Toast.makeText(getActivity(), "没能搜索到相关站点", Toast.LENGTH_LONG).show();
					}
			}
		}
	}

	/**
	 * OK posts message 1 so the handler opens the activity's add screen; cancel only closes the
	 * dialog.
	 */
	private void showDialog() {
		CustomDialog.createOKCancelDialog(
				getActivity(),
				"还没有废气企业的关注站点，请先添加吧",
				"添加关注站点",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Message msg=new Message();
						msg.what=1;
						myHandler.sendMessageDelayed(msg, 0);
					}
				},
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
	}
	/**
	 * 获取查询企业id
	 * 
	 * @return
	 */
	private String getSqliteList() {
		// Builds a query over the followed-site table from the three filters, stores the rows in
		// sqllist and returns the current page's site ids as one comma-separated string.
		StringBuffer temp = new StringBuffer();
		StringBuffer sql = new StringBuffer("select * from wasteair");
		sql.append(" where 1 = 1 ");
		// Key 0 means no city filter. The click listener never leaves citys_selectd empty: it puts
		// key 0 back when the last city is removed. So when key 0 is absent, at least one code is
		// appended. deleteCharAt then removes its trailing comma. Until the districts are known
		// (citys null) the map is empty and no district filter is applied.
		if(citys_selectd.get(0) == null && citys != null) {
			sql.append(" and stcode in( ");			
			for (int i = 1; i < citys.length; i++) {
				if(citys_selectd.get(i) != null) {
					sql.append(citys_stcode[i] + ",");
				}
			}
			sql.deleteCharAt(sql.length() - 1);
			sql.append(" ) ");
		}
		// The level filter applies only when key 0 is absent, and key 4 is exclusive and maps to
		// xh = 7. Keys 1, 2 and 3 map to the xh sets {0,1,2,3}, {0,1,4,5} and {0,2,4,6}. Two keys
		// give the union of their sets, e.g. keys 1 and 3 give (0,1,2,3,4,6), and three keys give
		// 0 through 6.
		if (levels_selectd.get(0) == null) {
			if(levels_selectd.get(4) != null) {
				sql.append(" and xh = 7 ");
			} else {
				switch (levels_selectd.size()) {
				case 1:
					if(levels_selectd.containsKey(1)) {
						sql.append(" and xh in (0,1,2,3) ");
					}else if (levels_selectd.containsKey(2)) {
						sql.append(" and xh in (0,1,4,5) ");
					} else if (levels_selectd.containsKey(3)) {
						sql.append(" and xh in (0,2,4,6) ");
					}
					break;
				case 2:
					if(!levels_selectd.containsKey(1)) {
						sql.append(" and xh in (0,1,2,4,5,6) ");
					}else if (!levels_selectd.containsKey(2)) {
						sql.append(" and xh in (0,1,2,3,4,6) ");
					} else if(!levels_selectd.containsKey(3)) {
						sql.append(" and xh  in (0,1,2,3,4,5) ");
					}else {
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
		// Matches the box text anywhere inside the site name.
		if(!stationName.getText().toString().equals("")) {
			// 单引号转义，避免破坏SQL语句
			sql.append(" and sitename like '%" + stationName.getText().toString().replace("'", "''") + "%'");
		}
		// The page slicing below and Operating's reordering both depend on this order by xh, then
		// site name.
		sql.append(" order by xh , sitename ");
		System.out.println(sql.toString());
		sqllist = airDao.rawQuery(sql.toString(), null);
		// nunber is the end row of the page, capped at the row count, and the loop starts at page
		// - pageUnit. With 120 rows, page 50 sends rows 0-49, page 100 sends rows 50-99 and page
		// 150 sends rows 100-119. Page 200 sends nothing, because its start row 150 is past 120.
		int nunber;
		if (sqllist.size() < page)
			nunber = sqllist.size();
		else {
			nunber = page;
		}
		if(sqllist != null && sqllist.size() > 0) {
			for (int i = (page - pageUnit); i < nunber; i++) {
				WasteAirBean watebean = sqllist.get(i);
				temp.append(watebean.getSiteid());
				// No comma follows the last id, so Operating's split gives back exactly the ids
				// that were sent.
				if(i != nunber - 1){
					temp.append(",");
				}
			}
		}
		return temp.toString();
	}
	/**
	 * 请求的参数
	 * 
	 * @return
	 */
	private List<BasicNameValuePair> PostData(String ids) {
		// Wraps the ids as the single subids parameter; an empty or null id string is sent as the
		// literal text "null".
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();

		String s;
		if (ids == null || ids.equals("")) {
			s = "null";
		} else {
			s = ids;
		}
		postData.add(new BasicNameValuePair("subids", s));

		return postData;
	}
	/**
	 * Runs when the request finishes. A null result ends the gesture as failed. The progress
	 * dialog is removed and setData is called only while the fragment is visible.
	 */
	private class CallBackListener implements CallbackListener {
		@Override
		public void callBack(String result) {
			if (result == null) {
				refreshFail();
				if (isVisible())
					getActivity().removeDialog(258);
			} else {
				if (isVisible())
					setData();

			}
		}
	}
	/**
	 * Models shown by the list. The adapter is built over this same list, so the list is cleared
	 * in place rather than replaced.
	 */
	private List<WasteAirRealTimeModel> airList;
	/**
	 * Turns the JSON reply into models ordered like the requested ids. Requested ids missing from
	 * the reply are skipped, and reply models whose SubID was not requested stay in airListTemp.
	 */
	private class Operating implements OperatingDataListener {
		private String [] ids;
		public Operating(String ids){
			this.ids = ids.split(",");
		}
		
		@Override public void callOperatingData(String result) {
			
			if (result != null && !result.equals("")) {
				Type type = new TypeToken<List<WasteAirRealTimeModel>>() {}.getType();
				List<WasteAirRealTimeModel> airListTemp = JsonHelper.parseObject(result, type);
				if (airList == null) {
					airList = new ArrayList<WasteAirRealTimeModel>();
				}
				// The main thread appends the server result in the same order as the requested ids,
				// which is the sqlite order by xh and sitename. Each matched model is removed so it can't
				// be matched twice. The loop breaks right after removal, so the iteration never
				// continues over a changed list.
				final List<WasteAirRealTimeModel> found = new ArrayList<WasteAirRealTimeModel>();
				for(int i = 0 ; i < ids.length ; i ++){
					for(WasteAirRealTimeModel model : airListTemp){
						if(ids[i].equals(model.SubID)){
							found.add(model);
							airListTemp.remove(model);
							break;
						}
					}
				}
				System.out.println("airListTemp"+airListTemp.size());
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						airList.addAll(found);
					}
				});
			}
		}
	}
	/**
	 * Ends the gesture as successful and posts message 2 so the adapter shows airList. When init
	 * is above 1 and count is 0, i.e. a later reload while no site is followed, the add-sites
	 * dialog is shown. Dialog 258 is removed in either case.
	 */
	private void setData() {
		if (airList != null) {
			refreshSucceed();
			System.out.println("airList.size  "+airList.size());
			Message msg=new Message();
			msg.what=2;
			myHandler.sendMessageDelayed(msg, 0);
			
			if (init>1 && count==0) {
				System.out.println("第二次");
				showDialog();
			}
		}
		getActivity().removeDialog(258);
	}

	/**
	 * Message 1 opens the host activity's add screen. Message 2 creates the adapter over airList
	 * on its first use after initItemData, and otherwise notifies the adapter of changes.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				((WasteAirMainActivity) getActivity()).toAddActivity();
				break;
			case 2:
				if (airAdapter == null) {
					airAdapter = new WasteAirRealTimeAdapter(getActivity(),airList);
					realtimelist.setAdapter(airAdapter);
				}else {
					airAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Pairs with the registration made in onActivityCreated.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(rreciver);
		super.onDestroy();
	}

	
	private WindowManager manger;
	private EditText stationName;
	private ImageView image_select;
	/**
	 * Number of initItemData calls; setData compares it with 1.
	 */
	private int init = 0;
	/**
	 * Rows per page; each request sends at most this many ids.
	 */
	private int pageUnit = 50;
	/**
	 * Exclusive end row of the last requested page; load-more adds pageUnit to it.
	 */
	private int page = pageUnit;
	/**
	 * 0 means idle, 1 means a pull refresh is running and 2 means a load-more is running. The
	 * gesture callbacks set it, and refreshSucceed or refreshFail resets it.
	 */
	private int state = 0;
	private boolean isFirstIn = true;
	/**
	 * Total followed rows read in onStart, before any filter.
	 */
	private int count;
	private Button button_city;
	private Button button_level;
	/**
	 * Selected district positions mapped to their names; key 0 means all districts.
	 */
	private Map<Integer,String> citys_selectd = new HashMap<Integer, String>();
	/**
	 * Selected level positions; key 0 means all levels, and key 4 is never combined with keys 1-3.
	 */
	private Map<Integer,String> levels_selectd = new HashMap<Integer, String>();
	private SharedPreferences prefer;
	private ListAdapter adapter_city;
	private PopupWindow mPopupWindow;
	private View view_city; // 区县
	private ListAdapter adapter_level;
	private View view_level; // 级别
	private String[] citys ;
	private String[] citys_stcode;				
	/**
	 * The popup shows the text before the dash; the query and the saved preferences use the
	 * positions.
	 */
	private String[] levels = {"全部-0","国控-1","省控-2","市控-64","其它-32"};
	/**
	 * The condition reduces to the history search action, which opens a search dialog; the
	 * realtime action is ignored.
	 */
	private class RealTimePagerReciver extends BroadcastReceiver {
		CustomDialog dialog;
		View dialogView;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals("com.lastTNT.realtime.action")
					&& intent.getAction().equals("com.lastTNT.history.search.action")) {
				dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.waster_real_time_dialog,null, false);
				if(!TextUtils.isEmpty(((WasteAirMainActivity) getActivity()).getBasis())){
					((EditText)dialogView.findViewById(R.id.water_search_name))
						.setText(((WasteAirMainActivity) getActivity()).getBasis());
				}
				dialog = new CustomDialog(getActivity(), R.style.dialog);
				dialog.setContentView(dialogView, new ViewGroup.LayoutParams
						(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				// The dialog is 70% of the display width, e.g. 1080 px gives 756.
				params.width = (int) (manger.getDefaultDisplay().getWidth() * 0.7);
				dialog.getWindow().setAttributes(params);
				dialog.show();
				// Confirm saves the typed text as the activity's basis and copies it into the
				// search box. It sets state to 0 so that no gesture is finished, then reloads from
				// the first page.
				dialogView.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((WasteAirMainActivity) getActivity()).setBasis(""+((EditText)dialogView.findViewById
								(R.id.water_search_name)).getText());
						stationName.setText(((WasteAirMainActivity) getActivity()).getBasis());
						state=0;
						initItemData();
						dialog.dismiss();
					}
				});
				dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		}
	}
	
	private ListView realtimelist;
	private WasteAirRealTimeAdapter airAdapter;
	private RealTimePagerReciver rreciver;
	/**
	 * Reads the site id and name from the tapped row's text views and passes them to the
	 * activity's history view.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView idtext = (TextView) view.findViewById(R.id.id);
		TextView sitename = (TextView) view.findViewById(R.id.sitename);
		((WasteAirMainActivity) getActivity()).toFragmentLS(idtext.getText().toString(),sitename.getText().toString());
	}
	private PullToRefreshLayout refresh_view;
	/**
	 * Finishes whichever gesture is running with code 0 and returns to idle; refreshFail does the
	 * same with code 1. With state 0, e.g. a reload from the search button, nothing is finished.
	 */
	public void refreshSucceed(){
		if (state == 1) {
			refresh_view.refreshFinish(0);
			state = 0;
		} else if (state == 2) {
			refresh_view.loadmoreFinish(0);
			state = 0;
		}
	}
	public void refreshFail(){
		if (state == 1) {
			refresh_view.refreshFinish(1);
			state = 0;
		} else if (state == 2) {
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
		 switch(v.getId()){
		 case R.id.city_select:	
			 // The district popup is as wide as the button plus 15 dp and thirteen times the
			 // button height plus 9 dp tall. It is placed 10 px below the button, at the button's
			 // screen x.
			 mPopupWindow = TNTPopupWindow.makePopupWindow(getActivity(),
						null, view_city, (v.getWidth()+UtilTool.dip2px(getActivity(), 15)), (v.getHeight()+UtilTool.dip2px(getActivity(), 9)) * 13, 
						R.color.white);
	
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
					location[1] + v.getHeight() + 10);
			 break;
		 case R.id.levels_select:			 
			 // The level popup is sized the same way for six rows and placed 20 px below the
			 // button.
			 mPopupWindow = TNTPopupWindow.makePopupWindow(getActivity(),
						null, view_level, (v.getWidth()+UtilTool.dip2px(getActivity(), 6)), (v.getHeight()+UtilTool.dip2px(getActivity(), 6)) * 6 , 
						R.color.white);

			int[] location_level = new int[2];
			v.getLocationOnScreen(location_level);
			mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location_level[0],
					location_level[1] + v.getHeight() + 20);

			 break;
		 case R.id.search_substation:
			 ((WasteAirMainActivity) getActivity()).setSubName(""+stationName.getText());
			 initItemData();
			 break;
		 }
	}
	/**
	 * Path of the cached district list; initCity sets it and MyOperating uses it when writing the
	 * cache.
	 */
	private static String CitiesCacheFile = null;
	// 初始化数据	
	public void initCity() {
		// Loads the district list from the cache file if it exists, and otherwise requests it with
		// "370800" as subids; both paths end in ProcessingData.
		DataCache dcUtil = new DataCache();
		CitiesCacheFile = DataCache.getCacheDir(getActivity(),"aircitiescache");
		
		if (DataCache.IsCacheExistByFileURL(CitiesCacheFile, dcUtil)) {
			String strjson = dcUtil.readFileByChars(CitiesCacheFile);
			ProcessingData(strjson);
		} else {
			DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
					0, "/AirService/GetCitysModel",
					PostData("370800"), null,
					getActivity(), new MyOperating(), null);
			ThreadPoolUtils.execute(do_getEnterpriseList);
		}
		
	}
	/**
	 * Puts an "all" entry with code 0 first, so a district's index in citys, its code in
	 * citys_stcode and its key in citys_selectd are the same number. For example, the first
	 * district in the reply sits at index 1. A null parse leaves only that entry.
	 */
	private void ProcessingData(String result) {
		Type type = new TypeToken<List<CitysModel>>(){}.getType();
		List<CitysModel> cityList = JsonHelper.parseObject(result, type);
		if (cityList == null) {
			cityList = new ArrayList<CitysModel>();
		}
		
		CitysModel model = new CitysModel();
		model.Name = "全部";
		model.Code = "0";
		cityList.add(0, model);

		citys = new String[cityList.size()];
		citys_stcode = new String[cityList.size()];
		for(int i=0;i<cityList.size();i++){
			CitysModel city = cityList.get(i);
			citys[i] = city.Name;
			citys_stcode[i] = city.Code;
		}
		
		// 初始化区县
		view_city = LayoutInflater.from(getActivity()).inflate(R.layout.air_realtime_pop_list, null);
		adapter_city = new ListAdapter(getActivity(), getData(citys),
				R.layout.air_realtime_pop_list_item, new String[] { "city" },
				new int[] { R.id.searchlisttext_realtime },citys,citys_selectd);
		((ListView) view_city.findViewById(R.id.wrwlist_realtime))
				.setAdapter(adapter_city);
		((ListView) view_city.findViewById(R.id.wrwlist_realtime))
				.setOnItemClickListener(new CitysOnItemClickListener());
		// Saved districts are stored as ",i," per position, e.g. ",2,,5,". Searching for ",i,"
		// stops 1 from matching inside 12.
		String str = prefer.getString("wasteair_citys_selected", "");
		if(str !="" ){
			for(int i=0;i<citys.length;i++){
				if(str.indexOf(","+i+",")>=0)
					citys_selectd.put(i, citys[i]);
			}
		} else{
			citys_selectd.put(0, "区县");
		}
	}
	/**
	 * Builds the popup from the reply. The reply is cached only when it is neither empty nor "[]",
	 * so an empty list is requested again next time.
	 */
	private class MyOperating implements OperatingDataListener {

		@Override
		public void callOperatingData(String result) {
			ProcessingData(result);
			if(result!=null&& !result.equals("") &&!result.equals("[]") ){
				DataCache dcUtil = new DataCache();			
				dcUtil.create(CitiesCacheFile, result);            
			}           	
		}

	}
	
	/**
	 * Popup list adapter that highlights each row whose position is a key in the shared selection
	 * map. Each row is labelled with the text before the first dash of its entry, and entries
	 * without a dash show in full.
	 */
	public class ListAdapter extends SimpleAdapter {
		private String[] temp;
		private Map<Integer, String> select_map;
		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to,String[] data_res,Map<Integer, String> select_map) {
			super(context, data, resource, from, to);
			this.temp = data_res;
			this.select_map = select_map;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itme_view;
			if (convertView == null) {
				
				itme_view = LayoutInflater.from(getActivity()).inflate(
						R.layout.air_realtime_pop_list_item, null);
			}else {
				itme_view = convertView;
			}
			LinearLayout linear = (LinearLayout) itme_view.findViewById(R.id.realtime_item);
			TextView text = (TextView) itme_view.findViewById(R.id.searchlisttext_realtime);
			// Views are reused, so both branches set selected, pressed and background every time.
			if(select_map.get(position) != null) {
				text.setSelected(true);
				text.setPressed(true);
				linear.setBackgroundColor(Color.parseColor("#ffaa01"));
			} else {
				text.setSelected(false);
				text.setPressed(false);
				linear.setBackgroundColor(Color.parseColor("#DBEDFD"));
			}
			
			text.setText(temp[position].split("-")[0]);
			return itme_view;
		}
	}
	/**
	 * Puts each name in its own map under the key "city", which the adapters bind to the row text
	 * view.
	 */
	private List<Map<String, String>> getData(String[] names) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < names.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("city", names[i]);
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Multi-select for districts: position 0 resets to all and closes the popup, and any other
	 * position toggles and keeps the popup open.
	 */
	private class CitysOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			StringBuffer str_citys= new StringBuffer();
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

				// If the button showed the placeholder, it now takes the toggled district's name.
				// Otherwise it shows the first selected district in index order, with ".." added
				// when more than one is selected; e.g. districts 2 and 5 show district 2's name
				// plus "..".
				if (display.equals("区县")) {
					button_city.setText(citys_selectd.get(position).toString());
				} else {					
					for (int i = 1; i < citys.length; i++) {
						if (citys_selectd.get(i) != null) {							
							if (citys_selectd.size() != 1) {
								button_city.setText(citys_selectd.get(i)
										+ "..");
							} else {
								button_city.setText(citys_selectd.get(i).toString());
							}
							break;
						}
					}
				}
 				// Removing the last district brings back key 0, so the query applies no district
 				// filter.
 				if (citys_selectd.size() == 0) {
					citys_selectd.put(0, citys[0]);
					button_city.setText("区县");
				}
			}
			
			
			// Redraws the popup rows so the highlights follow the map.
			adapter_city.notifyDataSetInvalidated();
			for (int i = 0; i < citys.length; i++) {
				if (citys_selectd.get(i) != null) {
					str_citys.append("," + i+ ",");
				}
			}
			String title = button_city.getText().toString();
			prefer.edit().putString("wasteair_citys_selected", str_citys.toString())
				.putString("wasteair_city_title", title).commit();
				
			if (position == 0)
				mPopupWindow.dismiss();
		}
		
	}
		
	/**
	 * Position 0 resets to all. Position 4 toggles alone: picking it clears every other level, and
	 * picking it again returns to all. Positions 1-3 toggle together with one another and drop
	 * keys 0 and 4.
	 */
	private class LevelsOnItemClickListener implements OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			StringBuffer str_citys= new StringBuffer();
			switch (position) {
			case 0:
				levels_selectd.clear();
				
				levels_selectd.put(0, levels[0]);
				button_level.setText("级别");
				break;
			case 4:
				if (levels_selectd.get(4)==null) {
					levels_selectd.clear();
					
					levels_selectd.put(4, levels[4]);
					button_level.setText("其它");
				}else {					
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
					// Stores only the label before the dash.
					levels_selectd.put(position, levels[position].split("-")[0]);
				}
				
 				if (display.equals("级别")) {
					button_level.setText(levels_selectd.get(position).toString());
				} else {					
					for (int i = 1; i < 5; i++) {
						if (levels_selectd.get(i) != null) {							
							if (levels_selectd.size() != 1) {
								button_level.setText(levels_selectd.get(i).split("-")[0]
										+ "..");
							} else {
								button_level.setText(levels_selectd.get(i).split("-")[0].toString());
							}
							break;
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
			// Saves the selected positions as digits in index order, e.g. "23". One digit per
			// position holds because there are only five positions, 0 to 4.
			for (int i = 0; i < levels.length; i++) {
				if (levels_selectd.get(i) != null) {
					str_citys.append(i);
				}
			}
			String title = button_level.getText().toString();
			prefer.edit().putString("wasteair_levels_selected", str_citys.toString())
				.putString("wasteair_level_title", title).commit();
				
			if (position == 0)
				mPopupWindow.dismiss();
			
		}
		
	}
}
