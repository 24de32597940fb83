/*
 * Builds ranked AQI rows from AirRankingModel entries for two list pages chosen by page_index.
 * Page 0 shows the station name and a numbered ball per position, while page 1 shows strPName and
 * sets no ball image. Both pages show the AQI with a level background, the primary pollutant with
 * one name rewritten to PM10, and the status text strSTA as given. Views are recycled through
 * ViewHolder tags.
 */
package com.zalterio.airqualityly.adapter.air;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterio.airqualityly.model.AirRankingModel;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.envds_jining_byly.R;

import java.util.List;

/**
 * 常规排名适配器，供全省和地市列表使用
 * Layout: air_cityaqi_list_item.xml
 */
public class AQIRankingAdapter extends BaseAdapter {
	/**
	 * Index 0 is the province list layout and 1 the city list layout; page_index must be one of
	 * these.
	 */
	private int[] layouts = { R.layout.air_provinceaqi_list_item, R.layout.air_cityaqi_list_item };
	
	/**
	 * Only read on page 0, where position indexes it directly, so that page shows at most 17 rows.
	 */
	private int[] image_index_ids = { R.drawable.ball_1, R.drawable.ball_2, R.drawable.ball_3, R.drawable.ball_4, R.drawable.ball_5, R.drawable.ball_6,
			R.drawable.ball_7, R.drawable.ball_8, R.drawable.ball_9, R.drawable.ball_10, R.drawable.ball_11, R.drawable.ball_12, R.drawable.ball_13, R.drawable.ball_14,
			R.drawable.ball_15, R.drawable.ball_16, R.drawable.ball_17, };

	/**
	 * Slot 0 is resource id 0, which removes any background; UtilTool.JudgeAir must return a value
	 * from 0 to 6.
	 */
	private int[] province_aqi = { 0, R.drawable.aqi_text_1, R.drawable.aqi_text_2, R.drawable.aqi_text_3, R.drawable.aqi_text_4, R.drawable.aqi_text_5, R.drawable.aqi_text_6 };
			
	private LayoutInflater inflater;
	private List<AirRankingModel> list;
	private int page_index;

	public AQIRankingAdapter(LayoutInflater inflater, List<AirRankingModel> list, int page_index) {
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
		
		AirRankingModel model = list.get(position);

		if (model != null) {
			
			switch (page_index) {
			case 0:
				holder.txt_substation.setText(model.strStName);
				holder.image_index.setImageResource(image_index_ids[position]);
				break;
			case 1:
				holder.txt_substation.setText(model.strPName);	
				break;
			default:
				break;
			}

			holder.txt_aqi.setText(model.strAQI);

			// Empty or "--" AQI clears the background.
			if (model.strAQI != null && !model.strAQI.equals("") && !model.strAQI.equals("--")) {
				holder.txt_aqi.setBackgroundResource(province_aqi[UtilTool.JudgeAir(Integer.parseInt(model.strAQI))]);
			} else {
				holder.txt_aqi.setBackgroundResource(0);
			}

			if (model != null && model.strPollutants != null) {
				holder.txt_1stpollution.setText(model.strPollutants.trim().equals("可吸入颗粒物") ? "PM10" : model.strPollutants);
			} else {
				holder.txt_1stpollution.setText("--");

			}
			
			// This runs after the pollutant is set, so an AQI of 50 or below always shows "--":
			// "45" replaces the pollutant, while "80" keeps it.
			if(model.strAQI != null && !"".equals(model.strAQI) && !"--".equals(model.strAQI) && Integer.parseInt(model.strAQI) <= 50){
				holder.txt_1stpollution.setText("--");
			}
			
			
			// Unlike the AQI background, the level text is taken straight from the model rather
			// than computed.
			holder.txt_level.setText(model.strSTA);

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
