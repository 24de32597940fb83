/*
 * Fills a dialog list of monitoring sites from AirRealTimeModel entries. For each site, getView
 * finds the largest numeric sub-index among six pollutants, records that pollutant's name, and
 * shows the value with a level icon chosen by ViewHolder.getPicByLev. The pollutant name appears
 * only when the value is above 50. It then shows the site name, a bracketed control-level tag, six
 * measured concentrations and the site id, each falling back to "--" when empty. Every call
 * inflates a new row and builds a new ViewHolder rather than reusing convertView.
 */
package com.zalterio.airqualityly.adapter.air;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterio.airqualityly.model.AirRealTimeModel;
import com.zalterio.envds_jining_byly.R;

import java.util.List;

/**
 * 站点Dialog列表
 * Layout: air_home_page_site_dialog_list_item.xml
 */
public class HomePageSiteAdapter extends BaseAdapter {

	private LayoutInflater vInflater;
	private Context context;
	private List<AirRealTimeModel> list;
	/**
	 * Indexed by getPicByLev, which returns 1 to 6, so the -1 in slot 0 is never read.
	 */
	private int[] levPics = {-1, R.drawable.ico_daily_1,R.drawable.ico_daily_2,R.drawable.ico_daily_3,R.drawable.ico_daily_4,R.drawable.ico_daily_5,R.drawable.ico_daily_6 };

	public HomePageSiteAdapter(Context applicationContext, List<AirRealTimeModel> list) {
		this.context = applicationContext;
		this.list = list;
		vInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Passing parent with attachToRoot false gives the row layout params suited to the list
		// without adding the row to it.
		View view = vInflater.inflate(R.layout.air_home_page_site_dialog_list_item, parent, false);
		HomePageSiteAdapter.ViewHolder holder = new HomePageSiteAdapter.ViewHolder(view);

		AirRealTimeModel model = list.get(position);
		
		// Starts at 0, so a sub-index must be above 0 to be chosen; if none is, maxAqi stays 0 and
		// sywrw stays empty.
		int maxAqi = 0;
		String sywrw = "";

		if (model != null) {
			
			// 任一分指数有值时，取最大分指数及其对应的首要污染物
			if( (model.PM2_5Iaqi!=null&&!model.PM2_5Iaqi.equals("")) ||
				(model.PM10Iaqi!=null&&!model.PM10Iaqi.equals("")) ||
				(model.SO2Iaqi!=null&&!model.SO2Iaqi.equals("")) ||
				(model.NO2Iaqi!=null&&!model.NO2Iaqi.equals("")) ||
				(model.COIaqi!=null&&!model.COIaqi.equals("")) ||
				(model.O3_1Iaqi!=null&&!model.O3_1Iaqi.equals("")) ||
				(model.O3_8Iaqi!=null&&!model.O3_8Iaqi.equals(""))
					){
				// Ties keep the earlier pollutant, since only a strictly larger value replaces it.
				// "--" is skipped; other non-numeric text makes Integer.valueOf throw.
				if(model.PM10Iaqi!=null&&!model.PM10Iaqi.equals("")&&!model.PM10Iaqi.equals("--")&&maxAqi<Integer.valueOf(model.PM10Iaqi)){
					maxAqi = Integer.valueOf(model.PM10Iaqi);
					sywrw = model.AirPM10Name;
				}
				if(model.PM2_5Iaqi!=null&&!model.PM2_5Iaqi.equals("")&&!model.PM2_5Iaqi.equals("--")&&maxAqi<Integer.valueOf(model.PM2_5Iaqi)){
					maxAqi = Integer.valueOf(model.PM2_5Iaqi);
					sywrw = model.AirPM2_5Name;
				}
				if(model.SO2Iaqi!=null&&!model.SO2Iaqi.equals("")&&!model.SO2Iaqi.equals("--")&&maxAqi<Integer.valueOf(model.SO2Iaqi)){
					maxAqi = Integer.valueOf(model.SO2Iaqi);
					sywrw = model.AirSO2Name;
				}
				if(model.NO2Iaqi!=null&&!model.NO2Iaqi.equals("")&&!model.NO2Iaqi.equals("--")&&maxAqi<Integer.valueOf(model.NO2Iaqi)){
					maxAqi = Integer.valueOf(model.NO2Iaqi);
					sywrw = model.AirNO2Name;
				}
				if(model.COIaqi!=null&&!model.COIaqi.equals("")&&!model.COIaqi.equals("--")&&maxAqi<Integer.valueOf(model.COIaqi)){
					maxAqi = Integer.valueOf(model.COIaqi);
					sywrw = model.AirCOName;
				}
				if(model.O3_1Iaqi!=null&&!model.O3_1Iaqi.equals("")&&!model.O3_1Iaqi.equals("--")&&maxAqi<Integer.valueOf(model.O3_1Iaqi)){
					maxAqi = Integer.valueOf(model.O3_1Iaqi);
					sywrw = model.AirO3_1Name;
				}
				
				// The value, icon and pollutant are shown only when PM2.5, PM10 or SO2 has a
				// sub-index; a site with only NO2, CO or ozone values leaves those views as
				// inflated. For example, PM10 "80" and PM2.5 "120" give maxAqi 120, icon slot 3
				// and the PM2.5 name.
				if( (model.PM2_5Iaqi!=null&&!model.PM2_5Iaqi.equals("")) ||
					(model.PM10Iaqi!=null&&!model.PM10Iaqi.equals("")) ||
					(model.SO2Iaqi!=null&&!model.SO2Iaqi.equals(""))) {
					holder.api.setText(maxAqi + "");
					holder.img.setImageResource(levPics[holder.getPicByLev(maxAqi)]);
					// At or below 50 the pollutant shows as "--": maxAqi 45 with a pollutant name
					// still gives "首要污染物:--".
					holder.sywrw.setText((sywrw!=null&&!"".equals(sywrw)&&maxAqi > 50)
							? "首要污染物:" + sywrw : "首要污染物:--");
				}
			}
			
			holder.pname.setText((model.pName != null && !"".equals(model.pName)) ? model.pName : "--");
			
			// Site id "371" shows a fixed bracketed label instead of its KZJB text, but still only
			// when KZJB is non-empty; other sites wrap KZJB in brackets.
			if("371".equals(model.SubID)){
				holder.kzjb.setText((model.KZJB!=null&&!"".equals(model.KZJB))?"[清洁对照点]" : "");	
			}else {
				holder.kzjb.setText((model.KZJB!=null&&!"".equals(model.KZJB))?"["+model.KZJB+"]" : "");	
			}

			holder.pm10.setText((model.PM10value != null && !"".equals(model.PM10value)) ? model.PM10value : "--");
			holder.pm2_5.setText((model.PM2_5value != null && !"".equals(model.PM2_5value)) ? model.PM2_5value : "--");
			holder.so2.setText((model.SO2value != null && !"".equals(model.SO2value)) ? model.SO2value : "--");
			holder.no2.setText((model.NO2value != null && !"".equals(model.NO2value)) ? model.NO2value : "--");
			holder.co.setText((model.COvalue != null && !"".equals(model.COvalue)) ? model.COvalue : "--");
			holder.o3.setText((model.O3_1value != null && !"".equals(model.O3_1value)) ? model.O3_1value : "--");
			holder.sub_id.setText(model.SubID!=null&&!"".equals(model.SubID)?model.SubID:"--");
		}

		return view;
	}

	public static class ViewHolder {
		TextView pname,api;
		ImageView img;
		TextView sywrw,sub_id;
		TextView pm10,pm2_5,so2,no2,co,o3,kzjb; 

		/**
		 * Looks up all twelve child views once per row; each id must exist in
		 * air_home_page_site_dialog_list_item.
		 */
		public ViewHolder(View view) {
			this.pname = (TextView) view.findViewById(R.id.air_home_page_site_name);
			this.img = (ImageView) view.findViewById(R.id.air_home_page_site_img);
			this.sywrw = (TextView) view.findViewById(R.id.air_home_page_site_sywrw);
			this.api = (TextView) view.findViewById(R.id.air_home_page_site_api);
			
			this.pm10 = (TextView) view.findViewById(R.id.air_home_page_site_pm10);
			this.pm2_5 = (TextView) view.findViewById(R.id.air_home_page_site_pm2_5);
			this.so2 = (TextView) view.findViewById(R.id.air_home_page_site_so2);
			this.no2 = (TextView) view.findViewById(R.id.air_home_page_site_no2);
			this.co = (TextView) view.findViewById(R.id.air_home_page_site_co);
			this.o3 = (TextView) view.findViewById(R.id.air_home_page_site_o3);
			this.sub_id = (TextView) view.findViewById(R.id.sub_id);
			this.kzjb = (TextView) view.findViewById(R.id.air_home_page_site_kzjb);
		}
		
		/**
		 * Maps an AQI to an icon slot by band: up to 50 is 1, 51–100 is 2, 101–150 is 3, 151–200
		 * is 4, 201–300 is 5 and above 300 is 6. For example, 175 gives 4, and 0 or negatives give
		 * 1.
		 */
		private int getPicByLev(int maxaqi){
			int i = 1;
			if(maxaqi > 50){
			if(maxaqi<=100)
				i = 2;
			else if(maxaqi<=150)
				i = 3;
			else if(maxaqi<=200)
				i = 4;
			else if(maxaqi<=300)
				i = 5;
			else if(maxaqi > 300)
				i = 6;
			}
			return i;
		}
		
	}
	
}
