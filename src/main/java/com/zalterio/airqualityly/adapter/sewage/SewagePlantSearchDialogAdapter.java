/*
 * Backs the list shown in the site search dialog, giving each site's name and id without a follow
 * icon. Each position's view is inflated once, cached in lmap and returned from the cache on later
 * calls, so convertView is never reused.
 */
package com.zalterio.airqualityly.adapter.sewage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterio.airqualityly.model.SewagePlantSiteModel;
import com.zalterio.airqualityly.sqlite.bean.SewagePlantBean;
import com.zalterio.envds_jining_byly.R;

import java.util.HashMap;
import java.util.List;

public class SewagePlantSearchDialogAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<SewagePlantSiteModel> list;
	private LayoutInflater inflater;
	private List<SewagePlantBean> sqllist;
	private StringBuffer ids=new StringBuffer();
	HashMap<Integer, View>lmap=new HashMap<Integer,View>();

	public SewagePlantSearchDialogAdapter(Context mContext, List<SewagePlantSiteModel> list,List<SewagePlantBean> sqllist) {
		this.mContext = mContext;
		this.list = list;
		this.sqllist=sqllist;
		if(sqllist!=null&&sqllist.size()>0)
		{
			for(SewagePlantBean bean:sqllist)
			{
				ids.append(bean.getSiteid()+"-");
			}
		}
		inflater = LayoutInflater.from(this.mContext);
	}

	public int getCount() {
		// The result list must be non-null, or counting throws.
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
		// A cached row is returned unchanged, so updated data shows only in a new adapter.
		if(lmap.get(position)==null)
		{
			view = inflater.inflate(R.layout.waste_water_search_item_dialog, null);
			holder = new ViewHolder();
			
			holder.wastename = (TextView)view.findViewById(R.id.wastename);
			holder.wasteid = (TextView)view.findViewById(R.id.wasteid);
			
			SewagePlantSiteModel bean=list.get(position);
			// A null entry keeps the layout's default texts.
			if(bean!=null)
			{
				holder.wastename.setText(bean.PName);	
				holder.wasteid.setText(bean.Substation_ID);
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
		TextView wastename;
		TextView wasteid;

	}
}
