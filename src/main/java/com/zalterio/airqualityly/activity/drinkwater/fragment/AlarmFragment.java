/*
 * Fetches the current month's exceedance records from the server, groups them by station, and
 * shows them in a pinned-section list where each station heading carries its COD and
 * ammonia-nitrogen day counts. onActivityCreated calls initData, which posts a first-to-last-day
 * date range on a pool thread. The Operating listener parses the JSON, fills the static subMap and
 * sectionList through ResolveList, and builds chaobiaoDay through CountDay. CallBackListener then
 * installs an adapter, and the adapter's constructor and getView read those static collections. A
 * registered broadcast receiver repeats the whole fetch when its action arrives.
 */
package com.zalterio.airqualityly.activity.drinkwater.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalterio.airqualityly.model.DrinkAlarmModel;
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.view.PinnedSectionListView;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 报警信息
 * 
 */
@SuppressLint("NewApi")
public class AlarmFragment extends ListFragment {
	private View mView;// 缓存的视图
	private boolean isShadowVisible = true;
	private List<DrinkAlarmModel> drinkAlarmList;
	/**
	 * Static map from station name to that station's records, in the order they arrived; recreated
	 * on every initData call.
	 */
	private static Map<String, List<DrinkAlarmModel>> subMap = null;
	/**
	 * One entry per named run of records, namely the first record of that run, in arrival order;
	 * this list fixes the section order in the adapter.
	 */
	private static List<DrinkAlarmModel> sectionList = null;
	/**
	 * Slash-separated year/month/day pattern used for the bTime and eTime request values.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
	// 存储超标数据
	public static String[] chaobiaoDay = null;
	private boolean hasHeaderAndFooter;
	private boolean addPadding;
	/**
	 * Selects FastScrollAdapter over SimpleAdapter in initializeAdapter.
	 */
	private boolean isFastScroll;
	/**
	 * Registered in onActivityCreated and unregistered in onDestroy, so the two calls stay paired.
	 */
	private AlarmReciver Areciver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.surface_alarm, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Areciver = new AlarmReciver();
		// 请求超标数据
		initData();
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lastTNT.alarm.action");
		getActivity().registerReceiver(Areciver, filter);

		// Clears the adapter so the list stays empty until the request callback installs a new
		// one.
		initializeHeaderAndFooter();
		initializePadding();
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		Item item = ((Item) getListView().getAdapter().getItem(position));
	}

	private void initializePadding() {
		float density = getResources().getDisplayMetrics().density;
		// Converts 16 dp to pixels; at density 2.0 this gives 32 px on every side, and 0 when
		// addPadding is false.
		int padding = addPadding ? (int) (16 * density) : 0;
		getListView().setPadding(padding, padding, padding, padding);
	}

	private void initializeHeaderAndFooter() {
		setListAdapter(null);
	}

	@SuppressLint("NewApi")
	private void initializeAdapter() {
		getListView().setFastScrollEnabled(isFastScroll);
		if (isFastScroll) {
			// setFastScrollAlwaysVisible exists only from API level 11.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				getListView().setFastScrollAlwaysVisible(true);
			}
			setListAdapter(new FastScrollAdapter(getActivity(),
					R.layout.surface_alarm_list_item,
					R.id.surface_alarm_list_text_left));
		} else {
			setListAdapter(new SimpleAdapter(getActivity(),
					R.layout.surface_alarm_list_item,
					R.id.surface_alarm_list_text_left));
		}
	}

	// 初始化信息
	private void initData() {
		// Fresh collections per request, so a refetch replaces the old groups instead of appending
		// to them.
		subMap = new HashMap<String, List<DrinkAlarmModel>>();
		sectionList = new ArrayList<DrinkAlarmModel>();
		// Dialog id 259 is removed again in CallBackListener.
		getActivity().showDialog(259);
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
				0, "/DrkWaterService/GetOverPool", PostData(),
				new CallBackListener(), getActivity(), new Operating(), null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	private List<BasicNameValuePair> PostData() {
		// Builds a range from day 1 to the month's last day; getActualMaximum returns 28 to 31
		// depending on the month, and the time of day is dropped by the format.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		Calendar ca = Calendar.getInstance();
		ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));

		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("bTime", format.format(c.getTime())));
		postData.add(new BasicNameValuePair("eTime", format.format(ca.getTime())));
		return postData;
	}

	private class CallBackListener implements
			DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			// UI work is skipped when the fragment is not visible, since getActivity and the list
			// may not be usable then.
			if (isVisible()) {
				getActivity().removeDialog(259);
				initializeAdapter();
			}
		}
	}

	private class Operating implements DoHttpRequest.OperatingDataListener {
		@Override
		public void callOperatingData(String result) {
			// The anonymous TypeToken subclass keeps the generic List element type for Gson.
			Type type = new TypeToken<List<DrinkAlarmModel>>() {
			}.getType();
			drinkAlarmList = JsonHelper.parseObject(result, type);
			// ResolveList must run first, because CountDay iterates the subMap it fills.
			ResolveList(drinkAlarmList);
			CountDay();
		}
	}

	/**
	 * Groups consecutive records that share a stationName. Input A1,A2,B1 yields sectionList
	 * [A1,B1], with A mapped to [A1,A2] and B to [B1]. A null-named record starts a run that is
	 * not stored, and a later run of the same name replaces the earlier list in subMap.
	 */
	private void ResolveList(List<DrinkAlarmModel> list) {

		String subName = null;
		List<DrinkAlarmModel> itemList = null;
		DrinkAlarmModel sur;
		for (DrinkAlarmModel drinkAlarmModel : list) {
			if (drinkAlarmModel.stationName == null || !drinkAlarmModel.stationName.equals(subName)) {
				sur = drinkAlarmModel;
				subName = drinkAlarmModel.stationName;
				itemList = new ArrayList<DrinkAlarmModel>();
				itemList.add(sur);
				if (subName != null) {
					sectionList.add(sur);
					subMap.put(subName, itemList);
				}
			} else {
				itemList.add(drinkAlarmModel);
			}
		}
	}

	/**
	 * For each station, counts records whose itemName is NH4-N or CODMn, ignoring other names,
	 * into a string such as "A-COD：3天-氨氮：1天". Array order follows HashMap iteration, not
	 * sectionList.
	 */
	private void CountDay() {
		int i = 0;
		int codNum = 0;
		int NH4Num = 0;
		String name = null;
		chaobiaoDay = new String[subMap.size()];
		for (Map.Entry<String, List<DrinkAlarmModel>> entry : subMap.entrySet()) {
			List<DrinkAlarmModel> list = entry.getValue();
			codNum = 0;
			NH4Num = 0;
			name = null;
			for (DrinkAlarmModel drinkAlarmModel : list) {
				if (drinkAlarmModel.itemName.equals("NH4-N")) {
					NH4Num++;
				} else if (drinkAlarmModel.itemName.equals("CODMn")) {
					codNum++;
				}
				name = drinkAlarmModel.stationName;
			}
			chaobiaoDay[i] = name + "-" + "COD：" + codNum + "天" + "-" + "氨氮："
					+ NH4Num + "天";
			i++;
		}
	}

	private class AlarmReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lastTNT.alarm.action")) {
				// 请求超标数据
				initData();
				// Clears the current list before the new response arrives.
				initializeHeaderAndFooter();
				initializePadding();
			}
		}

	}

	/**
	 * One flattened list row: a SECTION heading or an ITEM record. sectionPosition is the row's
	 * index into sectionList.
	 */
	static class Item {
		public final static int ITEM = 0;
		public final static int SECTION = 1;

		public final int type;
		public DrinkAlarmModel sectionModel;
		public int sectionPosition;
		public int listPosition;

		public Item(int type, DrinkAlarmModel sectionModel) {
			this.type = type;
			this.sectionModel = sectionModel;
		}
	}

	/**
	 * The section hooks are called from the SimpleAdapter constructor before this subclass's
	 * fields are initialised. This works only because sections has no initializer that would later
	 * overwrite the array.
	 */
	static class FastScrollAdapter extends SimpleAdapter implements
			SectionIndexer {
		private Item[] sections;

		public FastScrollAdapter(Context context, int resource,
				int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}

		@Override
		protected void prepareSections(int sectionsNumber) {
			sections = new Item[sectionsNumber];
		}

		@Override
		protected void onSectionAdded(Item section, int sectionPosition) {
			sections[sectionPosition] = section;
		}

		@Override
		public Item[] getSections() {
			return sections;
		}

		@Override
		public int getPositionForSection(int section) {
			// Clamps an out-of-range section index to the last section.
			if (section >= sections.length) {
				section = sections.length - 1;
			}
			return sections[section].listPosition;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Clamps an out-of-range position to the last row.
			if (position >= getCount()) {
				position = getCount() - 1;
			}
			Item item = getItem(position);
			return item.sectionPosition;
		}
	}

	static class SimpleAdapter extends ArrayAdapter<Item> implements
			PinnedSectionListView.PinnedSectionListAdapter {
		private final static int[] drawable = { R.drawable.wrwnd };
		private int resourceId;

		public SimpleAdapter(Context context, int resource,
				int textViewResourceId) {
			super(context, resource, textViewResourceId);
			this.resourceId = resource;

			// Lets a subclass size its section array before any section is added.
			prepareSections(sectionList.size());

			// Flattens the groups into rows. With sections [A,B], where A has 2 records and B has
			// 1, the rows are: 0 header A, 1–2 A records, 3 header B, 4 B record. A header's model
			// is its station's first record, which also appears again as an item row.
			for (int i = 0; i < sectionList.size(); i++) {
				Item section = new Item(Item.SECTION, null);
				section.sectionPosition = i;
				section.sectionModel = sectionList.get(i);
				onSectionAdded(section, i);
				add(section);

				List<DrinkAlarmModel> sublist = subMap.get(sectionList.get(i).stationName);
				for (int j = 0; j < sublist.size(); j++) {
					Item item = new Item(Item.ITEM, null);
					item.sectionPosition = i;
					item.sectionModel = sublist.get(j);
					add(item);
				}
			}
		}

		protected void prepareSections(int sectionsNumber) {
		}

		protected void onSectionAdded(Item section, int sectionPosition) {
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a fresh row on every call instead of reusing convertView.
			LinearLayout userListItem = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(inflater);
			vi.inflate(resourceId, userListItem, true);

			TextView view1 = (TextView) userListItem
					.findViewById(R.id.surface_alarm_list_text_left);
			TextView view_con = (TextView) userListItem
					.findViewById(R.id.surface_alarm_list_text_con);
			TextView view_right = (TextView) userListItem
					.findViewById(R.id.surface_alarm_list_text_right);
			view1.setTag("" + position);

			Item item = getItem(position);
			DrinkAlarmModel sur = item.sectionModel;

			if (item.type == Item.SECTION) {
				userListItem.setBackgroundDrawable(parent.getResources()
						.getDrawable(drawable[0]));

				view1.setPadding(10, 10, 10, 10);
				view1.setTextColor(Color.WHITE);
				view1.setText(sur.stationName);
				String text1 = "COD：0天";
				String text2 = "氨氮：0天";

				// Matches by substring of the station name, keeping the last match; without a
				// match the zero-day defaults stay.
				for (int i = 0; i < chaobiaoDay.length; i++) {
					if (chaobiaoDay[i].contains(sur.stationName)) {
						// Parts 1 and 2 of the "-"-split CountDay string are the COD and
						// ammonia-nitrogen texts.
						text1 = chaobiaoDay[i].split("-")[1];
						text2 = chaobiaoDay[i].split("-")[2];
					}
				}

				view_con.setPadding(10, 10, 10, 10);
				view_con.setTextColor(Color.WHITE);
				view_con.setText(text1);
				view_right.setPadding(10, 10, 10, 10);
				view_right.setTextColor(Color.WHITE);
				view_right.setText(text2);

			} else {
				// Dates arrive as "yyyy/MM/dd HH" and are shown as "yyyy-MM-dd"; on a parse
				// failure the right-hand text is left unset.
				SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH");
				try {
					view1.setTextColor(Color.BLACK);
					view1.setText(sur.itemName);
					view_con.setTextColor(Color.BLACK);
					view_con.setText(sur.average);
					view_right.setTextColor(Color.BLACK);
					view_right.setText(format1.format(format.parse(sur.date)));
				} catch (ParseException e) {
				}
			}

			return userListItem;
		}

		@Override
		public int getViewTypeCount() {
			// getItemViewType returns Item.type directly, so the values 0 and 1 must stay below
			// this count.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Section headings are the rows the PinnedSectionListView keeps pinned at the top.
			return viewType == Item.SECTION;
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onActivityCreated.
		getActivity().unregisterReceiver(Areciver);
		super.onDestroy();
	}

}
