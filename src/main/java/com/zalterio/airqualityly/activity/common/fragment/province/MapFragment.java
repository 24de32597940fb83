/*
 * Shows a map with one marker per monitoring station or city, fed by HTTP requests, for a page
 * picked by Page_Flag. Page 1 shows air quality, and pages 2 to 6 show per-subtype readings such
 * as COD, 氨氮, SO2 and NOx. Each init…OverLay method opens dialog 259 and posts parameters built
 * from Page_Flag and item_index. A parse listener stores the JSON result in AirSubStationList or
 * WasteSubStationList and clears the map, and a callback then runs the matching Set… method, which
 * draws marker icons and writes pipe-separated marker titles. A marker tap splits that title back
 * into fields for a pop-up, while zoom changes, the query list and the period radio buttons re-run
 * these steps, using itemflag, item_index, ismoretext and iscity as shared state.
 */
package com.zalterio.airqualityly.activity.common.fragment.province;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.zalterio.airqualityly.model.SubStationModel;
import com.zalterio.airqualityly.model.WasteForMapModel;
import com.zalterio.airqualityly.util.Constant;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.util.http.DoHttpRequest;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 基础信息综合展示地图fragment
 */
@SuppressLint("ValidFragment")
public class MapFragment extends Fragment {

	/**
	 * Stores which page this map serves; Page_Flag then picks the request path, the query items,
	 * the titles and the pop-up layout in every later step.
	 */
	public MapFragment(int Page_Flag) {
		this.Page_Flag = Page_Flag;
	}

	/**
	 * Leaves Page_Flag at -1, which no case in onActivityCreated matches, so no overlay is
	 * requested.
	 */
	public MapFragment() {
	}

	/**
	 * Inflated root; initListener searches it for the share button.
	 */
	View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.common_province_map, null);
		return mView;
	}

	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	// 定位相关
	LocationClient mLocClient;
	/**
	 * Receives fixes only after mLocClient has been started by the location button.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	BitmapDescriptor mCurrentMarker;
	/**
	 * Set by the location button so the next fix also recentres the map; onReceiveLocation clears
	 * it.
	 */
	boolean isRequest = false;// 是否手动触发请求定位
	/**
	 * True until the first fix arrives, so the first fix recentres the map even without a button
	 * request.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	/**
	 * Re-inflated on each marker click (pop_air_layout or pop_waste, by page) before initAir or
	 * initWaste fills it, so no views carry over from an earlier window.
	 */
	private View viewPop = null;// 弹出窗口的view

	private ImageButton showLayerButton = null;// 图层选择
	private ImageButton showSearchButton = null;// 数据查询
	private ImageView plainLayerButton = null;// 普通地图
	private ImageView satelliteLayerButton = null;// 卫星地图
	private ImageButton locButton = null;// 当前定位
	private LinearLayout mapLayer = null;// 底图切换
	private LinearLayout mapChaxun = null;// 数据查询
	private ListView listview_chaxun = null;
	private ImageView img_standard = null;
	private TextView txt_info = null;
	private ImageView fenxiang;

	// AQI
	private final String[] Server_URL_AQI = {
			"",
			"",
			"/AirService/GetAirDeployAQI",
			"/AirDeployService/GetAirDeployAQIReal",
	};
	/**
	 * Indexed by itemflag, like Server_URL_AQI: entry 3 is the path used when rt_yi is checked and
	 * entry 2 the one used when rt_ershisi is checked.
	 */
	private final String[] Server_URL_CITY_AQI = {
			"",
			"",
			"/AirDeployService/GetAirDeployCityAQI",
			"/AirDeployService/GetAirDeployCityAQIReal",
	};

	/**
	 * Used directly as the first index into itemcode, itemname, itemTitle and initWaste's unit
	 * array, whose row 0 is empty or blank so that rows line up with page numbers 1 to 6.
	 */
	private int Page_Flag = -1;

	/**
	 * Period choice: rt_yi for the 1-hour value, rt_ershisi for the 24-hour value. Both are looked
	 * up in the activity layout, not in this fragment's view.
	 */
	private RadioButton rt_ershisi, rt_yi;

	/**
	 * Current position in the query list and the column used in the itemcode, itemname and
	 * itemTitle rows. It starts at 6 (AQI) for page 1, and onActivityCreated sets it to 0 for
	 * pages 2 to 6.
	 */
	private int item_index = 6;// 0：PM2.5 1：NO2 2：O3 3：PM10 4：SO2 5：CO 6：AQI

	/**
	 * Written by the parse listeners of all four air requests and read by whichever Set method
	 * their callback runs; each response replaces the previous list.
	 */
	private List<SubStationModel> AirSubStationList = null;// 空气指标
	private List<WasteForMapModel> WasteSubStationList = null;

	/**
	 * One row per page; a cell is sent as strItem or p_item_codes and may hold a comma list, e.g.
	 * page 2 item 0 sends "314,316". Row 1 has six codes, for PM2.5 to CO. AQI at index 6 is
	 * fetched by the AQI requests, which send no item code.
	 */
	private final String[][] itemcode = { new String[0],
			{ "132", "141", "108", "107", "101", "106" },// 空气指标
			{ "314,316", "311" },
			{ "314", "311" },
			{ "311", "316" },
			{ "311", "316" },
			{ "201", "203" }
	};
	/**
	 * Display names in the same column order as itemcode; SetWasteItemData puts them in the second
	 * field of each marker title.
	 */
	private final String[][] itemname = { new String[0],
			{ "PM2.5", "NO2", "O3", "PM10", "SO2", "CO", "AQI" },// 空气指标
			{ "COD", "氨氮" },
			{ "CODMn", "氨氮" },
			{ "COD", "氨氮" },
			{ "COD", "氨氮" },
			{ "SO2", "NOx" }
	};
	/**
	 * Labels for itemflag 0 (1-hour and 24-hour values). itemtime2 serves itemflag 1, where the
	 * second value is an 8-hour average.
	 */
	private final String[] itemtime1 = { "最近１小时平均值：    ", "最近２４小时平均值：" };
	private final String[] itemtime2 = { "最近１小时平均值：", "最近８小时平均值：" };

	private final String itemunit = "ug/m3";

	/**
	 * Header text shown in txt_info, picked by [Page_Flag][item_index]; row 1 has seven entries,
	 * so AQI at index 6 also has a header.
	 */
	private final String[][] itemTitle = {
			new String[0],
			{ "PM2.5浓度 单位:ug/m3", "NO2浓度 单位:ug/m3", "O3浓度 单位:ug/m3",
					"PM10浓度 单位:ug/m3", "SO2浓度 单位:ug/m3", "CO浓度 单位:ug/m3",
					"AQI指数" },
			{ "COD浓度 单位mg/l", "氨氮浓度 单位mg/l" },
			{ "COD浓度 单位mg/l", "氨氮浓度 单位mg/l" },
			{ "COD浓度 单位mg/l", "氨氮浓度 单位mg/l" },
			{ "COD浓度 单位mg/l", "氨氮浓度 单位mg/l" },
			{ "SO2浓度 单位mg/m3", "NOx浓度 单位mg/m3" } };

	/**
	 * Advice text by level: entry i is used when strLevel is the i-th of Ⅰ to Ⅵ in a 1-hour AQI
	 * title.
	 */
	private final String[] CXJY = { "非常适宜户外活动或锻炼", "适宜户外活动或锻炼",// 出行建议
			"减少户外锻炼", "停止户外锻炼，减少户外活动", "不适宜户外活动，户外活动时应佩戴口罩",
			"取消不必要的户外活动" };

	/**
	 * Fill colours for levels Ⅰ to Ⅵ; the item and waste layers always use colorArr[0].
	 */
	private final int[] colorArr = { R.color.aircolor1, R.color.aircolor2,
			R.color.aircolor3, R.color.aircolor4, R.color.aircolor5,
			R.color.aircolor6 };
	/**
	 * Chooses the title layout, the AQI URL index and which pop-up fields are filled: 0 and 1 for
	 * single pollutants, 2 and 3 for AQI. The AQI requests reset it from the radio buttons before
	 * using it.
	 */
	private int itemflag = 0;// 0:1小时/24小时平均 1:1小时/8小时平均 2:AQI24小时 3：AQI1小时
	/**
	 * Never changed in this class, so SetWasteItemData always draws name-and-value icons.
	 */
	private boolean moretext = true;// 图标同时显示数值和名称

	/**
	 * True while station-level markers are shown on page 1 (zoom 11 or more); only the page-1
	 * branch of the zoom handler changes it.
	 */
	private boolean ismoretext = false;
	/**
	 * True while city-level markers are shown. listView_chaxun reads it to choose between the city
	 * request and the station request.
	 */
	private boolean iscity = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 初始化地图
		mMapView = (MapView) getActivity().findViewById(R.id.bmapView);
		// 获取BaiduMap实例
		mBaiduMap = mMapView.getMap();

		// 缩放到中心点
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(
				36.211193, 118.601252), 7);
		// Fixed starting centre at zoom 7, below every zoom threshold used in
		// onMapStatusChangeFinish.
		mBaiduMap.setMapStatus(msu);

		// 设置事件监听
		initListener();

		// 定位初始化
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker));
		// Turns on the my-location layer; positions reach it only through MyLocationListenner.
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocClient = new LocationClient(getActivity());
		// Registers the listener but does not start the client; mLocClient.start is called from
		// the location button.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes use the bd09ll coordinate type with GPS allowed, and a scan span of 1000 ms asks
		// for a fix about every second once the client runs.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);

		// Must come after initListener, which assigns img_standard, txt_info, rt_yi and
		// rt_ershisi, all used below. Page 1 opens on the city AQI layer, matching item_index 6,
		// and pages 2 to 6 open on item 0.
		switch (Page_Flag) {
		case 1:
			// Starting value only; initCityAQIOverLay overwrites it when either radio button is
			// checked.
			itemflag = 3;
			img_standard.setImageResource(R.drawable.standard_air);
			img_standard.setVisibility(View.VISIBLE);
			initCityAQIOverLay();
			txt_info.setText(itemTitle[Page_Flag][6]);
			break;
		case 2:
		case 3:
			img_standard.setVisibility(View.GONE);
			item_index = 0;
			initWasteItemOverLay();
			txt_info.setText(itemTitle[Page_Flag][0]);
			break;
		case 4:
		case 5:
		case 6:
			img_standard.setVisibility(View.GONE);
			item_index = 0;
			initWasteItemOverLay();
			txt_info.setText(itemTitle[Page_Flag][0]);
			break;
		}
	}

	/**
	 * 设置事件监听
	 * 
	 */
	private void initListener() {
		// 底图触摸监听
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

			// Any touch on the map closes the base-layer and query panels.
			@Override
			public void onTouch(MotionEvent event) {
				if (mapLayer.getVisibility() == View.VISIBLE)
					mapLayer.setVisibility(View.GONE);
				if (mapChaxun.getVisibility() == View.VISIBLE)
					mapChaxun.setVisibility(View.GONE);
			}
		});
		// 地图点击监听
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			public void onMapClick(LatLng point) {
				// 隐藏InfoWindow
				mBaiduMap.hideInfoWindow();
			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 * 
			 * @param poi
			 *            点击的 poi 信息
			 */
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		// 地图长按
		mBaiduMap
				.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
					@Override
					public void onMapLongClick(LatLng point) {

					}
				});
		// 地图双击
		mBaiduMap
				.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
					@Override
					public void onMapDoubleClick(LatLng point) {

					}
				});
		// 地图状态改变
		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					@Override
					public void onMapStatusChangeStart(MapStatus status) {

					}

					@Override
					public void onMapStatusChangeFinish(MapStatus status) {
						// Reads the zoom after the gesture ends. Thresholds differ by page: 11 for
						// page 1, 9 for pages 2 and 3, 14 for pages 4 to 6.
						float zoom = mBaiduMap.getMapStatus().zoom;
						switch (Page_Flag) {
						case 1:

							// Crossing up to 11 switches page 1 from city to station markers by
							// sending a new request for the same item. Example: the page starts at
							// zoom 7 on city AQI and the user pinches to 12; the map is cleared,
							// initAQIOverLay runs, ismoretext becomes true and iscity false, and
							// further moves above 11 change nothing.
							if (zoom >= 11 && !ismoretext) {
								mBaiduMap.clear();
								switch (itemflag) {
								case 0:
								case 1:
									initAirItemOverLay(item_index);
									break;
								case 2:
								case 3:
									initAQIOverLay();
									break;
								}
								ismoretext = true;
								iscity = false;
							}
							// Crossing back below 11 restores the city layer for the same itemflag
							// and item_index.
							if (zoom < 11 && ismoretext) {
								mBaiduMap.clear();
								switch (itemflag) {
								case 0:
								case 1:
									initAirCityItemOverLay(item_index);
									break;
								case 2:
								case 3:
									initCityAQIOverLay();
									break;
								}
								ismoretext = false;
								iscity = true;
							}
							break;
						case 2:
						case 3:
							// Pages 2 to 6 send no new request; SetWasteItemData redraws from the
							// stored WasteSubStationList. These branches read ismoretext but do
							// not change it.
							if (zoom >= 9 && !ismoretext) {
								mBaiduMap.clear();
								SetWasteItemData();
							}
							if (zoom < 9 && ismoretext) {
								mBaiduMap.clear();
								SetWasteItemData();
							}
							break;
						case 4:
						case 5:
						case 6:
							if (zoom >= 14 && !ismoretext) {
								mBaiduMap.clear();
								SetWasteItemData();
							}
							if (zoom < 14 && ismoretext) {
								mBaiduMap.clear();
								SetWasteItemData();
							}
							break;
						}
					}

					@Override
					public void onMapStatusChange(MapStatus status) {

					}
				});
		// 地图Marker覆盖物点击事件监听
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			// The layout inflated here must be assigned to viewPop before initAir or initWaste
			// runs, because both read their views from it.
			public boolean onMarkerClick(final Marker marker) {
				switch (Page_Flag) {
				case 1:
					viewPop = getActivity().getLayoutInflater().inflate(
							R.layout.pop_air_layout, null);
					initAir(marker);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					viewPop = getActivity().getLayoutInflater().inflate(
							R.layout.pop_waste, null);
					initWaste(marker);
					break;
				}
				return false;
			}
		});

		// 分享截图
		fenxiang = (ImageView) mView.findViewById(R.id.fenxiang);
		fenxiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// snapshot is asynchronous: the "正在截取屏幕图片" toast below shows first, and the file
				// is written and shared later inside onSnapshotReady.
				mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
					@Override
					public void onSnapshotReady(Bitmap snapshot) {
						// 存储文件
						File file = new File(
								UtilTool.MAP_SCREENSHOT_PATH);
						// mkdir creates only the last path level, so the parent of
						// MAP_SCREENSHOT_PATH must already exist for the folder to be made.
						if (!file.exists()) {
							file.mkdir();
						}
						// Each capture is named from PRE_FILE_NAME, a timestamp and
						// EX_FILE_NAME_PNG. In the pattern, hh is the 12-hour clock field.
						SimpleDateFormat sDateFormat = new SimpleDateFormat(
								"yyyyMMddhhmmss", Locale.CHINA);
						String fileName = UtilTool.PRE_FILE_NAME
								+ sDateFormat.format(new Date())
								+ UtilTool.EX_FILE_NAME_PNG;
						File picFile = new File(
								UtilTool.MAP_SCREENSHOT_PATH,
								fileName);
						try {
							FileOutputStream out = new FileOutputStream(picFile);
							// The quality value 100 has no effect for PNG, which is lossless.
							boolean result = snapshot.compress(
									Bitmap.CompressFormat.PNG, 100, out);
							if (result) {
								out.flush();
								out.close();
							}
							Toast.makeText(
									getActivity(),
									"屏幕截图成功，图片存在: "
											+ picFile.toString(),
									Toast.LENGTH_SHORT).show();
							// Builds the same path as picFile again, as a string, to make the
							// shared file Uri.
							String strFileName = UtilTool.MAP_SCREENSHOT_PATH
									.toString() + "/" + fileName;
							Intent intentItem = new Intent(
									Intent.ACTION_SEND);
							intentItem.setType("image/*");

							final File shareFile = new File(strFileName);
							intentItem.putExtra(Intent.EXTRA_TEXT, "分享");
							intentItem.putExtra(Intent.EXTRA_STREAM,
									Uri.fromFile(shareFile));
							// The NEW_TASK flag is set on the send intent; the chooser wraps it
							// and is started from the host activity.
							intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivity().startActivity(
									Intent.createChooser(intentItem, "分享"));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				});
				Toast.makeText(getActivity(), "正在截取屏幕图片...",
						Toast.LENGTH_SHORT).show();
			}
		});

		// The radio buttons are found in the activity layout rather than in mView, so that layout
		// must contain them.
		rt_ershisi = (RadioButton) getActivity().findViewById(
				R.id.rt_ershisi);
		rt_yi = (RadioButton) getActivity().findViewById(R.id.rt_yi);

		mapLayer = (LinearLayout) getView().findViewById(
				R.id.map_layer_container);
		mapChaxun = (LinearLayout) getView().findViewById(
				R.id.map_chaxun_container);
		showLayerButton = (ImageButton) getView().findViewById(
				R.id.baidu_map_layer);
		showSearchButton = (ImageButton) getView().findViewById(
				R.id.baidu_map_chaxun);
		plainLayerButton = (ImageView) getView().findViewById(
				R.id.baidu_map_plain);
		satelliteLayerButton = (ImageView) getView().findViewById(
				R.id.baidu_map_satellite);
		locButton = (ImageButton) getView().findViewById(R.id.baidu_my_location);
		img_standard = (ImageView) getView().findViewById(R.id.img_standard);
		txt_info = (TextView) getView().findViewById(R.id.txt_info);

		listview_chaxun = (ListView) getView().findViewById(
				R.id.dtcx_listview_chaxun);
		// List positions equal item indexes, because getData adds names in the same order as the
		// itemcode and itemname rows; a tap at position p selects column p.
		listview_chaxun.setAdapter(new ArrayAdapter<String>(
				MapFragment.this.getActivity(), R.layout.xxcx_chaxun_item,
				getData()));
		listview_chaxun
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						listView_chaxun(position);
						mapChaxun.setVisibility(View.GONE);
					}
				});

		// One shared handler for all buttons, dispatched on view id; opening either panel hides
		// the other.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.baidu_map_layer: // 底图按钮
					if (mapLayer.getVisibility() == View.GONE) {
						mapLayer.setVisibility(View.VISIBLE);
						mapChaxun.setVisibility(View.GONE);
					} else {
						mapLayer.setVisibility(View.GONE);
					}
					break;
				case R.id.baidu_map_chaxun: // 数据查询模块选择
					if (mapChaxun.getVisibility() == View.GONE) {
						mapChaxun.setVisibility(View.VISIBLE);
						mapLayer.setVisibility(View.GONE);
					} else {
						mapChaxun.setVisibility(View.GONE);
					}
					break;
				case R.id.baidu_map_plain: // 普通地图
					plainLayerButton
							.setImageResource(R.drawable.map_mode_plain_selected);
					satelliteLayerButton
							.setImageResource(R.drawable.map_mode_satellite_normal);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
					break;
				case R.id.baidu_map_satellite: // 卫星地图
					plainLayerButton
							.setImageResource(R.drawable.map_mode_plain_normal);
					satelliteLayerButton
							.setImageResource(R.drawable.map_mode_satellite_selected);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
					break;
				case R.id.baidu_my_location: // 定位
					// Starts the client on the first press. isRequest makes the next fix recentre
					// the map, and requestLocation asks for that fix right away.
					mLocClient.start();
					isRequest = true;
					mLocClient.requestLocation();
					Toast.makeText(getActivity(), "正在定位…",
							Toast.LENGTH_SHORT).show();
					break;
				case R.id.rt_yi: // 1小时平均
				case R.id.rt_ershisi: // 24小时平均
					// A period change reloads the current item, so icons switch between the 1-hour
					// and the 24-hour value.
					listView_chaxun(item_index);
					break;
				}
			}
		};

		showLayerButton.setOnClickListener(onClickListener);
		showSearchButton.setOnClickListener(onClickListener);
		plainLayerButton.setOnClickListener(onClickListener);
		satelliteLayerButton.setOnClickListener(onClickListener);
		locButton.setOnClickListener(onClickListener);
		rt_yi.setOnClickListener(onClickListener);
		rt_ershisi.setOnClickListener(onClickListener);
	}

	/**
	 * Makes index the current item, updates the header and reloads. On page 1, indexes 0 to 5 are
	 * single pollutants and 6 is AQI, and iscity (the current zoom layer) decides between the city
	 * and station requests. Pages 2 to 6 always refetch the waste list for the new item_index.
	 */
	public void listView_chaxun(int index) {
		mBaiduMap.hideInfoWindow();// 隐藏气泡
		item_index = index;
		// index must lie inside the row for Page_Flag: 0 to 6 on page 1 and 0 to 1 on pages 2 to
		// 6.
		txt_info.setText(itemTitle[Page_Flag][item_index]);
		switch (Page_Flag) {
		case 1:
			switch (index) {
			case 0:
				itemflag = 0;
				img_standard.setVisibility(View.GONE);
				if (iscity)
					initAirCityItemOverLay(index);
				else
					initAirItemOverLay(index);
				break;
			case 1:
				itemflag = 0;
				img_standard.setVisibility(View.GONE);
				if (iscity)
					initAirCityItemOverLay(index);
				else
					initAirItemOverLay(index);
				break;
			case 2:
				// O3 uses itemflag 1, so its titles label the second value with the 8-hour average
				// text from itemtime2.
				itemflag = 1;
				if (iscity)
					initAirCityItemOverLay(index);
				else
					initAirItemOverLay(index);
				break;
			case 3:
				itemflag = 0;
				img_standard.setVisibility(View.GONE);
				if (iscity)
					initAirCityItemOverLay(index);
				else
					initAirItemOverLay(index);
				break;
			case 4:
				itemflag = 0;
				img_standard.setVisibility(View.GONE);
				if (iscity)
					initAirCityItemOverLay(index);
				else
					initAirItemOverLay(index);
				break;
			case 5:
				itemflag = 0;
				img_standard.setVisibility(View.GONE);
				if (iscity)
					initAirCityItemOverLay(index);
				else
					initAirItemOverLay(index);
				break;
			case 6:
				// AQI shows the level legend image; the AQI request methods then set itemflag from
				// the radio buttons.
				img_standard.setImageResource(R.drawable.standard_air);
				img_standard.setVisibility(View.VISIBLE);
				if (iscity)
					initCityAQIOverLay();
				else
					initAQIOverLay();
				break;
			}
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			initWasteItemOverLay();
			break;
		}
	}

	/**
	 * 获取查询列表的数据源
	 * 
	 * @return
	 */
	private List<String> getData() {
		// Page 6 lists SO2 and NOx to match its itemcode and itemname row. Any Page_Flag outside 1
		// to 6 gives an empty list.
		List<String> data = new ArrayList<String>();
		switch (Page_Flag) {
		case 1:
			data.add("PM2.5");
			data.add("NO2");
			data.add("O3");
			data.add("PM10");
			data.add("SO2");
			data.add("CO");
			data.add("AQI");
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			data.add("COD");
			data.add("氨氮");
			break;
		case 6:
			data.add("SO2");
			data.add("NOx");
			break;
		}
		return data;
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// mMapView is set to null after destroy so that MyLocationListenner ignores any fix that
		// arrives later.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * 获取空气质量区域实时数据
	 * 
	 * @param index
	 */
	private void initAirCityItemOverLay(int index) {
		// Dialog 259 stays open until SetAirCityItemData removes it, which happens only if the
		// fragment is visible when the response arrives.
		getActivity().showDialog(259);
		// 从服务器获取数据
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
				Constant.SERVICE_HTTP_ST + "/AirDeployService/GetAirDeployCityItemReal",
				PostAirCityItemData(index), new AirCityItemCallBackListener(),
				getActivity(), new DoHttpRequest.OperatingDataListener() {

					@Override
					public void callOperatingData(String result) {
						Type type = new TypeToken<List<SubStationModel>>() {
						}.getType();
						// Replaces AirSubStationList with the parsed stations and clears old
						// markers. Drawing is left to SetAirCityItemData, called from
						// AirCityItemCallBackListener.
						AirSubStationList = JsonHelper.parseObject(result, type);
						mBaiduMap.clear();
					}
				}, null);
		// The request runs on the thread pool, so this method returns before any data arrives.
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	/**
	 * 空气质量区域实时数据请求参数
	 * 
	 * @return
	 */
	private List<BasicNameValuePair> PostAirCityItemData(int index) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		// strStCode is always "0"; strItem is the code in the current column, e.g. page 1 index 0
		// sends "132".
		postData.add(new BasicNameValuePair("strStCode", "0"));
		postData.add(new BasicNameValuePair("strItem", itemcode[Page_Flag][index]));
		return postData;
	}

	/**
	 * 设置空气质量区域实时数据
	 * 
	 */
	private void SetAirCityItemData() {
		// Removes the dialog opened by initAirCityItemOverLay. A null list is treated as empty, so
		// nothing is drawn.
		getActivity().removeDialog(259);
		if (AirSubStationList == null)
			AirSubStationList = new ArrayList<SubStationModel>();
		if (AirSubStationList.size() > 0) {
			// Item layers draw every marker with the first fill colour and white text.
			int rectcolor = colorArr[0];
			int textcolor = R.color.white;
			for (SubStationModel subStation : AirSubStationList) {
				// 按城市名设置固定坐标，其他站点跳过
				if (subStation.strStName.equals("济南")) {
					subStation.strLatitude = "36.680238";
					subStation.strLongitued = "116.997946";
				} else if (subStation.strStName.equals("青岛")) {
					subStation.strLatitude = "36.092647";
					subStation.strLongitued = "120.383049";
				} else if (subStation.strStName.equals("淄博")) {
					subStation.strLatitude = "36.828284";
					subStation.strLongitued = "118.055791";
				} else if (subStation.strStName.equals("枣庄")) {
					subStation.strLatitude = "34.824484";
					subStation.strLongitued = "117.324498";
				} else if (subStation.strStName.equals("东营")) {
					subStation.strLatitude = "37.446921";
					subStation.strLongitued = "118.6721";
				} else if (subStation.strStName.equals("烟台")) {
					subStation.strLatitude = "37.472587";
					subStation.strLongitued = "121.450092";
				} else if (subStation.strStName.equals("潍坊")) {
					subStation.strLatitude = "36.722831";
					subStation.strLongitued = "119.159628";
				} else if (subStation.strStName.equals("济宁")) {
					subStation.strLatitude = "35.434741";
					subStation.strLongitued = "116.579407";
				} else if (subStation.strStName.equals("泰安")) {
					subStation.strLatitude = "36.206423";
					subStation.strLongitued = "117.10373";
				} else if (subStation.strStName.equals("威海")) {
					subStation.strLatitude = "37.529386";
					subStation.strLongitued = "122.107795";
				} else if (subStation.strStName.equals("日照")) {
					subStation.strLatitude = "35.434741";
					subStation.strLongitued = "119.513776";
				} else if (subStation.strStName.equals("莱芜")) {
					subStation.strLatitude = "36.236238";
					subStation.strLongitued = "117.674047";
				} else if (subStation.strStName.equals("临沂")) {
					subStation.strLatitude = "35.080106";
					subStation.strLongitued = "118.345548";
				} else if (subStation.strStName.equals("德州")) {
					subStation.strLatitude = "37.463421";
					subStation.strLongitued = "116.321845";
				} else if (subStation.strStName.equals("聊城")) {
					subStation.strLatitude = "36.474348";
					subStation.strLongitued = "115.972297";
				} else if (subStation.strStName.equals("滨州")) {
					subStation.strLatitude = "37.409027";
					subStation.strLongitued = "117.960565";
				} else if (subStation.strStName.equals("菏泽")) {
					subStation.strLatitude = "35.261392";
					subStation.strLongitued = "115.438775";
				} else {
					continue;
				}
				double longitude = Double.parseDouble(subStation.strLongitued);
				double latitude = Double.parseDouble(subStation.strLatitude);

				// 构建Marker图标
				MarkerOptions overlay = new MarkerOptions();
				// 定义Maker坐标点
				overlay.position(new LatLng(latitude, longitude));
				// 设置标题

				String title;
				// The title has three pipe-separated fields (name with item, the 1-hour value,
				// then the longer average), which initAir shows as titleList[0] to [2]. Values
				// pass through ChangeToUG, e.g. "0.25" becomes "250".
				if (itemflag == 0) {
					title = subStation.strStName + "  " + subStation.strItemName
							+ "|" + itemtime1[0] + ChangeToUG(subStation.strHourAvg)
							+ "ug/m3|" + itemtime1[1]
							+ ChangeToUG(subStation.strValueAvg)
							+ "ug/m3";
				} else {
					title = subStation.strStName + "  " + subStation.strItemName
							+ "|" + itemtime2[0] + ChangeToUG(subStation.strHourAvg)
							+ "ug/m3|" + itemtime2[1]
							+ ChangeToUG(subStation.strValueAvg)
							+ "ug/m3";
				}
				overlay.title(title);
				// 设置图标样式
				if (rt_yi.isChecked())
					overlay.icon(drawMoreTextAtDrawable(rectcolor, textcolor,
							ChangeToUG(subStation.strHourAvg), subStation.strStName));
				else if (rt_ershisi.isChecked())
					overlay.icon(drawMoreTextAtDrawable(rectcolor, textcolor,
							ChangeToUG(subStation.strValueAvg),
							subStation.strStName));
				mBaiduMap.addOverlay(overlay);
			}
		}
	}

	/**
	 * 获取空气质量实时数据
	 * 
	 * @param index
	 */
	private void initAirItemOverLay(int index) {
		// Station-level counterpart of initAirCityItemOverLay: same parameters, a different path,
		// and SetAirItemData draws the results.
		getActivity().showDialog(259);
		// 从服务器获取数据
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
				Constant.SERVICE_HTTP_ST + "/AirService/GetAirDeployHours",
				PostAirItemData(index), new AirItemCallBackListener(),
				getActivity(), new DoHttpRequest.OperatingDataListener() {

					@Override
					public void callOperatingData(String result) {
						Type type = new TypeToken<List<SubStationModel>>() {
						}.getType();
						AirSubStationList = JsonHelper.parseObject(result, type);
						mBaiduMap.clear();
					}
				}, null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	/**
	 * 空气质量实时数据请求参数
	 * 
	 * @return
	 */
	private List<BasicNameValuePair> PostAirItemData(int index) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("strStCode", "0"));
		postData.add(new BasicNameValuePair("strItem", itemcode[Page_Flag][index]));
		return postData;
	}

	/**
	 * 设置空气质量实时数据
	 * 
	 */
	private void SetAirItemData() {
		// Unlike the city layer, positions come from each station's own strLatitude and
		// strLongitued. Stations with either value null or empty are skipped, but a non-numeric
		// value would make parseDouble throw.
		getActivity().removeDialog(259);
		if (AirSubStationList == null)
			AirSubStationList = new ArrayList<SubStationModel>();
		if (AirSubStationList.size() > 0) {
			int rectcolor = colorArr[0];
			int textcolor = R.color.white;
			for (SubStationModel subStation : AirSubStationList) {

				if (subStation.strLongitued == null
						|| subStation.strLongitued.equals("")
						|| subStation.strLatitude == null
						|| subStation.strLatitude.equals(""))
					continue;
				double longitude = Double.parseDouble(subStation.strLongitued);
				double latitude = Double.parseDouble(subStation.strLatitude);

				// 构建Marker图标
				MarkerOptions overlay = new MarkerOptions();
				// 定义Maker坐标点
				overlay.position(new LatLng(latitude, longitude));
				// 设置标题

				String title;
				// Station titles and icons use strPName and show values as received, without
				// ChangeToUG.
				if (itemflag == 0) {
					title = subStation.strPName + "  " + subStation.strItemName
							+ "|" + itemtime1[0] + subStation.strHourAvg + "ug/m3"
							+ "|" + itemtime1[1] + subStation.strValueAvg
							+ "ug/m3";
				} else {
					title = subStation.strPName + "  " + subStation.strItemName
							+ "|" + itemtime2[0] + subStation.strHourAvg + "ug/m3"
							+ "|" + itemtime2[1] + subStation.strValueAvg
							+ "ug/m3";
				}
				overlay.title(title);
				// 设置图标样式
				if (rt_yi.isChecked())
					overlay.icon(drawMoreTextAtDrawable(rectcolor, textcolor,
							subStation.strHourAvg, subStation.strPName));
				else if (rt_ershisi.isChecked())
					overlay.icon(drawMoreTextAtDrawable(rectcolor, textcolor,
							subStation.strValueAvg, subStation.strPName));
				mBaiduMap.addOverlay(overlay);
			}
		}
	}

	/**
	 * Draws only if the fragment is still visible when the response arrives; otherwise the list is
	 * stored but not drawn and the dialog stays open.
	 */
	private class AirItemCallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			if (MapFragment.this.isVisible())
				SetAirItemData();
		}
	}

	private class AirCityItemCallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			if (MapFragment.this.isVisible())
				SetAirCityItemData();
		}
	}

	/**
	 * 获取城市AQI实时数据（1小时或24小时）
	 * 
	 */
	private void initCityAQIOverLay() {
		// The radio state sets both itemflag and the URL index: rt_yi gives 3 (1-hour) and
		// rt_ershisi gives 2 (24-hour). If neither is checked, itemflag keeps its previous value.
		getActivity().showDialog(259);
		if (rt_yi.isChecked())
			itemflag = 3;
		else if (rt_ershisi.isChecked())
			itemflag = 2;
		// 从服务器获取数据
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
				Constant.SERVICE_HTTP_ST + Server_URL_CITY_AQI[itemflag], PostCityAQIData(),
				new CityAQICallBackListener(), getActivity(),
				new DoHttpRequest.OperatingDataListener() {

					@Override
					public void callOperatingData(String result) {
						Type type = new TypeToken<List<SubStationModel>>() {
						}.getType();
						AirSubStationList = JsonHelper.parseObject(result, type);
						mBaiduMap.clear();
					}
				}, null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	/**
	 * 城市AQI数据请求参数
	 * 
	 * @return
	 */
	private List<BasicNameValuePair> PostCityAQIData() {
		// Only the station code "0" is sent; the AQI request takes no item code.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("strStCode", "0"));
		return postData;
	}

	/**
	 * 设置城市AQI实时数据
	 * 
	 */
	private void SetCityAQIData() {
		// Markers are placed by the same city table as SetAirCityItemData, with colour and title
		// taken from strAQI and strLevel.
		getActivity().removeDialog(259);
		if (AirSubStationList == null)
			AirSubStationList = new ArrayList<SubStationModel>();
		if (AirSubStationList.size() > 0) {
			int rectcolor = colorArr[0];
			int textcolor = R.color.white;
			for (SubStationModel subStation : AirSubStationList) {
				// 按城市名设置固定坐标，其他站点跳过
				if (subStation.strStName.equals("济南")) {
					subStation.strLatitude = "36.680238";
					subStation.strLongitued = "116.997946";
				} else if (subStation.strStName.equals("青岛")) {
					subStation.strLatitude = "36.092647";
					subStation.strLongitued = "120.383049";
				} else if (subStation.strStName.equals("淄博")) {
					subStation.strLatitude = "36.828284";
					subStation.strLongitued = "118.055791";
				} else if (subStation.strStName.equals("枣庄")) {
					subStation.strLatitude = "34.824484";
					subStation.strLongitued = "117.324498";
				} else if (subStation.strStName.equals("东营")) {
					subStation.strLatitude = "37.446921";
					subStation.strLongitued = "118.6721";
				} else if (subStation.strStName.equals("烟台")) {
					subStation.strLatitude = "37.472587";
					subStation.strLongitued = "121.450092";
				} else if (subStation.strStName.equals("潍坊")) {
					subStation.strLatitude = "36.722831";
					subStation.strLongitued = "119.159628";
				} else if (subStation.strStName.equals("济宁")) {
					subStation.strLatitude = "35.434741";
					subStation.strLongitued = "116.579407";
				} else if (subStation.strStName.equals("泰安")) {
					subStation.strLatitude = "36.206423";
					subStation.strLongitued = "117.10373";
				} else if (subStation.strStName.equals("威海")) {
					subStation.strLatitude = "37.529386";
					subStation.strLongitued = "122.107795";
				} else if (subStation.strStName.equals("日照")) {
					subStation.strLatitude = "35.434741";
					subStation.strLongitued = "119.513776";
				} else if (subStation.strStName.equals("莱芜")) {
					subStation.strLatitude = "36.236238";
					subStation.strLongitued = "117.674047";
				} else if (subStation.strStName.equals("临沂")) {
					subStation.strLatitude = "35.080106";
					subStation.strLongitued = "118.345548";
				} else if (subStation.strStName.equals("德州")) {
					subStation.strLatitude = "37.463421";
					subStation.strLongitued = "116.321845";
				} else if (subStation.strStName.equals("聊城")) {
					subStation.strLatitude = "36.474348";
					subStation.strLongitued = "115.972297";
				} else if (subStation.strStName.equals("滨州")) {
					subStation.strLatitude = "37.409027";
					subStation.strLongitued = "117.960565";
				} else if (subStation.strStName.equals("菏泽")) {
					subStation.strLatitude = "35.261392";
					subStation.strLongitued = "115.438775";
				} else {
					continue;
				}
				double longitude = Double.parseDouble(subStation.strLongitued);
				double latitude = Double.parseDouble(subStation.strLatitude);

				// 构建Marker图标
				MarkerOptions overlay = new MarkerOptions();
				// 定义Maker坐标点
				overlay.position(new LatLng(latitude, longitude));
				// 设置标题
				String title;
				// The 24-hour title has four fields (name, AQI, grade from strSTA and primary
				// pollutant), which initAir shows for itemflag 2 as titleList[0] to [3].
				if (itemflag == 2) {
					title = subStation.strStName + "  24小时AQI|空气质量指数AQI："
							+ subStation.strAQI + "|空气质量等级：      "
							+ subStation.strSTA + "|首要污染物：          "
							+ subStation.strPollutants;
					// Each test on strLevel sets the fill from colorArr, with "--" mapping to the
					// first colour. strLevel must not be null, or equals throws.
					if (subStation.strLevel.equals("Ⅰ"))
						rectcolor = colorArr[0];
					if (subStation.strLevel.equals("Ⅱ"))
						rectcolor = colorArr[1];
					if (subStation.strLevel.equals("Ⅲ"))
						rectcolor = colorArr[2];
					if (subStation.strLevel.equals("Ⅳ"))
						rectcolor = colorArr[3];
					if (subStation.strLevel.equals("Ⅴ"))
						rectcolor = colorArr[4];
					if (subStation.strLevel.equals("Ⅵ"))
						rectcolor = colorArr[5];
					if (subStation.strLevel.equals("--"))
						rectcolor = colorArr[0];

				} else {
					// The 1-hour title ends with the advice header and a trailing "|", and cxjy
					// appends the advice text and its level number, giving six fields. Example:
					// strLevel Ⅲ appends CXJY[2] + "|2", so initAir shows titleList[4] as the
					// advice and parses titleList[5] = 2 to pick the third face image.
					title = subStation.strStName + "  最近１小时AQI|空气质量指数AQI："
							+ subStation.strAQI + "|首要污染物：              "
							+ subStation.strPollutants + "|出行建议：|";
					String cxjy = "";
					if (subStation.strLevel.equals("Ⅰ")) {
						cxjy = CXJY[0] + "|0";
						rectcolor = colorArr[0];
					}
					if (subStation.strLevel.equals("Ⅱ")) {
						cxjy = CXJY[1] + "|1";
						rectcolor = colorArr[1];
					}
					if (subStation.strLevel.equals("Ⅲ")) {
						cxjy = CXJY[2] + "|2";
						rectcolor = colorArr[2];
					}
					if (subStation.strLevel.equals("Ⅳ")) {
						cxjy = CXJY[3] + "|3";
						rectcolor = colorArr[3];
					}
					if (subStation.strLevel.equals("Ⅴ")) {
						cxjy = CXJY[4] + "|4";
						rectcolor = colorArr[4];
					}
					if (subStation.strLevel.equals("Ⅵ")) {
						cxjy = CXJY[5] + "|5";
						rectcolor = colorArr[5];
					}
					if (subStation.strLevel.equals("--")) {
						// "-1" in the last field makes initAir fall back to the last face image.
						cxjy = "--|-1";
						rectcolor = colorArr[0];
					}
					title = title + cxjy;
				}
				// The icon shows the AQI value in the level colour, under the city name.
				overlay.title(title);
				// 设置图标样式
				overlay.icon(drawMoreTextAtDrawable(rectcolor, textcolor,
						subStation.strAQI, subStation.strStName));
				mBaiduMap.addOverlay(overlay);
			}
		}
	}

	private class CityAQICallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			// Like the item callbacks, this draws only while the fragment is visible.
			if (MapFragment.this.isVisible())
				SetCityAQIData();
		}
	}

	// 含小数点的数值乘以1000取整（mg换算为ug）
	String ChangeToUG(String data) {
		// Only values containing a decimal point are scaled, multiplied by 1000 and truncated
		// toward zero: "0.25" gives "250", "1.2345" gives "1234", and "35" passes through
		// unchanged. A null or unparsable input is returned as given, because the exception is
		// caught.
		try {
			if (data.contains("."))
				data = (int) (Double.parseDouble(data) * 1000) + "";
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * 获取站点AQI实时数据（1小时或24小时）
	 * 
	 */
	private void initAQIOverLay() {
		// Station-level AQI request: the same itemflag rule as initCityAQIOverLay, but it indexes
		// Server_URL_AQI and is drawn by SetAQIData.
		getActivity().showDialog(259);
		if (rt_yi.isChecked())
			itemflag = 3;
		else if (rt_ershisi.isChecked())
			itemflag = 2;
		// 从服务器获取数据
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
				Constant.SERVICE_HTTP_ST + Server_URL_AQI[itemflag], PostAQIData(),
				new AQICallBackListener(), getActivity(), new DoHttpRequest.OperatingDataListener() {

					@Override
					public void callOperatingData(String result) {
						Type type = new TypeToken<List<SubStationModel>>() {
						}.getType();
						AirSubStationList = JsonHelper.parseObject(result, type);
						mBaiduMap.clear();
					}
				}, null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	/**
	 * 站点AQI数据请求参数
	 * 
	 * @return
	 */
	private List<BasicNameValuePair> PostAQIData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("strStCode", "0"));
		return postData;
	}

	private class AQICallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			if (MapFragment.this.isVisible())
				SetAQIData();
		}
	}

	/**
	 * 设置站点AQI实时数据
	 * 
	 */
	private void SetAQIData() {
		// Station AQI layer: positions come from each record, and titles and colours follow the
		// same rules as SetCityAQIData, labelled with strPName.
		getActivity().removeDialog(259);
		if (AirSubStationList == null)
			AirSubStationList = new ArrayList<SubStationModel>();
		if (AirSubStationList.size() > 0) {
			int rectcolor = colorArr[0];
			int textcolor = R.color.white;
			for (SubStationModel subStation : AirSubStationList) {

				if (subStation.strLongitued == null
						|| subStation.strLongitued.equals("")
						|| subStation.strLatitude == null
						|| subStation.strLatitude.equals(""))
					continue;
				double longitude = Double.parseDouble(subStation.strLongitued);
				double latitude = Double.parseDouble(subStation.strLatitude);

				// 构建Marker图标
				MarkerOptions overlay = new MarkerOptions();
				// 定义Maker坐标点
				overlay.position(new LatLng(latitude, longitude));
				// 设置标题
				String title;
				if (itemflag == 2) {
					title = subStation.strPName + "  24小时AQI|空气质量指数AQI："
							+ subStation.strAQI + "|空气质量等级：      "
							+ subStation.strSTA + "|首要污染物：          "
							+ subStation.strPollutants;
					if (subStation.strLevel.equals("Ⅰ"))
						rectcolor = colorArr[0];
					if (subStation.strLevel.equals("Ⅱ"))
						rectcolor = colorArr[1];
					if (subStation.strLevel.equals("Ⅲ"))
						rectcolor = colorArr[2];
					if (subStation.strLevel.equals("Ⅳ"))
						rectcolor = colorArr[3];
					if (subStation.strLevel.equals("Ⅴ"))
						rectcolor = colorArr[4];
					if (subStation.strLevel.equals("Ⅵ"))
						rectcolor = colorArr[5];
					if (subStation.strLevel.equals("--"))
						rectcolor = colorArr[0];
				} else {
					// Same six-field layout as the city 1-hour title, so initAir parses both the
					// same way.
					title = subStation.strPName + "  1小时AQI|空气质量指数AQI："
							+ subStation.strAQI + "|首要污染物：              "
							+ subStation.strPollutants + "|出行建议：|";
					String cxjy = "";
					if (subStation.strLevel.equals("Ⅰ")) {
						cxjy = CXJY[0] + "|0";
						rectcolor = colorArr[0];
					}
					if (subStation.strLevel.equals("Ⅱ")) {
						cxjy = CXJY[1] + "|1";
						rectcolor = colorArr[1];
					}
					if (subStation.strLevel.equals("Ⅲ")) {
						cxjy = CXJY[2] + "|2";
						rectcolor = colorArr[2];
					}
					if (subStation.strLevel.equals("Ⅳ")) {
						cxjy = CXJY[3] + "|3";
						rectcolor = colorArr[3];
					}
					if (subStation.strLevel.equals("Ⅴ")) {
						cxjy = CXJY[4] + "|4";
						rectcolor = colorArr[4];
					}
					if (subStation.strLevel.equals("Ⅵ")) {
						cxjy = CXJY[5] + "|5";
						rectcolor = colorArr[5];
					}
					if (subStation.strLevel.equals("--")) {
						cxjy = "--|-1";
						rectcolor = colorArr[0];
					}
					title = title + cxjy;
				}
				overlay.title(title);
				// 设置图标样式
				overlay.icon(drawMoreTextAtDrawable(rectcolor, textcolor,
						subStation.strAQI, subStation.strPName));
				mBaiduMap.addOverlay(overlay);
			}
		}
	}

	/**
	 * 获取污染源实时数据
	 * 
	 */
	private void initWasteItemOverLay() {
		// Requests readings for the current subtype and item; the parse listener replaces
		// WasteSubStationList with the result.
		getActivity().showDialog(259);
		// 从服务器获取数据
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
				Constant.SERVICE_HTTP_ST + "/WASubInfo/GetWasteRealForMap",
				PostWasteItemData(), new WasteItemCallBackListener(),
				getActivity(), new DoHttpRequest.OperatingDataListener() {

					@Override
					public void callOperatingData(String result) {
						Type type = new TypeToken<List<WasteForMapModel>>() {
						}.getType();
						WasteSubStationList = JsonHelper.parseObject(result, type);
						mBaiduMap.clear();
					}
				}, null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	/**
	 * 污染源实时数据请求参数
	 * 
	 * @return
	 */
	private List<BasicNameValuePair> PostWasteItemData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		// p_subtype is the page number itself, e.g. page 4 sends "4". p_item_codes is the current
		// column, e.g. page 6 item 1 sends "203".
		postData.add(new BasicNameValuePair("p_subtype", String.valueOf(Page_Flag)));
		postData.add(new BasicNameValuePair("p_item_codes",
				itemcode[Page_Flag][item_index]));
		return postData;
	}

	private class WasteItemCallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			if (MapFragment.this.isVisible())
				SetWasteItemData();
		}
	}

	/**
	 * 设置污染源实时数据
	 * 
	 */
	private void SetWasteItemData() {
		// Runs both after a response and, from the zoom handler, on the stored list without a new
		// request.
		getActivity().removeDialog(259);
		if (WasteSubStationList == null)
			WasteSubStationList = new ArrayList<WasteForMapModel>();
		if (WasteSubStationList.size() > 0) {
			int rectcolor = colorArr[0];
			for (WasteForMapModel subStation : WasteSubStationList) {
				// Reset for each station, because an exceedance switches the text to chaobiao for
				// that marker only.
				int textcolor = R.color.white;
				if (subStation.longitude == null || subStation.longitude.equals("")
						|| subStation.latitude == null
						|| subStation.latitude.equals(""))
					continue;
				double longitude = Double.parseDouble(subStation.longitude);
				double latitude = Double.parseDouble(subStation.latitude);

				// 构建Marker图标
				MarkerOptions overlay = new MarkerOptions();
				// 定义Maker坐标点
				overlay.position(new LatLng(latitude, longitude));
				// 设置标题

				String value;
				// A missing value shows as "--"; otherwise it is rounded to one decimal, e.g.
				// "12.34" becomes "12.3".
				if (subStation.value == null || subStation.value.equals(""))
					value = "--";
				else
					value = String.format(Locale.CHINA, "%.1f", Double.valueOf(subStation.value));
				String standard;
				if (subStation.standard == null || subStation.standard.equals(""))
					standard = "--";
				else
					standard = subStation.standard;

				// 超标时计算超标倍数
				String cbbs = "--";
				// The exceedance multiple is (value − standard) / standard to two decimals,
				// computed only when both are present and the one-decimal value is above the
				// standard. Example: value 12.0 and standard 10 give "0.20" and red text, while
				// value 8.0 keeps "--". A non-numeric standard would throw in valueOf.
				if (!value.equals("--") && !standard.equals("--")) {
					double svalue = Double.valueOf(value);
					double sstandard = Double.valueOf(standard);
					if (svalue > sstandard) {
						textcolor = R.color.chaobiao;
						cbbs = String.format("%.2f", Double.valueOf(
								((svalue - sstandard) / sstandard)));
					}
				}
				// Six pipe-separated fields (name, item, date, value, standard, multiple);
				// initWaste reads them by position and uses field 5 to decide whether the value is
				// shown in red.
				String title = subStation.pname + "|"
						+ itemname[Page_Flag][item_index] + "|" + subStation.date
						+ "|" + value + "|" + standard + "|" + cbbs;

				overlay.title(title);
				// 设置图标样式
				if (!moretext)
					overlay.icon(drawTextAtDrawable(rectcolor, textcolor, value));
				else
					overlay.icon(drawMoreTextAtDrawable(rectcolor, textcolor, value,
							subStation.pname));
				mBaiduMap.addOverlay(overlay);
			}
		}
	}

	/**
	 * Sizes the bitmap to the text plus 6 pixels each way and draws a grey rounded border, an
	 * inner fill inset by 2, then the text. Example: text 40 px wide at size 48 px gives a 46 × 54
	 * bitmap, a fill from (2,2) to (44,52) and the text at x 1 on baseline 46.
	 */
	private BitmapDescriptor drawTextAtDrawable(int rectcolor, int textcolor,
			String text) {

		Paint paint = new Paint();
		paint.setFakeBoldText(true);

		int textsize = UtilTool.dip2px(getActivity(), 16);
		paint.setTextSize(textsize);
		int x = (int) paint.measureText(text);
		int y = textsize;
		Bitmap newbit = Bitmap.createBitmap(x + 6, y + 6, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(newbit);
		paint.setColor(getActivity().getResources().getColor(R.color.gray2));// 边框颜色
		RectF rectOut = new RectF(0, 0, x + 6, y + 6);
		canvas.drawRoundRect(rectOut, 15, 15, paint);

		paint.setColor(getActivity().getResources().getColor(rectcolor));
		RectF rect = new RectF(2, 2, x + 4, y + 4);
		canvas.drawRoundRect(rect, 15, 15, paint);// 画圆角矩形

		paint.setColor(getActivity().getResources().getColor(textcolor));
		canvas.drawText(text, 1, y - 2, paint);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(newbit);
		return icon;
	}

	// 上方显示名称，下方圆角矩形内显示数值
	private BitmapDescriptor drawMoreTextAtDrawable(int rectcolor, int textcolor,
			String value, String pname) {
		Paint paint = new Paint();
		paint.setFakeBoldText(true);

		int valuetextsize = UtilTool.dip2px(getActivity(), 16);
		paint.setTextSize(valuetextsize);
		int x1 = (int) paint.measureText(value);
		int y1 = valuetextsize;

		// Both texts use the same size, so y1 equals y2.
		int pnametextsize = UtilTool.dip2px(getActivity(), 16);
		paint.setTextSize(pnametextsize);
		int x2 = (int) paint.measureText(pname);
		int y2 = pnametextsize;

		int split = 5;

		// Width fits the wider text plus 6; height stacks the name row, a 5-pixel gap and the
		// value box. Example at size 48: value 60 px and name 40 px give a 66 × 107 bitmap, with
		// the box spanning y 53 to 107.
		Bitmap newbit = Bitmap.createBitmap(x1 > x2 ? (x1 + 6) : (x2 + 6), y1
				+ y2 + 6 + split, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(newbit);
		paint.setColor(getActivity().getResources().getColor(R.color.gray2));// 边框颜色
		// When the name is wider, the box is only the value width plus 6 and is shifted right by
		// half the width difference. Example: value 20 and name 80 give a box from x 30 to 56
		// under a name drawn from x 0.
		RectF rectOut = new RectF(x1 > x2 ? 0 : Math.abs((x1 - x2) / 2), y2
				+ split, x1 > x2 ? (x1 + 6) : ((x1 + x2) / 2 + 6), y1 + y2 + 6
				+ split);
		canvas.drawRoundRect(rectOut, 15, 15, paint);

		paint.setColor(getActivity().getResources().getColor(rectcolor));
		RectF rect = new RectF(x1 > x2 ? 2 : Math.abs((x1 - x2) / 2) + 2, y2
				+ 1 + split, x1 > x2 ? (x1 + 4) : ((x1 + x2) / 2 + 4), y1 + y2
				+ 4 + split);
		canvas.drawRoundRect(rect, 15, 15, paint);// 画圆角矩形

		paint.setColor(getActivity().getResources().getColor(textcolor));
		paint.setTextSize(valuetextsize);
		// The value baseline sits a few pixels above the inner box bottom: in the 60/40 example it
		// is at 99, with the box ending at 105.
		canvas.drawText(value, x1 > x2 ? 0 : Math.abs((x1 - x2) / 2), y1 + y2
				- 2 + split, paint);

		// The name is always blue, whatever textcolor is.
		paint.setColor(getResources().getColor(R.color.blue));
		paint.setTextSize(pnametextsize);
		canvas.drawText(pname, x1 > x2 ? Math.abs((x1 - x2) / 2) : 0, y2, paint);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(newbit);
		return icon;
	}

	/**
	 * 弹出显示空气质量实时数据
	 * 
	 * @param marker
	 */
	private void initAir(Marker marker) {
		// 存储表情图片Ｉｄ
		int[] Image_ID = { R.drawable.face1_province,
				R.drawable.face2_province, R.drawable.face3_province,
				R.drawable.face4_province, R.drawable.face5_province,
				R.drawable.face6_province, R.drawable.face7_province, };
		LinearLayout pop_layout_air = (LinearLayout) viewPop
				.findViewById(R.id.pop_layout_air);
		TextView point_title = (TextView) viewPop.findViewById(R.id.point_title);
		TextView txt_zb1 = (TextView) viewPop.findViewById(R.id.txt_zb1);
		TextView txt_zb2 = (TextView) viewPop.findViewById(R.id.txt_zb2);
		TextView txt_zb3 = (TextView) viewPop.findViewById(R.id.txt_zb3);
		TextView txt_zb4 = (TextView) viewPop.findViewById(R.id.txt_zb4);
		ImageView image = (ImageView) viewPop.findViewById(R.id.image);
		// A limit of -1 keeps trailing empty fields, so every position survives. itemflag 0 and 1
		// titles fill only txt_zb1 and txt_zb2; itemflag 2 adds txt_zb3, and itemflag 3 adds
		// txt_zb4 and the face image.
		String[] titleList = marker.getTitle().split("\\|", -1);
		point_title.setText(titleList[0]);
		txt_zb1.setText(titleList[1]);
		txt_zb1.setVisibility(View.VISIBLE);
		txt_zb2.setText(titleList[2]);
		txt_zb2.setVisibility(View.VISIBLE);
		if (itemflag == 2) {
			txt_zb3.setText(titleList[3]);
			txt_zb3.setVisibility(View.VISIBLE);
		}
		if (itemflag == 3) {
			txt_zb3.setText(titleList[3]);
			txt_zb3.setVisibility(View.VISIBLE);
			txt_zb4.setText(titleList[4]);
			txt_zb4.setVisibility(View.VISIBLE);
			// The level number from the title picks the face image; -1 selects the last entry,
			// Image_ID[6].
			int index = Integer.parseInt(titleList[5]);
			if (index > -1) {
				image.setImageResource(Image_ID[index]);
				image.setVisibility(View.VISIBLE);
			} else {
				image.setImageResource(Image_ID[Image_ID.length - 1]);
				image.setVisibility(View.VISIBLE);
			}
		}

		// 关闭弹出窗口
		pop_layout_air.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaiduMap.hideInfoWindow();
			}
		});
		LatLng markerPosition = marker.getPosition();
		// 创建InfoWindow
		InfoWindow mInfoWindow = new InfoWindow(viewPop, markerPosition, -50);
		// 显示InfoWindow
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	/**
	 * 弹出显示污染源实时数据
	 * 
	 * @param marker
	 */
	private void initWaste(Marker marker) {
		// Units are indexed by Page_Flag, e.g. page 6 shows mg/m3; entries 0 and 1 are empty.
		String[] unit = { "", "", "mg/l", "mg/l", "mg/l", "mg/l", "mg/m3" };
		LinearLayout pop_layout_waste = (LinearLayout) viewPop
				.findViewById(R.id.pop_layout_waste);
		TextView txt_pname = (TextView) viewPop.findViewById(R.id.txt_pname);
		TextView txt_itemname = (TextView) viewPop.findViewById(R.id.txt_itemname);
		TextView txt_date = (TextView) viewPop.findViewById(R.id.txt_date);
		TextView txt_jcz = (TextView) viewPop.findViewById(R.id.txt_jcz);
		TextView txt_bzz = (TextView) viewPop.findViewById(R.id.txt_bzz);
		TextView txt_cbbs = (TextView) viewPop.findViewById(R.id.txt_cbbs);
		String[] titleList = marker.getTitle().split("\\|", -1);
		txt_pname.setText(titleList[0]);
		// On page 2 a COD label is shown as CODMn for the station named 泺口 and as CODCr for every
		// other station.
		if (Page_Flag == 2 && titleList[1].equals("COD")
				&& titleList[0].equals("泺口"))
			txt_itemname.setText("CODMn");
		else if (Page_Flag == 2 && titleList[1].equals("COD"))
			txt_itemname.setText("CODCr");
		else
			txt_itemname.setText(titleList[1]);
		txt_date.setText(titleList[2]);
		// 超标时监测值红色显示
		if (!titleList[5].equals("--"))
			txt_jcz.setText(Html.fromHtml("监测值：" + "<font color=#aa0000>"
					+ titleList[3] + "</font>" + unit[Page_Flag]));
		else
			txt_jcz.setText("监测值：" + titleList[3] + unit[Page_Flag]);
		// Standard and multiple are shown as stored in the title, which is "--" when either is
		// absent.
		txt_bzz.setText("标准值：" + titleList[4] + unit[Page_Flag]);
		txt_cbbs.setText("超标倍数：" + titleList[5]);

		// 关闭弹出窗口
		pop_layout_waste.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaiduMap.hideInfoWindow();
			}
		});
		LatLng markerPosition = marker.getPosition();
		// 创建InfoWindow
		InfoWindow mInfoWindow = new InfoWindow(viewPop, markerPosition, -50);
		// 显示InfoWindow
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Direction is a fixed 100 rather than a value read from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Recentres only on the first fix or after a button request; periodic fixes move the
			// location dot without moving the map.
			if (isRequest || isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				isRequest = false;
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
