/*
 * Backs a grid of saved sewage plants, with an extra "add" cell at position 0 and one cell per
 * plant after it, each showing the COD value, a status or update-hour line, the station name and
 * the SubID. Each position's view is inflated once and cached in lmap. Replacing that map through
 * IsShowDelete or after a deletion is what makes getView rebuild the cells. In delete mode each
 * plant cell gets a badge whose view id is the plant's SubID. Clicking the badge removes the plant
 * from the DAO and the list, shrinks the cell, then clears the cache and refreshes.
 */
package com.zalterio.airqualityly.adapter.sewage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterio.airqualityly.activity.sewageplant.SewagePlantListActivity;
import com.zalterio.airqualityly.model.SewagePlantRealTimeModel;
import com.zalterio.airqualityly.sqlite.dao.SewagePlantDao;
import com.zalterio.envds_jining_byly.R;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class SewagePlantGridAdapter extends BaseAdapter implements View.OnClickListener{
	
	private Context mContext;
	private List<SewagePlantRealTimeModel> list;
	private LayoutInflater inflater;
	/**
	 * One inflated view per adapter position; getView returns a cached view and never uses
	 * convertView, so this map must be replaced whenever the list or delete mode changes or stale
	 * cells reappear.
	 */
	HashMap<Integer, View>lmap=new HashMap<Integer,View>();
	private boolean delete;
	private SewagePlantDao sewageDao;

	public SewagePlantGridAdapter(Context mContext, List<SewagePlantRealTimeModel> list,boolean isdelete,SewagePlantDao sewageDao) {
		this.mContext = mContext;
		this.list = list;
		this.delete=isdelete;
		this.sewageDao=sewageDao;
		inflater = LayoutInflater.from(this.mContext);
	}
	
	/**
	 * Switches badge visibility for cells built from now on; clearing the cache makes every cell
	 * rebuild with or without badges the next time the grid asks for views.
	 */
	public void IsShowDelete(boolean isdelete)
	{
		this.delete=isdelete;
		lmap=new HashMap<Integer,View>();
	}

	public int getCount() {
		// One slot more than the list for the add cell, so 3 plants give 4 cells and a null list
		// still shows the add cell alone.
		return list == null ? 1 : list.size()+1;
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
			view = inflater.inflate(R.layout.waste_water_list_item, null);
			holder = new ViewHolder();
			holder.waste_top = (TextView) view.findViewById(R.id.waste_top);
			holder.waste_con = (TextView) view.findViewById(R.id.waste_con);
			holder.waste_bom = (TextView) view.findViewById(R.id.waste_bom);
			
			holder.site_name = (TextView) view.findViewById(R.id.site_name);
			
			holder.addline=(LinearLayout) view.findViewById(R.id.add);
			holder.waterids=(TextView) view.findViewById(R.id.waterids);
			holder.tip=(LinearLayout) view.findViewById(R.id.tiptop);
			if (position == 0) {
				// Position 0 is the add cell: only its top background is replaced and its text
				// views keep the layout's defaults.
				holder.tip.findViewById(R.id.top).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.add));
			} else {
				// Undoes the add-cell offset: grid position 3 shows list element 2.
				int index=position-1;
				SewagePlantRealTimeModel bean = list.get(index);
				holder.waste_top.setText("COD");
				if(bean.COD==null||bean.COD.equals(""))
				{
					holder.waste_con.setText("0");
				}
				else
				{
					holder.waste_con.setText(bean.COD);
				}
				// For the status "正常" the bottom line shows the update hour: UpdateTime is parsed
				// as HH:mm:ss and printed as HH, so "08:15:30" becomes "更新08时". A parse failure
				// leaves the layout text. Any other status is shown verbatim.
				if(bean.Status!=null&&bean.Status.equals("正常"))
				{
					SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
					SimpleDateFormat format1 = new SimpleDateFormat("HH");
					try {
						holder.waste_bom.setText("更新"+format1.format(format.parse(bean.UpdateTime))+"时");
					} catch (ParseException e) {}
				}
				else
				{
					holder.waste_bom.setText(bean.Status);
				}
				
				holder.site_name.setText(bean.StationName);
				holder.waterids.setText(bean.SubID);
				if (position != 0)
				{
					BadgeView badge2 = new BadgeView(mContext, holder.tip);
					// The badge's view id carries the SubID so onClick can recover the plant from
					// v.getId(); SubID must parse as an int or Integer.valueOf throws.
					badge2.setId(Integer.valueOf(bean.SubID));
					badge2.setBackgroundResource(R.drawable.ico_del);
					if (delete)
					{
						// The badge starts hidden; only in delete mode is it toggled visible and
						// made clickable.
						badge2.toggle();
						badge2.setOnClickListener(this);
					}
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
		TextView waste_top;
		TextView waste_con;
		TextView waste_bom;
		TextView waterids;
		TextView site_name;
		LinearLayout tip;
		LinearLayout addline;
	}
	
	
	/**
	 * Deletes the plant whose SubID equals the badge id, first from the DAO, then from the list. j
	 * keeps the list index of the last match, and j+1 maps it back to its grid position past the
	 * add cell. If nothing matched, j stays 0 and the cell at position 1 is animated.
	 */
	@Override
	public void onClick(View v) {
		
		sewageDao.delete(Integer.valueOf(v.getId()));
		int j=0;
		for(int i=0;i<list.size();i++){
			SewagePlantRealTimeModel water=list.get(i);
			if(water.SubID.equals(String.valueOf(v.getId()))){
				list.remove(i);
				j=i;
			}
		}
		if(list.size()<=0){
			// Flips the activity's static delete flag only when the last plant has been removed.
			SewagePlantListActivity.isdeleteshow=!SewagePlantListActivity.isdeleteshow;
		}
		
		/**
		 * 被删除项的缩放动画
		 */
		ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		
		// 300 ms shrink toward the centre; fillAfter keeps the cell collapsed until the rebuild
		// replaces it.
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				 // Dropping the cache before notifying forces every cell to rebuild, so later
				 // plants shift down one position to match the shortened list.
				 lmap=new HashMap<Integer,View>();
		         notifyDataSetChanged();
			}
			/* 动画重复执行的时候被执行 */
			public void onAnimationRepeat(Animation animation) 
			{
			}
			/* 动画开始时被执行 */
			public void onAnimationStart(Animation animation)
			{}
		});
		lmap.get(j+1).startAnimation(animation);
	
		
	}

}
