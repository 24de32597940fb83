/*
 * Backs the site search results list, showing each site's name and id with a followed or
 * unfollowed icon. The constructor joins the saved plants' site ids into one "-"-terminated
 * string. getView matches each result's id against it, and each position's view is inflated once
 * and cached in lmap.
 */
package com.zalterio.airqualityly.adapter.sewage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterio.airqualityly.model.SewagePlantSiteModel;
import com.zalterio.airqualityly.sqlite.bean.SewagePlantBean;
import com.zalterio.envds_jining_byly.R;

import java.util.HashMap;
import java.util.List;

public class SewagePlantSearchAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<SewagePlantSiteModel> list;
	private LayoutInflater inflater;
	private List<SewagePlantBean> sqllist;
	/**
	 * Saved site ids, each followed by "-", e.g. "5-12-" for sites 5 and 12.
	 */
	private StringBuffer ids=new StringBuffer();
	HashMap<Integer, View>lmap=new HashMap<Integer,View>();

	public SewagePlantSearchAdapter(Context mContext, List<SewagePlantSiteModel> list,List<SewagePlantBean> sqllist) {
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
		if(lmap.get(position)==null)
		{
			view = inflater.inflate(R.layout.waste_water_search_item, null);
			holder = new ViewHolder();
			
			holder.wastename = (TextView)view.findViewById(R.id.wastename);
			holder.wasteid = (TextView)view.findViewById(R.id.wasteid);
			holder.wasteguanzhu = (ImageView)view.findViewById(R.id.wasteguanzhu);
			
			SewagePlantSiteModel bean=list.get(position);
			// A null entry leaves the row with the layout's defaults, yet it is still cached.
			if(bean!=null)
			{
				holder.wastename.setText(bean.PName);	
				holder.wasteid.setText(bean.Substation_ID);
				
				// 按完整编号匹配已关注的站点
				if(("-"+ids.toString()).contains("-"+bean.Substation_ID+"-"))
				{
					// Reached only on a whole-id match: "-5-12-" contains "-12-" but not "-2-", so
					// site 2 gets the unfollowed icon.
					holder.wasteguanzhu.setImageResource(R.drawable.btn_guanzhu);
				}
				else
				{
					holder.wasteguanzhu.setImageResource(R.drawable.btn_guanzhu2);
				}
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
		ImageView wasteguanzhu;
		
	}
}
