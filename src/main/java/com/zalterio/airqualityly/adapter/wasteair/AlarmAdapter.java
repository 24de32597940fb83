/*
 * Binds waste alarm records to list rows using the view-holder pattern. A recycled row keeps its
 * looked-up TextViews in its tag, and every call rewrites all seven fields from the record at that
 * position.
 */
package com.zalterio.airqualityly.adapter.wasteair;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterio.airqualityly.model.WasteAlarmModel;
import com.zalterio.envds_jining_byly.R;

import java.util.List;

public class AlarmAdapter extends BaseAdapter
{
	private List<WasteAlarmModel> wasteList;

	private LayoutInflater layoutInflater;

	/**
	 * Holds the seven TextViews looked up once when a row is inflated, so recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder
	{

		TextView waste_enterprise;

		TextView waste_item;

		TextView waste_overtimes;

		TextView waste_standard;

		TextView waste_overdays;
		
		TextView waterid;
		
		TextView sSubName;
	}

	public AlarmAdapter(LayoutInflater layoutInflater,
			List<WasteAlarmModel> wasteList)
	{
		this.wasteList = wasteList;
		this.layoutInflater = layoutInflater;
	}

	@Override
	public int getCount()
	{
		return wasteList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Unlike getItemId, this returns the record itself, so callers get the model object
		// directly.
		return wasteList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup)
	{
		ViewHolder holder;
		// A null view means no row is free for reuse, so one is inflated and its holder is built
		// and stored as the tag. Otherwise the existing holder is read back from the tag.
		if (view == null)
		{
			// Inflating with a null parent means the layout's root layout parameters are not
			// applied from a parent.
			view = layoutInflater.inflate(R.layout.waste_alarm_list_item, null);
			holder = new ViewHolder();

			holder.waste_enterprise = ((TextView) view.findViewById(R.id.waste_enterprise));
			holder.waste_item = ((TextView) view.findViewById(R.id.waste_item));
			holder.waste_overtimes = ((TextView) view.findViewById(R.id.waste_overtimes));
			holder.waste_standard = ((TextView) view.findViewById(R.id.waste_standard));
			holder.waste_overdays = ((TextView) view.findViewById(R.id.waste_overdays));
			holder.waterid = ((TextView) view.findViewById(R.id.waterid));
			holder.sSubName =  ((TextView) view.findViewById(R.id.sSubName));
			
			view.setTag(holder);
		} else
		{
			holder = (ViewHolder) view.getTag();
		}
		// Every field is set on each call, so a recycled row never keeps text from the record it
		// showed before.
		holder.waste_enterprise.setText(wasteList.get(position).sPName);
		holder.waste_item.setText(wasteList.get(position).sItem);
		holder.waste_overtimes.setText(wasteList.get(position).sOverproofCount);
		holder.waste_standard.setText(wasteList.get(position).sStandard);
		holder.waste_overdays.setText(wasteList.get(position).sOverproofDays);
		holder.waterid.setText(wasteList.get(position).sSubID);
		holder.sSubName.setText(wasteList.get(position).sSubName);
		return view;
	}
}
