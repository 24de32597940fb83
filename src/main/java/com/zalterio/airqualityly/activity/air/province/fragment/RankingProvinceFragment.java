/*
 * Shows air-quality rankings in a two-page ViewPager. Page 0 ranks the province's cities by AQI,
 * by one pollutant or by visibility, chosen from a row of subtitle tabs. Page 1 ranks points by
 * AQI or a pollutant, picked from a radial menu, over a time window picked from three buttons.
 * Every tab, button, menu or page change updates page_index, province_item_index, item_index or
 * time_flag and then calls initData, which reads those fields to pick the endpoint and request
 * body. Each request runs on the thread pool with a loading dialog; its callback parses JSON into
 * a shared list, and Back builds an adapter on the current page's list.
 */
package com.zalterio.airqualityly.activity.air.province.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterio.airqualityly.adapter.air.AQIRankingAdapter;
import com.zalterio.airqualityly.adapter.air.ItemRankingAdapter;
import com.zalterio.airqualityly.adapter.air.ProvinceVisibilityAdapter;
import com.zalterio.airqualityly.model.AirRankingModel;
import com.zalterio.airqualityly.model.AirVisibilityModel;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.MapApplication;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.util.http.TNTHttpRequest;
import com.zalterio.airqualityly.util.http.TNTHttpRequestCallBackListener;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.view.RankMorePopupWindow;
import com.zalterio.airqualityly.view.arcmenu.RayMenu;
import com.zalterio.airqualityly.view.dialog.LoadDialog;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RankingProvinceFragment extends Fragment implements
		OnClickListener {

	/**
	 * Inflated in onCreateView. Every later findViewById goes through it, including lookups for
	 * views on the pager pages, which it reaches because those pages are added into the ViewPager
	 * inside it.
	 */
	private View mView = null;

	private Button btn_rank_more = null;
	private Button rank_btn_0tonow = null;
	private Button rank_btn_last1hour = null;
	private Button rank_btn_last24hour = null;

	private ViewPager mPager;// 页卡容器
	private TranslateAnimation animation;
	public AccelerateDecelerateInterpolator sInterpolator;

	private List<View> listViews;
	private RelativeLayout top;
	private LinearLayout top_title;
	private LinearLayout top_title_flag;
	private LinearLayout line_bottom;

	/**
	 * 处理滑动
	 */
	private float old_mark;
	/**
	 * Pixel width of one top tab, used as the step of the indicator slide; old_mark holds the
	 * previous page index, not pixels, so old_mark times this width gives where the next slide
	 * starts.
	 */
	private float moveDistance;

	private LinearLayout sub_title_item;

	private TextView rank_province_title = null;
	private TextView rank_city_title = null;

	private ListView list_province_ranking = null;
	private ListView list_city_ranking = null;

	/**
	 * The top strip is split evenly by this array's length, so with one entry each label and the
	 * indicator bar span the whole screen.
	 */
	private String[] rankTitle = { "全省" };

	private String[] btnTitle = { "0点到当前时间", "最近1小时", "最近24小时" };

	private String[] itemnames = { "AQI", "PM10", "PM2.5", "臭氧", "二氧化氮", "二氧化硫",
			"一氧化碳" };
	/**
	 * Parallel to itemnames and ITEM_DRAWABLES; only indexes 1 to 6 are ever sent, because AQI
	 * requests build their body with PostDataAQI instead of PostDataItem.
	 */
	private final String[] itemcodes = { "0", "107", "132", "108", "141",
			"101", "106" };
	private final String[] subtitles = { "AQI", "PM10", "PM2.5", "臭氧", "二氧化氮",
			"二氧化硫", "一氧化碳", "能见度" };

	/**
	 * View ids parallel to subtitles: an id minus 1112 gives province_item_index, so AQI 1112
	 * gives 0, CO 1118 gives 6, and visibility 1111 gives -1, the value initData treats as
	 * visibility.
	 */
	private final int[] subtitleids = { 1112, 1113, 1114, 1115, 1116, 1117,
			1118, 1111 };

	private LinearLayout aqi_title;
	private LinearLayout item_title;

	private LinearLayout page1_aqi_title;
	private LinearLayout page1_item_title;

	/**
	 * 页卡滑动的下标
	 */
	private int page_index = 0;
	/**
	 * Time window for page 1: -1, 0 and 1 stand for the three btnTitle entries, sent as strType
	 * and shifted by one to index btnTitle.
	 */
	private int time_flag = -1;
	/**
	 * Index into itemnames, itemcodes and ITEM_DRAWABLES for page 1, set by the radial menu.
	 */
	private int item_index = 0;
	/**
	 * Page 0 counterpart of item_index, set from subtitle view ids, with -1 meaning visibility.
	 */
	private int province_item_index = 0;

	/**
	 * 接口返回数据类型
	 */
	private Type type = new TypeToken<List<AirRankingModel>>() {
	}.getType();
	/**
	 * Kept across tab switches, so returning to visibility reuses these rows without a new request
	 * while the list is non-empty.
	 */
	private List<AirVisibilityModel> airvisibilityList = null;
	private LayoutInflater inflater = null;
	private ProvinceVisibilityAdapter provinceVisibilityAdapter = null;
	/**
	 * Shared by the AQI and item rankings of both pages; initData swaps in a fresh list before
	 * each request so rows from an earlier query do not carry over.
	 */
	private List<AirRankingModel> airrankingList = null;
	private AQIRankingAdapter aqiRankingAdapter = null;
	private ItemRankingAdapter itemRankingAdapter = null;

	/**
	 * Dialog of the latest request; each new request overwrites it, and a callback's Back
	 * dismisses whatever is stored here at that moment.
	 */
	Dialog dialog = null;
	/**
	 * item 图片资源
	 */
	private static final int[] ITEM_DRAWABLES = { R.drawable.aqi,
			R.drawable.pm10, R.drawable.pm25, R.drawable.o3, R.drawable.no2,
			R.drawable.so2, R.drawable.co };
	RayMenu rayMenu = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		mView = inflater
				.inflate(R.layout.air_province_ranking, null);

		initView();
		// initView must come first so the pager exists. With the starting indices (page 0, AQI)
		// initData only starts a request and touches no list view, so it can run before any page
		// is instantiated.
		initData();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void initView() {
		top = (RelativeLayout) mView.findViewById(R.id.top);
		top.setVisibility(View.GONE);

		top_title = (LinearLayout) mView.findViewById(R.id.top_title);

		top_title_flag = (LinearLayout) mView.findViewById(R.id.top_title_flag);
		// Needs top_title and top_title_flag found above, since it adds the labels and the
		// indicator bar into them.
		creatHorizontalList();

		sInterpolator = new AccelerateDecelerateInterpolator();

		mPager = (ViewPager) mView.findViewById(R.id.vPager);

		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		// Page 0 (province) and page 1 (city) layouts; their count is what getCount reports.
		listViews.add(mInflater.inflate(R.layout.air_ranking_num1, null));
		listViews.add(mInflater.inflate(R.layout.air_ranking_num2, null));

		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * Adds one equal-width label per rankTitle entry, plus a 4-pixel-high indicator bar of the
	 * same width; e.g. a 1080-pixel screen with one title gives a 1080-wide label and bar and a
	 * moveDistance of 1080.
	 */
	private void creatHorizontalList() {
		int mScreenWidth = UtilTool.getWindowSize(getActivity()).widthPixels;
		for (int i = 0; i < rankTitle.length; i++) {
			String name = rankTitle[i];
			TextView nameText = new TextView(getActivity());
			nameText.setTag(name);
			nameText.setText(name);
			nameText.setTextSize(18);
			nameText.setTextColor(Color.WHITE);
			nameText.setGravity(Gravity.CENTER);
			nameText.setLayoutParams(new LayoutParams(mScreenWidth
					/ rankTitle.length, LayoutParams.WRAP_CONTENT));
			top_title.addView(nameText);

			nameText.setOnClickListener(new MyOnClickListener(i));
		}

		// The integer division happens before the cast, so leftover pixels are dropped.
		moveDistance = (float) (mScreenWidth / rankTitle.length);

		line_bottom = new LinearLayout(getActivity());
		line_bottom.setBackgroundResource(R.color.line_bottom);
		line_bottom.setLayoutParams(new LayoutParams(mScreenWidth
				/ rankTitle.length, 4));
		top_title_flag.addView(line_bottom);

	}

	/**
	 * Tapping a top label moves the pager to that label's index; when the page actually changes,
	 * onPageSelected slides the indicator and reloads.
	 */
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			page_index = position;
			// The first selection slides from 0; later ones go from the previous page's offset to
			// the new one, e.g. page 1 to page 0 with moveDistance 1080 slides from 1080 to 0.
			if (animation == null) {
				animation = new TranslateAnimation(0, moveDistance * page_index, 0, 0);
			} else {
				animation = new TranslateAnimation(old_mark * moveDistance, moveDistance
						* page_index, 0, 0);
			}
			old_mark = page_index;
			animation.setDuration(500);
			// fillAfter keeps the bar drawn at the end offset, because a TranslateAnimation does
			// not move the view's layout position.
			animation.setFillAfter(true);
			line_bottom.startAnimation(animation);

			// Reloads with the new page's own index fields, so each page shows data for its
			// current tab and time window.
			initData();
		}

	}

	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Only the first five positions are added to the container; position % 5 mirrors that
			// cap.
			if (position < 5) {
				((ViewPager) container).addView(
						mListViews.get(position % 5), 0);
			}
			// These lookups must follow the addView above, since they search mView, which reaches
			// page views only through the ViewPager. Builds the eight subtitle tabs, each tagged
			// with its id from subtitleids.
			if (position == 0) {

				rank_province_title = (TextView) mView
						.findViewById(R.id.rank_province_title);
				sub_title_item = (LinearLayout) mView
						.findViewById(R.id.sub_title_item);
				for (int i = 0; i < subtitles.length; i++) {
					String name = subtitles[i];
					TextView nameText = new TextView(getActivity());
					nameText.setTag(name);
					nameText.setId(subtitleids[i]);
					nameText.setText(name);
					nameText.setTextSize(18);
					// The AQI tab starts highlighted to match province_item_index's starting value
					// of 0.
					if (i == 0) {
						nameText.setTextColor(getResources().getColor(
								R.color.line_bottom));
					} else {
						nameText.setTextColor(Color.WHITE);
					}
					nameText.setGravity(Gravity.CENTER);
					nameText.setPadding(10, 0, 10, 0);
					nameText.setLayoutParams(new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					sub_title_item.addView(nameText);

					nameText.setOnClickListener(new MyOnSubTitleClickListener());
				}

				sInterpolator = new AccelerateDecelerateInterpolator();

				btn_rank_more = (Button) mView.findViewById(R.id.btn_rank_more);
				btn_rank_more.setOnClickListener(RankingProvinceFragment.this);

				list_province_ranking = (ListView) mView
						.findViewById(R.id.list_province_ranking);

				page1_aqi_title = (LinearLayout) mView
						.findViewById(R.id.page1_aqi_title);
				page1_item_title = (LinearLayout) mView
						.findViewById(R.id.page1_item_title);

			}
			// Page 1's controls and the radial menu are wired only when that page is instantiated.
			if (position == 1) {
				rank_btn_0tonow = (Button) mView
						.findViewById(R.id.rank_btn_0tonow);
				rank_btn_0tonow.setOnClickListener(RankingProvinceFragment.this);
				rank_btn_last1hour = (Button) mView
						.findViewById(R.id.rank_btn_last1hour);
				rank_btn_last1hour
						.setOnClickListener(RankingProvinceFragment.this);
				rank_btn_last24hour = (Button) mView
						.findViewById(R.id.rank_btn_last24hour);
				rank_btn_last24hour
						.setOnClickListener(RankingProvinceFragment.this);
				rank_city_title = (TextView) mView
						.findViewById(R.id.rank_city_title);
				list_city_ranking = (ListView) mView
						.findViewById(R.id.list_city_ranking);
				aqi_title = (LinearLayout) mView.findViewById(R.id.aqi_title);
				item_title = (LinearLayout) mView.findViewById(R.id.item_title);

				rayMenu = (RayMenu) mView.findViewById(R.id.ray_menu);

				// One radial menu item per drawable; itemPosition is a fresh final copy on each
				// pass, so each click handler keeps its own index.
				final int itemCount = ITEM_DRAWABLES.length;
				for (int i = 0; i < itemCount; i++) {
					ImageView item = new ImageView(getActivity());
					item.setImageResource(ITEM_DRAWABLES[i]);
					final int itemPosition = i;
					rayMenu.addItem(item, new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Choosing the item that is already active does nothing, so no
							// duplicate request is sent; otherwise the title, the header row (AQI
							// or pollutant) and the data are refreshed.
							if (item_index != itemPosition) {
								item_index = itemPosition;
								setCityTitle();
								switch (item_index) {
								case 0:
									aqi_title.setVisibility(View.VISIBLE);
									item_title.setVisibility(View.GONE);
									break;
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
									aqi_title.setVisibility(View.GONE);
									item_title.setVisibility(View.VISIBLE);
									break;
								default:
									break;
								}

								initData();
							}

						}
					});
				}

			}
			// Returns the page view itself as the key object, which isViewFromObject matches by
			// identity.
			return mListViews.get(position % 5);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Nothing is saved or restored here, so the adapter persists no page state.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * Resets every tab to white, highlights the tapped one, sets the heading, derives
	 * province_item_index from the view id, toggles the more button and header rows, then reloads.
	 * E.g. tapping PM2.5 (id 1114) gives index 2 and switch value 3, which takes the default
	 * branch and shows the pollutant header.
	 */
	public class MyOnSubTitleClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			settextColor();
			TextView subtitle = (TextView) v;

			subtitle.setTextColor(getResources().getColor(R.color.line_bottom));
			// Visibility gets a longer heading wording than the other measures.
			if (subtitle.getText().toString().equals("能见度")) {
				rank_province_title.setText("17设区城市环境空气"
						+ subtitle.getText().toString() + "排序");
			} else {
				rank_province_title.setText("17设区城市"
						+ subtitle.getText().toString() + "排序");
			}
			// Visibility's id 1111 yields -1, which initData routes to the visibility branch.
			province_item_index = subtitle.getId() - 1112;
			// Offset from 1111: 0 is visibility, which shows only the more button; 1 is AQI, which
			// shows the AQI header; 2 to 7 are pollutants, which show the item header.
			switch (subtitle.getId() - 1111) {
			case 0:
				btn_rank_more.setVisibility(View.VISIBLE);
				page1_aqi_title.setVisibility(View.GONE);
				page1_item_title.setVisibility(View.GONE);
				break;
			case 1:
				btn_rank_more.setVisibility(View.GONE);
				page1_aqi_title.setVisibility(View.VISIBLE);
				page1_item_title.setVisibility(View.GONE);
				break;
			default:
				btn_rank_more.setVisibility(View.GONE);
				page1_aqi_title.setVisibility(View.GONE);
				page1_item_title.setVisibility(View.VISIBLE);
				int index = subtitle.getId() - 1112;
				break;
			}
			initData();
		}
	}

	/**
	 * Relies on the subtitle tabs already being added with these ids, because each one is looked
	 * up through mView.
	 */
	private void settextColor() {
		for (int i = 0; i < subtitleids.length; i++) {
			((TextView) mView.findViewById(subtitleids[i]))
					.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Handles the more button and the three time buttons. A time button acts only when its flag
	 * differs from time_flag: it resets all backgrounds, highlights itself, stores its flag,
	 * retitles and reloads.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 更多
		case R.id.btn_rank_more:
			RankMorePopupWindow menuWindow = new RankMorePopupWindow(
					getActivity());
			// The popup is shown centred over the air_rank_num1 view.
			menuWindow.showAtLocation((View) mView.findViewById(R.id.air_rank_num1),
					Gravity.CENTER, 0, 0);
			break;

		case R.id.rank_btn_0tonow:
			if (time_flag != -1) {
				resetButtonBg();
				rank_btn_0tonow.setBackgroundResource(R.drawable.btn_left_bg_s);
				time_flag = -1;
				setCityTitle();
				initData();
			}

			break;
		case R.id.rank_btn_last1hour:
			if (time_flag != 0) {
				resetButtonBg();
				rank_btn_last1hour
						.setBackgroundResource(R.drawable.btn_center_bg_s);
				time_flag = 0;
				setCityTitle();
				initData();
			}

			break;
		case R.id.rank_btn_last24hour:
			if (time_flag != 1) {
				resetButtonBg();
				rank_btn_last24hour
						.setBackgroundResource(R.drawable.btn_right_bg_s);
				time_flag = 1;
				setCityTitle();
				initData();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 重置按钮背景
	 */
	private void resetButtonBg() {
		rank_btn_0tonow.setBackgroundResource(R.drawable.btn_left_bg_n);
		rank_btn_last1hour.setBackgroundResource(R.drawable.btn_center_bg_n);
		rank_btn_last24hour.setBackgroundResource(R.drawable.btn_right_bg_n);
	}

	/**
	 * time_flag plus one maps -1, 0 and 1 onto btnTitle's three entries; e.g. time_flag 0 with
	 * item_index 2 joins btnTitle[1] and "PM2.5" into the heading.
	 */
	private void setCityTitle() {
		String title = "烟台市11点位" + btnTitle[time_flag + 1]
				+ itemnames[item_index] + "排序";
		rank_city_title.setText(title);
	}

	/**
	 * Chooses the request from page_index and that page's item index. Page 0 endpoints are
	 * prefixed with the base URL stored under url_province_airdeploy in MapApplication.systemSet,
	 * while page 1 passes the path as given. Lists are hidden while loading and shown again by the
	 * set*Date methods.
	 */
	private void initData() {

		switch (page_index) {
		case 0:// 全省
			switch (province_item_index) {
			case -1:// 能见度
				// A cached non-empty visibility list is reused: the list is hidden and then shown
				// again at once with a new adapter over the same rows.
				if (airvisibilityList != null && airvisibilityList.size() > 0) {
					list_province_ranking.setVisibility(View.INVISIBLE);
					setProvinceVisibilityDate();
				} else {
					initProvinceVisibilityData();
				}
				break;
			case 0:// AQI
				// A fresh list is needed here because the AQI callback appends to airrankingList
				// rather than replacing it.
				airrankingList = new ArrayList<AirRankingModel>();
				initAQIData(MapApplication.systemSet.getString("url_province_airdeploy","")+ "/AirDeployService/GetAirDeployAQIQuality");

				break;
			case 1:// PM10，PM2.5，臭氧，二氧化氮，二氧化硫，一氧化碳
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				airrankingList = new ArrayList<AirRankingModel>();
				list_province_ranking.setVisibility(View.INVISIBLE);
				initItemData(MapApplication.systemSet.getString("url_province_airdeploy","")+ "/AirDeployService/GetAirCityByItemCode");
				break;
			default:
				break;
			}
			break;
		case 1:// 某市
			switch (item_index) {
			case 0:// AQI
				airrankingList = new ArrayList<AirRankingModel>();
				list_city_ranking.setVisibility(View.INVISIBLE);
				initAQIData("/AirDeployService/GetAirDeployAQIQuality");
				break;
			case 1:// PM10，PM2.5，臭氧，二氧化氮，二氧化硫，一氧化碳
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				airrankingList = new ArrayList<AirRankingModel>();
				list_city_ranking.setVisibility(View.INVISIBLE);
				initItemData("/AirService/GetAirDeployItemIAQI");
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取能见度数据
	 */
	private void initProvinceVisibilityData() {
		// The request is sent with no post body; its rows are parsed into airvisibilityList by
		// ProvinceVisibilityRequestCallBackListener.
		dialog = LoadDialog.createProgressDialog(getActivity(), "正在加载数据...");
		TNTHttpRequest do_getEnterpriseList = new TNTHttpRequest(
				MapApplication.systemSet.getString("url_province_airdeploy","")
						+ "/AirDeployService/GetAirVisiblyDay", null,
				new ProvinceVisibilityRequestCallBackListener(),
				getActivity(), 0, dialog);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	/**
	 * 填充数据
	 */
	private void setProvinceVisibilityDate() {
		// A null list becomes empty so the adapter always receives a list, e.g. when this runs
		// before any rows were parsed.
		if (airvisibilityList == null) {
			airvisibilityList = new ArrayList<AirVisibilityModel>();
		}
		provinceVisibilityAdapter = new ProvinceVisibilityAdapter(inflater,
				airvisibilityList);
		list_province_ranking.setAdapter(provinceVisibilityAdapter);
		list_province_ranking.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取AQI数据
	 */
	private void initAQIData(String URL) {
		dialog = LoadDialog.createProgressDialog(getActivity(), "正在加载数据...");
		// The body is built at call time, so it carries the current time_flag; the URL comes from
		// initData's choice for the page.
		TNTHttpRequest do_getEnterpriseList = new TNTHttpRequest(URL,
				PostDataAQI(), new AQIRequestCallBackListener(), getActivity(),
				0, dialog);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	/**
	 * 获取 AQI提交的数据
	 */
	private List<BasicNameValuePair> PostDataAQI() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		// strCity is always "0"; strType is the time flag as text, e.g. "-1" for the first button.
		postData.add(new BasicNameValuePair("strCity", "0"));
		postData.add(new BasicNameValuePair("strType", String.valueOf(time_flag)));
		return postData;
	}

	/**
	 * 填充数据
	 */
	private void setaqiDate() {
		if (airrankingList == null) {
			airrankingList = new ArrayList<AirRankingModel>();
		}
		// The adapter receives page_index so it can lay out rows for that page, and it is placed
		// only on the current page's list.
		aqiRankingAdapter = new AQIRankingAdapter(inflater, airrankingList,
				page_index);
		switch (page_index) {
		case 0:// 全省
			list_province_ranking.setAdapter(aqiRankingAdapter);
			list_province_ranking.setVisibility(View.VISIBLE);
			break;
		case 1:// 某市
			list_city_ranking.setAdapter(aqiRankingAdapter);
			list_city_ranking.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取其他指标数据
	 */
	private void initItemData(String URL) {
		dialog = LoadDialog.createProgressDialog(getActivity(), "正在加载数据...");
		TNTHttpRequest do_getitemList = new TNTHttpRequest(URL,
				PostDataItem(), new ItemRequestCallBackListener(), getActivity(),
				0, dialog);
		ThreadPoolUtils.execute(do_getitemList);
	}

	/**
	 * 获取其他指标提交的数据
	 */
	private List<BasicNameValuePair> PostDataItem() {
		// strItemCode comes from itemcodes at the current page's index; e.g. page 1 with
		// item_index 1 sends "107". Only indexes 1 to 6 reach here, since AQI and visibility use
		// other requests.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("strCityCode", "0"));
		switch (page_index) {
		case 0:// 全省
			postData.add(new BasicNameValuePair("strItemCode",itemcodes[province_item_index]));
			break;
		case 1:// 某市
			postData.add(new BasicNameValuePair("strItemCode",itemcodes[item_index]));
			break;
		default:
			break;
		}

		postData.add(new BasicNameValuePair("strType", String.valueOf(time_flag)));
		return postData;
	}

	/**
	 * 填充数据
	 */
	private void setitemDate() {
		if (airrankingList == null) {
			airrankingList = new ArrayList<AirRankingModel>();
		}
		itemRankingAdapter = new ItemRankingAdapter(inflater, airrankingList,
				page_index);
		switch (page_index) {
		case 0:// 全省
			list_province_ranking.setAdapter(itemRankingAdapter);
			list_province_ranking.setVisibility(View.VISIBLE);
			break;
		case 1:// 某市
			list_city_ranking.setAdapter(itemRankingAdapter);
			list_city_ranking.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private class ProvinceVisibilityRequestCallBackListener implements
			TNTHttpRequestCallBackListener {

		@Override
		public void OperatingData(String result) {

			// Visibility rows use their own model, so this local type shadows the AirRankingModel
			// list type in the field.
			Type type = new TypeToken<List<AirVisibilityModel>>() {
			}.getType();
			airvisibilityList = JsonHelper.parseObject(result, type);
		}

		@Override
		public void ErrorData(String result) {

		}

		@Override
		public void CacheBack(String result) {

		}

		@Override
		public void Back(String result) {
			// Views are filled, and the dialog dismissed, only while the fragment is visible when
			// the response arrives.
			if (isVisible()) {
				setProvinceVisibilityDate();
				LoadDialog.dissmis(dialog);
			}

		}

	}

	/**
	 * aqi 排行
	 * 
	 */
	public class AQIRequestCallBackListener implements
			TNTHttpRequestCallBackListener {

		@Override
		public void OperatingData(String result) {
			List<AirRankingModel> tempList = JsonHelper.parseObject(result, type);
			// Appends the parsed rows in reverse into the list initData just reset; for three rows
			// it adds indexes 2, 1, then 0.
			for (int i = 1; i <= tempList.size(); i++) {
				airrankingList.add(tempList.get(tempList.size() - i));
			}
		}

		@Override
		public void ErrorData(String result) {

		}

		@Override
		public void CacheBack(String result) {

		}

		@Override
		public void Back(String result) {
			if (isVisible()) {
				setaqiDate();
				LoadDialog.dissmis(dialog);
			}

		}

	}

	/**
	 * item 排行
	 * 
	 */
	public class ItemRequestCallBackListener implements
			TNTHttpRequestCallBackListener {

		@Override
		public void OperatingData(String result) {

			// Replaces the shared list outright with the parsed result in server order, unlike the
			// AQI callback, which appends reversed.
			airrankingList = JsonHelper.parseObject(result, type);
		}

		@Override
		public void ErrorData(String result) {

		}

		@Override
		public void CacheBack(String result) {

		}

		@Override
		public void Back(String result) {
			// Same visibility check as the other callbacks before the list is bound and the dialog
			// dismissed.
			if (isVisible()) {
				setitemDate();
				LoadDialog.dissmis(dialog);
			}

		}

	}

}
