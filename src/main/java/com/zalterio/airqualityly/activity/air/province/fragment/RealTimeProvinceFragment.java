/*
 * Shows one swipeable real-time page per city in the list, with a row of dot markers under the
 * pager that mirrors the selected page. initView builds a page fragment and a dot for each city,
 * picks the start page from initNum, and wires both directions: tapping a dot moves the pager, and
 * a page change swaps the enlarged dot. initNum is the current index that both paths read and
 * update, and each dot's id equals its page index.
 */
package com.zalterio.airqualityly.activity.air.province.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalterio.airqualityly.activity.air.city.AirCityActivity;
import com.zalterio.airqualityly.activity.air.downtown.fragment.RealTimePagerFragment;
import com.zalterio.airqualityly.adapter.air.RealTimePagerAdapter;
import com.zalterio.airqualityly.model.CitysModel;
import com.zalterio.envds_jining_byly.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class RealTimeProvinceFragment extends Fragment implements View.OnClickListener {

	private View mView;

	private ViewPager mViewPager;
	private RealTimePagerAdapter pagerAdapter;
	/**
	 * Page fragments in city order, so index i also indexes cityList and imageItemList.
	 */
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();
	private LinearLayout markimg; // 放置面板
	private ArrayList<ImageView> imageItemList = new ArrayList<ImageView>(); // 图标
	/**
	 * Number of pages, taken from the list size in the constructor; initView builds exactly this
	 * many pages and dots.
	 */
	private int PagerNum = 0;

	private List<CitysModel> cityList;
	/**
	 * Static, so the selected page index outlives this fragment and is shared by every instance;
	 * initView starts on the first page when the new list has no page of that index.
	 */
	public static int initNum = 0;

	/**
	 * The framework uses this constructor when it recreates the fragment, which leaves cityList
	 * null and PagerNum at 0, so no pages are built.
	 */
	public RealTimeProvinceFragment() {
	}

	public RealTimeProvinceFragment(List<CitysModel> list) {
		cityList = list;
		if (list != null) {
			// A null list leaves zero pages, and then no dot is marked or made unclickable.
			PagerNum = list.size();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.air_real_time, null);
		init();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle bd) {
		super.onActivityCreated(bd);
	}

	private void init() {
		// 初始化视图
		initView();
	}

	private void initView() {
		mViewPager = (ViewPager) mView.findViewById(R.id.mViewPager);
		markimg = (LinearLayout) mView.findViewById(R.id.markimg);
		// 动态加载ViewPager
		for (int i = 0; i < PagerNum; i++) {
			// 填充ViewPager的数据适配器; the city host (AirCityActivity) gets its own station pages
			Fragment pager = getActivity() instanceof AirCityActivity
					? new RealTimePagerFragment(cityList.get(i).Code, cityList.get(i).Name, i, 0)
					: new RealTimePagerProvinceFragment(cityList.get(i).Code,cityList.get(i).Name,i);
			pagerItemList.add(pager);
			// 生成导航面板
			ImageView markview = new ImageView(getActivity());
			// The dot's id is its page index, which onClick uses directly as the target page.
			markview.setId(i);
			markview.setImageResource(R.drawable.ico_smallball);
			markview.setPadding(5, 0, 5, 0);
			imageItemList.add(markview);
			markimg.addView(markview);
		}
		// 导航
		pagerAdapter = new RealTimePagerAdapter(getChildFragmentManager(), pagerItemList);
		mViewPager.setAdapter(pagerAdapter);
		// Example: a stored initNum of 3 with a two-city list is out of range, so the pager opens
		// on page 0.
		if (initNum >= PagerNum) initNum = 0;
		mViewPager.setCurrentItem(initNum);
		initEvents();
		if (!imageItemList.isEmpty()) imageItemList.get(initNum).setImageResource(R.drawable.ico_bigball);
		mViewPager.setOnPageChangeListener(new RealTimePagerChangerListener());
	}

	// 设置图标点击事件
	private void initEvents() {
		// setOnClickListener also makes each dot clickable again, so after this loop only the
		// current page's dot is unclickable.
		for (int i = 0; i < imageItemList.size(); i++) {
			imageItemList.get(i).setOnClickListener(this);
		}
		if (!imageItemList.isEmpty()) imageItemList.get(initNum).setClickable(false);
	}

	/**
	 * 图标点击切换ViewPager
	 */
	public void onClick(View v) {
		mViewPager.setCurrentItem(v.getId());// 更改界面
		imageItemList.get(initNum).setClickable(true);
		imageItemList.get(v.getId()).setClickable(false);
		initNum = v.getId();
		initEvents();
	}

	// ViewPager改变监听
	private class RealTimePagerChangerListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Shrinks the previous page's dot, enlarges the new one and records the new index, so
		 * swipes and taps keep a single enlarged dot.
		 */
		public void onPageSelected(int position) {
			imageItemList.get(initNum).setImageResource(R.drawable.ico_smallball);
			imageItemList.get(position).setImageResource(R.drawable.ico_bigball);
			initNum = position;
		}
	}
}
