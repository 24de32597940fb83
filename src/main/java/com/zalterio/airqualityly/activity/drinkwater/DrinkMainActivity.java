/*
 * Runs the drinking-water module: five tab buttons swap real-time, history, over-limit, map and
 * more fragments into the central frame, while the top bar offers refresh, home, title and share
 * actions. On start it fills the list of drinking-water sites from a cache file. When that file is
 * empty, it requests the list from the server behind a progress dialog, then parses and caches the
 * reply. The parsed list feeds the real-time fragment and the static category1 strings, and
 * pageName records the current tab so back, home and refresh know where they are.
 */
package com.zalterio.airqualityly.activity.drinkwater;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.activity.common.fragment.MapFragment;
import com.zalterio.airqualityly.activity.common.fragment.MoreDetailFragment;
import com.zalterio.airqualityly.activity.common.fragment.MoreFragment;
import com.zalterio.airqualityly.activity.drinkwater.fragment.AlarmFragment;
import com.zalterio.airqualityly.activity.drinkwater.fragment.HistoryFragment;
import com.zalterio.airqualityly.activity.drinkwater.fragment.OverDataFragment;
import com.zalterio.airqualityly.activity.drinkwater.fragment.RealTimeFragment;
import com.zalterio.airqualityly.model.DrinkSiteModel;
import com.zalterio.airqualityly.util.AminActivity;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DataCacheUtil;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ScreenShot;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class DrinkMainActivity extends FragmentActivity implements View.OnClickListener
{
	private RadioButton air_ss;
	private RadioButton air_ls;
	private RadioButton air_yb;
	private RadioButton air_dt;
	private RadioButton air_gd;

	private ImageView update;
	private ImageView home;
	private ImageView fenxiang;
	private TextView top_title;
	private ImageView top_dibiao;

	private RealTimeFragment rtfragment;
	private HistoryFragment hfragment;
	private OverDataFragment odfragment;
	private MapFragment mapfragment;
	private MoreFragment mfragment;
	private AlarmFragment ffragment;

	private List<DrinkSiteModel> drinkList;
	/**
	 * Holds one "name@id@area" string per site, rebuilt on each parse; it is public and static, so
	 * it can be read without an instance.
	 */
	public static String[] category1 = null;
	
	/**
	 * Takes ss, ls, yb, dt or gd from the tab clicks; the title, home, refresh and back handlers
	 * branch on it.
	 */
	public String pageName = "ss";// 用于后退其他页面的时候定位
	public FragmentTransaction ft;

	/**
	 * Cache directory from DataCacheUtil.getCacheDir, set in init before any read or write of the
	 * drinkcachefile entry.
	 */
	private static String drinkCacheFile = null;// 饮用水缓存

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drink_main);
		init();
	}

	private void init()
	{
		drinkCacheFile = DataCacheUtil.getCacheDir(this);
		initView();
		initEvent();
	}

	private void initView()
	{
		air_ss = (RadioButton) findViewById(R.id.air_ss);
		air_ls = (RadioButton) findViewById(R.id.air_ls);
		air_yb = (RadioButton) findViewById(R.id.air_yb);
		air_yb.setBackgroundResource(R.drawable.ment_cb);
		air_dt = (RadioButton) findViewById(R.id.air_dt);
		air_gd = (RadioButton) findViewById(R.id.air_gd);

		update = (ImageView) findViewById(R.id.update);
		home = (ImageView) findViewById(R.id.home);
		fenxiang = (ImageView) findViewById(R.id.fenxiang);

		top_title = (TextView) findViewById(R.id.top_title);
		top_dibiao = (ImageView) findViewById(R.id.top_dibiao);
	}

	private void initEvent()
	{
		initClick();
		update.setOnClickListener(this);
		home.setOnClickListener(this);
		fenxiang.setOnClickListener(this);
		top_title.setOnClickListener(this);
		top_dibiao.setOnClickListener(this);
		
		DataCacheUtil dcUtil = new DataCacheUtil();
		// A non-empty cache entry is parsed and shown with no request; otherwise dialog 257
		// appears and the site list is fetched on the thread pool with an empty post body.
		if (dcUtil.readFileByChars(drinkCacheFile, "drinkcachefile").length() > 0)
		{
			ProcessingData(dcUtil.readFileByChars(drinkCacheFile, "drinkcachefile"));
			addFragmentView();
		}
		else
		{
			showDialog(257);
			String targetUrl = "/DrkWaterService/GetSubList";
			List<BasicNameValuePair> data = PostData();
			// Operating parses and caches the reply, and CallBackListener closes the dialog and
			// shows the fragment; addFragmentView needs the drinkList that the parse produces.
			DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0, targetUrl, data, new CallBackListener(), this, new Operating(), null);
			ThreadPoolUtils.execute(do_getEnterpriseList);
		}
	}

	private List<BasicNameValuePair> PostData()
	{
		List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
		return data;
	}

	private void addFragmentView()
	{
		// With no sites nothing is loaded into the frame, but disabling the real-time tab still
		// marks it as current.
		if (drinkList != null && drinkList.size() > 0)
		{
			DrinkSiteModel drink = drinkList.get(0);
			// The title shows the first site's name, and RealTimeFragment receives the whole list.
			setTitle(drink.SName);
			ft = getSupportFragmentManager().beginTransaction();
			// 加载fragment
			rtfragment = new RealTimeFragment(drinkList);
			ft.replace(R.id.cen_frame, rtfragment);
			ft.commit();
		}
		air_ss.setClickable(false);
	}

	/**
	 * 解析数据
	 * 
	 * @param result
	 */
	private void ProcessingData(String result)
	{
		Type typeOfT = new TypeToken<List<DrinkSiteModel>>()
		{
		}.getType();
		drinkList = JsonHelper.parseObject(result, typeOfT);
		// Example: a site with SName A, SID 7 and an empty SAreaName becomes "A@7@济宁"; a non-empty
		// area name replaces the default.
		category1 = new String[drinkList.size()];
		for (int i = 0; i < drinkList.size(); i++)
		{
			DrinkSiteModel drink = drinkList.get(i);
			String areaname = "济宁";
			if(drink.SAreaName != null && !drink.SAreaName.equals("")){
				areaname = drink.SAreaName;
			}
			category1[i] = drink.SName + "@" + drink.SID + "@" + areaname;
		}
	}

	public void setTitle(String name)
	{
		top_title.setText(name);
	}

	private void initClick()
	{
		air_ss.setOnClickListener(this);
		air_ls.setOnClickListener(this);
		air_yb.setOnClickListener(this);
		air_dt.setOnClickListener(this);
		air_gd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

		// setOnClickListener also makes each tab clickable again, so once the chosen case disables
		// its own tab, only that tab is unclickable.
		initClick();
		switch (v.getId())
		{
		case R.id.air_ss:// 实时
			pageName = "ss";
			air_ss.setClickable(false);
			top_title.setText(R.string.top_title_shishi);
			update.setVisibility(View.VISIBLE);
			fenxiang.setVisibility(View.VISIBLE);
			top_dibiao.setVisibility(View.INVISIBLE);
			rtfragment = new RealTimeFragment(drinkList);
			ft.replace(R.id.cen_frame, rtfragment);
			ft.commit();
			break;
		case R.id.air_ls:// 历史
			pageName = "ls";
			air_ls.setClickable(false);
			top_title.setText(R.string.top_title_lishi);
			update.setVisibility(View.INVISIBLE);
			fenxiang.setVisibility(View.INVISIBLE);
			top_dibiao.setVisibility(View.VISIBLE);
			hfragment = new HistoryFragment();
			ft.replace(R.id.cen_frame, hfragment);
			ft.commit();

			break;
		case R.id.air_yb:// 超标
			pageName = "yb";
			air_yb.setClickable(false);
			update.setVisibility(View.VISIBLE);
			fenxiang.setVisibility(View.VISIBLE);
			top_dibiao.setVisibility(View.INVISIBLE);
			top_title.setText(R.string.top_title_chaobiao);
			odfragment = new OverDataFragment(this);
			ft.replace(R.id.cen_frame, odfragment);
			ft.commit();
			break;
		case R.id.air_dt:// 地图
			pageName = "dt";
			air_dt.setClickable(false);
			update.setVisibility(View.INVISIBLE);
			fenxiang.setVisibility(View.INVISIBLE);
			top_dibiao.setVisibility(View.INVISIBLE);
			top_title.setText(R.string.top_title_ditu);
			mapfragment = MapFragment.newInstance(3);
			ft.replace(R.id.cen_frame, mapfragment);
			ft.commit();
			break;
		case R.id.air_gd:// 更多
			pageName = "gd";
			air_gd.setClickable(false);
			update.setVisibility(View.INVISIBLE);
			fenxiang.setVisibility(View.INVISIBLE);
			top_dibiao.setVisibility(View.INVISIBLE);
			top_title.setText(R.string.top_title_gengduo);
			mfragment = MoreFragment.newInstance(3);
			ft.replace(R.id.cen_frame, mfragment);
			ft.commit();
			break;
		case R.id.top_title:
		case R.id.top_dibiao:
			// Only the history tab reacts, by broadcasting the history title action.
			if (pageName != null && pageName.equals("ls"))
			{
				Intent localIntent = new Intent("com.lastTNT.history.title.action");
				sendBroadcast(localIntent);
			}
			break;
		case R.id.home:
			// Home on any tab but real time switches to real time through a simulated click; on
			// real time it exits.
			if (pageName != null && !pageName.equals("ss"))
			{
				air_ss.performClick();
			}
			else
			{
				exit();
			}
			break;
		case R.id.update:
			// 发送广播信息,更新当前页面
			if (pageName != null && pageName.equals("ss"))
			{
				// Refresh on real time broadcasts a reload; on tabs other than over-limit it does
				// nothing.
				Intent intent1 = new Intent("com.lastTNT.realtime.action");
				sendBroadcast(intent1);
			}
			else if (pageName != null && pageName.equals("yb"))
			{
				// The first update on the over-limit tab shows the month's over-limit pool;
				// later ones reload it.
				if (ffragment == null || !ffragment.isVisible())
				{
					ffragment = new AlarmFragment();
					ft.replace(R.id.cen_frame, ffragment).commit();
					// Leaving the switch here skips the alarm broadcast for this press.
					break;
				}
				Intent intent1 = new Intent("com.lastTNT.alarm.action");
				sendBroadcast(intent1);
			}
			break;
		case R.id.fenxiang:
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			// The screenshot name is JNHJ plus a 14-digit yyyyMMddHHmmss timestamp, and the same
			// name builds the png path attached to the share intent.
			String file_name = "JNHJ" + df.format(new Date());
			ScreenShot.shoot(this, file_name);

			String strFileName = Constant.FUL_FILE_PATH + file_name + ".png";
			Toast.makeText(this, "截图已保存到" + Constant.FILE_PATH + strFileName, Toast.LENGTH_SHORT).show();

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			File file = new File(strFileName);
			intent.putExtra(Intent.EXTRA_TEXT, "分享");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, "分享"));
			break;
		}
	}

	// 返回键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// On another tab, back returns to the more tab when a MoreDetailFragment fills the
			// frame and to real time otherwise; on real time it exits.
			if (pageName != null && !pageName.equals("ss"))
			{
				if (MoreDetailFragment.class.getName().toString()
						.equals(getSupportFragmentManager().findFragmentById(R.id.cen_frame).getClass().getName().toString()))
				{
					air_gd.performClick();
				}
				else
				{
					air_ss.performClick();
				}
			}
			else
			{
				exit();
			}
		}
		return false;
	}

	private void exit()
	{
		// Shared by the home and back handlers when the real-time tab is current.
		finish();
		AminActivity activity = new AminActivity(this);
		activity.ExitActivity();
	}

	// 创建进度对话框
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Ids 257 to 259 pick the progress text; the dialog is shown at once and also returned for
		// the activity to manage, and CallBackListener removes 257.
		switch (id)
		{
		case 257:
			Dialog dialog_init = CustomDialog.createProgressDialog(this, getString(R.string.dialog_init));
			dialog_init.show();
			return dialog_init;
		case 258:
			Dialog dialog_load = CustomDialog.createProgressDialog(this, getString(R.string.dialog_load));
			dialog_load.show();
			return dialog_load;
		case 259:
			Dialog dialog_loadData = CustomDialog.createProgressDialog(this, getString(R.string.dialog_loaddata));
			dialog_loadData.show();
			return dialog_loadData;
		}
		return super.onCreateDialog(id);
	}

	private class CallBackListener implements DoHttpRequest.CallbackListener
	{
		@Override
		public void callBack(String result)
		{
			removeDialog(257);
			// A null or empty reply leaves the frame as it was and only closes the dialog.
			if (result != null && !result.equals(""))
			{
				addFragmentView();
			}
		}
	}

	private class Operating implements DoHttpRequest.OperatingDataListener
	{
		@Override
		public void callOperatingData(String result)
		{
			// Only a non-empty reply is parsed and written to the cache, so a later start can skip
			// the request.
			if (result != null && !result.equals(""))
			{
				ProcessingData(result);
				DataCacheUtil dcUtil = new DataCacheUtil();
				dcUtil.create(drinkCacheFile, "drinkcachefile", result);
			}
		}
	}
}
