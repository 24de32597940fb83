/*
 * Feeds a ViewPager from a list of fragments built by the caller, with page i being list element
 * i. The list is stored as given, not copied, so the caller keeps ownership of it.
 */
package com.zalterio.airqualityly.adapter.air;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 实时数据ViewPager适配器，每页一个Fragment
 */
public class RealTimePagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentList;

	public RealTimePagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		fragmentList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
