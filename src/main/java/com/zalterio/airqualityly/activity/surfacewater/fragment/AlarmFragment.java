/*
 * Lists the current month's over-limit records in a pinned-section list, with one section for each
 * run of records that share a subID. initData resets the static subMap and sectionList, shows the
 * host's dialog 259, and requests /RiverSubInfo/GetOverPool for the month's first to last day. The
 * data listener parses the reply and groups it with ResolveList; the callback listener removes the
 * dialog and builds the adapter, but only while the fragment is visible. The adapters read
 * sectionList and subMap through static fields, so they must be built after ResolveList has filled
 * them. A receiver for "com.lastTNT.alarm.action" is registered in onActivityCreated and
 * unregistered in onDestroy, and it repeats the whole load.
 */
package com.zalterio.airqualityly.activity.surfacewater.fragment;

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

import com.zalterio.airqualityly.model.SurfaceAlarmModel;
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

@SuppressLint("NewApi")
public class AlarmFragment extends ListFragment{
	private View mView;
	private List<SurfaceAlarmModel> surfaceAlarmList;
	/**
	 * Static so that the nested static adapters can read the groups; initData replaces both
	 * collections on each load.
	 */
	private static Map<String, List<SurfaceAlarmModel>> subMap = null;
	private static List<SurfaceAlarmModel> sectionList = null;
	/**
	 * Formats the request range as yyyy-MM-dd.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private AlarmReciver Areciver;
	/**
	 * addPadding and isFastScroll start false, so the padding is 0 and SimpleAdapter is the
	 * adapter chosen.
	 */
	private boolean addPadding;
	private boolean isFastScroll;
	private boolean isShadowVisible = true;
	private boolean hasHeaderAndFooter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.surface_alarm, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver is created before initData starts the request and is registered right after
		// it.
		Areciver = new AlarmReciver();
		initData();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lastTNT.alarm.action");
		getActivity().registerReceiver(Areciver, filter);
		// Clearing the adapter hides the rows of any earlier load until the new data arrives.
		initializeHeaderAndFooter();
		initializePadding();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Item item = (Item) getListView().getAdapter().getItem(position);
	}

	private void initializePadding() {
		final float density = getResources().getDisplayMetrics().density;
		// Padding is 16dp converted to pixels, e.g. density 2.0 gives 32px; with addPadding false
		// it is 0.
		final int padding = addPadding ? (int) (16 * density) : 0;
		getListView().setPadding(padding, padding, padding, padding);
	}


	private void initializeHeaderAndFooter() {
		setListAdapter(null);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initializeAdapter() {
		// FastScrollAdapter also implements SectionIndexer so the fast-scroll thumb can map
		// between sections and rows.
		getListView().setFastScrollEnabled(isFastScroll);
		if (isFastScroll) {
			if (Build.VERSION.SDK_INT >= 11) {
				getListView().setFastScrollAlwaysVisible(true);
			}
			setListAdapter(new FastScrollAdapter(getActivity(), R.layout.surface_alarm_list_item,
					R.id.surface_alarm_list_text_left));
		} else {
			setListAdapter(new SimpleAdapter(getActivity(), R.layout.surface_alarm_list_item,
					R.id.surface_alarm_list_text_left));
		}
	}

	private void initData() {
		// Fresh collections drop the groups of the last load before ResolveList fills them again.
		subMap = new HashMap<String, List<SurfaceAlarmModel>>();
		sectionList = new ArrayList<SurfaceAlarmModel>();
		
		// The host activity's onCreateDialog maps id 259 to the load-data progress dialog.
		getActivity().showDialog(259);
		// 排队请求
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(
				0, "/RiverSubInfo/GetOverPool", PostData(),
				new CallBackListener(), getActivity(), new Operating(), null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	/**
	 * 通过网络访问获取数据
	 * 
	 * @return
	 */
	private List<BasicNameValuePair> PostData() {
		// c is moved to day 1 of the current month, and ca to that month's last day through
		// getActualMaximum; for a 30-day month, bTime ends "-01" and eTime ends "-30".
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);

		Calendar ca = Calendar.getInstance();
		ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));

		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("bTime", format.format(c.getTime())));
		postData.add(new BasicNameValuePair("eTime", format.format(ca.getTime())));

		return postData;
	}

	/**
	 * 回调
	 */
	private class Operating implements DoHttpRequest.OperatingDataListener {
		@Override
		public void callOperatingData(final String result) {
			// The parsed list goes straight to ResolveList, which fills the static collections.
			Type type = new TypeToken<List<SurfaceAlarmModel>>() {}.getType();
			surfaceAlarmList = (List<SurfaceAlarmModel>) JsonHelper
					.parseObject(result, type);
			ResolveList(surfaceAlarmList);
		}
	}

	/**
	 * 修改回调
	 * 
	 */
	private class CallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(final String result) {
			// Only a visible fragment removes dialog 259 and builds the adapter.
			if (isVisible()) {
				getActivity().removeDialog(259);
				initializeAdapter();
			}
		}
	}

	/**
	 * Groups consecutive records: a record whose subID differs from the previous one starts a new
	 * group, and that record is both the section header and the group's first row. Later records
	 * in the same run are appended to the group. A null subID always starts a group that is never
	 * registered, so those records never appear. Example: subIDs A, A, B give sections A and B,
	 * where A has two rows.
	 */
	private void ResolveList(List<SurfaceAlarmModel> list) {
		String subID = null;
		List<SurfaceAlarmModel> itemList = null;
		for (SurfaceAlarmModel surfaceAlarmModel : list) {
			if (surfaceAlarmModel.subID == null || !surfaceAlarmModel.subID.equals(subID)) {
				SurfaceAlarmModel sur = surfaceAlarmModel;
				subID = surfaceAlarmModel.subID;
				itemList = new ArrayList<SurfaceAlarmModel>();

				itemList.add(sur);
				if (subID != null) {
					sectionList.add(sur);
					subMap.put(subID, itemList);
				}
			} else {
				SurfaceAlarmModel temp = surfaceAlarmModel;
				// Space-separated OverItem and Val values are split into one row each, paired by
				// index after blank tokens are removed; rows stop at the shorter of the two counts.
				String[] it = temp.OverItem.split(" ");
				String[] val = temp.Val.split(" ");
				// A single token keeps the original record as one row.
				if (it.length > 1) {
					 it = deleteKG(it);
					 val = deleteKG(val);
					for (int i = 0; i < it.length && i < val.length; i++) {
						SurfaceAlarmModel tnt = new SurfaceAlarmModel();
						tnt.date = temp.date;
						tnt.OverDaysDesc = temp.OverDaysDesc;
						tnt.pName = temp.pName;
						tnt.rName = temp.rName;
						tnt.stName = temp.stName;
						tnt.subID = temp.subID;
						tnt.OverItem = it[i];
						tnt.Val = val[i];
						itemList.add(tnt);
					}

				} else {
					itemList.add(surfaceAlarmModel);
				}
			}
		}
	}

	/**
	 * Drops empty tokens by joining the non-empty ones with "-" and splitting again; e.g. ["1.2",
	 * "", "3.4"] becomes "1.2-3.4" and then ["1.2", "3.4"]. A trailing "-" left by an empty last
	 * token vanishes, because split drops trailing empty strings.
	 */
	private String[] deleteKG(String[] it) {
		List<String> strlist = new ArrayList<String>();
		for (String strings : it) {
			strlist.add(strings);
		}
		
		StringBuffer st = new StringBuffer();
		for (int i = 0; i < strlist.size(); i++) {
			if (!strlist.get(i).equals("")) {
				st.append(strlist.get(i));
				if (i != strlist.size() - 1) {
					st.append("-");
				}
			}
		}
		return st.toString().split("-");
	}

	/**
	 * A list row. type is ITEM or SECTION, which are also the two view types; sectionPosition is
	 * the index in sectionList; sectionModel is the record the row shows.
	 */
	static class Item {
		public static final int ITEM = 0;
		public static final int SECTION = 1;

		public final int type;
		public int sectionPosition;
		public int listPosition;
		public SurfaceAlarmModel sectionModel;

		public Item(int type,SurfaceAlarmModel mode) {
			this.type = type;
			
			sectionModel = mode;
		}
	}

	static class SimpleAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {
		private int resourceId;
		/**
		 * The one background used for section rows.
		 */
		private static final int[] drawable = {
			R.drawable.chaobiaobg2, 
		};

		public SimpleAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
			
			resourceId = resource;

			// prepareSections runs inside this constructor, before any subclass field initializer,
			// so FastScrollAdapter's sections field must have no initializer or the allocated
			// array would be replaced.
			prepareSections(sectionList.size());

			for (char i = 0; i < sectionList.size(); i++) {
				Item section = new Item(Item.SECTION,null);
				section.sectionPosition = i;
				section.sectionModel = sectionList.get(i);
				
				onSectionAdded(section, i);
				add(section);

				// Each section row is followed by every record of its group, including the header
				// record itself. Example: a group with r1 and r2 yields SECTION(r1), ITEM(r1),
				// ITEM(r2).
				List<SurfaceAlarmModel> sublist = subMap.get(sectionList.get(i).subID);
				for (int j = 0; j < sublist.size(); j++) {
					Item item = new Item(Item.ITEM,null);
					item.sectionPosition = i;
					item.sectionModel =  sublist.get(j);
					add(item);
				}
			}
		}

		protected void prepareSections(int sectionsNumber) {}

		protected void onSectionAdded(Item section, int sectionPosition) {}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			LinearLayout userListItem = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(resourceId, userListItem, true);

			TextView view1 = (TextView) userListItem.findViewById(R.id.surface_alarm_list_text_left);
			TextView view_con = (TextView) userListItem.findViewById(R.id.surface_alarm_list_text_con);
			TextView view_right = (TextView) userListItem.findViewById(R.id.surface_alarm_list_text_right);
			view1.setTag(""+position);

			Item item = getItem(position);
			SurfaceAlarmModel sur = item.sectionModel; 
			// Section rows show river name, station name and the over-days text in white on the
			// section background.
			if(item.type == Item.SECTION) {
				userListItem.setBackgroundDrawable(parent.getResources().getDrawable(drawable[0]));

				view1.setPadding(10, 10, 10, 10);
				view1.setTextColor(Color.WHITE);
				view1.setText(sur.rName);

				view_con.setPadding(10, 10, 10, 10);
				view_con.setTextColor(Color.WHITE);
				view_con.setText(sur.stName);

				view_right.setPadding(10, 10, 10, 10);
				view_right.setTextColor(Color.WHITE);
				view_right.setText(sur.OverDaysDesc);
			}else{

				// The record date is parsed as "yyyy/MM/dd HH" and shown without the hour. On a
				// parse failure the item and value texts are already set, and only the right
				// column keeps its inflated text.
				SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH");
				try {

					view1.setTextColor(Color.BLACK);
					view1.setText(sur.OverItem);

					view_con.setTextColor(Color.BLACK);
					view_con.setText(sur.Val);
				
					view_right.setTextColor(Color.BLACK);
					view_right.setText(format1.format(format.parse(sur.date)));
				} catch (ParseException e) {
				}
			}
			return userListItem;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types, matching ITEM = 0 and SECTION = 1 as returned by getItemViewType.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Section rows are the ones PinnedSectionListView keeps at the top while scrolling.
			return viewType == Item.SECTION;
		}
	}

	static class FastScrollAdapter extends SimpleAdapter implements SectionIndexer {
		private Item[] sections;

		public FastScrollAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}

		@Override
		protected void prepareSections(int sectionsNumber) {
			// Called from the SimpleAdapter constructor with sectionList.size(), before any
			// section is added.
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
			// A section index past the end is clamped to the last section.
			if(section >= sections.length) {
				section = sections.length - 1;
			}
			return sections[section].listPosition;
		}

		@Override
		public int getSectionForPosition(int position) {
			// A position past the end is clamped to the last row before its section is looked up.
			if(position >= getCount()) {
				position = getCount() - 1;
			}
			return ((Item) getItem(position)).sectionPosition;
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onActivityCreated.
		getActivity().unregisterReceiver(Areciver);
		super.onDestroy();
	}

	private class AlarmReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Repeats the startup sequence: a new request and reset collections, a cleared
			// adapter, and the padding set again.
			if (intent.getAction().equals("com.lastTNT.alarm.action")) {
				initData();
				initializeHeaderAndFooter();
				initializePadding();
			}
		}

	}

}
