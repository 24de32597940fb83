/*
 * Lets the user search sites by enterprise name and follow or unfollow them, keeping the follows
 * in a local database through WasteAirDaoImpl. initEvent reads the stored follows to seed the
 * count Num, then initData posts the search box text to /WASubInfo/GetCitySubList on the thread
 * pool. Operating parses the JSON reply into siteList, and CallBackListener's callBack hands off
 * to setDate, which pairs siteList with the stored follows in the list adapter. A row tap toggles
 * one site, while AddAll and CancelAll change the database on a background thread and report back
 * through handler, which redraws the count and reruns the search.
 */
package com.zalterio.airqualityly.activity.wasteair;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterio.airqualityly.activity.BaseActivity;
import com.zalterio.airqualityly.adapter.wasteair.WasteAirSearchAdapter;
import com.zalterio.airqualityly.model.WasteAirSiteModel;
import com.zalterio.airqualityly.sqlite.bean.WasteAirBean;
import com.zalterio.airqualityly.sqlite.dao.impl.WasteAirDaoImpl;
import com.zalterio.airqualityly.util.AminActivity;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.CustomToast;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class WasteAirSearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView water_search, home;
	private TextView water_search_result;

	private ListView water_resultlist;

	private EditText water_search_name;

	private WasteAirSearchAdapter waterSearchAdapter;
	private List<WasteAirSiteModel> siteList;

	/**
	 * Count of followed sites shown in water_search_result; row taps move it by one, AddAll
	 * reloads it from the database before counting, and CancelAll sets it to 0.
	 */
	private int Num;

	private List<WasteAirBean> sqllist;
	private WasteAirDaoImpl airDao;

	private Button btn_addall, btn_cancelall;
	/**
	 * Both finish codes are negative so handler can tell them from progress messages, whose what
	 * field carries a count that starts from the stored total and is never below zero.
	 */
	private final int ADD_FINISH = -1;
	private final int CANCEL_FINISH = -2;
	/**
	 * Created with no Looper argument, this handler runs handleMessage on the thread that built
	 * the activity, so the AddAll and CancelAll threads update the dialog, toast and TextView only
	 * through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ADD_FINISH) {
				removeDialog(260);
				CustomToast.showMessageShort(
						WasteAirSearchActivity.this, "全部添加关注成功");
				setNumGuanzhu(Num);
				// Each finish path reruns the search so a new adapter is built against the changed
				// stored follows.
				initData();
			} else if (msg.what == CANCEL_FINISH) {
				removeDialog(261);
				CustomToast.showMessageShort(
						WasteAirSearchActivity.this, "全部取消关注成功");
				setNumGuanzhu(Num);
				initData();
			} else {
				// 进度消息：what 为当前关注数
				setNumGuanzhu(msg.what);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waste_water_search);
		init();
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void initView() {
		super.initView();
		water_search = (ImageView) findViewById(R.id.water_search);
		water_search_name = (EditText) findViewById(R.id.water_search_name);
		water_search_result = (TextView) findViewById(R.id.water_search_result);
		water_resultlist = (ListView) findViewById(R.id.water_resultlist);
		home = (ImageView) findViewById(R.id.home);
		btn_addall = (Button) findViewById(R.id.btn_addall);
		btn_cancelall = (Button) findViewById(R.id.btn_cancelall);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		home.setOnClickListener(this);
		water_search.setOnClickListener(this);
		btn_addall.setOnClickListener(this);
		btn_cancelall.setOnClickListener(this);
		
		// airDao must exist before initData, since setDate and the click handlers all use it; a
		// null find() result counts as zero follows.
		airDao= new WasteAirDaoImpl(this);
		sqllist = airDao.find();
		if (sqllist != null) {
			Num = sqllist.size();
			setNumGuanzhu(Num);
		} else {
			Num = 0;
			setNumGuanzhu(Num);
		}
		initData();
	}

	private void setNumGuanzhu(int num) {
		water_search_result.setText("关注" + num + "个");
	}

	private void initData() {
		// Dialog 258 stays up until setDate removes it when the request's callback runs.
		showDialog(258);
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
				0,
				"/WASubInfo/GetCitySubList", PostData(),
				new CallBackListener(), this, new Operating(),
				null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	/**
	 * 获取表单数据
	 * 
	 * @return
	 */
	private List<BasicNameValuePair> PostData() {
		String temp = water_search_name.getText().toString();
		// An empty box sends enterprise_name with a null value rather than an empty string.
		if (temp.equals("")) {
			temp = null;
		}
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("enterprise_name", temp));
		return postData;
	}

	/**
	 * 请求成功回调接口
	 * 
	 */
	private class CallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			setDate();
		}

	}

	/**
	 * 对数据进行处理的接口
	 * 
	 */
	private class Operating implements DoHttpRequest.OperatingDataListener {

		@Override
		public void callOperatingData(String result) {
			if (result != null && !result.equals("")) {
				// 对数据进行处理
				Type type = new TypeToken<List<WasteAirSiteModel>>() {
				}.getType();
				// siteList is replaced only for a non-empty reply; otherwise it keeps the previous
				// search's list.
				siteList = JsonHelper.parseObject(result, type);
			}
		}

	}

	/**
	 * 列表显示数据
	 */
	private void setDate() {
		removeDialog(258);
		// Without a parsed list the previous adapter and click listener stay in place.
		if (siteList != null) {
			// Stored follows are reread here so the adapter reflects taps and bulk changes made
			// since the last load.
			sqllist = airDao.find();
			waterSearchAdapter = new WasteAirSearchAdapter(
					WasteAirSearchActivity.this, siteList, sqllist);
			water_resultlist.setAdapter(waterSearchAdapter);
			water_resultlist
			.setOnItemClickListener(this);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each known id builds a progress dialog and shows it at once; 258, 260 and 261 match the
		// showDialog and removeDialog calls for loading, AddAll and CancelAll.
		Dialog dialog;
		String message;
		switch (id) {
		case 258:
			message = getString(R.string.dialog_load);
			dialog = CustomDialog.createProgressDialog(this, message);
			dialog.show();
			break;
		case 260:
			message = getString(R.string.dialog_addall);
			dialog = CustomDialog.createProgressDialog(this, message);
			dialog.show();
			break;
		case 261:
			message = getString(R.string.dialog_cancelall);
			dialog = CustomDialog.createProgressDialog(this, message);
			dialog.show();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			exit();
			break;
		case R.id.water_search:
			initData();
			break;
		case R.id.btn_addall:
			AddAll();
			break;
		case R.id.btn_cancelall:
			CancelAll();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		// Every key returns false, marking the event as not consumed; only back triggers exit.
		return false;
	}

	/**
	 * 封装的退出方法
	 */
	private void exit() {
		this.finish();
		new AminActivity(this).ExitActivityToBottom();
	}

	/**
	 * 点击关注和取关 listview item
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView wastename = (TextView) view.findViewById(R.id.wastename);
		ImageView wasteguanzhu = (ImageView) view
				.findViewById(R.id.wasteguanzhu);
		TextView wasteid = (TextView) view.findViewById(R.id.wasteid);
		// The row's wasteid text is both the site id and the database key; a stored bean with a
		// positive id means the site is followed, so the tap unfollows it, otherwise it follows
		// it.
		WasteAirBean water= airDao.get(Integer.valueOf(wasteid.getText().toString()));
		if (water!= null && water.getId() > 0) {
			wasteguanzhu.setImageResource(R.drawable.btn_guanzhu2);
			airDao.delete(Integer.valueOf(water.getId()));
			Num = Num - 1;
			setNumGuanzhu(Num);
			CustomToast.showMessageShort(
					WasteAirSearchActivity.this, "取消关注  "
							+ wastename.getText().toString());
		} else {
			wasteguanzhu.setImageResource(R.drawable.btn_guanzhu);
			WasteAirBean bean = new WasteAirBean();
			bean.setId(Integer.valueOf(wasteid.getText().toString()));
			bean.setSiteid(wasteid.getText().toString());
			bean.setSitename(wastename.getText().toString());
			// Relies on position indexing siteList in the same order as the adapter's rows.
			bean.setStcode(siteList.get(position).STCODE);
			bean.setControlLevel(siteList.get(position).controlLevel);
			// Integer.valueOf throws NumberFormatException if controlLevel is not a decimal
			// integer.
			int controlLevel = Integer.valueOf(bean.getControlLevel());
			int controlLevelSum = 0;
			// 只累加 controlLevel 中的 1、2、64 三个位
			while (controlLevel >= 1) {
				int j = 0;
				// The empty loop stops at the first j with 2^j above controlLevel, so j - 1 is its
				// highest set bit; for 67 it stops at j = 7, giving bit 6.
				for (j = 0; Math.pow(2, j) - controlLevel <= 0; j++) {
				}
				j = j - 1;
				controlLevel = controlLevel - (int) Math.pow(2, j);
				// Bits 0, 1 and 6 are added and any other bit is dropped; case 0 falls through
				// into the add. Tracing 67 = 64 + 2 + 1 gives sums 64, 66, then 67, while 5 = 4 +
				// 1 gives only 1.
				switch (j){
				case 0 :controlLevel=0;
				case 1:
				case 6:
					controlLevelSum = controlLevelSum + (int) Math.pow(2, j);
					break;
				default: break;
				}
			}
			// Each sum of kept bits maps to its own Xh code, e.g. 67 to "0" and 3 to "1"; any
			// other sum, including 0 when controlLevel is 0 or negative, gives "7".
			switch (controlLevelSum) {
				case 1: 
					bean.setXh("3");
					break;
				case 2: 
					bean.setXh("5");
					break;
				case 3: 
					bean.setXh("1");
					break;
				case 64: 
					bean.setXh("6");
					break;
				case 65: 
					bean.setXh("2");
					break;
				case 66: 
					bean.setXh("4");
					break;
				case 67: 
					bean.setXh("0");
					break;
				default:
					bean.setXh("7");
					break;
				}
			airDao.insert(bean, false);
			Num = Num + 1;
			setNumGuanzhu(Num);
			CustomToast.showMessageShort(
					WasteAirSearchActivity.this, "成功关注 "
							+ wastename.getText().toString());
		}
	}

	/**
	 * 全部添加关注
	 */
	private void AddAll() {
		// One row per site in siteList is stored, replacing that site's earlier row; other stored
		// follows stay. The work runs off the UI thread and reports through the handler.
		if (siteList == null) {
			return;
		}
		showDialog(260);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Num is reloaded from the database so the progress counts start from the stored
				// total.
				List<WasteAirBean> followed = airDao.find();
				Num = followed == null ? 0 : followed.size();
				for (int i = 0; i < siteList.size(); i++) {
					WasteAirBean bean = new WasteAirBean();
					bean.setId(Integer.valueOf(siteList.get(i).Substation_ID));
					bean.setSiteid(siteList.get(i).Substation_ID);
					bean.setSitename(siteList.get(i).PName);
					bean.setStcode(siteList.get(i).STCODE);
					bean.setControlLevel(siteList.get(i).controlLevel);
					// Same reduction of controlLevel to bits 0, 1 and 6 and the same Xh table as
					// in onItemClick.
					int controlLevel = Integer.valueOf(bean.getControlLevel());
					int controlLevelSum = 0;
					// 只累加 controlLevel 中的 1、2、64 三个位
					while (controlLevel >= 1) {
						int j = 0;
						for (j = 0; Math.pow(2, j) - controlLevel <= 0; j++) {
						}
						j = j - 1;
						controlLevel = controlLevel - (int) Math.pow(2, j);
						switch (j){
						case 0 :controlLevel=0;
						case 1:
						case 6:
							controlLevelSum = controlLevelSum + (int) Math.pow(2, j);
							break;
						default: break;
						}
					}
					switch (controlLevelSum) {
						case 1: 
							bean.setXh("3");
							break;
						case 2: 
							bean.setXh("5");
							break;
						case 3: 
							bean.setXh("1");
							break;
						case 64: 
							bean.setXh("6");
							break;
						case 65: 
							bean.setXh("2");
							break;
						case 66: 
							bean.setXh("4");
							break;
						case 67: 
							bean.setXh("0");
							break;
						default:
							bean.setXh("7");
							break;
						}
					// A site already stored is deleted first and Num lowered, so the insert that
					// follows leaves the count unchanged for it and adds one only for a new site.
					if (airDao.get(bean.getId()) != null) {
						airDao.delete(bean.getId());
						Num = Num - 1;
					}
					airDao.insert(bean, false);
					Num = Num + 1;
					// Progress is posted for i = 0, 5, 10, …, carrying the count so far.
					if (i % 5 == 0) {
						Message msg = Message.obtain();
						msg.what = Num;
						handler.sendMessage(msg);
					}
				}
				sqllist = airDao.find();
				Message msg = Message.obtain();
				// ADD_FINISH makes handler close dialog 260, toast, redraw Num and reload the
				// list.
				msg.what = ADD_FINISH;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}

	/**
	 * 全部取消关注
	 */
	private void CancelAll() {
		// Unlike AddAll, this runs even before any search result has loaded.
		showDialog(261);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				sqllist = airDao.find();
				// Every stored follow is removed, not just those in siteList, so Num becomes 0
				// without recounting.
				airDao.deleteAll();
				Num = 0;
				sqllist = airDao.find();
				Message msg = Message.obtain();
				msg.what = CANCEL_FINISH;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
}
