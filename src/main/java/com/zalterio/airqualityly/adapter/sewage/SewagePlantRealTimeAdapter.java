/*
 * Backs a list of real-time readings per sewage plant: COD, NH4, flow and a status or update-hour
 * cell. Each position's view is inflated once and cached in lmap. For a stopped plant the readings
 * are masked. Otherwise values at or below zero show as "0", and COD or NH4 above its standard
 * turns red. A non-normal status is shown in red and carries the full status as its tag. Tapping
 * it runs txtOnClick, which shows that tag in a popup.
 */
package com.zalterio.airqualityly.adapter.sewage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalterio.airqualityly.model.SewagePlantRealTimeModel;
import com.zalterio.airqualityly.view.TNTPopupWindow;
import com.zalterio.envds_jining_byly.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class SewagePlantRealTimeAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<SewagePlantRealTimeModel> list;
	private LayoutInflater inflater;
	/**
	 * Used both to parse and to format UpdateTime; parsing with "HH" reads only the leading hour
	 * and ignores the rest, so "08:15:30" displays as "08时".
	 */
	private SimpleDateFormat formt=new SimpleDateFormat("HH");
	
	private String fill="0";
	
	/**
	 * Overwritten by each status tap, so they refer only to the most recent popup.
	 */
	private View tipView;
	private PopupWindow mPopupWindow;
	/**
	 * Per-position view cache as in the other adapters; convertView is never reused.
	 */
	HashMap<Integer, View>lmap=new HashMap<Integer,View>();
	private TextView show_tip_txt;

	public SewagePlantRealTimeAdapter(Context mContext, List<SewagePlantRealTimeModel> list) {
		this.mContext = mContext;
		this.list = list;
		inflater = LayoutInflater.from(this.mContext);
	}

	public int getCount() {
		// The list must be non-null here, unlike the grid adapter.
		return list.size();
	}
	
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		ViewHolder holder=null;      
		fill="0";
		if(lmap.get(position)==null)
		{
			view = inflater.inflate(R.layout.waste_water_real_time_list_item, null);
			holder = new ViewHolder();
			
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.cod = (TextView) view.findViewById(R.id.cod);
			holder.nh = (TextView) view.findViewById(R.id.nh);
			holder.flow = (TextView) view.findViewById(R.id.flow);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.id=(TextView) view.findViewById(R.id.id);
			holder.sitename=(TextView) view.findViewById(R.id.sitename);
			
			SewagePlantRealTimeModel bean = list.get(position);
			holder.name.setText(bean.StationName);
			
			// Status is dereferenced without a null check, so every model needs a non-null Status.
			if(bean.Status.equals("停产"))
			{
				// A stopped plant hides its readings: COD1, NH41 and P1 are checked instead of
				// COD, NH4 and FlowH, and a non-empty field shows "--" while an empty one stays
				// blank.
				if(bean.COD1.equals(""))
				{
					holder.cod.setText("");
				}
				else
				{
					holder.cod.setText("--");
				}
				if(bean.NH41.equals(""))
				{
					holder.nh.setText("");
				}
				else
				{
					holder.nh.setText("--");
				}
				if(bean.P1.equals(""))
				{
					holder.flow.setText("");
				}
				else
				{
					holder.flow.setText("--");
				}
				holder.time.setText(bean.Status);
				// The tag holds the full status text that txtOnClick shows in the popup.
				holder.time.setTag(bean.Status);
				holder.time.setOnClickListener(new txtOnClick());
				holder.time.setTextColor(Color.RED);
			}
			else
			{
				// Empty shows "--" and non-positive shows "0", so "-1.2" gives "0". A value above
				// a non-empty standard, compared as doubles, is red: "12.5" against "10". These
				// parses sit outside the try, so non-numeric text throws out of getView.
				if (bean.COD.equals(""))
					holder.cod.setText("--");
				else
				{
					if(Double.valueOf(bean.COD)<=0)
						holder.cod.setText("0");
					else
						holder.cod.setText(bean.COD);
					if(!bean.CODStandard.equals(""))
					{
						if (Double.valueOf(bean.COD)>Double.valueOf(bean.CODStandard))
							holder.cod.setTextColor(Color.RED);
					}
				}
				if (bean.NH4.equals(""))
					holder.nh.setText("--");
				else
				{
					if(Double.valueOf(bean.NH4)<=0)
						holder.nh.setText("0");
					else
						holder.nh.setText(bean.NH4);
					if(!bean.NH4Standard.equals(""))
					{
						if (Double.valueOf(bean.NH4)>Double.valueOf(bean.NH4Standard))
							holder.nh.setTextColor(Color.RED);
					}
				}
				// Flow is masked the same way but has no standard, so it is never coloured.
				if (bean.FlowH.equals(""))
					holder.flow.setText("--");
				else
				{
					if(Double.valueOf(bean.FlowH)<=0)
						holder.flow.setText("0");
					else
						holder.flow.setText(bean.FlowH);
				}
				// An exception while setting the time cell is swallowed and the cell keeps
				// whatever text it already had.
				try {
					if(bean.Status.equals("正常"))
					{
						if(bean.UpdateTime==null||bean.UpdateTime.equals(""))
						{
							
							
							holder.time.setText("--");
						}
						else
						{
							
							holder.time.setText(formt.format(formt.parse(bean.UpdateTime))+"时");
						}
					}
					else
					{
						// Any status containing "故障" is shortened to that word; the full text
						// stays in the tag for the popup.
						if(bean.Status.contains("故障"))
						{
							holder.time.setText("故障");
						}
						else
						{
							holder.time.setText(bean.Status);
						}
						
						holder.time.setTag(bean.Status);
						holder.time.setOnClickListener(new txtOnClick());
						holder.time.setTextColor(Color.RED);
					}
				}catch(Exception e)
				{}
				
			}
			
			if(bean.SubID!=null){
				holder.id.setText(bean.SubID);
			}
			// The station name is written to a second view as well; both it and the id are skipped
			// when null.
			if(bean.StationName!=null){
				holder.sitename.setText(bean.StationName);
			}
			
			lmap.put(position, view);
			view.setTag(holder);
		}
		else
		{
			view=lmap.get(position);
			holder=(ViewHolder)view.getTag();
		}	
		return view;
	}
	
	public static class ViewHolder {
		
		TextView name;
		TextView cod;	
		TextView nh;
		TextView flow;
		TextView time;
		TextView id;
		TextView sitename;
		
	}
	/**
	 * Inflates a fresh tip layout on every tap and shows the tapped view's tag in red, dropped
	 * just below the view and lifted by 10 px. The view must have a tag, so this listener only
	 * goes on status cells.
	 */
	public class txtOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) 
		{
			tipView = inflater.inflate(R.layout.waste_air_showtip_pop, null);
			show_tip_txt = (TextView) tipView.findViewById(R.id.show_tip_txt);
			String tag = v.getTag().toString();
			
			show_tip_txt.setText(tag);
			show_tip_txt.setTextColor(Color.RED);
			mPopupWindow = TNTPopupWindow.makePopupWindow_ly(mContext, v, tipView);
			mPopupWindow.showAsDropDown(v, 0, -10);
		}
	}
}
