/*
 * Shows the user's saved waste water sites in a grid with their real-time readings, fetched from
 * the server 50 sites at a time. Site rows come from the local DAO into sqllist. initData takes
 * the current page window of their ids and posts them as subids through DoHttpRequest on the
 * thread pool. Operating appends the parsed models to waterList, and CallBackListener then binds
 * or refreshes the grid adapter. Pull-to-refresh restarts at the first page and load-more advances
 * page, with state recording which gesture refreshSucceed or refreshFail must finish; long press,
 * the edit button and the back key switch the adapter's delete buttons.
 */
package com.zalterio.airqualityly.activity.wastewater;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalterio.airqualityly.activity.BaseActivity;
import com.zalterio.airqualityly.adapter.water.WasteWaterGridAdapter;
import com.zalterio.airqualityly.model.WasteWaterRealTimeModel;
import com.zalterio.airqualityly.sqlite.bean.WasteWaterBean;
import com.zalterio.airqualityly.sqlite.dao.WasteWaterDao;
import com.zalterio.airqualityly.sqlite.dao.impl.WasteWaterDaoImpl;
import com.zalterio.airqualityly.util.AminActivity;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.view.pulltorefresh.PullToRefreshLayout;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 污水站点列表
 */
public class WasteWaterListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshLayout.OnRefreshListener {

	/**
	 * Rows read from the DAO on each full reload; public static, so it is shared by every instance
	 * of this screen.
	 */
	public static List<WasteWaterBean> sqllist;
	/**
	 * Accumulates parsed models across pages; the adapter is built on this same list, so it is
	 * cleared and appended to rather than replaced.
	 */
	private List<WasteWaterRealTimeModel> waterList;
	private WasteWaterDao waterDao;

	/**
	 * Static, so onResume clears it, as the grid it reloads shows no delete buttons; the back key,
	 * long press and edit button all flip it, and it must match what the adapter is showing.
	 */
	public static boolean isdeleteshow = false;
	private ImageView edit, home;
	private GridView miangridview;
	private WasteWaterGridAdapter gridview;
	private String ids;
	private PullToRefreshLayout refresh_view;
	/**
	 * page is the exclusive upper index of the current window of sqllist, stepping by pageUnit.
	 */
	private int pageUnit = 50;
	private int page = pageUnit;

	/**
	 * 0 idle, 1 pull-to-refresh, 2 load-more; decides which finish call refreshSucceed or
	 * refreshFail makes, after which it returns to 0.
	 */
	private int state = 0;
	private boolean isFirstIn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waste_water_list);
		init();
	}

	@Override
	protected void onResume() {
		isdeleteshow = false;
		// The first visit goes through the pull view's auto refresh; later visits, such as
		// returning from the search screen, reload directly with state left at 0, so no refresh
		// animation is finished for them.
		if (isFirstIn) {
			refresh_view.autoRefresh();
			isFirstIn = false;
		} else {
			initItemData();
		}
		super.onResume();
	}

	public void initItemData() {
		// Restarts at the first page: clears the models and drops the adapter so setAdapter builds
		// a new one, then rereads the sites from the DAO.
		page = pageUnit;
		if (waterList != null) {
			waterList.clear();
		}
		if (gridview != null) {
			gridview = null;
		}
		sqllist = waterDao.find();
		initData();
	}

	@Override
	public void init() {
		waterDao = new WasteWaterDaoImpl(this);
		super.init();
	}

	@Override
	public void initView() {
		super.initView();
		miangridview = (GridView) findViewById(R.id.site_gridlist);
		edit = (ImageView) findViewById(R.id.edit);
		home = (ImageView) findViewById(R.id.home);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		edit.setOnClickListener(new topListener());
		home.setOnClickListener(new topListener());
		refresh_view.setOnRefreshListener(this);
	}

	/**
	 * 请求当前页站点的实时数据
	 */
	private void initData() {
		String ids = getSqliteList();
		// getSqliteList never returns null. An empty string while sites exist means the window is
		// past the end, so nothing is requested; with no saved sites at all the request is still
		// sent, and PostData turns the empty id list into "null".
		if (ids != null && (!ids.equals("") || sqllist.size() <= 0)) {
			showDialog(258);
			DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
					0, "/WPSubInfo/GetRealTimeDataASList",
					PostData(ids), new CallBackListener(), this,
					new Operating(), null);
			ThreadPoolUtils.execute(do_getEnterpriseList);
		} else {
			Toast.makeText(WasteWaterListActivity.this, "已加载全部的企业", Toast.LENGTH_SHORT).show();
			refreshSucceed();
		}
	}

	/**
	 * 拼接站点id，传递给后台
	 */
	private String getSqliteList() {
		StringBuffer temp = new StringBuffer();
		int number = 0;
		// The window is [page - pageUnit, min(size, page)). With 120 sites: page 50 gives 0..49,
		// page 100 gives 50..99, page 150 gives 100..119, and page 200 starts at 150, past the
		// end, so the loop never runs and "" is returned.
		if (sqllist.size() < page) {
			number = sqllist.size();
		} else {
			number = page;
		}

		if (sqllist != null && sqllist.size() > 0) {
			for (int i = page - pageUnit; i < number; i++) {
				WasteWaterBean watebean = sqllist.get(i);
				temp.append(watebean.getSiteid());
				// A comma goes only between ids, none after the last one in the window.
				if (i != number - 1) {
					temp.append(",");
				}
			}
		}
		return temp.toString();
	}

	/**
	 * 生成传递给后台的站点id参数
	 * 
	 * @param ids
	 *            逗号分隔的站点id，为空时传"null"
	 */
	private List<BasicNameValuePair> PostData(String ids) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		if (ids == null || ids.equals("")) {
			ids = "null";
		}

		postData.add(new BasicNameValuePair("subids", ids));

		return postData;
	}

	/**
	 * 设置控件中的数据，并关闭加载框
	 */
	private void setData() {
		// A newly built adapter always starts with delete buttons hidden; refreshSucceed inside
		// setAdapter ends any pull gesture.
		setAdapter(false);
		removeDialog(258);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Created lazily by showDialog(258); removeDialog(258) discards it so the next load builds
		// a fresh one.
		case 258:
			dialog = CustomDialog.createProgressDialog(
					WasteWaterListActivity.this,
					getString(R.string.dialog_load));
			dialog.show();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否退出页面的判断
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Back never reaches super, so with delete buttons shown it only hides them; otherwise
		// exit() finishes the screen.
		if (isdeleteshow) {

			gridview.IsShowDelete(false);
			gridview.notifyDataSetChanged();
			isdeleteshow = !isdeleteshow;

		} else {
			exit();
		}
		return false;
	}

	/**
	 * 退出页面的方法调用
	 */
	private void exit() {
		WasteWaterListActivity.this.finish();
		AminActivity aminClass = new AminActivity(WasteWaterListActivity.this);
		aminClass.ExitActivityToBottom();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 opens the site search screen, first turning delete mode off so the buttons
		// are not left showing.
		if (position == 0) {

			if (isdeleteshow) {
				gridview.IsShowDelete(false);
				gridview.notifyDataSetChanged();
				isdeleteshow = !isdeleteshow ? true : false;
			}

			Intent intent = new Intent(WasteWaterListActivity.this,
					WasteWaterSearchActivity.class);
			startActivity(intent);
			AminActivity aminClass = new AminActivity(
					WasteWaterListActivity.this);
			aminClass.EnderActivityToTop();
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Vibrator mVibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		mVibrator.vibrate(50);

		isdeleteshow = !isdeleteshow;

		gridview.IsShowDelete(true);
		gridview.notifyDataSetChanged();

		return false;
	}

	/**
	 * 设置适配器
	 * 
	 * @param isshow
	 *            是否显示删除按钮
	 */
	private void setAdapter(boolean isshow) {
		refreshSucceed();
		// The adapter keeps a reference to waterList, so after the first build a notify is enough
		// to show appended pages.
		if (gridview == null) {
			gridview = new WasteWaterGridAdapter(WasteWaterListActivity.this,
					waterList, isshow, waterDao);
			miangridview.setAdapter(gridview);
		} else {
			gridview.notifyDataSetChanged();
		}
		miangridview.setOnItemClickListener(this);
		miangridview.setOnItemLongClickListener(this);
	}

	/**
	 * 顶部导航栏监听
	 */
	private class topListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home:
				exit();
				break;
			case R.id.edit:
				// Ignored until the first load has created the adapter.
				if (gridview == null) {
					break;
				}
				if (isdeleteshow) {
					gridview.IsShowDelete(false);
					gridview.notifyDataSetChanged();

				} else {
					Vibrator mVibrator = (Vibrator) getApplication()
							.getSystemService(VIBRATOR_SERVICE);
					mVibrator.vibrate(50);
					gridview.IsShowDelete(true);
					gridview.notifyDataSetChanged();
				}
				// The flag flips after the adapter is updated, so the branch above reads the old
				// mode.
				isdeleteshow = isdeleteshow ? false : true;
				break;
			}
		}
	}

	/**
	 * HTTP数据回调监听器，返回数据为null时刷新失败，否则显示数据
	 */
	private class CallBackListener implements DoHttpRequest.CallbackListener {
		/**
		 * Runs after Operating has parsed the response. A null result ends the refresh as failed
		 * and closes the loading dialog.
		 */
		public void callBack(String result) {
			if (result == null) {
				refreshFail();
				removeDialog(258);
			} else {
				setData();
			}
		}
	}

	/**
	 * 服务端数据操作监听
	 */
	private class Operating implements DoHttpRequest.OperatingDataListener {

		@Override
		public void callOperatingData(String result) {
			// Null or empty responses add nothing and leave waterList as it was; otherwise the
			// JSON array is parsed into models and appended after any earlier pages.
			if (result != null && !result.equals("")) {
				Type type = new TypeToken<List<WasteWaterRealTimeModel>>() {
				}.getType();
				List<WasteWaterRealTimeModel> waterListTemp = (List<WasteWaterRealTimeModel>) JsonHelper
						.parseObject(result, type);
				if (waterList == null) {
					waterList = new ArrayList<WasteWaterRealTimeModel>();
				}
				waterList.addAll(waterListTemp);
				System.out.println("waterListTemp" + waterListTemp.size());
			}
		}
	}

	public void refreshSucceed() {
		// Does nothing when state is 0; resetting it to 0 makes a second call harmless.
		if (state == 1) {
			refresh_view.refreshFinish(0);
			state = 0;
		} else if (state == 2) {
			refresh_view.loadmoreFinish(0);
			state = 0;
		}
	}

	public void refreshFail() {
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
		// 下拉刷新操作
		state = 1;
		initItemData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载更多操作
		state = 2;
		// Advances the window by one page before requesting; getSqliteList reads page to pick the
		// next 50 ids.
		page = page + pageUnit;
		initData();
	}
}
