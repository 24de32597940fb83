/*
 * Shows river alarm records in a list, one row per record, with six text fields per row. Each call
 * inflates a new row and fills it from the record at that position. The record's date is reduced
 * to its day of the month.
 */
package com.zalterio.airqualityly.adapter.surface;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterio.airqualityly.model.RiverAlarmModel;
import com.zalterio.envds_jining_byly.R;

import java.util.List;

public class OverDataAdapter extends BaseAdapter
{

	/**
	 * The backing records, read by position in getView. This must not be null, because getCount
	 * calls size on it.
	 */
	private List<RiverAlarmModel> list;

	private Context context;

	private LayoutInflater vInflater;

	public OverDataAdapter(Context context, List<RiverAlarmModel> list)
	{
		this.context = context;
		this.list = list;
		vInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{

		return this.list.size();
	}

	@Override
	public Object getItem(int position)
	{

		// Returns the position itself, not the record, so callers must read the record from their
		// own list.
		return position;
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call and convertView is ignored, so rows are never
		// recycled.
		convertView = vInflater.inflate(R.layout.surface_over_data_list_item,
				parent, false);
		TextView subid = (TextView) convertView.findViewById(R.id.over_data_subid);
		subid.setText(list.get(position).SubID);
		TextView dmmc = (TextView) convertView.findViewById(R.id.over_data_dmmc);
		dmmc.setText(list.get(position).PName);
		TextView xm = (TextView) convertView.findViewById(R.id.over_data_xm);
		xm.setText(list.get(position).OverItem);
		TextView jcz = (TextView) convertView.findViewById(R.id.over_data_jcz);
		jcz.setText(list.get(position).Val);
		TextView bz = (TextView) convertView.findViewById(R.id.over_data_bz);
		bz.setText(list.get(position).AIM);
		TextView rq = (TextView) convertView.findViewById(R.id.over_data_rq);

		// Only a value with three dash-separated parts is shown, as its third part followed by 日;
		// for example, parts x, y and 07 give "07日". Any other shape leaves the layout's default
		// text.
		String[] date = list.get(position).Date.split("-");
		if (date.length == 3)
		{
			rq.setText(date[2] + "日");
		}
		return convertView;
	}
}
