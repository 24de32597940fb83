/*
 * Supplies one page per AirRealTimeModel in the list, showing a site's update time, overall index,
 * grade with colour and face icon, a tip, the primary pollutant and six pollutant readings.
 * getView builds a page the first time a position is asked for, keeps it in lmap and returns that
 * same view on later calls instead of reusing convertView. For a model with at least one non-empty
 * index, setDate fills the seven shared pollutant fields and getMax reorders them so the largest
 * index comes first. getView reads those fields straight after, so setDate must run before getMax
 * and before they are read within the same call. setDate also writes "0" back into the model for
 * each empty index string.
 */
package com.zalterio.airqualityly.adapter.air;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterio.airqualityly.model.AirPollutants;
import com.zalterio.airqualityly.model.AirRealTimeModel;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.view.ScrollTextView;
import com.zalterio.envds_jining_byly.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 实时数据对话框适配器
 * 该适配器适用于实时dialog的页面,即空气质量的dialog
 */
public class RealTimeDialogAdapter extends BaseAdapter {

	/**
	 * Date part of the update label, such as 2024年03月05日; the hour is appended separately in
	 * getView.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日",
			Locale.CHINA);
	private AirPollutants pm10poll;
	private AirPollutants pm2_5poll;
	private AirPollutants copoll;
	private AirPollutants so2poll;
	private AirPollutants no2poll;
	private AirPollutants o3_1poll;
	private AirPollutants o3_8poll;
	/**
	 * Cache of built pages keyed by position; once a position is stored, later changes to the
	 * model at that position are not redrawn.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private Context context;
	private List<AirRealTimeModel> list;
	private LayoutInflater layoutInflater;

	/**
	 * Keeps the caller's list itself, so getCount follows its current size.
	 */
	public RealTimeDialogAdapter(Context mContext, List<AirRealTimeModel> list) {
		this.context = mContext;
		this.list = list;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Holds the page's views; it is stored as the page's tag once the page is built.
	 */
	public static class ViewHolder {
		TextView aqi_title;
		TextView air_dengji;
		TextView jibie;
		TextView showtip1;
		TextView showcon1;
		TextView showtip2;
		TextView showcon2;
		TextView showtip3;
		TextView showcon3;
		TextView showtip4;
		TextView showcon4;
		TextView showtip5;
		TextView showcon5;
		TextView showtip6;
		TextView showcon6;
		TextView shouyao;
		ScrollTextView updatetime;
		TextView tip;
		ImageView ion;
		TextView sitename;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the model at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds and fills a page only when lmap has no view for the position; otherwise the cached
	 * view is returned unchanged.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup paren) {
		View view;
		ViewHolder holder;
		if (lmap.get(position) == null) {
			// Inflated with no parent, so the cached view can be handed back on any later call.
			view = (View) layoutInflater.inflate(
					R.layout.air_real_time_dialog_pager, null);
			holder = new ViewHolder();
			holder.aqi_title = (TextView) view.findViewById(R.id.aqi_title);
			holder.air_dengji = (TextView) view.findViewById(R.id.air_dengji);
			holder.jibie = (TextView) view.findViewById(R.id.jibie);
			holder.showtip1 = (TextView) view.findViewById(R.id.showtip1);
			holder.showcon1 = (TextView) view.findViewById(R.id.showcon1);
			holder.showtip2 = (TextView) view.findViewById(R.id.showtip2);
			holder.showcon2 = (TextView) view.findViewById(R.id.showcon2);
			holder.showtip3 = (TextView) view.findViewById(R.id.showtip3);
			holder.showcon3 = (TextView) view.findViewById(R.id.showcon3);
			holder.showtip4 = (TextView) view.findViewById(R.id.showtip4);
			holder.showcon4 = (TextView) view.findViewById(R.id.showcon4);
			holder.showtip5 = (TextView) view.findViewById(R.id.showtip5);
			holder.showcon5 = (TextView) view.findViewById(R.id.showcon5);
			holder.showtip6 = (TextView) view.findViewById(R.id.showtip6);
			holder.showcon6 = (TextView) view.findViewById(R.id.showcon6);
			holder.shouyao = (TextView) view.findViewById(R.id.shouyao);
			holder.updatetime = (ScrollTextView) view
					.findViewById(R.id.updatetime);
			holder.tip = (TextView) view.findViewById(R.id.tip);
			holder.ion = (ImageView) view.findViewById(R.id.ion);
			holder.sitename = (TextView) view
					.findViewById(R.id.sitename); // 站名

			// A null model leaves every field on the page at its layout default.
			AirRealTimeModel airRT = list.get(position);
			if (airRT != null) {
				// The hour shown is one more than the stored hour, so a time at 14:20 reads as 15时
				// after the date.
				holder.updatetime.setText(airRT.time == null ? "暂无时间记录" : "更新于"
						+ (format.format(airRT.time))
						+ (airRT.time.getHours() + 1) + "时");
				// 检测是否有全部为空的情况，有的话则显示为空。
				if ((airRT.PM2_5Iaqi != null && !airRT.PM2_5Iaqi.equals(""))
						|| (airRT.PM10Iaqi != null && !airRT.PM10Iaqi
								.equals(""))
						|| (airRT.SO2Iaqi != null && !airRT.SO2Iaqi.equals(""))
						|| (airRT.NO2Iaqi != null && !airRT.NO2Iaqi.equals(""))
						|| (airRT.COIaqi != null && !airRT.COIaqi.equals(""))
						|| (airRT.O3_1Iaqi != null && !airRT.O3_1Iaqi.equals(""))
						|| (airRT.O3_8Iaqi != null && !airRT.O3_8Iaqi.equals(""))) {
					// Must run before getMax and before the check below: it turns empty index
					// strings into "0", which the check also treats as empty.
					setDate(airRT);
					// After this call, index 0 holds the pollutant with the largest integer index
					// and supplies the headline value.
					AirPollutants[] polliaqi = getMax(pm10poll, pm2_5poll,
							copoll, so2poll, no2poll, o3_1poll, o3_8poll);
					holder.aqi_title.setTextSize(30);
					// When PM2.5, PM10 and SO2 are all empty or "0", the headline, grade and
					// primary pollutant are left unset and only a placeholder tip is shown, even
					// if other pollutants have values.
					if (((airRT.PM2_5Iaqi == null || airRT.PM2_5Iaqi.equals("")) || airRT.PM2_5Iaqi
							.equals("0"))
							&& ((airRT.PM10Iaqi == null || airRT.PM10Iaqi
									.equals("")) || airRT.PM10Iaqi.equals("0"))
							&& ((airRT.SO2Iaqi == null || airRT.SO2Iaqi
									.equals("")) || airRT.SO2Iaqi.equals("0"))) {
						holder.tip.setText("温馨提示：--");
					} else {
						/** iaqi */
						holder.aqi_title.setText(polliaqi[0].iaqi);
						/** 优，差 */
						String ariqudengji = UtilTool.JudgeAirQu(Integer
								.valueOf(polliaqi[0].iaqi));
						// The grade string picks colour, label, tip index and face icon below; for
						// example an index that JudgeAirQu grades as 二级 gives the 良 label, a
						// yellow colour and Constant.tip[1].
						holder.jibie.setText(ariqudengji);
						String wentip = "温馨提示：";
						if (ariqudengji.equals("一级")) {
							holder.air_dengji
									.setTextColor(Color.rgb(25, 180, 27));
							holder.air_dengji.setText("优");
							holder.tip.setText(wentip + Constant.tip[0]);
							holder.ion.setImageResource(R.drawable.face1_province);
						} else if (ariqudengji.equals("二级")) {
							holder.air_dengji
									.setTextColor(Color.rgb(229, 210, 0));
							holder.air_dengji.setText("良");
							holder.tip.setText(wentip + Constant.tip[1]);
							holder.ion.setImageResource(R.drawable.face2_province);
						} else if (ariqudengji.equals("三级")) {
							holder.air_dengji
									.setTextColor(Color.rgb(228, 120, 51));
							holder.air_dengji.setText("轻度污染");
							holder.tip.setText(wentip + Constant.tip[2]);
							holder.ion.setImageResource(R.drawable.face3_province);
						} else if (ariqudengji.equals("四级")) {
							holder.air_dengji.setTextColor(Color.RED);
							holder.air_dengji.setText("中度污染");
							holder.tip.setText(wentip + Constant.tip[3]);
							holder.ion.setImageResource(R.drawable.face4_province);
						} else if (ariqudengji.equals("五级")) {
							holder.air_dengji.setTextColor(context.getResources().getColor(R.color.zise));
							holder.air_dengji.setText("重度污染");
							holder.tip.setText(wentip + Constant.tip[4]);
							holder.ion.setImageResource(R.drawable.face5_province);
						} else if (ariqudengji.equals("六级")) {
							holder.air_dengji.setTextColor(context.getResources().getColor(R.color.hehongse));
							holder.air_dengji.setText("严重污染");
							holder.tip.setText(wentip + Constant.tip[5]);
							holder.ion.setImageResource(R.drawable.face6_province);
						} else {
							// Any grade outside 一级 to 六级 falls back to white text, a placeholder
							// label and tip, and the seventh face icon.
							holder.air_dengji.setTextColor(context.getResources().getColor(R.color.white));
							holder.air_dengji.setText("--");
							holder.tip.setText(wentip + "--");
							holder.ion.setImageResource(R.drawable.face7_province);
						}
						/** 首要污染物 */
						holder.shouyao
								.setText("首要污染物："
										+ (ariqudengji.equals("一级") ? "--"
												: polliaqi[0].name));
					}

					// Shows entries 0 to 5 of the seven returned by getMax, with iaqi_real, which
					// reads "--" for a pollutant that had no index.
					holder.showtip1.setText(polliaqi[0].name);
					holder.showcon1.setText(polliaqi[0].iaqi_real);
					holder.showtip2.setText(polliaqi[1].name);
					holder.showcon2.setText(polliaqi[1].iaqi_real);
					holder.showtip3.setText(polliaqi[2].name);
					holder.showcon3.setText(polliaqi[2].iaqi_real);
					holder.showtip4.setText(polliaqi[3].name);
					holder.showcon4.setText(polliaqi[3].iaqi_real);
					holder.showtip5.setText(polliaqi[4].name);
					holder.showcon5.setText(polliaqi[4].iaqi_real);
					holder.showtip6.setText(polliaqi[5].name);
					holder.showcon6.setText(polliaqi[5].iaqi_real);
				} else {
					holder.tip.setText("温馨提示：--");
				}
				// Site name is set whenever the model exists, including when every index is empty.
				holder.sitename.setText(airRT.pName);
			}
			// The holder is tagged here so the cached branch can get it back from the view.
			lmap.put(position, view);
			view.setTag(holder);
		} else {
			// Reused pages keep the text and colours from when they were first built.
			view = lmap.get(position);
			holder = (ViewHolder) view.getTag();
		}
		return view;
	}

	/** 设置监测因子对象实体 */
	private void setDate(AirRealTimeModel airRealTime) {
		// Each pollutant keeps two forms of its index: iaqi, a numeric string where empty becomes
		// "0" for comparison, and iaqi_real, the display text where empty becomes "--".
		pm10poll = new AirPollutants();
		pm10poll.setIaqi_real(airRealTime.PM10Iaqi);
		// Replaces an empty or null index in the model itself, so the caller sees "0" afterwards.
		if (airRealTime.PM10Iaqi == null || airRealTime.PM10Iaqi.equals("")) {
			airRealTime.PM10Iaqi = "0";
			pm10poll.setIaqi_real("--");
		}
		// Set after the check so that iaqi gets "0" rather than null or an empty string, which
		// getMax could not parse.
		pm10poll.setIaqi(airRealTime.PM10Iaqi);
		pm10poll.setId(airRealTime.AirPM10Id);
		pm10poll.setName("PM10");
		pm10poll.setValue(airRealTime.PM10value);
		// PM2.5
		pm2_5poll = new AirPollutants();
		pm2_5poll.setIaqi_real(airRealTime.PM2_5Iaqi);
		if (airRealTime.PM2_5Iaqi == null || airRealTime.PM2_5Iaqi.equals("")) {
			airRealTime.PM2_5Iaqi = "0";
			pm2_5poll.setIaqi_real("--");
		}
		pm2_5poll.setIaqi(airRealTime.PM2_5Iaqi);
		pm2_5poll.setId(airRealTime.AirPM2_5Id);
		pm2_5poll.setName("PM2.5");
		pm2_5poll.setValue(airRealTime.PM2_5value);
		// 一氧化碳
		copoll = new AirPollutants();
		copoll.setIaqi_real(airRealTime.COIaqi);
		if (airRealTime.COIaqi == null || airRealTime.COIaqi.equals("")) {
			airRealTime.COIaqi = "0";
			copoll.setIaqi_real("--");
		}

		copoll.setIaqi(airRealTime.COIaqi);
		copoll.setId(airRealTime.AirCOId);
		copoll.setName("CO");
		copoll.setValue(airRealTime.COvalue);
		// 二氧化硫
		so2poll = new AirPollutants();
		so2poll.setIaqi_real(airRealTime.SO2Iaqi);
		if (airRealTime.SO2Iaqi == null || airRealTime.SO2Iaqi.equals("")) {
			airRealTime.SO2Iaqi = "0";
			so2poll.setIaqi_real("--");
		}

		so2poll.setIaqi(airRealTime.SO2Iaqi);
		so2poll.setId(airRealTime.AirSO2Id);
		so2poll.setName("SO2");
		so2poll.setValue(airRealTime.SO2value);
		// 二氧化氮
		no2poll = new AirPollutants();
		no2poll.setIaqi_real(airRealTime.NO2Iaqi);
		if (airRealTime.NO2Iaqi == null || airRealTime.NO2Iaqi.equals("")) {
			airRealTime.NO2Iaqi = "0";
			no2poll.setIaqi_real("--");
		}
		no2poll.setIaqi(airRealTime.NO2Iaqi);
		no2poll.setId(airRealTime.AirNO2Id);
		no2poll.setName("NO2");
		no2poll.setValue(airRealTime.NO2value);
		// 臭氧1小时
		o3_1poll = new AirPollutants();
		o3_1poll.setIaqi_real(airRealTime.O3_1Iaqi);
		if (airRealTime.O3_1Iaqi == null || airRealTime.O3_1Iaqi.equals("")) {
			airRealTime.O3_1Iaqi = "0";
			o3_1poll.setIaqi_real("--");
		}
		o3_1poll.setIaqi(airRealTime.O3_1Iaqi);
		o3_1poll.setId(airRealTime.AirO3_1Id);
		o3_1poll.setName("O3-1");
		o3_1poll.setValue(airRealTime.O3_1value);
		// 臭氧8小时
		o3_8poll = new AirPollutants();
		o3_8poll.setIaqi_real(airRealTime.O3_8Iaqi);
		if (airRealTime.O3_8Iaqi == null || airRealTime.O3_8Iaqi.equals("")) {
			airRealTime.O3_8Iaqi = "0";
			o3_8poll.setIaqi_real("--");
		}
		o3_8poll.setIaqi(airRealTime.O3_8Iaqi);
		o3_8poll.setId(airRealTime.AirO3_8Id);
		o3_8poll.setName("O3-8");
		o3_8poll.setValue(airRealTime.O3_8value);
	}

	/**
	 * 将各监测因子中iaqi最大者交换到数组首位，其余顺序不保证
	 */
	private AirPollutants[] getMax(AirPollutants iaqi1, AirPollutants iaqi2,
			AirPollutants iaqi3, AirPollutants iaqi4, AirPollutants iaqi5,
			AirPollutants iaqi6, AirPollutants iaqi7) {
		// All seven fields must have been set by setDate first; a null entry or a non-numeric iaqi
		// would fail in the comparison.
		AirPollutants[] temp = { iaqi1, iaqi2, iaqi3, iaqi4, iaqi5, iaqi6,
				iaqi7 };
		// One pass is enough to bring the maximum to index 0: each entry larger than the current
		// front is swapped there. For example, indexes 50, 80, 30, 120 become 80, 50, 30, 120 at
		// i=1 and 120, 50, 30, 80 at i=3.
		for (int i = 0; i < temp.length; i++) {
			// A strict comparison, so on a tie the earlier entry stays at the front.
			if (Integer.valueOf(temp[i].iaqi) > Integer.valueOf(temp[0].iaqi)) {
				AirPollutants old = temp[0];
				temp[0] = temp[i];
				temp[i] = old;
			}
		}
		// Only the first position is ordered; the others hold whatever order the swaps leave.
		return temp;
	}
}
