/*
 * Shows the real-time air reading for one station: a headline AQI with grade, colour, face icon
 * and tip, six pollutant readings, and a needle that rotates to the AQI. When the activity is
 * created, initData draws any cached reading at once and fetches a fresh one unless the cache is
 * less than an hour old. A fetch runs DoHttpRequest on the thread pool: Operating parses the reply
 * into airRealTime and caches it, and CallBackListener clears the refresh state and redraws from
 * airRealTime. The refresh button broadcasts an action, so each instance whose receiver is
 * registered (between onResume and onPause) fetches again and skips the cache.
 */
package com.zalterio.airqualityly.activity.air.downtown.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterio.airqualityly.activity.air.city.AirCityActivity;
import com.zalterio.airqualityly.activity.air.downtown.HomePageSiteDialogActivity;
import com.zalterio.airqualityly.activity.air.downtown.RealTimeSiteDialogActivity;
import com.zalterio.airqualityly.activity.air.downtown.StateControlledDialogActivity;
import com.zalterio.airqualityly.activity.air.province.fragment.RealTimeProvinceFragment;
import com.zalterio.airqualityly.model.AirPollutants;
import com.zalterio.airqualityly.model.AirRealTimeModel;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.DataCacheUtil;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ScreenShot;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.view.ScrollTextView;
import com.zalterio.envds_jining_byly.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * 实时数据
 */
@SuppressLint("ValidFragment")
public class RealTimePagerFragment extends Fragment implements OnClickListener {
	private View mView;
	private String code;// 站点code
	private String name;// 站点名称
	private TextView aqi_title, air_dengji, jibie, tip, shouyao;// AQI值,污染程度,级别,温馨提示,首要污染物
	private ScrollTextView updatetime;// 实时更新时间
	private TextView showcon1, showcon2, showcon3, showcon4, showcon5,
			showcon6;// 显示6个污染物的度数
	private TextView city_name_text;// 城市名称
	private TextView showtip1, showtip2, showtip3, showtip4, showtip5, showtip6;// 显示6个污染物的名字
	private ImageView ion, update, fenxiang;// 空气质量描述图,刷新按钮,分享按钮
	private TextView update_tip;// 刷新按钮文字
	private LinearLayout city_name;// ＭＡＰＩＣＯＮ
	private Button btn_nongdu, btn_iaqi;
	/**
	 * Static, so all instances share it; the delayed needle animations are posted here.
	 */
	private static Handler handler = new Handler();
	/**
	 * Display mode read by fillingDate: true shows IAQI values, false shows concentrations with
	 * units.
	 */
	private boolean isaqi = false;
	/**
	 * Stops the needle from animating again on each redraw; it is reset to false before every
	 * request so fresh data animates once.
	 */
	private boolean isAnim = false;
	/**
	 * Top IAQI from the last redraw, kept so setUserVisibleHint can replay the needle; while it is
	 * 0 no animation starts.
	 */
	private int aqi = 0;
	private boolean isUserVisible = false;
	private RealTimePagerReciver rreciver;// 自定义广播接收器
	/**
	 * "ariqu" plus the station code, so each station has its own cache file; the empty constructor
	 * leaves just "ariqu".
	 */
	private StringBuffer CacheFileCode = new StringBuffer("ariqu");// 缓存文件名称
	private AirRealTimeModel airRealTime;// 返回的model类
	private String fenge = "--";// 缓存数据分隔符
	/**
	 * saveCache writes with this pattern and initData parses with it, so the stored time only has
	 * hour precision: a reading saved at 10:59 reads back as 10:00, and by 11:05 its age is
	 * already one hour and a new request is made.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH时",
			Locale.CHINA);// 缓存时间格式
	private String CachFilePath;// 缓存路径
	private int orderNum = 0;// 第几个站点
	private int pageflag = 0;// 页面类型,决定请求的接口
	private AirPollutants pm10poll, pm2_5poll, copoll, so2poll, no2poll,
			o3_1poll;// 污染物实体类
	private ImageView iv_needle;// 指针图片

	/**
	 * When the system recreates the fragment through this constructor, code, name, orderNum and
	 * pageflag keep their defaults (null, null, 0, 0).
	 */
	public RealTimePagerFragment() {
	}

	public RealTimePagerFragment(String code, String name, int orderNum,
			int pageflag) {
		this.code = code;
		CacheFileCode.append(code);// 缓存文件名称
		this.name = name;
		this.orderNum = orderNum;
		this.pageflag = pageflag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.air_real_time_pager, null);
		init();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cache directory needs the activity, so it is resolved here, and it must be set
		// before initData reads the cache.
		CachFilePath = DataCacheUtil.getCacheDir(getActivity());// 缓存路径
		initData();// 获取数据并显示
	}

	private void init() {
		initView();
		// The receiver is created in onCreateView, which runs before onResume registers it.
		rreciver = new RealTimePagerReciver();
	}

	private void initView() {
		update_tip = (TextView) mView.findViewById(R.id.update_tip);
		city_name = (LinearLayout) mView.findViewById(R.id.city_name);
		city_name.setOnClickListener(this);
		city_name_text = (TextView) mView.findViewById(R.id.city_name_text);
		city_name_text.setText(name);
		update = (ImageView) mView.findViewById(R.id.update);
		update.setOnClickListener(this);
		fenxiang = (ImageView) mView.findViewById(R.id.fenxiang);
		fenxiang.setOnClickListener(this);
		aqi_title = (TextView) mView.findViewById(R.id.aqi_title);
		air_dengji = (TextView) mView.findViewById(R.id.air_dengji);
		jibie = (TextView) mView.findViewById(R.id.jibie);
		iv_needle = (ImageView) mView.findViewById(R.id.iv_needle);// 指针
		btn_nongdu = (Button) mView.findViewById(R.id.btn_nongdu);// 浓度
		btn_iaqi = (Button) mView.findViewById(R.id.btn_iaqi);// IAQI

		// The visible button is the one that switches modes: btn_nongdu shows while isaqi is false
		// (concentrations shown), and tapping it switches to IAQI and shows btn_iaqi instead, and
		// the reverse.
		if (isaqi) {
			btn_iaqi.setVisibility(View.VISIBLE);
			btn_nongdu.setVisibility(View.INVISIBLE);
		} else {
			btn_iaqi.setVisibility(View.INVISIBLE);
			btn_nongdu.setVisibility(View.VISIBLE);
		}
		btn_nongdu = (Button) mView.findViewById(R.id.btn_nongdu);
		btn_iaqi = (Button) mView.findViewById(R.id.btn_iaqi);
		btn_nongdu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_iaqi.setVisibility(View.VISIBLE);
				btn_nongdu.setVisibility(View.INVISIBLE);
				isaqi = true;
				fillingDate(isaqi);
			}
		});
		btn_iaqi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_iaqi.setVisibility(View.INVISIBLE);
				btn_nongdu.setVisibility(View.VISIBLE);
				isaqi = false;
				fillingDate(isaqi);
			}
		});
		showtip1 = (TextView) mView.findViewById(R.id.showtip1);
		showcon1 = (TextView) mView.findViewById(R.id.showcon1);
		showtip2 = (TextView) mView.findViewById(R.id.showtip2);
		showcon2 = (TextView) mView.findViewById(R.id.showcon2);
		showtip3 = (TextView) mView.findViewById(R.id.showtip3);
		showcon3 = (TextView) mView.findViewById(R.id.showcon3);
		showtip4 = (TextView) mView.findViewById(R.id.showtip4);
		showcon4 = (TextView) mView.findViewById(R.id.showcon4);
		showtip5 = (TextView) mView.findViewById(R.id.showtip5);
		showcon5 = (TextView) mView.findViewById(R.id.showcon5);
		showtip6 = (TextView) mView.findViewById(R.id.showtip6);
		showcon6 = (TextView) mView.findViewById(R.id.showcon6);
		shouyao = (TextView) mView.findViewById(R.id.shouyao);
		updatetime = (ScrollTextView) mView.findViewById(R.id.updatetime);
		tip = (TextView) mView.findViewById(R.id.tip);
		ion = (ImageView) mView.findViewById(R.id.ion);
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException, so the two must stay balanced.
		getActivity().unregisterReceiver(rreciver);
		super.onPause();
	}

	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lastTNT.realtime.action");
		getActivity().registerReceiver(rreciver, filter);
		super.onResume();
	}

	// 初始化数据
	private void initData() {
		// Any other failure ends here without a request, so the refresh tip stays visible.
		try {
			// 刷新状态
			update_tip.setVisibility(View.VISIBLE);
			// Hides refresh and share and shows the refresh tip until closeUpdate runs, either on
			// a fresh cache or when the request returns.
			update.setVisibility(View.GONE);
			fenxiang.setVisibility(View.GONE);
			DataCacheUtil dcUtil = new DataCacheUtil();
			String cachecon[] = null;
			// An empty file means no cache: cachecon stays null and hours keeps 1, so the request
			// branch runs.
			if (dcUtil.readFileByChars(CachFilePath, CacheFileCode.toString())
					.length() > 0) {
				cachecon = dcUtil.readFileByChars(CachFilePath,
						CacheFileCode.toString()).split(fenge);
			}
			int hours = 1;// 缓存距今的小时数
			if (cachecon != null) {
				try {
					Date nowDate = new Date();
					// Index 1 is the timestamp after the separator; a missing part or a bad format
					// throws into the catch below, which drops the cache and forces a request.
					Date oldDate = format.parse(cachecon[1]);
					// Integer division by one hour counts whole hours: a cache written 90 minutes ago
					// gives 1, one written 59 minutes ago gives 0.
					hours = (int) ((nowDate.getTime() - oldDate.getTime()) / (60 * 60 * 1000));
					airRealTime = JsonHelper.parseObject(cachecon[0],
							AirRealTimeModel.class);
					// The cache is drawn even when it is older than an hour, so old values stay on
					// screen until the request returns.
					fillingDate(isaqi);
				} catch (Exception e) {
					cachecon = null;// 缓存无效,重新请求
				}
			}
			// Only a cache that parsed and is less than one whole hour old skips the network.
			if ((cachecon != null && hours < 1)) {
				closeUpdate();
			} else {
				// pageflag picks the endpoint: 1 and 2 each have their own path, and any other
				// value uses the default; the receiver repeats this choice.
				String url = "/AirService/GetAirQuality";
				if (pageflag == 1) {
					url = "/AirService/GetAirQualityBySubId";
				} else if (pageflag == 2) {
					url = "/AirService/GetAirQualityForPRC";
				}
				isAnim = false;
				DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
						0, url, PostData(),
						new CallBackListener(), getActivity(),
						new Operating(), null);
				ThreadPoolUtils.execute(do_getEnterpriseList);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The request has one parameter, stcode, holding the station code; it is null for a fragment
	 * built through the empty constructor.
	 */
	private List<BasicNameValuePair> PostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("stcode", code));
		return postData;
	}

	/**
	 * Turns airRealTime into six AirPollutants for fillingDate. An empty IAQI becomes iaqi "0", so
	 * getMax can parse it as a number, and iaqi_real "--" for display; an empty value becomes
	 * "--".
	 */
	private void setDate() {
		pm10poll = new AirPollutants();
		if (airRealTime.PM10Iaqi == null || airRealTime.PM10Iaqi.equals("")) {
			pm10poll.setIaqi("0");
			pm10poll.setIaqi_real("--");
		} else {
			pm10poll.setIaqi_real(airRealTime.PM10Iaqi);
			pm10poll.setIaqi(airRealTime.PM10Iaqi);
		}
		pm10poll.setId(airRealTime.AirPM10Id);
		pm10poll.setName("PM10");
		if (airRealTime.PM10value == null || airRealTime.PM10value.equals("")) {
			pm10poll.setValue("--");
		} else {
			pm10poll.setValue(airRealTime.PM10value);
		}

		pm2_5poll = new AirPollutants();
		if (airRealTime.PM2_5Iaqi == null || airRealTime.PM2_5Iaqi.equals("")) {
			pm2_5poll.setIaqi("0");
			pm2_5poll.setIaqi_real("--");
		} else {
			pm2_5poll.setIaqi_real(airRealTime.PM2_5Iaqi);
			pm2_5poll.setIaqi(airRealTime.PM2_5Iaqi);
		}
		pm2_5poll.setId(airRealTime.AirPM2_5Id);
		pm2_5poll.setName("PM2.5");
		if (airRealTime.PM2_5value == null || airRealTime.PM2_5value.equals("")) {
			pm2_5poll.setValue("--");
		} else {
			pm2_5poll.setValue(airRealTime.PM2_5value);
		}

		copoll = new AirPollutants();
		if (airRealTime.COIaqi == null || airRealTime.COIaqi.equals("")) {
			copoll.setIaqi("0");
			copoll.setIaqi_real("--");
		} else {
			copoll.setIaqi_real(airRealTime.COIaqi);
			copoll.setIaqi(airRealTime.COIaqi);
		}
		copoll.setId(airRealTime.AirCOId);
		copoll.setName("CO");
		if (airRealTime.COvalue == null || airRealTime.COvalue.equals("")) {
			copoll.setValue("--");
		} else {
			copoll.setValue(airRealTime.COvalue);
		}

		so2poll = new AirPollutants();
		if (airRealTime.SO2Iaqi == null || airRealTime.SO2Iaqi.equals("")) {
			so2poll.setIaqi("0");
			so2poll.setIaqi_real("--");
		} else {
			so2poll.setIaqi_real(airRealTime.SO2Iaqi);
			so2poll.setIaqi(airRealTime.SO2Iaqi);
		}
		so2poll.setId(airRealTime.AirSO2Id);
		so2poll.setName("SO2");
		if (airRealTime.SO2value == null || airRealTime.SO2value.equals("")) {
			so2poll.setValue("--");
		} else {
			so2poll.setValue(airRealTime.SO2value);
		}

		no2poll = new AirPollutants();
		if (airRealTime.NO2Iaqi == null || airRealTime.NO2Iaqi.equals("")) {
			no2poll.setIaqi("0");
			no2poll.setIaqi_real("--");
		} else {
			no2poll.setIaqi_real(airRealTime.NO2Iaqi);
			no2poll.setIaqi(airRealTime.NO2Iaqi);
		}
		no2poll.setId(airRealTime.AirNO2Id);
		no2poll.setName("NO2");
		if (airRealTime.NO2value == null || airRealTime.NO2value.equals("")) {
			no2poll.setValue("--");
		} else {
			no2poll.setValue(airRealTime.NO2value);
		}

		o3_1poll = new AirPollutants();
		// O3 is set up in another order: iaqi_real is set first and replaced by "--" when empty,
		// and the "0" is also written back into airRealTime.O3_1Iaqi.
		o3_1poll.setIaqi_real(airRealTime.O3_1Iaqi);
		if (airRealTime.O3_1Iaqi == null || airRealTime.O3_1Iaqi.equals("")) {
			airRealTime.O3_1Iaqi = "0";
			o3_1poll.setIaqi_real("--");
		}
		o3_1poll.setIaqi(airRealTime.O3_1Iaqi);
		o3_1poll.setId(airRealTime.AirO3_1Id);
		o3_1poll.setName("O3-1");
		if (airRealTime.O3_1value == null || airRealTime.O3_1value.equals("")) {
			o3_1poll.setValue("--");
		} else {
			o3_1poll.setValue(airRealTime.O3_1value);
		}
	}

	// 填充数据
	@SuppressLint("ResourceAsColor")
	private void fillingDate(boolean isaqi) {
		// Nothing is drawn until a reading has been parsed from the cache or the network.
		if (airRealTime != null) {
			// The pollutant block is drawn only if at least one of these IAQI fields is non-empty;
			// otherwise only the placeholder tip and face are shown.
			if ((airRealTime.PM2_5Iaqi != null && !airRealTime.PM2_5Iaqi
					.equals(""))
					|| (airRealTime.PM10Iaqi != null && !airRealTime.PM10Iaqi
							.equals(""))

					|| (airRealTime.SO2Iaqi != null && !airRealTime.SO2Iaqi
							.equals(""))
					|| (airRealTime.NO2Iaqi != null && !airRealTime.NO2Iaqi
							.equals(""))
					|| (airRealTime.COIaqi != null && !airRealTime.COIaqi
							.equals(""))
					|| (airRealTime.O3_8Iaqi != null && !airRealTime.O3_8Iaqi
							.equals(""))) {

				// Runs on every redraw, so the six AirPollutants always match the current
				// airRealTime.
				setDate();
				// 污染物排序
				AirPollutants[] polliaqi = getMax(pm10poll, pm2_5poll, copoll,
						so2poll, no2poll, o3_1poll);
				// PM2.5、PM10、SO2均无有效值时不显示等级
				if ((airRealTime.PM2_5Iaqi == null
						|| airRealTime.PM2_5Iaqi.equals("0") || airRealTime.PM2_5Iaqi
							.equals(""))
						&& (airRealTime.PM10Iaqi == null
								|| airRealTime.PM10Iaqi.equals("0") || airRealTime.PM10Iaqi
									.equals(""))
						&& (airRealTime.SO2Iaqi == null
								|| airRealTime.SO2Iaqi.equals("0") || airRealTime.SO2Iaqi
									.equals(""))) {
					tip.setText("温馨提示：--");
					ion.setImageResource(R.drawable.face7_province);
				} else {
					aqi_title.setText(polliaqi[0].iaqi);
					// Can be parsed because setDate turns an empty IAQI into "0"; the value is
					// kept for the needle and for setUserVisibleHint.
					aqi = Integer.parseInt(polliaqi[0].iaqi);
					if (isUserVisible) {
						// The condition reduces to isAnim being false, so the needle animates once
						// per data load, and only while the page is visible.
						if (orderNum == 0 && isAnim == false || isAnim == false) {
							if (aqi > 0) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										handler.postDelayed(new Runnable() {

											@Override
											public void run() {
												startAnimation(aqi);
											}
										}, 500);

									}
								}).start();
							}
						}
					}
					// "--" would map to -1 before grading; JudgeAirQu's text picks one of the
					// branches below.
					String ariqudengji = UtilTool
							.JudgeAirQu(Integer
									.valueOf(polliaqi[0].iaqi.equals("--") ? "-1"
											: polliaqi[0].iaqi));
					jibie.setText(ariqudengji);
					String wentip = "温馨提示：";

					((AirCityActivity) getActivity()).setWRCD(ariqudengji,
							orderNum);
					// Reports the grade to the activity, which colours the page by it; the colour
					// callback fires only while RealTimeProvinceFragment.initNum is 0.
					if (RealTimeProvinceFragment.initNum == 0) {
						((AirCityActivity) getActivity()).onColorChanged(0);
					}
					// Each grade sets the headline colour, label, face icon and one of
					// Constant.tip[0] to [5]; any text not matched falls to the last branch, which
					// shows placeholders.
					if (ariqudengji.equals("无级")) {
						aqi_title
								.setTextColor(Color.rgb(255, 255, 255));
						air_dengji.setText("--");
						tip.setText(wentip + "--");
						ion.setImageResource(R.drawable.face7_province);

					} else if (ariqudengji.equals("一级")) {
						aqi_title
								.setTextColor(Color.rgb(25, 180, 27));
						air_dengji.setText("优");
						tip.setText(wentip + Constant.tip[0]);
						ion.setImageResource(R.drawable.face1_province);
					} else if (ariqudengji.equals("二级")) {
						aqi_title
								.setTextColor(Color.rgb(229, 210, 0));
						air_dengji.setText("良");
						tip.setText(wentip + Constant.tip[1]);
						ion.setImageResource(R.drawable.face2_province);
					} else if (ariqudengji.equals("三级")) {
						
						aqi_title
								.setTextColor(Color.rgb(228, 120, 51));
						air_dengji.setText("轻度污染");
						tip.setText(wentip + Constant.tip[2]);
						ion.setImageResource(R.drawable.face3_province);
					} else if (ariqudengji.equals("四级")) {
						aqi_title.setTextColor(Color.RED);
						air_dengji.setText("中度污染");
						tip.setText(wentip + Constant.tip[3]);
						ion.setImageResource(R.drawable.face4_province);
					} else if (ariqudengji.equals("五级")) {
						aqi_title
								.setTextColor(getActivity().getResources()
										.getColor(R.color.zise));
						air_dengji.setText("重度污染");
						tip.setText(wentip + Constant.tip[4]);
						ion.setImageResource(R.drawable.face5_province);
					} else if (ariqudengji.equals("六级")) {
						aqi_title.setTextColor(getActivity().getResources()
								.getColor(R.color.hehongse));
						air_dengji.setText("严重污染");
						tip.setText(wentip + Constant.tip[5]);
						ion.setImageResource(R.drawable.face6_province);
					} else {
						aqi_title
								.setTextColor(getActivity().getResources()
										.getColor(R.color.white));
						air_dengji.setText("--");
						tip.setText(wentip + "--");
						ion.setImageResource(R.drawable.face7_province);
					}

					// For no grade or grade one the primary pollutant shows "--"; otherwise it is
					// the name of polliaqi[0].
					shouyao.setText("首要污染物："
							+ (ariqudengji.equals("无级")
									|| ariqudengji.equals("一级") ? "--"
									: polliaqi[0].name));
				}
			
				String unit = "μg/m3";

				// Rows 1 to 6 follow getMax's order, so row 1 always holds the pollutant with the
				// highest IAQI.
				showtip1.setText(polliaqi[0].name);
				// isaqi chooses between IAQI values and concentrations with the μg/m3 unit (CO in
				// mg/m3), in the same order as polliaqi.
				if (isaqi) {
					showcon1.setText(polliaqi[0].iaqi_real);
				} else {
					showcon1.setText(polliaqi[0].value + unitOf(polliaqi[0], unit));
				}
				showtip2.setText(polliaqi[1].name);
				if (isaqi) {
					showcon2.setText(polliaqi[1].iaqi_real);
				} else {
					showcon2.setText(polliaqi[1].value + unitOf(polliaqi[1], unit));
				}
				showtip3.setText(polliaqi[2].name);
				if (isaqi) {
					showcon3.setText(polliaqi[2].iaqi_real);
				} else {
					showcon3.setText(polliaqi[2].value + unitOf(polliaqi[2], unit));
				}
				showtip4.setText(polliaqi[3].name);
				if (isaqi) {
					showcon4.setText(polliaqi[3].iaqi_real);
				} else {
					showcon4.setText(polliaqi[3].value + unitOf(polliaqi[3], unit));
				}
				showtip5.setText(polliaqi[4].name);
				if (isaqi) {
					showcon5.setText(polliaqi[4].iaqi_real);
				} else {
					showcon5.setText(polliaqi[4].value + unitOf(polliaqi[4], unit));
				}
				showtip6.setText(polliaqi[5].name);
				if (isaqi) {
					showcon6.setText(polliaqi[5].iaqi_real);
				} else {
					showcon6.setText(polliaqi[5].value + unitOf(polliaqi[5], unit));
				}
				

			} else {
				tip.setText("温馨提示：--");
				ion.setImageResource(R.drawable.face7_province);
			}
			// This local date-only format hides the cache format field; the hour is added
			// separately as getHours() + 1, so a time in hour 14 shows as 15时.
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日",
					Locale.CHINA);
			updatetime
					.setText(airRealTime.time == null ? "暂无时间记录" : "更新于"
							+ format.format(airRealTime.time)
							+ (airRealTime.time.getHours() + 1) + "时");
		}
	}

	/**
	 * One pass that swaps any larger IAQI into slot 0, so only slot 0 is the maximum and the rest
	 * stay partly shuffled. For 30, 50, 40, 80, 10, 20 it swaps at 50 and at 80 and gives 80, 30,
	 * 40, 50, 10, 20. The comparison is strict, so on a tie the earlier input keeps slot 0, and
	 * PM10, passed first, wins ties. A non-numeric iaqi makes Integer.valueOf throw.
	 */
	private AirPollutants[] getMax(AirPollutants iaqi1, AirPollutants iaqi2,
			AirPollutants iaqi3, AirPollutants iaqi4, AirPollutants iaqi5,
			AirPollutants iaqi6) {
		AirPollutants[] temp = { iaqi1, iaqi2, iaqi3, iaqi4, iaqi5, iaqi6 };
		for (int i = 0; i < temp.length; i++) {
			if (Integer.valueOf(temp[i].iaqi) > Integer
					.valueOf(temp[0].iaqi)) {
				AirPollutants old = temp[0];
				temp[0] = temp[i];
				temp[i] = old;
			}
		}
		return temp;
	}

	// 保存缓存
	private void saveCache(String result) {
		// The cache is the raw reply, the "--" separator, then the hour timestamp, which is the
		// layout initData splits.
		DataCacheUtil dcUtil = new DataCacheUtil();
		Date date = new Date();
		String cachcon = result + fenge + format.format(date);
		dcUtil.create(CachFilePath, CacheFileCode.toString(), cachcon);
	}

	// 关闭正在刷新状态
	private void closeUpdate() {
		// Undoes the refresh state set by initData and the receiver.
		update_tip.setVisibility(View.GONE);
		update.setVisibility(View.VISIBLE);
		fenxiang.setVisibility(View.VISIBLE);
	}

	protected void startAnimation(int aqiValue) {
		// Maps AQI to degrees piecewise: each band of 50 up to 200 covers 30°, 200 to 300 covers
		// 30° over 100, and 300 to 500 covers 30° over 200, reaching 180° at 500. So 75 gives 15 +
		// 30 = 45° and 250 gives 15 + 120 = 135°. Above 500 end stays 0 and the needle does not
		// turn.
		int begin = 0, end = 0;
		if (aqiValue <= 50) {
			end = (int) (aqiValue * 30.0 / 50.0);
		} else if (aqiValue <= 100) {
			end = (int) ((aqiValue - 50) * 30.0 / 50.0) + 30;
		} else if (aqiValue <= 150) {
			end = (int) ((aqiValue - 100) * 30.0 / 50.0) + 60;
		} else if (aqiValue <= 200) {
			end = (int) ((aqiValue - 150) * 30.0 / 50.0) + 90;
		} else if (aqiValue <= 300) {
			end = (int) ((aqiValue - 200) * 30.0 / 100.0) + 120;
		} else if (aqiValue <= 500) {
			end = (int) ((aqiValue - 300) * 30.0 / 200.0) + 150;
		}
		RotateAnimation anim = new RotateAnimation(begin, end,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		LinearInterpolator lir = new LinearInterpolator();
		anim.setInterpolator(lir);
		// Sets a constant speed of 180° per second: 45° takes 250 ms. setFillAfter keeps the
		// needle at its end angle, and each run starts again from 0°.
		anim.setDuration(end * 1000 / 180);
		anim.setFillAfter(true);
		iv_needle.startAnimation(anim);
		isAnim = true;
	}

	/**
	 * 判断是否可见
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Replays the needle each time the page becomes visible, once aqi holds a reading; the 500
		// ms delay matches the one in fillingDate.
		if (isVisibleToUser) {
			isUserVisible = true;
			if (aqi > 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								startAnimation(aqi);
							}
						}, 500);

					}
				}).start();
			}
		} else {
			isUserVisible = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onClick(View v) {
		// Clicks on update, city_name and fenxiang come here; the two mode buttons have their own
		// listeners.
		switch (v.getId()) {
		case R.id.update:// 刷新按钮
			((AirCityActivity) getActivity()).getNJDURL();
			// The broadcast reaches the receiver of every instance registered for this action,
			// this one included, so each of them fetches again.
			getActivity().sendBroadcast(
					new Intent("com.lastTNT.realtime.action"));
			break;
		case R.id.city_name:// MAPICON
			// A null code opens nothing; "370800" and "0" open their own dialogs, and any other
			// code opens the station dialog with the code as an extra.
			if (code != null && code.equals("370800")) {// 济宁
				Intent intent = new Intent().setClass(getActivity(),
						HomePageSiteDialogActivity.class);
				startActivityForResult(intent, 0);
			} else if (code != null && code.equals("0")) {// 省控
				Intent intent = new Intent().setClass(getActivity(),
						StateControlledDialogActivity.class);
				startActivityForResult(intent, 0);
			} else if (code != null) {
				Intent intentdialog = new Intent();
				intentdialog.setClass(getActivity(),
						RealTimeSiteDialogActivity.class);
				intentdialog.putExtra("code", code);
				startActivity(intentdialog);
			}
			break;
		case R.id.fenxiang:
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.CHINA);// 设置日期格式
			// The timestamp down to the second gives each screenshot its own file name.
			String fileName = "JNHJ" + df.format(new Date());
			ScreenShot.shoot(getActivity(), fileName);
			// The share intent attaches the file under FUL_FILE_PATH, while the toast text puts
			// FILE_PATH in front of that same full path.
			String strFileName = Constant.FUL_FILE_PATH + fileName + ".png";
			Toast.makeText(getActivity(),
					"截图已保存到" + Constant.FILE_PATH + strFileName,
					Toast.LENGTH_SHORT).show();

			Intent intentItem = new Intent(Intent.ACTION_SEND);
			intentItem.setType("image/*");
			File file = new File(strFileName);
			intentItem.putExtra(Intent.EXTRA_TEXT, "分享");
			intentItem.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intentItem, "分享"));
			break;

		default:
			break;
		}
	}

	/** CO comes in mg/m3, the other pollutants in the given unit. */
	private static String unitOf(AirPollutants poll, String unit) {
		// For example, CO with 1.2 shows "1.2mg/m3", and PM10 with 80 shows "80μg/m3".
		return "CO".equals(poll.name) ? "mg/m3" : unit;
	}

	/**
	 * Ends each request: it returns without touching views once the fragment is detached, and
	 * otherwise redraws from airRealTime as filled by Operating.
	 */
	private class CallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			if (getActivity() == null) {
				return;
			}
			closeUpdate();
			fillingDate(isaqi);
		}
	}

	private class Operating implements DoHttpRequest.OperatingDataListener {

		@Override
		public void callOperatingData(String result) {
			// airRealTime is replaced for any reply, but only a non-null reply other than "[]" is
			// written to the cache.
			airRealTime = JsonHelper.parseObject(result,
					AirRealTimeModel.class);
			if (result != null && !result.equals("[]")) {
				saveCache(result);
			}
		}

	}

	private class RealTimePagerReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Does the same fetch as initData's request branch but never reads the cache, so a
			// manual refresh always hits the network.
			if (intent.getAction().equals("com.lastTNT.realtime.action")) {
				String url = "/AirService/GetAirQuality";
				if (pageflag == 1) {
					url = "/AirService/GetAirQualityBySubId";
				} else if (pageflag == 2) {
					url = "/AirService/GetAirQualityForPRC";
				}
				isAnim = false;
				update_tip.setVisibility(View.VISIBLE);
				update.setVisibility(View.GONE);
				fenxiang.setVisibility(View.GONE);
				DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
						0, url, PostData(),
						new CallBackListener(), getActivity(),
						new Operating(), null);
				ThreadPoolUtils.execute(do_getEnterpriseList);
			}
		}
	}
}
