/*
 * Lists daily air-quality forecasts from PredictionModel entries, one recycled row per entry. Each
 * row shows the date as month and day, and the primary pollutant, index level and index category
 * with Chinese label prefixes. It also shows the remark as advice text and a face image picked
 * from the level string. Rows are not clickable because isEnabled returns false.
 */
package com.zalterio.airqualityly.adapter.air;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterio.airqualityly.model.PredictionModel;
import com.zalterio.envds_jining_byly.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 预测列表adapter
 * Layout: air_forecast_list_item.xml
 */
public class ForecastAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private List<PredictionModel> list;
	/**
	 * Renders month and day as two digits each, followed by 月 and 日 respectively; one instance is
	 * shared by all rows.
	 */
	private SimpleDateFormat fomat = new SimpleDateFormat("MM月dd日");

	public ForecastAdapter(Context mContext, List<PredictionModel> predictionList) {
		this.context = mContext;
		this.list = predictionList;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public boolean isEnabled(int position) {
		// Returning false for every position disables clicks and selection on all rows.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.air_forecast_list_item, null);
			holder = new ViewHolder();
			holder.img_face1 = (ImageView) convertView.findViewById(R.id.img_face1);
			holder.txt_sywrw = (TextView) convertView.findViewById(R.id.txt_sywrw);
			holder.txt_zsjb = (TextView) convertView.findViewById(R.id.txt_zsjb);
			holder.txt_zslb = (TextView) convertView.findViewById(R.id.txt_zslb);
			holder.txt_jianyi = (TextView) convertView.findViewById(R.id.txt_jianyi);
			holder.txt_time1 = (TextView) convertView.findViewById(R.id.txt_time1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			PredictionModel pd = list.get(position);
			
			// pd.date must be non-null, since format is called on it without a check.
			holder.txt_time1.setText(fomat.format(pd.date));
			
			if (pd.firstWRW != null && !"".equals(pd.firstWRW)) {
				holder.txt_sywrw.setText("首要污染物：" + pd.firstWRW);
			}
			if (pd.level != null && !"".equals(pd.level)) {
				holder.txt_zsjb.setText("指数级别：" + pd.level);
			}
			if (pd.kind != null && !"".equals(pd.kind)) {
				holder.txt_zslb.setText("指数类别：" + pd.kind);
			}
			if (pd.remark != null && !"".equals(pd.remark)) {
				holder.txt_jianyi.setText(pd.remark);
			}
			// Levels match by exact string with a space before 级, so "III 级" selects
			// face3_province; equals is called on the literal, so a null level matches nothing.
			if("I 级".equals(pd.level)){
				holder.img_face1.setImageResource(R.drawable.face1_province);
			}else if("II 级".equals(pd.level)){
				holder.img_face1.setImageResource(R.drawable.face2_province);
			}else if("III 级".equals(pd.level)){
				holder.img_face1.setImageResource(R.drawable.face3_province);
			}else if("IV 级".equals(pd.level)){
				holder.img_face1.setImageResource(R.drawable.face4_province);
			}else if("V 级".equals(pd.level)){
				holder.img_face1.setImageResource(R.drawable.face5_province);
			}else if("VI 级".equals(pd.level)){
				holder.img_face1.setImageResource(R.drawable.face6_province);
			}
		
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		TextView txt_time1;
		TextView txt_sywrw;
		TextView txt_zsjb;
		TextView txt_zslb;
		TextView txt_jianyi;
		
		ImageView img_face1;
	}
}
