/*
 * Searches sewage plants by name over HTTP and lets the user follow or unfollow them. Followed
 * plants are kept in a local table through SewagePlantDao, and their count is shown in a label.
 * initDate posts the search term on a pooled thread; Operating parses the JSON reply into
 * siteList, and CallBackListener's setDate rebuilds the list adapter from siteList plus the
 * table's current rows. Single taps toggle one plant on the main thread, while AddAll and
 * CancelAll run on their own threads and report through handler, which shows the new count and
 * reruns the search. initView must set the view fields before initEvent uses them.
 */
package com.zalterio.airqualityly.activity.sewageplant;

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
import com.zalterio.airqualityly.adapter.sewage.SewagePlantSearchAdapter;
import com.zalterio.airqualityly.model.SewagePlantSiteModel;
import com.zalterio.airqualityly.sqlite.bean.SewagePlantBean;
import com.zalterio.airqualityly.sqlite.dao.SewagePlantDao;
import com.zalterio.airqualityly.sqlite.dao.impl.SewagePlantDaoImpl;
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

public class SewagePlantSearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText water_search_name;
	private ImageView water_search, home;
	private TextView water_search_result;
	private ListView water_resultlist;

	private SewagePlantSearchAdapter SearchAdapter;
	/**
	 * Results of the latest search; onItemClick reads it by row position, so it has to match what
	 * the adapter shows.
	 */
	private List<SewagePlantSiteModel> siteList;
	/**
	 * Snapshot of the followed plants in the table, handed to the adapter; setDate rereads it from
	 * sewageDao before each rebind.
	 */
	private List<SewagePlantBean> sqllist;

	private SewagePlantDao sewageDao;
	/**
	 * Followed-plant count shown in the label: taps move it by one, AddAll recounts it on its
	 * worker thread and CancelAll sets it to zero there.
	 */
	private int Num;
	private Button btn_cancelall, btn_addall;
	/**
	 * Codes below zero are kept for completion, so the handler reads any other msg.what as a
	 * count.
	 */
	private final int ADD_FINISH = -1;
	private final int CANCEL_FINISH = -2;
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the main thread's looper and messages from the AddAll and CancelAll threads are handled
	 * where the views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ADD_FINISH) {
				// Drops the cached add-all dialog so the next showDialog(260) builds a fresh one;
				// the search rerun below then opens its own 258 dialog.
				removeDialog(260);
				CustomToast.showMessageShort(SewagePlantSearchActivity.this,
						"全部添加关注成功");
				setNumGuanzhu(Num);
				initDate();
				 
			} else if (msg.what == CANCEL_FINISH){
				removeDialog(261);
				CustomToast.showMessageShort(SewagePlantSearchActivity.this,
						"全部取消关注成功");
				setNumGuanzhu(Num);
				initDate();
			}else {
				// Intermediate progress from AddAll, where msg.what carries the running count.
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
		// The DAO must exist before the count is read here and before any setDate call, which
		// rereads the table through it.
		sewageDao = new SewagePlantDaoImpl(this);
		sqllist = sewageDao.find();
		// A null result from find counts as no followed plants, so the label starts at 0.
		if (sqllist != null) {
			Num = sqllist.size();
			setNumGuanzhu(Num);
		} else {
			Num = 0;
			setNumGuanzhu(Num);
		}
		initDate();

	}

	private void setNumGuanzhu(int num) {
		water_search_result.setText("关注" + num + "个");
	}

	// 加载企业列表
	private void initDate() {
		showDialog(258);
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
				0,
				"/SewagePlant/GetCitySubList",
				PostData(), new CallBackListener(), this,
				new Operating(), null);
		ThreadPoolUtils.execute(do_getEnterpriseList);

	}

	// 组装请求信息
	private List<BasicNameValuePair> PostData() {
		String temp = water_search_name.getText().toString();
		// An empty search box is sent as a null enterprise_name value instead of an empty string.
		if (temp.equals("")) {
			temp = null;
		}
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("enterprise_name", temp));
		return pairs;
	}

	private void setDate() {
		// 解除数据加载进度条
		removeDialog(258);
		// On an unparsed result the previous adapter, if any, stays on screen.
		if (siteList != null) {
			// Rereading the table here lets the adapter mark rows followed since the last search,
			// for example after AddAll.
			sqllist = sewageDao.find();
			SearchAdapter = new SewagePlantSearchAdapter(
					SewagePlantSearchActivity.this, siteList, sqllist);
			water_resultlist.setAdapter(SearchAdapter);
			water_resultlist.setOnItemClickListener(this);
		}
	}

	// 创建进度框
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Each progress dialog is shown as soon as it is built; 258, 260 and 261 are the search,
		// add-all and cancel-all waits, and each is closed by removeDialog with the same id.
		switch (id) {
		case 258:
			dialog = CustomDialog.createProgressDialog(this,
					getString(R.string.dialog_load));
			dialog.show();
			break;
		case 260:
			dialog = CustomDialog.createProgressDialog(this,
					getString(R.string.dialog_addall));
			dialog.show();
			break;
		case 261:
			dialog = CustomDialog.createProgressDialog(this,
					getString(R.string.dialog_cancelall));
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
			initDate();
			break;
		case R.id.btn_addall:
			AddAll();
			break;
		case R.id.btn_cancelall:
			CancelAll();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity through exit; false is still returned for every key, Back
		// included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	private void exit() {
		this.finish();
		new AminActivity(this).ExitActivityToBottom();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// The plant id is parsed from the row's wasteid text, so a non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		TextView wastename = (TextView) view.findViewById(R.id.wastename);
		ImageView wasteguanzhu = (ImageView) view.findViewById(R.id.wasteguanzhu);
		TextView wasteid = (TextView) view.findViewById(R.id.wasteid);
		SewagePlantBean water = sewageDao.get(Integer.valueOf(wasteid.getText()
				.toString()));
		// A stored row with a positive id means the plant is followed, so this tap unfollows it;
		// otherwise a new row is inserted.
		if (water != null && water.getId() > 0) {
			wasteguanzhu.setImageResource(R.drawable.btn_guanzhu2);
			sewageDao.delete(water.getId());
			Num--;
			setNumGuanzhu(Num);
			CustomToast.showMessageShort(this,
					"取消关注  "
							+ wastename.getText().toString());
		} else {
			wasteguanzhu.setImageResource(R.drawable.btn_guanzhu);
			SewagePlantBean bean = new SewagePlantBean();
			bean.setId(Integer.valueOf(wasteid.getText().toString()));
			bean.setSiteid(wasteid.getText().toString());
			bean.setSitename(wastename.getText().toString());
			// stcode and controlLevel come from siteList at the tapped position, while id and name
			// come from the row's views.
			bean.setStcode(siteList.get(arg2).STCODE);
			bean.setControlLevel(siteList.get(arg2).controlLevel);
			int controlLevel = Integer.valueOf(bean.getControlLevel());
			int controlLevelSum = 0;
			int j = 0;
			// Each pass strips the highest set bit of controlLevel, and only bits 0, 1 and 6 are
			// added to controlLevelSum; other bits reach continue and are dropped. Example: 67 =
			// 64+2+1 gives j = 6, 1, 0 and a sum of 67; 5 = 4+1 drops bit 2 and sums to 1. A level
			// of 0 or below skips the loop and leaves the sum at 0.
			while (controlLevel >= 1) {
				j = 0;
				// Stops at the first j where 2^j exceeds controlLevel; the decrement after it
				// leaves j on the highest set bit, for example 6 for 67.
				while (Math.pow(2, j) - controlLevel <= 0) {
					j++;
				}
				j -= 1;
				controlLevel = controlLevel - (int) Math.pow(2, j);
				switch (j) {
				case 0:
					// No break here, so bit 0 falls through and adds 1 just as bits 1 and 6 add
					// their values.
					controlLevel = 0;
				case 6:
				case 1:
					controlLevelSum += (int) Math.pow(2, j);
					break;
				default:
					continue;
				}
			}
			// Every nonzero combination of bits 0, 1 and 6 has its own case, so only a sum of 0,
			// such as a level of 4, reaches the default "7".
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
			sewageDao.insert(bean, false);
			Num++;
			setNumGuanzhu(Num);
			CustomToast.showMessageShort(this,
					"成功关注 " + wastename.getText().toString());
		}
	}

	/**
	 * Completion hook that rebinds the list from siteList through setDate.
	 */
	private class CallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String value) {
			// 更新数据
			setDate();
		}
	}

	private class Operating implements DoHttpRequest.OperatingDataListener {
		@Override
		public void callOperatingData(String value) {
			// A null or empty reply leaves siteList as it was: the previous search's results, or
			// null if there were none.
			if (value != null && !value.equals("")) {
				// The anonymous TypeToken subclass captures List<SewagePlantSiteModel> as a Type
				// that JsonHelper parses into.
				Type type = new TypeToken<List<SewagePlantSiteModel>>() {
				}.getType();
				siteList = JsonHelper.parseObject(
						value, type);
			}
		}
	}

	private void AddAll() {
		showDialog(260);
		// Runs on a plain thread that writes Num and sqllist directly; the label changes only
		// through messages to handler.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Listed plants already followed are deleted before their insert so they are not
				// inserted twice; followed plants outside the list stay.
				List<SewagePlantBean> followed = sewageDao.find();
				// Starts from the table's real count, so the progress numbers include plants that
				// were already followed.
				Num = followed == null ? 0 : followed.size();
				int size = siteList == null ? 0 : siteList.size();
				for (int i = 0; i < size; i++) {
					SewagePlantBean bean = new SewagePlantBean();
					// Substation_ID also serves as the integer row id, so it must be numeric.
					bean.setId(Integer.valueOf(siteList.get(i).Substation_ID));
					bean.setSiteid(siteList.get(i).Substation_ID);
					bean.setSitename(siteList.get(i).PName);
					bean.setStcode(siteList.get(i).STCODE);
					bean.setControlLevel(siteList.get(i).controlLevel);
					int controlLevel = Integer.valueOf(bean.getControlLevel());
					int controlLevelSum = 0;
					int j = 0;
					while (controlLevel >= 1) {
						j = 0;
						while (Math.pow(2, j) - controlLevel <= 0) {
							j++;
						}
						j -= 1;
						controlLevel = controlLevel - (int) Math.pow(2, j);
						switch (j) {
						case 0:
							controlLevel = 0;
						case 6:
						case 1:
							controlLevelSum += (int) Math.pow(2, j);
							break;
						default:
							continue;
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
					// Num nets zero for a plant that was already followed and gains one for a new
					// one.
					if (sewageDao.get(bean.getId()) != null) {
						sewageDao.delete(bean.getId());
						Num--;
					}
					sewageDao.insert(bean, false);
					Num++;
					// Reports after items 0, 5, 10 and so on; for example, 12 results send counts
					// after the 1st, 6th and 11th inserts, followed by ADD_FINISH.
					if (i%5 == 0) {
						Message msg = Message.obtain();
						msg.what = Num;
						handler.sendMessage(msg);
					}
				}
				sqllist = sewageDao.find();
				Message msg = Message.obtain();
				// ADD_FINISH makes the handler set the label from Num and rerun the search, so
				// rows are rebuilt against the filled table.
				msg.what = ADD_FINISH;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}

	private void CancelAll() {
		showDialog(261);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				sqllist = sewageDao.find();
				// The CANCEL_FINISH branch then shows 0 and reruns the search, so rows are rebuilt
				// against the emptied table.
				sewageDao.deleteAll();
				Num = 0;
				sqllist = sewageDao.find();
				Message msg = Message.obtain();
				msg.what = CANCEL_FINISH;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
}
