/*
 * Drives a grid in which position 0 is an "add" cell and each later position shows the station at
 * list index position minus one. Built cells are cached per position in lmap instead of reusing
 * convertView. In delete mode each station cell carries a badge. Clicking the badge deletes the
 * station through the DAO and removes it from the list, then plays a shrink animation on the cell.
 * When the animation ends, the cache is cleared and the grid is redrawn.
 */
package com.zalterio.airqualityly.adapter.wasteair;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterio.airqualityly.activity.wasteair.WasteAirListActivity;
import com.zalterio.airqualityly.model.WasteAirRealTimeModel;
import com.zalterio.airqualityly.sqlite.dao.impl.WasteAirDaoImpl;
import com.zalterio.envds_jining_byly.R;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class WasteAirGridAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * When true, each station cell's badge is shown and clickable for deletion.
	 */
	private boolean delete;

	private LayoutInflater inflater;

	private Context mContext;

	private List<WasteAirRealTimeModel> list;
	
	private WasteAirDaoImpl airDao = null;

	public WasteAirGridAdapter(Context context, List<WasteAirRealTimeModel> list, boolean isDelete, WasteAirDaoImpl airDao)
	{
		this.mContext = context;
		this.list = list;
		this.delete = isDelete;
		this.airDao = airDao;
		this.inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Maps a position to the cell already built for it; getView returns the cached cell unchanged.
	 * After any change to the data or the mode, the map must be replaced, or old cells keep
	 * showing.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	public void IsShowDelete(boolean isDelete)
	{
		this.delete = isDelete;
		// Dropping the cache makes the next getView calls rebuild every cell with the new badge
		// state.
		lmap = new HashMap<Integer, View>();
	}

	@Override
	public int getCount()
	{
		// The extra slot is the add cell, so a null list still yields a grid with just that cell.
		return list == null ? 1 : list.size() + 1;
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
		TextView waste_top;

		TextView waste_con;

		TextView waste_bom;
		
		LinearLayout tip;
		
		RelativeLayout showso;
		
		TextView site_name;
		
		LinearLayout addline;
		
		//统计该水站点的id
		TextView waterids;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// Each position is built only once; convertView is ignored and overwritten.
		if (lmap.get(position) == null)
		{
			convertView = inflater.inflate(R.layout.waste_water_list_item, null);
			holder = new ViewHolder();
			holder.waste_top = (TextView) convertView.findViewById(R.id.waste_top);
			holder.waste_con = (TextView) convertView.findViewById(R.id.waste_con);
			holder.waste_bom = (TextView) convertView.findViewById(R.id.waste_bom);
			holder.site_name = (TextView) convertView.findViewById(R.id.site_name);
			holder.addline = (LinearLayout) convertView.findViewById(R.id.add);
			holder.waterids = (TextView) convertView.findViewById(R.id.waterids);
			holder.tip = (LinearLayout) convertView.findViewById(R.id.tiptop);
			holder.showso = (RelativeLayout) convertView.findViewById(R.id.showso);

			if (position == 0)
			{
				holder.tip.findViewById(R.id.top).setBackgroundDrawable(
						mContext.getResources().getDrawable(R.drawable.add));
			} else
			{
				// Station cells are offset by one because of the add cell; grid position 3 shows
				// list index 2.
				WasteAirRealTimeModel bean = list.get(position - 1);
				holder.waste_top.setVisibility(View.GONE);
				holder.showso.setVisibility(View.VISIBLE);
				// A null or empty SO2 value shows as "0".
				if (bean.SO2CVT != null && !bean.SO2CVT.equals("")){
					holder.waste_con.setText(bean.SO2CVT);
				} else {
					holder.waste_con.setText("0");
				}
				// For a "正常" status, UpdateTime is read as HH:mm:ss and only the hour is shown, so
				// "14:05:00" becomes "更新14时". A parse failure leaves the bottom text unchanged.
				// Any other status shows the status text.
				if(bean.Status!=null&&bean.Status.equals("正常")){
					SimpleDateFormat format=new SimpleDateFormat("HH:mm:ss");
					SimpleDateFormat format1=new SimpleDateFormat("HH");
					try {
						holder.waste_bom.setText("更新"+format1.format(format.parse(bean.UpdateTime))+"时");
					} catch (ParseException e) {
					}
				} else
				{
					holder.waste_bom.setText(bean.Status);
				}
				holder.site_name.setText(bean.StationName);
				holder.waterids.setText(bean.SubID);
				
				if (position != 0)
				{
					BadgeView badge2 = new BadgeView(mContext, holder.tip);
					// The badge id carries the station's SubID, which onClick reads back. A SubID
					// that is not an integer throws NumberFormatException here.
					badge2.setId(Integer.valueOf(bean.SubID));
					badge2.setBackgroundResource(R.drawable.ico_del);
					if (this.delete)
					{
						// Only in delete mode is the badge toggled on and wired to this adapter's
						// click handler.
						badge2.toggle();
						badge2.setOnClickListener(this);
					}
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

	@Override
	public void onClick(View view)
	{
		// The clicked badge's id is the SubID. The DAO row is deleted first, then every list entry
		// with that SubID is removed.
		airDao.delete(Integer.valueOf(view.getId()));

		int j = 0;
		for (int i = 0; i < list.size(); i++)
		{
			WasteAirRealTimeModel water = list.get(i);
			if (water.SubID.equals(String.valueOf(view.getId())))
			{
				list.remove(i);
				// j keeps the list index of the last match and stays 0 when nothing matches.
				j = i;
			}
		}
		// Once no stations remain, the activity's static flag isdeleteshow is flipped.
		if (list.size() <= 0)
			WasteAirListActivity.isdeleteshow = !WasteAirListActivity.isdeleteshow;
		// The cell scales from full size to zero about its own centre over 300 ms.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF,
				0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		// 动画执行完毕后停留在结束动作的状态
		animation.setFillAfter(true);
		final int p = j;
		animation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Clearing the cache before the refresh makes every cell rebuild from the
				// shortened list; otherwise cached cells would stay at their old positions.
				lmap = new HashMap<Integer, View>();
				notifyDataSetChanged();
			}
		});
		// The add cell shifts positions by one, so removed list index 2 animates the cell at grid
		// position 3.
		lmap.get(p + 1).startAnimation(animation);
	}

}
