/*
 * Feeds a grid with one cell per entry of imgs, each cell an inflated main_grid_item showing the
 * image resource and the label at the same index.
 */
package com.zalterio.airqualityly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterio.envds_jining_byly.R;

/**
 * Grid适配器
 * Layout: main_grid_item.xml
 */
public class MainGridViewAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context mContext;
	private Integer[] imgs;
	private String[] name;
	
	public MainGridViewAdapter(Context mContext, Integer[] imgs, String[] name) {
		this.mContext = mContext;
		this.imgs = imgs;
		this.name = name;
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		// Row count comes from imgs alone, so name needs at least as many entries as imgs.
		return imgs.length;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call, and convertView is never reused.
		View view = inflater.inflate(R.layout.main_grid_item,null);
		TextView grid_item_text = (TextView) view.findViewById(R.id.grid_item_text);
		ImageView grid_item_img = (ImageView) view.findViewById(R.id.grid_item_img);
		
		grid_item_img.setImageResource(imgs[position]);
		grid_item_text.setText(name[position]);
		return view;
	}

}
