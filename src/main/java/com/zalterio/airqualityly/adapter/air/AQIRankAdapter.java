/*
 * Builds ranked rows for a list of RankModel entries, using one of three row layouts chosen by
 * page_index at construction. Each row shows the last dash-separated part of the station name, a
 * numbered ball image for its position, and the AQI text with a background chosen from
 * UtilTool.JudgeAir. It also shows the primary pollutant, with two names rewritten, and the level
 * text from UtilTool.JudgeAirLevel. Rows are recycled through ViewHolder objects stored as tags on
 * convertView.
 */
package com.zalterio.airqualityly.adapter.air;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterio.airqualityly.model.RankModel;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.envds_jining_byly.R;

import java.util.List;

/**
 * 排名适配器
 * Layout: air_cityaqi_list_item.xml
 */
public class AQIRankAdapter extends BaseAdapter {
	/**
	 * Indexed by page_index, which must be 0, 1 or 2.
	 */
	private int[] layouts = { R.layout.air_provinceaqi_list_item, R.layout.air_cityaqi_list_item,R.layout.air_downtown_list_item };
	
	/**
	 * Ball images for rank numbers; position indexes this directly, so the list can show at most
	 * 28 rows.
	 */
	private int[] image_index_ids = { R.drawable.ball_1, R.drawable.ball_2, R.drawable.ball_3, R.drawable.ball_4, R.drawable.ball_5, R.drawable.ball_6,
			R.drawable.ball_7, R.drawable.ball_8, R.drawable.ball_9, R.drawable.ball_10, R.drawable.ball_11, R.drawable.ball_12, R.drawable.ball_13, R.drawable.ball_14,
			R.drawable.ball_15, R.drawable.ball_16, R.drawable.ball_17, R.drawable.ball_18, R.drawable.ball_19, R.drawable.ball_20, R.drawable.ball_21, R.drawable.ball_22,
			R.drawable.ball_23, R.drawable.ball_24, R.drawable.ball_25, R.drawable.ball_26, R.drawable.ball_27, R.drawable.ball_28, };

	/**
	 * Indexed by the UtilTool.JudgeAir result, which must fall in 0 to 6; slot 0 is resource id 0,
	 * which clears the background.
	 */
	private int[] province_aqi = { 0, R.drawable.aqi_text_1, R.drawable.aqi_text_2, R.drawable.aqi_text_3, R.drawable.aqi_text_4, R.drawable.aqi_text_5, R.drawable.aqi_text_6 };
				
	private LayoutInflater inflater;
	private List<RankModel> list;
	private int page_index;

	public AQIRankAdapter(LayoutInflater inflater, List<RankModel> list, int page_index) {
		this.inflater = inflater;
		this.list = list;
		this.page_index = page_index;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The layout is fixed for the adapter's lifetime, so a recycled view always has the
			// child views the holder expects.
			convertView = inflater.inflate(layouts[page_index], null);
			holder = new ViewHolder();
			holder.txt_substation = (TextView) convertView.findViewById(R.id.txt_substation);
			holder.image_index = (ImageView) convertView.findViewById(R.id.image_index);
			holder.txt_aqi = (TextView) convertView.findViewById(R.id.txt_aqi);
			holder.txt_1stpollution = (TextView) convertView.findViewById(R.id.txt_1stpollution);
			holder.txt_level = (TextView) convertView.findViewById(R.id.txt_level);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		RankModel model = list.get(position);

		if (model != null) {
			
			// For example "City-Station" shows "Station", and a name with no dash is shown
			// unchanged.
			String[] temp_stName = model.STNAME.split("-");
			holder.txt_substation.setText(temp_stName[temp_stName.length-1]);	

			holder.image_index.setImageResource(image_index_ids[position]);
			holder.txt_aqi.setText(model.AQI);

			// Empty or "--" AQI clears the background, and any
			// other non-numeric text makes parseInt throw.
			if (model.AQI != null && !model.AQI.equals("") && !model.AQI.equals("--")) {
				holder.txt_aqi.setBackgroundResource(province_aqi[UtilTool.JudgeAir(Integer.parseInt(model.AQI))]);
			} else {
				holder.txt_aqi.setBackgroundResource(0);
			}

			if (model != null && model.POL != null) {
				// The trim only affects matching; an unmatched value is shown untrimmed.
				if (model.POL.trim().equals("可吸入颗粒物")) {
					holder.txt_1stpollution.setText("PM10");
				}else if(model.POL.trim().equals("臭氧_8")){
					holder.txt_1stpollution.setText("O3最大8小时滑动均值");
					
				} else {
					holder.txt_1stpollution.setText(model.POL);
				}
			} else {
				holder.txt_1stpollution.setText("--");

			}
	
			// JudgeAirLevel receives the raw AQI string, including empty or "--" values.
			holder.txt_level.setText(UtilTool.JudgeAirLevel(model.AQI));

		}

		return convertView;
	}
	
	public static class ViewHolder {
		TextView txt_substation;
		TextView txt_aqi;
		TextView txt_level;
		TextView txt_1stpollution;
		ImageView image_index;
	}

}
