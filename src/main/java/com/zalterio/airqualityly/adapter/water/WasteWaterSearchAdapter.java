/*
 * Lists searchable waste-water sites by name and substation ID with a follow icon. The icon shows
 * whether each site is already in the stored list passed in as sqllist. The followed IDs are
 * joined once in the constructor, so later changes to sqllist are not reflected. Rows are built
 * once per position and cached in lmap.
 */
package com.zalterio.airqualityly.adapter.water;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterio.airqualityly.model.WasteWaterSiteModel;
import com.zalterio.airqualityly.sqlite.bean.WasteWaterBean;
import com.zalterio.envds_jining_byly.R;

import java.util.HashMap;
import java.util.List;

//搜索适配器展示信息
public class WasteWaterSearchAdapter extends BaseAdapter
{
	private Context mContext;
	private List<WasteWaterSiteModel> list;
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	/**
	 * Holds followed site IDs, each followed by "-", for example "12-3-".
	 */
	private StringBuffer ids=new StringBuffer();
	private List<WasteWaterBean> sqllist;
	private LayoutInflater inflater;
	public WasteWaterSearchAdapter(Context mContext,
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
		// Cached rows are returned unchanged, so the follow icon shown is the one set when the row
		// was first built.
		if (lmap.get(position) == null) {
			view = inflater.inflate(R.layout.waste_water_search_item,null);
			ViewHolder holder=new ViewHolder();

			holder.wastename=(TextView) view.findViewById(R.id.wastename);
			holder.wasteid=(TextView) view.findViewById(R.id.wasteid);
			holder.wasteguanzhu=(ImageView) view.findViewById(R.id.wasteguanzhu);
			//填充数据
			WasteWaterSiteModel bean=list.get(position);
			// A null bean leaves the row with its layout text. Otherwise, prefixing "-" to ids
			// lets "-ID-" match whole IDs only: with "-12-3-", ID "2" is not found, while "3" and
			// "12" are found and get the followed icon.
			if(bean!=null)
			{
				holder.wastename.setText(bean.PName);
				holder.wasteid.setText(bean.Substation_ID);
				//显示是否关注
				if(("-"+ids.toString()).contains("-"+bean.Substation_ID+"-"))
				{
					//当前在集合中有该数据
					holder.wasteguanzhu.setImageResource(R.drawable.btn_guanzhu);
				}
				else
				{
					//当前在集合中没有该数据
					holder.wasteguanzhu.setImageResource(R.drawable.btn_guanzhu2);
				}
			}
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
		ImageView wasteguanzhu;
	}
}
