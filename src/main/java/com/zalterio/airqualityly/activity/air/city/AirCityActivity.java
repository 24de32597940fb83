/*
 * Runs the city-level air quality screen. A row of bottom radio buttons swaps fragments into
 * cen_frame, and the top bar opens site dialogs, refreshes, goes home or shares a screenshot. On
 * start it loads a city list and then a site list, each from a file cache when one exists and
 * otherwise from the server on the thread pool. ProcessingData turns cities into "name@code"
 * entries and then starts site loading, which SiteProcessingData groups under each city. WRCD
 * holds a level string per city, and onColorChanged turns it into a background through
 * changeColor.
 */
package com.zalterio.airqualityly.activity.air.city;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalterio.airqualityly.activity.air.city.fragment.CityRankFragment;
import com.zalterio.airqualityly.activity.air.city.fragment.CityRealTimeFragment;
import com.zalterio.airqualityly.activity.air.city.fragment.ForecastFragment;
import com.zalterio.airqualityly.activity.air.downtown.fragment.HistoryFragment;
import com.zalterio.airqualityly.activity.air.province.fragment.RealTimeProvinceFragment;
import com.zalterio.airqualityly.activity.common.fragment.city.MapFragment;
import com.zalterio.airqualityly.activity.common.fragment.MoreFragment;
import com.zalterio.airqualityly.model.CitysModel;
import com.zalterio.airqualityly.model.ServerUrlModel;
import com.zalterio.airqualityly.model.SubSiteModel;
import com.zalterio.airqualityly.util.AminActivity;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.CustomDialog;
import com.zalterio.airqualityly.util.DataCacheUtil;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.ScreenShot;
import com.zalterio.airqualityly.util.SharedPrefer;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.http.TNTHttpRequest;
import com.zalterio.airqualityly.util.http.TNTHttpRequestCallBackListener;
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

public class AirCityActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Both cache paths get the same directory from DataCacheUtil.getCacheDir in init; the two
	 * caches differ only by file name, "citiescache" and "subsitechche".
	 */
	private static String CitiesCacheFile = null;
	private static String SubSiteCacheFile = null;
	/**
	 * Static so other classes can reach the layout; onDestroy clears it only while it still points
	 * at this activity's own view.
	 */
	public static RelativeLayout mainbackground;
	/**
	 * Static, so it stays set across activity instances; null until ProcessingData runs, and
	 * initEvent reads null as "site loading is still ahead".
	 */
	public static String[] category1 = null;
	/**
	 * Row i holds city i's own "name@code" entry first, followed by that city's sites as
	 * "name@id".
	 */
	public String[][] category2 = null;
	/**
	 * Page number returned by a site dialog: 3 or 4 leads to the real-time fragment, any other
	 * value to history.
	 */
	private int List_Page=0;
	/**
	 * Chooses the dialog the title opens: the default value opens HomePageSiteDialogActivity, "0"
	 * opens StateControlledDialogActivity, any other non-null value opens
	 * RealTimeSiteDialogActivity with the code as an extra. Only the air_ss case writes it here.
	 */
	private String code = "370800";
	public FragmentTransaction ft;
	private RadioButton air_ss,air_ls,air_pm,air_yb,air_dt,air_gd;
	private CityRankFragment rfragment;
	private HistoryFragment hfragment;
	private ForecastFragment ffragment;
	private MapFragment mapfragment;
	private MoreFragment mfragment;
	private CityRealTimeFragment crtFragment;
	/**
	 * Short key of the page on screen; the title, home and update buttons branch on it.
	 */
	public String pageName ="ss";
	private List<CitysModel> cityList;
	/**
	 * Sized to the city count in addFragmentView and filled through setWRCD.
	 */
	private String[] WRCD;
	private List<SubSiteModel> subSiteList;
	/**
	 * A Handler built with no looper binds to the thread creating the activity, so drawable
	 * callbacks run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Last LayerDrawable that changeColor applied; the next fade starts from it.
	 */
	private Drawable oldBackground = null;
	
	@SuppressLint("NewApi")
	private Drawable.Callback drawableCallback = new Drawable.Callback() {
		@SuppressLint("NewApi")
		@Override
		public void invalidateDrawable(Drawable who) {
			mainbackground.setBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			// Drawable scheduling passes an uptime-based time, which is the clock postAtTime
			// expects.
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_city);
		init();
	}

	@Override
	protected void onDestroy() {
		// The identity check keeps a newer instance's layout from being cleared when an older
		// activity is destroyed.
		if (mainbackground == findViewById(R.id.mainbackground)) {
			mainbackground = null;
		}
		super.onDestroy();
	}
	private void init() {
		CitiesCacheFile = DataCacheUtil.getCacheDir(this);
		SubSiteCacheFile = DataCacheUtil.getCacheDir(this);
		initView();
		initEvent();
	}
	private void initView() {
		air_ss = (RadioButton) findViewById(R.id.air_ss);
		air_ls = (RadioButton) findViewById(R.id.air_ls);
		air_pm = (RadioButton) findViewById(R.id.air_pm);
		air_yb = (RadioButton) findViewById(R.id.air_yb);
		air_dt = (RadioButton) findViewById(R.id.air_dt);
		air_gd = (RadioButton) findViewById(R.id.air_gd);
		
		mainbackground = (RelativeLayout) findViewById(R.id.mainbackground);
		// The top bar and history button are hidden in the layout and shown for this screen.
		findViewById(R.id.top_btnbar).setVisibility(View.VISIBLE);
		air_ls.setVisibility(View.VISIBLE);
	}
	private void initEvent() {
		initClick();
		getNJDURL();
		
		DataCacheUtil dcUtil = new DataCacheUtil();
		// An empty read means no cache; the file is read again to get the text passed on.
		if(dcUtil.readFileByChars(CitiesCacheFile,"citiescache").length()>0){
			ProcessingData(dcUtil.readFileByChars(CitiesCacheFile,"citiescache"));
			addFragmentView();
		}else{
			// Progress dialog 257 stays up until CallBackListener removes it.
			showDialog(257);
			// Operating parses and caches the answer; CallBackListener closes the dialog and adds
			// the first fragment.
			DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0, "/AirService/GetCitysModel",PostData(this.code), new CallBackListener(),this,new Operating(),null);
			ThreadPoolUtils.execute(do_getEnterpriseList);
		}
		
		// Because category1 is static, it may also hold entries from an earlier instance at this
		// point.
		if(category1 == null){
			// ProcessingData loads the site data once category1 exists.
		}else if(dcUtil.readFileByChars(SubSiteCacheFile,"subsitechche").length()>0){
			SiteProcessingData(dcUtil.readFileByChars(SubSiteCacheFile,"subsitechche"));
		}else{
			DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0, "/AirService/GetCitySubList",PostData(null),null ,this,new SiteOperating(),null);
			ThreadPoolUtils.execute(do_getEnterpriseList);
		}
	}
	
	/**
	 * Called with null for the site list, which still sends an "stcode" pair.
	 */
	private List<BasicNameValuePair>  PostData(String code) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		
		postData.add(new BasicNameValuePair("stcode",code));

		return postData;
	}
	
	/**
	 * Example: [{Name:"A",Code:"1"}] gives category1 = {"A@1"}. A result that fails to parse
	 * becomes an empty list, so category1 is an empty array, not null.
	 */
	private void ProcessingData(String result) {
		Type type = new TypeToken<List<CitysModel>>(){}.getType();
		cityList = JsonHelper.parseObject(result, type);
		if (cityList==null) {
			cityList = new ArrayList<CitysModel>();
		}
		category1 = new String[cityList.size()];
		for (int i = 0; i < cityList.size(); i++) {
			CitysModel city = cityList.get(i);
			category1[i] = city.Name+"@"+city.Code;
		}
		
		DataCacheUtil dcUtil = new DataCacheUtil();
		// Sites are loaded only after category1 exists, since SiteProcessingData indexes it.
		if(dcUtil.readFileByChars(SubSiteCacheFile,"subsitechche").length()>0){
			SiteProcessingData(dcUtil.readFileByChars(SubSiteCacheFile,"subsitechche"));
		}else{
			DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0, "/AirService/GetCitySubList",PostData(null) ,null,this,new SiteOperating(),null);
			ThreadPoolUtils.execute(do_getEnterpriseList);
		}
	}
	/**
	 * 站点处理
	 */
	private void SiteProcessingData(String result) {
		Type type = new TypeToken<List<SubSiteModel>>(){}.getType();
		subSiteList = JsonHelper.parseObject(result, type);
		if (subSiteList==null) {
			subSiteList = new ArrayList<SubSiteModel>();
		}
		
		ArrayList<ArrayList<String>> subArray = new ArrayList<ArrayList<String>>();
		// Example: category1 {"A@1"} with a site Stcode "1", Enterprise_name "S1", Substation_id
		// "9" gives the row {"A@1","S1@9"}.
		for (int i = 0; i < category1.length; i++) {
			String[] temp = category1[i].split("@");
			subArray.add(new ArrayList<String>());
			subArray.get(i).add(temp[0]+"@"+temp[1]);
			for(SubSiteModel sub : subSiteList){
				// Every city scans the whole site list; sites whose Stcode matches no city appear
				// in no row.
				if(temp[1].equals(sub.Stcode)){
					subArray.get(i).add(sub.Enterprise_name+"@"+sub.Substation_id);
				}
			}
		}
		// Copies the lists into jagged arrays of matching lengths, one row per city.
		category2 = new String[category1.length][];
		for(int i =0;i<category1.length;i++){
			category2[i] = new String[subArray.get(i).size()];
			for(int j = 0;j<subArray.get(i).size();j++){
				category2[i][j] = subArray.get(i).get(j);
			}
		}
	}
	
	private void addFragmentView() {
		// With an empty city list WRCD keeps its earlier value.
		if(cityList!=null && cityList.size() >0){
			WRCD = new String[cityList.size()];
		}
		// The first screen is the city ranking, so pageName becomes "pm" and its button is made
		// unclickable.
		ft=getSupportFragmentManager().beginTransaction();
		pageName ="pm";
		rfragment = new CityRankFragment();
		ft.replace(R.id.cen_frame, rfragment);
		ft.commit();
		air_pm.setClickable(false);
	}
	/**
	 * Dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 257 to 259 build progress dialogs with different messages and show them at once;
		// other ids fall back to the default.
		Dialog dialog;
		switch (id) {
		case 257:// 初始化加载界面
			dialog = CustomDialog.createProgressDialog(this,getString(R.string.dialog_init));
			dialog.show();
			break;
		case 258:// 加载图表
			dialog = CustomDialog.createProgressDialog(this,getString(R.string.dialog_loadtubiao));
			dialog.show();
			break;
		case 259:// 加载数据
			dialog = CustomDialog.createProgressDialog(this,getString(R.string.dialog_loaddata));
			dialog.show();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	/**
	 * Empty hooks; nothing in this class calls them.
	 */
	public void startOptional() {}
	public void stopOptional() {}
	
	private void initClick() {
		air_ss.setOnClickListener(this);
		air_ls.setOnClickListener(this);
		air_pm.setOnClickListener(this);
		air_yb.setOnClickListener(this);
		air_dt.setOnClickListener(this);
		air_gd.setOnClickListener(this);
		// Top bar buttons share this listener with the bottom buttons.
		for (int id : new int[]{R.id.top_title, R.id.top_dibiao, R.id.home, R.id.update, R.id.fenxiang}) findViewById(id).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The slide animation applies to every fragment swap made below.
		transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		Resources res = getResources();
		Drawable btnDrawable = res.getDrawable(R.drawable.bg);
		Drawable btnDrawable2 = res.getDrawable(R.drawable.wallpaper_bg_3);
		// setOnClickListener makes a view clickable again, so this re-enables every button before
		// the chosen case disables its own.
		initClick();
		switch (v.getId()) {
			case R.id.air_pm:
				mainbackground.setBackgroundDrawable(btnDrawable);
				pageName ="pm";
				rfragment = new CityRankFragment();
				transaction.replace(R.id.cen_frame, rfragment);
				transaction.commit();
				break;
			case R.id.air_ss:
				air_ss.setClickable(false);
				pageName ="ss";
				code = "370800";
				mainbackground.setBackgroundDrawable(btnDrawable2);
				// One RealTimePagerFragment page per city; the site dialogs' page 3/4 answer shows the station list.
				transaction.replace(R.id.cen_frame, new RealTimeProvinceFragment(cityList));
				transaction.commit();
				break;
			case R.id.air_ls:
				mainbackground.setBackgroundDrawable(btnDrawable);
				pageName ="ls";
				List_Page= 0;
				air_ls.setClickable(false);
				hfragment = new HistoryFragment();
				transaction.replace(R.id.cen_frame, hfragment);
				transaction.commit();
				break;
			case R.id.air_yb:
				mainbackground.setBackgroundDrawable(btnDrawable);
				pageName ="yb";
				air_yb.setClickable(false);
				ffragment = new ForecastFragment();
				transaction.replace(R.id.cen_frame, ffragment);
				transaction.commit();
				break;
			case R.id.air_dt:
				mainbackground.setBackgroundDrawable(btnDrawable);
				pageName ="dt";
				air_dt.setClickable(false);
				mapfragment = new MapFragment(1);
				transaction.replace(R.id.cen_frame, mapfragment);
				transaction.commit();
				break;
			case R.id.air_gd:
				mainbackground.setBackgroundDrawable(btnDrawable);
				pageName ="gd";
				
				air_gd.setClickable(false);
				mfragment = MoreFragment.newInstance(1);
				transaction.replace(R.id.cen_frame, mfragment);
				transaction.commit();
				break;
			case R.id.top_title:
			case R.id.top_dibiao:
				// On the history page the title sends a broadcast instead of opening a site
				// dialog.
				if(pageName != null && pageName.equals("ls")){
					sendBroadcast(new Intent("com.lastTNT.history.title.action"));
				}else{
					if(code != null && code.equals("370800")){
						//主页面
						Intent intent = new Intent().setClass(AirCityActivity.this, HomePageSiteDialogActivity.class);
						// The chosen site comes back through onActivityResult with request code 0.
						startActivityForResult(intent, 0);
					}else if(code != null && code.equals("0")){
						Intent intent = new Intent().setClass(AirCityActivity.this, StateControlledDialogActivity.class);
						startActivityForResult(intent, 0);
					}else{
						if(code != null){
							//实时数据选择
							Intent intentdialog = new Intent();
							intentdialog.setClass(AirCityActivity.this, RealTimeSiteDialogActivity.class);
							intentdialog.putExtra("code", code);
							// Opened without a result, so this dialog's choice does not return
							// through onActivityResult.
							startActivity(intentdialog);
						}
					}
				}
				break;
			case R.id.home:
				// From any other page, home goes back to real-time through performClick, which
				// runs the air_ss case; on the real-time page it exits.
				if(pageName != null && !pageName.equals("ss")){
					air_ss.performClick();
				}else{
					//退出
					exit();
				}
				break;
			case R.id.update:
				// Server addresses are fetched again on every refresh; only the real-time page
				// also gets a refresh broadcast.
				getNJDURL();
				if(pageName != null && pageName.equals("ss")){
					sendBroadcast(new Intent("com.lastTNT.realtime.action"));
				}
				break;
			case R.id.fenxiang:
				// 获取时间
		        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA); 
		        // 文件名
		        String fileName = "JNHJ" + df.format(new Date()); 
		        // 截图
		        ScreenShot.shoot(AirCityActivity.this,fileName);
				// From here fileName holds the full path under Constant.FUL_FILE_PATH, which the
				// shared File uses.
				fileName = Constant.FUL_FILE_PATH + fileName + ".png";
				Toast.makeText(AirCityActivity.this, "截图已保存到" + Constant.FILE_PATH + fileName, 0).show();
				// 这句用来分享图片
				Intent intentItem = new Intent("android.intent.action.SEND");
				intentItem.setType("image/*");
				File file = new File(fileName);
				intentItem.putExtra(Intent.EXTRA_TEXT, "分享");
				intentItem.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				// NEW_TASK lets the chooser start as its own task.
				intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intentItem, "分享"));
				break;
		}
	}
	
	/**
	 * 获取服务器地址
	 */
	public void getNJDURL() {
		// Back parses a ServerUrlModel; a non-empty url_errorlog replaces
		// MapApplication.ERROR_URL, and a non-empty url_province_airdeploy is saved under
		// MapApplication.systemSet. Null or empty fields keep earlier values.
		TNTHttpRequest tnt = new TNTHttpRequest("/Version/getserverurl",
												null, 
												new TNTHttpRequestCallBackListener() {
					@Override
					public void OperatingData(String result) {}
					
					@Override
					public void ErrorData(String result) {}
					
					@Override
					public void CacheBack(String result) {}
					
					@Override
					public void Back(String result) {
						ServerUrlModel url = JsonHelper.parseObject(
										result, ServerUrlModel.class);
						if (url != null) {
							if (url.url_errorlog != null && !url.url_errorlog.equals("")) {
								MapApplication.ERROR_URL = url.url_errorlog;
							}
							if (url.url_province_airdeploy != null && !url.url_province_airdeploy.equals("")) {
								SharedPrefer sp = new SharedPrefer();
								sp.setString(MapApplication.systemSet,
										"url_province_airdeploy",
										url.url_province_airdeploy);
							}
						}
					}
				}, this, 0);

			ThreadPoolUtils.execute(tnt);
	}

	
	/**
	 * 退出
	 */
	private void exit() {
		finish();
		// The activity finishes first, then AminActivity.ExitActivity runs with this activity.
		new AminActivity(this).ExitActivity();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Answers are used only with result code 0, which is the value of
		// Activity.RESULT_CANCELED, and only when extras are present.
		if(resultCode == 0){
			switch (resultCode) {
				case 0:
					if(data != null){
						String pName = data.getExtras().getString("pName");
						String subid = data.getExtras().getString("subid");
						List_Page = data.getExtras().getInt("page");
						// Pages 3 and 4 both show CityRealTimeFragment, check air_ss and make the
						// history button clickable again.
						if(List_Page == 3){
							FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
							air_ss.setClickable(false);
							pageName ="ss";
							crtFragment = new CityRealTimeFragment();
							transaction.replace(R.id.cen_frame, crtFragment);
							transaction.commit();
							air_ss.setChecked(true);
							air_ls.setClickable(true);
						}else if(List_Page == 4){
							FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
							air_ss.setClickable(false);
							pageName ="ss";
							crtFragment = new CityRealTimeFragment();
							transaction.replace(R.id.cen_frame, crtFragment);
							transaction.commit();
							air_ss.setChecked(true);
							air_ls.setClickable(true);
						}else{
							// Any other page opens history with the site preselected; for subid
							// "9" and pName "S1" the "citysite" argument is "9@S1".
							FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
							hfragment = new HistoryFragment();
							hfragment.setSelectSite(subid);
							Bundle bundle = new Bundle();
							bundle.putString("citysite",subid+"@"+pName);
							hfragment.setArguments(bundle);
							transaction.replace(R.id.cen_frame, hfragment);
							transaction.commit();
							sendBroadcast(new Intent("com.lastTNT.history.select.action"));
							pageName ="ls";
							air_ls.setChecked(true);
							air_ls.setClickable(false);
						}
					}
					break;
			}
		}
	}
	@SuppressLint("NewApi")
	private void changeColor(int newDrawable) {
		// Backgrounds change only above API 15; API 16 attaches drawableCallback, and API 17 and
		// up set the background directly.
		if(Build.VERSION.SDK_INT>15){
			Drawable colorDrawable;
			colorDrawable = getResources().getDrawable(newDrawable);
			Drawable bottomDrawable = getResources().getDrawable(R.drawable.actionbar_bottom);
			// actionbar_bottom is layered over the level color.
			LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});   
		
			if (oldBackground == null) {
		
				// 无渐变效果
				if(Build.VERSION.SDK_INT> 16){
					mainbackground.setBackgroundDrawable(ld);
				}else{
					ld.setCallback(drawableCallback);
				}
			}else{
				// Fades from the last layer to the new one over 1000 ms.
				TransitionDrawable td =new TransitionDrawable(new Drawable[]{oldBackground, ld});
				// 渐变效果
				if(Build.VERSION.SDK_INT> 16){
					mainbackground.setBackgroundDrawable(td);
				}else{
					td.setCallback(drawableCallback);
				}
				td.startTransition(1000);
			}
			// The layer, not the transition, is kept, so the next fade starts from the plain new
			// layer.
			oldBackground = ld;
		}
		
	}
	
	/**
	 * A null level is stored as the first level string; i is the city's position, and WRCD must
	 * already be allocated.
	 */
	public void setWRCD(String level,int i){
		if(level==null)
			level="一级";
		WRCD[i] = level;
	}
	/**
	 * The six level strings map in order to bg1 through bg6, and any other non-null level falls
	 * back to bg1. A null entry leaves the background alone, and any exception, such as an index
	 * outside WRCD, is discarded, so nothing changes.
	 */
	public void onColorChanged(int i){
		try{
			String level = WRCD[i];
			if(level==null){
				
			}else{
				int color = R.drawable.bg1;
				if(level.equals("一级")){
					color = R.drawable.bg1;
				}else if(level.equals("二级")){
					color = R.drawable.bg2;
				}else if(level.equals("三级")){
					color = R.drawable.bg3;
				}else if(level.equals("四级")){
					color = R.drawable.bg4;
				}else if(level.equals("五级")){
					color = R.drawable.bg5;
				}else if(level.equals("六级")){
					color = R.drawable.bg6;
				}
				changeColor(color);
				
			}
		}catch (Exception e) {
		}
	}
	/**
	 * Parses sites first, then caches only a non-empty answer that is not "[]", so an empty answer
	 * is not stored and the next start asks the server again.
	 */
	private class SiteOperating implements DoHttpRequest.OperatingDataListener{
		@Override
		public void callOperatingData(String result) {
			SiteProcessingData(result);
			if(result != null && !result.equals("") && !result.equals("[]")){
				DataCacheUtil dcUtil = new DataCacheUtil();
				dcUtil.create(SubSiteCacheFile,"subsitechche",result);
			}
		}
	}
	/**
	 * Closes the loading dialog opened in initEvent and shows the first fragment.
	 */
	private class CallBackListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			removeDialog(257);
			addFragmentView();
		}
	}
	/**
	 * Same parse-then-cache order as SiteOperating, but for the city list and its cache file.
	 */
	private class Operating implements DoHttpRequest.OperatingDataListener{
		@Override
		public void callOperatingData(String result) {
			ProcessingData(result);
			if(result != null && !result.equals("") && !result.equals("[]")){
				DataCacheUtil dcUtil = new DataCacheUtil();
				dcUtil.create(CitiesCacheFile,"citiescache",result);
			}
		}
	}
}
