/*
 * Shows one row per waste air station with SO2, NOx and dust readings in the cod, nh and flow
 * columns, plus a time or status column. Each row is built once per position and cached in lmap. A
 * reading turns red when it exceeds its non-empty standard. A non-normal status is red and
 * clickable, and a click opens a popup with the full status through txtOnClick. setList swaps the
 * list without touching lmap, so positions already built keep their earlier rows.
 */
package com.zalterio.airqualityly.adapter.wasteair;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalterio.airqualityly.model.WasteAirRealTimeModel;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.view.TNTPopupWindow;
import com.zalterio.envds_jining_byly.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class WasteAirRealTimeAdapter extends BaseAdapter
{
	/**
	 * fomt1 parses an UpdateTime of the form HH:mm, and fomt formats the same time back as just
	 * the hour.
	 */
	private SimpleDateFormat fomt1 = new SimpleDateFormat("HH:mm", Locale.CHINA);

	private SimpleDateFormat fomt = new SimpleDateFormat("HH", Locale.CHINA);

	private String fill = "0";

	private LayoutInflater inflater;

	private Context mContext;

	private List<WasteAirRealTimeModel> list;

	/**
	 * Cache from position to built row; getView returns a cached row without rebinding it.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	
	private View tipView;
	
	private TextView show_tip_txt;
	
	private PopupWindow mPopupWindow;

	public WasteAirRealTimeAdapter(Context context, List<WasteAirRealTimeModel> list)
	{
		this.mContext = context;
		this.list = list;
		this.inflater = LayoutInflater.from(mContext);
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

	public static class ViewHolder
	{
		TextView name;

		TextView cod;

		TextView nh;

		TextView time;

		TextView flow;

		TextView id;

		TextView sitename;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		fill = "0";
		// convertView is ignored; each position is built only the first time it is asked for.
		if (lmap.get(position) == null)
		{
			convertView = inflater.inflate(R.layout.waste_water_real_time_list_item, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.cod = (TextView) convertView.findViewById(R.id.cod);
			holder.nh = (TextView) convertView.findViewById(R.id.nh);
			holder.flow = (TextView) convertView.findViewById(R.id.flow);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.id = (TextView) convertView.findViewById(R.id.id);
			holder.sitename = (TextView) convertView.findViewById(R.id.sitename);

			WasteAirRealTimeModel bean = list.get(position);
			holder.name.setText(bean.StationName);
			// For "停产", each pollutant column shows "--" when its monitoring field is non-empty
			// and stays blank otherwise. The status is red and shows its text in a popup when
			// clicked.
			if (bean.Status.equals("停产"))
			{
				holder.cod.setText(bean.SO21.equals("") ? "" : "--");
				holder.nh.setText(bean.NOX1.equals("") ? "" : "--");
				holder.flow.setText(bean.DUST1.equals("") ? "" : "--");
				holder.time.setText(bean.Status);
				holder.time.setTag(bean.Status);
				holder.time.setOnClickListener(new txtOnClick());

				holder.time.setTextColor(Color.RED);
			} else
			{
				// A non-empty SO21 means the SO2 column applies. An empty SO2CVT shows "--", a
				// value below 0.5 shows "0", and a larger value is shown as is: "0.3" shows "0",
				// while "120" against a standard of "100" shows red. A non-numeric value throws
				// here, outside the try block.
				if (!bean.SO21.equals(""))
				{
					if (bean.SO2CVT.equals(""))
					{
						holder.cod.setText("--");
					} else
					{
						if (Double.valueOf(bean.SO2CVT) < 0.5)
						{
							holder.cod.setText("0");
						} else
						{
							holder.cod.setText(bean.SO2CVT);
						}
						if (!bean.SO2Standard.equals("")
								&& Double.valueOf(bean.SO2CVT) > Double.valueOf(bean.SO2Standard))
							holder.cod.setTextColor(Color.RED);
					}

				} else
				{
					holder.cod.setText("");
				}
				if (!bean.NOX1.equals(""))
				{
					if (bean.NOXCVT.equals(""))
					{
						holder.nh.setText("--");
					} else
					{
						if (Double.valueOf(bean.NOXCVT) < 0.5)
						{
							holder.nh.setText("0");
						} else
						{
							holder.nh.setText(bean.NOXCVT);
						}
						if (!bean.NOXStandard.equals("")
								&& Double.valueOf(bean.NOXCVT) > Double.valueOf(bean.NOXStandard))
							holder.nh.setTextColor(Color.RED);
					}
				} else
				{
					holder.nh.setText("");
				}
				if (!bean.DUST1.equals(""))
				{
					if (bean.DUSTCVT.equals(""))
					{
						holder.flow.setText("--");
					} else
					{
						// Dust uses a different rule: values of zero or below show "0", and larger
						// values go through UtilTool.getThreeNumber.
						if (Double.valueOf(bean.DUSTCVT) <= 0)
						{
							holder.flow.setText("0");
						} else
						{
							holder.flow.setText(UtilTool.getThreeNumber(bean.DUSTCVT, 3, ""));
						}
						if (!bean.DUSTStandard.equals("")
								&& Double.valueOf(bean.DUSTCVT) > Double.valueOf(bean.DUSTStandard))
							holder.flow.setTextColor(Color.RED);
					}
				} else
				{
					holder.flow.setText("");
				}
				// Only the time column is inside this try, so a bad UpdateTime leaves that column
				// at its layout default.
				try
				{
					if(bean.Status.equals("正常")){
						if(bean.UpdateTime!=null&&!bean.UpdateTime.equals("")){
							// For example, "09:30" is shown as "09时".
							holder.time.setText(fomt.format(fomt1.parse(bean.UpdateTime))+"时");
						}else{
							holder.time.setText("--");
						}
					}else{
						// Any status containing "故障" is shortened to "故障" on screen, while the tag
						// keeps the full status for the popup.
						if(bean.Status.contains("故障")){
							holder.time.setText("故障");
						}else{
							holder.time.setText(bean.Status);
						}
						holder.time.setTextColor(Color.RED);
						holder.time.setTag(bean.Status);
						holder.time.setOnClickListener(new txtOnClick());
					}
				} catch (Exception e)
				{
				}
			}
			if (bean.SubID != null)
				holder.id.setText(bean.SubID);
			if (bean.StationName != null)
				holder.sitename.setText(bean.StationName);
			// The row is cached before it is returned, so later calls for this position skip all
			// of the binding above.
			lmap.put(position, convertView);
			convertView.setTag(holder);
		} else
		{
			convertView = lmap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}

		return convertView;
	}

	/**
	 * 刷新数据
	 */
	public void setList(List<WasteAirRealTimeModel> list)
	{
		// Only the reference is replaced. lmap is kept and notifyDataSetChanged is not called
		// here, so positions already cached still show their old rows.
		this.list = list;
	}
	
	/**
	 * 显示点击后的提示信息
	 */
	public class txtOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			// A new popup view is inflated on each click. It shows the clicked view's tag, which
			// both status branches set together with this listener, and it appears as a drop-down
			// shifted 10 pixels up.
			tipView=inflater.inflate(R.layout.waste_air_showtip_pop, null);
			show_tip_txt=(TextView) tipView.findViewById(R.id.show_tip_txt);
			String showTip=v.getTag().toString();
			show_tip_txt.setText(showTip);
			show_tip_txt.setTextColor(Color.RED);
			mPopupWindow=TNTPopupWindow.makePopupWindow_ly(mContext, v, tipView);
			mPopupWindow.showAsDropDown(v,0,-10);
		}
		
	}
	
}
