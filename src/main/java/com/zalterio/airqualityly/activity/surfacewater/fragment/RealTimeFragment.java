/*
 * Shows one page per surface water station in a ViewPager, with a row of small dot images that
 * marks the current page with a large dot. The station list given to the constructor sets the page
 * count. initView builds one RealTimePagerFragment and one dot per station. The page listener then
 * keeps the large dot, the field initNum and the host activity's title in step with the selected
 * page. The host activity must be a SurfaceWaterMainActivity, since the title is set through a
 * cast to it.
 */
package com.zalterio.airqualityly.activity.surfacewater.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalterio.airqualityly.activity.surfacewater.SurfaceWaterMainActivity;
import com.zalterio.airqualityly.adapter.air.RealTimePagerAdapter;
import com.zalterio.airqualityly.model.SurfaceWaterModel;
import com.zalterio.envds_jining_byly.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes its station list through the constructor, so one that the framework recreates from a saved
 * state has no stations; the lint warning is suppressed for that.
 */
@SuppressLint("ValidFragment")
public class RealTimeFragment extends Fragment {
	private List<SurfaceWaterModel> swList;
	private View mView;
	private ViewPager mViewPager = null;
	private LinearLayout markimg;
	private RealTimePagerAdapter pagerAdapter;
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();
	private ArrayList<ImageView> imageItemList = new ArrayList<ImageView>();
	/**
	 * Number of pages and dots to build; it stays 0 when the list is null, so initView then adds
	 * none.
	 */
	private int PagerNum=0;
	 /**
	  * Index of the page whose dot is currently large; it starts at the first page and changes on
	  * every page selection.
	  */
	 private int initNum = 0; 
	public RealTimeFragment() {
	}

	public RealTimeFragment(List<SurfaceWaterModel> swList) {
		this.swList=swList;
		if(swList!=null){
			this.PagerNum = swList.size();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.surface_real_time, null);
		init();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void init() {
		initView();
	}

	private void initView() {
		if(swList!=null && swList.size()>0){
			// The first station names the title at start, matching page initNum 0.
			SurfaceWaterModel mCitysModel = swList.get(0);
			((SurfaceWaterMainActivity)getActivity()).setTitle(mCitysModel.SName);
		}
		mViewPager = (ViewPager) mView.findViewById(R.id.mViewPager);
		markimg = (LinearLayout) mView.findViewById(R.id.markimg);
		// Page i and dot i are built together, so the two lists share indexes; the dot's view id
		// is also set to i.
		for (int i=0;i<PagerNum;i++){
			RealTimePagerFragment pager = new RealTimePagerFragment(swList.get(i).SID);
			pagerItemList.add(pager);
			
			ImageView markview = new ImageView(getActivity());  
			markview.setId(i);  
			markview.setImageResource(R.drawable.ico_smallball);
			markview.setPadding(5, 0, 5, 0);
			imageItemList.add(markview);
			markimg.addView(markview);			
		}
		pagerAdapter = new RealTimePagerAdapter(
				getChildFragmentManager(), pagerItemList);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(initNum);	
		// initNum must be a valid index; with no stations there is no dot to enlarge.
		if (initNum < imageItemList.size()) {
			imageItemList.get(initNum).setImageResource(R.drawable.ico_bigball);
		}
		mViewPager.setOnPageChangeListener(new RealTimePagerChangerListener());
	}

	private class RealTimePagerChangerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg) {
			// Shrinks the dot of the page being left, enlarges the new one, then records the new
			// index; e.g. moving from page 0 to page 2 makes dot 0 small and dot 2 large, and sets
			// initNum to 2.
			imageItemList.get(initNum).setImageResource(R.drawable.ico_smallball);
			imageItemList.get(arg).setImageResource(R.drawable.ico_bigball);
			initNum = arg;  	
			// title显示
			if(swList!=null){
				SurfaceWaterModel mCitysModel = swList.get(arg);
				((SurfaceWaterMainActivity)getActivity()).setTitle(mCitysModel.SName);
			}
		}
	}
}
