/*
 * Fills the real-time detail list, one row per WasteWaterRealTimeModel, with COD, ammonia-nitrogen
 * and flow readings plus an update-hour or status cell. Rows are built once per position and kept
 * in lmap, ignoring convertView. A field whose "1" counterpart (COD1, NH41, FlowH1) is empty is
 * left blank for that station. When the status cell shows a non-normal status, it is red and
 * clickable, and txtOnClick shows the full status text from the view tag in a popup below it.
 */
package com.zalterio.airqualityly.adapter.water;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalterio.airqualityly.model.WasteWaterRealTimeModel;
import com.zalterio.airqualityly.view.TNTPopupWindow;
import com.zalterio.envds_jining_byly.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 *展示详情中适配器
 */
public class WasteWaterRealTimeAdapter extends BaseAdapter
{
	private Context mContext;
	private List<WasteWaterRealTimeModel> list;
	/**
	 * Used both to parse and to format UpdateTime. DateFormat.parse reads only the leading hour,
	 * so "14:05:00" becomes "14" and the cell shows "14时".
	 */
	private SimpleDateFormat formt=new SimpleDateFormat("HH");
	private String fill="0";
	private LayoutInflater inflater;
	public WasteWaterRealTimeAdapter(Context mContext,
			List<WasteWaterRealTimeModel> list)
	{
		this.mContext = mContext;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	private PopupWindow mPopupWindow;
	/**
	 * Rows cached by position; a row is never refreshed after first being built unless a new
	 * adapter is made.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		fill="0";
		if (lmap.get(position) == null) {
			view=inflater.inflate(R.layout.waste_water_real_time_list_item,null);
			ViewHolder holder=new ViewHolder();
			holder.name=(TextView) view.findViewById(R.id.name);
			holder.cod=(TextView) view.findViewById(R.id.cod);
			holder.nh=(TextView) view.findViewById(R.id.nh);
			holder.flow=(TextView) view.findViewById(R.id.flow);
			holder.time=(TextView) view.findViewById(R.id.time);
			holder.id =(TextView) view.findViewById(R.id.id);
			holder.sitename =(TextView) view.findViewById(R.id.sitename);
			// Status, COD1, NH41 and FlowH1 are dereferenced without null checks, so they must be
			// non-null, at least empty strings.
			WasteWaterRealTimeModel bean=list.get(position);
			holder.name.setText(bean.StationName);
			//该站是否有停产信息
			if(bean.Status.equals("停产"))
			{
				// For a station whose status equals "停产", each configured reading shows "--" and
				// unconfigured ones are blank.
				if(!bean.COD1.equals(""))holder.cod.setText("--");else holder.cod.setText("");
				if(!bean.NH41.equals(""))holder.nh.setText("--");else holder.nh.setText("");
				if(!bean.FlowH1.equals(""))holder.flow.setText("--");else holder.flow.setText("");
				holder.time.setText(bean.Status);
				holder.time.setTag(bean.Status);
				holder.time.setOnClickListener(new txtOnClick());
				holder.time.setTextColor(Color.RED);
			}
			else
			{
				//是否有COD值
				if(!bean.COD1.equals(""))
				{
					// Readings run through the same cases: empty value gives "--", a value of zero
					// or less gives "0", and otherwise the raw string is shown. Values must parse
					// as doubles.
					if(bean.COD.equals(""))
					{
						holder.cod.setText("--");
					}
					else
					{
						if(Double.valueOf(bean.COD)<=0)
							holder.cod.setText("0");
						else
							holder.cod.setText(bean.COD);
						if(!bean.CODStandard.equals(""))
						{
							// COD turns red only when a standard is set and exceeded; for example
							// COD "60" with CODStandard "50" is red, and "40" keeps the layout
							// colour.
							if(Double.valueOf(bean.COD)>Double.valueOf(bean.CODStandard))
								holder.cod.setTextColor(Color.RED);
						}
					}
				}
				else
					holder.cod.setText("");

				if(!bean.NH41.equals(""))
				{
					//是否有氨氮值
					if(bean.NH4.equals(""))
						holder.nh.setText("--");
					else
					{
						if(Double.valueOf(bean.NH4)<=0)
							holder.nh.setText("0");
						else
							holder.nh.setText(bean.NH4);

						//判断达标
						if(!bean.NH4Standard.equals(""))
						{
							if(Double.valueOf(bean.NH4)>Double.valueOf(bean.NH4Standard))
								holder.nh.setTextColor(Color.RED);
						}
					}
				}
				else
					holder.nh.setText("");

				if(!bean.FlowH1.equals(""))
				{
					//是否有流量值
					if(bean.FlowH.equals(""))
						holder.flow.setText("--");
					else
					{
						// Flow has no standard to compare against, so it is never coloured.
						if(Double.valueOf(bean.FlowH)<=0)
							holder.flow.setText("0");
						else
							holder.flow.setText(bean.FlowH);
					}
				}
				else
					holder.flow.setText("");
				//是否有更新时间
				try
				{
					// The try also covers the status checks, so any exception from parsing
					// UpdateTime leaves the time cell with its layout text.
					if(bean.Status.equals("正常"))
					{
						if(bean.UpdateTime!=null&&!bean.UpdateTime.equals(""))
							holder.time.setText(formt.format(formt.parse(bean.UpdateTime))+"时");
						else
							holder.time.setText("--");
					}
					else
					{
						// A status containing "故障" is shortened to that word in the cell, while
						// the tag keeps the full status for the popup.
						if(bean.Status.contains("故障"))
							holder.time.setText("故障");
						else
							holder.time.setText(bean.Status);
						holder.time.setTag(bean.Status);
						holder.time.setOnClickListener(new txtOnClick());
						holder.time.setTextColor(Color.RED);
					}
				}
				catch(Exception e){ }
			}
			// The id and sitename cells are filled only when their values are non-null; otherwise
			// they keep the layout text.
			if(bean.SubID!=null)
			{
				holder.id.setText(bean.SubID);
			}
			if(bean.StationName!=null)
			{
				holder.sitename .setText(bean.StationName);
			}
			lmap.put(position, view);
			view.setTag(holder);
		} else {
			view = lmap.get(position);
			ViewHolder holder=(ViewHolder) view.getTag();
		}
		return view;
	}

	private TextView show_tip_txt;
	private View tipView;
	public class txtOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Each click inflates a fresh popup view and replaces mPopupWindow, so earlier popups
			// are not reused.
			tipView = inflater.inflate(R.layout.waste_air_showtip_pop,null);
			show_tip_txt= (TextView) tipView.findViewById(R.id.show_tip_txt);
			String status=v.getTag().toString();
			show_tip_txt.setText(status);
			show_tip_txt.setTextColor(Color.RED);
			mPopupWindow = TNTPopupWindow.makePopupWindow_ly(mContext,
					v, tipView);
			// The popup is anchored below the clicked cell and shifted 10 px upward.
			mPopupWindow.showAsDropDown(v, 0, -10);
		}
	}
	/**
	 * ViewHolder控件处理
	 * 
	 */
	public static class ViewHolder
	{

		TextView name;
		TextView cod;
		TextView nh;
		TextView flow;
		TextView time;
		TextView id;
		TextView sitename;
	}
	
}
