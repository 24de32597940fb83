/*
 * Fills the list inside the search popup with each WasteWaterSiteModel's name and substation ID.
 * Each row is inflated once per position and kept in lmap, so convertView is never used and a
 * built row is returned as it is. A null entry in list gives a row with the layout's default text.
 */
package com.zalterio.airqualityly.adapter.water;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterio.airqualityly.model.WasteWaterSiteModel;
import com.zalterio.airqualityly.sqlite.bean.WasteWaterBean;
import com.zalterio.envds_jining_byly.R;

import java.util.HashMap;
import java.util.List;

//搜索时弹出框适配器
public class WasteWaterSearchDialogAdapter extends BaseAdapter
{
	private Context mContext;
	private List<WasteWaterSiteModel> list;
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private StringBuffer ids=new StringBuffer();
	private List<WasteWaterBean> sqllist;
	private LayoutInflater inflater;
	public WasteWaterSearchDialogAdapter(Context mContext,
			List<WasteWaterSiteModel> list,List<WasteWaterBean> sqllist)
	{
		this.mContext = mContext;
		this.list = list;
		this.sqllist=sqllist;
		if(sqllist!=null&&sqllist.size()>0)
		{
			for(WasteWaterBean bean:sqllist)
				ids.append(bean.getSiteid()+"-");
		}
		inflater = LayoutInflater.from(mContext);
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		// The cache key is the position, so rows stay tied to the list contents seen when they
		// were first built.
		if (lmap.get(position) == null) {
			view = inflater.inflate(R.layout.waste_water_search_item_dialog,null);
			ViewHolder holder=new ViewHolder();

			holder.wastename=(TextView) view.findViewById(R.id.wastename);
			holder.wasteid=(TextView) view.findViewById(R.id.wasteid);
			//填充数据
			WasteWaterSiteModel bean=list.get(position);
			if(bean!=null)
			{
				holder.wastename.setText(bean.PName);
				holder.wasteid.setText(bean.Substation_ID);
			}
			// The holder is stored as the view tag alongside the cache entry, although cached rows
			// are returned without rebinding.
			lmap.put(position, view);
			view.setTag(holder);
		} else {
			view = lmap.get(position);
			ViewHolder holder=(ViewHolder) view.getTag();
		}
		return view;
	}
	/**
	 * ViewHolder控件
	 * 
	 */
	public static class ViewHolder {
		TextView wastename;
		TextView wasteid;
	}
}
