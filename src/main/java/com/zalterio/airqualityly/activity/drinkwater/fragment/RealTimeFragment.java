/*
 * Shows one page per drinking-water site in a ViewPager, each page a RealTimePagerFragment for
 * that site's SID, with a row of dot images marking the current page. The page count comes from
 * the list passed to the constructor, so the no-argument constructor yields an empty pager. On
 * each page change the listener moves the large dot and sets the activity title to that site's
 * name.
 */
package com.zalterio.airqualityly.activity.drinkwater.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalterio.airqualityly.activity.drinkwater.DrinkMainActivity;
import com.zalterio.airqualityly.adapter.air.RealTimePagerAdapter;
import com.zalterio.airqualityly.model.DrinkSiteModel;
import com.zalterio.envds_jining_byly.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名：RealTimeFragment
 * 饮用水实时数据HomeFrament类
 */
@SuppressLint("ValidFragment")
public class RealTimeFragment extends Fragment {
	private View mView;
	//滑动类
	private ViewPager mViewPager;
	//适配器
	private RealTimePagerAdapter pagerAdapter;
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();//存放页面
	private ArrayList<ImageView> imageItemList = new ArrayList<ImageView>();//底部显示imgView,存放标志图片视图
	/**
	 * Fixed in the constructor from drinkList's size; initView creates exactly this many pages and
	 * dots.
	 */
	private int PagerNum = 0; //页数
	private LinearLayout markimg; // 底部显示layout视图，用来添加标志图片视图
	/**
	 * Index of the selected page; onPageSelected uses it to shrink the previous dot before
	 * updating it.
	 */
	private int initNum = 0; //当前页数
	private List<DrinkSiteModel> drinkList;
	
	public RealTimeFragment() {
	}

	public RealTimeFragment(List<DrinkSiteModel> drinkList){
		this.drinkList=drinkList; 
		if(drinkList!=null){
			PagerNum=drinkList.size();
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.drink_real_time, null);
		init();
		return mView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Function Description:初始化
	 */
	private void init(){
		initView();
	}
	
	/**
	 * Function Description:加载布局，添加页面滑动事件
	 */
	private void initView() {
		// The title starts at the first site, matching the starting page index 0.
		if (drinkList!= null && drinkList.size() > 0) {
			DrinkSiteModel drinkModel = drinkList.get(0);
			((DrinkMainActivity) getActivity()).setTitle(drinkModel.SName);
		}
		//获得滑动Viewpager视图
		mViewPager = (ViewPager) mView.findViewById(R.id.mViewPager);
		//获得标志图片视图
		markimg = (LinearLayout) mView.findViewById(R.id.markimg);
		
		for (int i = 0; i < PagerNum; i++) {
				// Page i and dot i both come from drinkList index i, so a dot's list position and
				// its view id equal its page index.
				RealTimePagerFragment pager = new RealTimePagerFragment((drinkList.get(i).SID));
			    
				pagerItemList.add(pager);
			
				ImageView markview = new ImageView(getActivity());
				markview.setId(i);
				markview.setImageResource(R.drawable.ico_smallball);
				markview.setPadding(5, 0, 5, 0);
			
				imageItemList.add(markview);
				markimg.addView(markview);
		}
		//初始化RealTimePagerAdapter适配器
		pagerAdapter = new RealTimePagerAdapter(getChildFragmentManager(),
				pagerItemList);
		
		//加载适配器
		mViewPager.setAdapter(pagerAdapter);
		
		//设置当前页
		mViewPager.setCurrentItem(initNum);

		 // Only when at least one dot exists is the first one enlarged and the listener attached;
		 // on an empty list, get(initNum) would throw.
		 if(imageItemList!=null&&imageItemList.size()>0){
			//设置当前页的样式
		    imageItemList.get(initNum).setImageResource(R.drawable.ico_bigball);
		    //添加ViewPager的滑动事件 
		    mViewPager.setOnPageChangeListener(new RealTimePagerChangerListener());
		 }
	}

	
	
    /**
     * 类名：RealTimePagerChangerListener
     *   该类实现ViewPager滑动事件操作类
     */
	private  class RealTimePagerChangerListener  implements ViewPager.OnPageChangeListener{

		public void onPageScrollStateChanged(int state) {}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        //页面改变后的事件
		public void onPageSelected(int position) {
			//设置上一个页面样式
			imageItemList.get(initNum).setImageResource(R.drawable.ico_smallball);
			//设置当前页面样式
			imageItemList.get(position).setImageResource(R.drawable.ico_bigball);
			//记录现在中的页数
			initNum = position;
			// Once the big dot has moved from initNum to position and position has been stored,
			// the title follows the selected site. For example, swiping from page 0 to 1 shrinks
			// dot 0, enlarges dot 1 and shows the SName of drinkList entry 1.
			if(drinkList!=null){
				DrinkSiteModel drinkModel=drinkList.get(position);
				((DrinkMainActivity) getActivity()).setTitle(drinkModel.SName);
			}
		}
		

	}

}
