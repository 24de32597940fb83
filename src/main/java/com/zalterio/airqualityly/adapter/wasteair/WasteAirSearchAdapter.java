/*
 * Lists search-result sites by name and id and marks the sites already in the locally saved list.
 * At construction, the saved site ids are joined into one dash-terminated string. Each row
 * compares its Substation_ID against that string to choose the btn_guanzhu or btn_guanzhu2 icon.
 * Rows are built once per position and cached in lmap.
 */
package com.zalterio.airqualityly.adapter.wasteair;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterio.airqualityly.model.WasteAirSiteModel;
import com.zalterio.airqualityly.sqlite.bean.WasteAirBean;
import com.zalterio.envds_jining_byly.R;

import java.util.HashMap;
import java.util.List;

public class WasteAirSearchAdapter extends BaseAdapter
{
	private LayoutInflater inflater;

	private Context mContext;

	private List<WasteAirSiteModel> list;

	private List<WasteAirBean> sqllist;

	/**
	 * Built only in the constructor; saved ids 3 and 12 produce "3-12-". Later changes to the
	 * saved list are not reflected here.
	 */
	private StringBuffer ids = new StringBuffer();

	public WasteAirSearchAdapter(Context context, List<WasteAirSiteModel> list,
								 List<WasteAirBean> sqllist)
	{
		this.mContext = context;
		this.list = list;
		this.sqllist = sqllist;
		// A null or empty saved list leaves ids empty, so every row gets btn_guanzhu2.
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
		TextView wastename;

		TextView wasteid;

		ImageView wasteguanzhu;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// convertView is ignored; each position is inflated once, then returned from lmap on later
		// calls.
		if (lmap.get(position) == null)
		{
			convertView = inflater.inflate(R.layout.waste_water_search_item, null);
			holder = new ViewHolder();
			holder.wastename = (TextView) convertView.findViewById(R.id.wastename);
			holder.wasteid = (TextView) convertView.findViewById(R.id.wasteid);
			holder.wasteguanzhu = (ImageView) convertView.findViewById(R.id.wasteguanzhu);
			WasteAirSiteModel bean = list.get(position);
			// A null entry still gets a row, but with the layout's default text and icon.
			if (bean != null)
			{
				holder.wastename.setText(bean.PName);
				holder.wasteid.setText(bean.Substation_ID);
				// Each id is matched whole, bounded by "-" on both sides, so id "2" does not match
				// "12-".
				if (("-" + ids.toString()).contains("-" + bean.Substation_ID + "-"))
				{
					// For ids "3-12-", the test string is "-3-12-", so site 12 gets btn_guanzhu
					// and site 2 gets btn_guanzhu2.
					holder.wasteguanzhu.setImageResource(R.drawable.btn_guanzhu);
				} else
				{
					holder.wasteguanzhu.setImageResource(R.drawable.btn_guanzhu2);
				}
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
