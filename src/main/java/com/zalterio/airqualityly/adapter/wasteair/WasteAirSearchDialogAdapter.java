/*
 * Shows site search results in a dialog row layout with each site's name and id. Each row is built
 * the first time its position is requested, cached in lmap, and returned from the cache on later
 * calls instead of reusing convertView.
 */
package com.zalterio.airqualityly.adapter.wasteair;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterio.airqualityly.model.WasteAirSiteModel;
import com.zalterio.airqualityly.sqlite.bean.WasteAirBean;
import com.zalterio.envds_jining_byly.R;

import java.util.HashMap;
import java.util.List;

public class WasteAirSearchDialogAdapter extends BaseAdapter
{
	private LayoutInflater inflater;

	private Context mContext;

	private List<WasteAirSiteModel> list;

	private List<WasteAirBean> sqllist;

	private StringBuffer ids = new StringBuffer();

	public WasteAirSearchDialogAdapter(Context context, List<WasteAirSiteModel> list,
			List<WasteAirBean> sqllist)
	{
		this.mContext = context;
		this.list = list;
		this.sqllist = sqllist;
		if (sqllist != null && sqllist.size() > 0)
		{
			for (WasteAirBean bean : sqllist)
			{
				ids.append(bean.getSiteid() + "-");
			}
		}
		this.inflater = LayoutInflater.from(mContext);
	}

	HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	@Override
	public int getCount()
	{
		// The list must be non-null; its size is the row count.
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the site, so callers read the site from their own list.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public static class ViewHolder
	{
		TextView wastename;

		TextView wasteid;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// The cache is never cleared, so a position keeps its first-built row even if the list
		// entry there changes.
		if (lmap.get(position) == null)
		{
			convertView = inflater.inflate(R.layout.waste_water_search_item_dialog, null);
			holder = new ViewHolder();
			holder.wastename = (TextView) convertView.findViewById(R.id.wastename);
			holder.wasteid = (TextView) convertView.findViewById(R.id.wasteid);
			WasteAirSiteModel bean = list.get(position);
			// A null entry still gets a row, left with the layout's default text.
			if (bean != null)
			{
				holder.wastename.setText(bean.PName);
				holder.wasteid.setText(bean.Substation_ID);
			}
			lmap.put(position, convertView);
			convertView.setTag(holder);
		} else
		{
			convertView = lmap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}
}
