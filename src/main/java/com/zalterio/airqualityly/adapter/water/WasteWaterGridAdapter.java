/*
 * Backs the home grid of followed waste-water stations. Position 0 is an "add" tile, and each
 * later position shows the WasteWaterRealTimeModel at list index position-1. getView builds each
 * tile once and keeps it in lmap by position, so lmap must be cleared before the grid redraws
 * whenever the delete flag or the list changes. In delete mode each station tile carries a badge
 * whose view ID is the station's SubID. onClick uses that ID to delete the station through
 * WasteWaterDao, remove it from list, shrink its tile away and then rebuild the grid.
 */
package com.zalterio.airqualityly.adapter.water;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterio.airqualityly.activity.wastewater.WasteWaterListActivity;
import com.zalterio.airqualityly.model.WasteWaterRealTimeModel;
import com.zalterio.airqualityly.sqlite.dao.WasteWaterDao;
import com.zalterio.envds_jining_byly.R;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

//展示污水深度首页面适配器
public class WasteWaterGridAdapter extends BaseAdapter implements View.OnClickListener
{
	private Context mContext;
	private List<WasteWaterRealTimeModel> list;
	//点击删除触发密扣值
	private boolean delete;
	//添加密扣动画
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	private WasteWaterDao waterDao;
	private LayoutInflater inflater;
	public WasteWaterGridAdapter(Context mContext,
			List<WasteWaterRealTimeModel> list,boolean isdelete,WasteWaterDao waterDao)
	{
		this.mContext = mContext;
		this.list = list;
		this.delete=isdelete;
		this.waterDao = waterDao;
		inflater = LayoutInflater.from(mContext);
	}
	/**
	 * Switches delete mode on or off and clears the tile cache, so the next getView calls rebuild
	 * every tile with or without its badge.
	 */
	public void IsShowDelete(boolean isdelete)
	{
		delete=isdelete;
		lmap = new HashMap<Integer, View>();
	}
	@Override
	public int getCount()
	{
		// Adds one for the "add" tile at position 0, so a null or empty list still gives a single
		// tile.
		return list==null?1:list.size()+1;
	}

	@Override
	public Object getItem(int arg0)
	{
		return arg0;
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2)
	{
		View view;
		// Tiles come from lmap by position, and convertView is never used; a cached tile is
		// returned as it is, so its contents stay fixed until lmap is replaced.
		if (lmap.get(position) == null) {
			view= inflater.inflate(R.layout.waste_water_list_item,null);
			ViewHolder holder=new ViewHolder();
			holder.waste_top=(TextView) view.findViewById(R.id.waste_top);
			holder.waste_con=(TextView) view.findViewById(R.id.waste_con);
			holder.waste_bom=(TextView) view.findViewById(R.id.waste_bom);
			holder.site_name=(TextView) view.findViewById(R.id.site_name);
			holder.addline=(LinearLayout) view.findViewById(R.id.add);
			holder.waterids=(TextView) view.findViewById(R.id.waterids);
			holder.tip=(LinearLayout) view.findViewById(R.id.tiptop);
			//判断当前是否是第一个位置
			if(position==0)
			{
				//设置第一个位置背景
				holder.tip.findViewById(R.id.top).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.add));
			}
			else
			{
				//填充实体里的值
				WasteWaterRealTimeModel bean=list.get(position-1);
				// The value cell always shows COD, and a null or empty COD is shown as "0".
				holder.waste_top.setText("COD");
				//判断cod值是否为空
				if(bean.COD!=null&&!bean.COD.equals(""))
					holder.waste_con.setText(bean.COD);
				else
					holder.waste_con.setText("0");
				//判断当前状态
				if(bean.Status!=null&&bean.Status.equals("正常"))
				{
					// UpdateTime is parsed as HH:mm:ss and printed with the hour only; for example
					// "14:05:00" gives "更新14时". If parsing fails, the bottom text keeps its layout
					// default.
					SimpleDateFormat formt=new SimpleDateFormat("HH:mm:ss");
					SimpleDateFormat formt2=new SimpleDateFormat("HH");
					try
					{
						holder.waste_bom.setText("更新"+formt2.format(formt.parse(bean.UpdateTime))+"时");
					} catch (ParseException e)
					{
					}
				}
				else
				{
					// Any status other than the one compared above is shown as it is in place of
					// the update hour.
					holder.waste_bom.setText(bean.Status);
				}
				holder.site_name.setText(bean.StationName);
				holder.waterids.setText(bean.SubID);
				//当前位置是否要删除
				if(position!=0)
				{
					BadgeView badge2 = new BadgeView(mContext, holder.tip);
					// The badge ID is the numeric SubID, so SubID must parse as an int; onClick
					// matches rows by comparing this ID with SubID as a string.
					badge2.setId(Integer.valueOf(bean.SubID));
					badge2.setBackgroundResource(R.drawable.ico_del);
					if(delete)
					{
						// The badge is created for every station tile but only shown and made
						// clickable in delete mode.
						badge2.toggle();
						badge2.setOnClickListener(this);
					}
				}
			}
			// The tile is cached before the holder is attached, and later calls for this position
			// reuse it.
			lmap.put(position, view);
			view.setTag(holder);
		} else {
			view = lmap.get(position);
			ViewHolder holder=(ViewHolder) view.getTag();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		//删除点击的站点信息
		waterDao.delete(Integer.valueOf(v.getId()));
		// j ends as the list index of the last row whose SubID matched the clicked badge; its tile
		// sits at grid position j+1 because of the "add" tile.
		int j =0;
		//当点击删除时
		for (int i = 0; i < list.size(); i++) {
			WasteWaterRealTimeModel water = list.get(i);
			if (water.SubID.equals(String.valueOf(v.getId())))
			{
				list.remove(i);
				j=i;
			}
		}
		// Once the last station is removed, the activity's static isdeleteshow flag is flipped.
		if(list.size()<=0)
		{
			WasteWaterListActivity.isdeleteshow=!WasteWaterListActivity.isdeleteshow;
		}
		// Shrinks the removed tile to nothing about its centre over 300 ms, and fillAfter keeps it
		// collapsed. The old lmap is still in place when the animation starts, so lmap.get(j+1)
		// finds the tile; only when the animation ends is the cache dropped and the grid rebuilt
		// from the shortened list.
		ScaleAnimation set1 = new ScaleAnimation(1,0,1,0,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		set1.setDuration(300);
		set1.setFillAfter(true);
		set1.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				//页面重新加载
				lmap = new HashMap<Integer, View>();
				notifyDataSetChanged();
			}
		});
		//运行点击删除之后页面添加动画
		lmap.get(j+1).startAnimation(set1);
	}
	/**
	 * ViewHolder控件处理
	 *
	 */
	public static class ViewHolder
	{
		TextView waste_top;
		TextView waste_con;
		TextView waste_bom;
		TextView site_name;
		LinearLayout addline;
		TextView waterids;
		LinearLayout tip;
	}
}
