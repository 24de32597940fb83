/*
 * Shows one monitoring map on a Baidu map, chosen by the Page_Flag argument: air stations on page
 * 1, or water and emission sites on pages 2 to 6. onActivityCreated centers the map, wires all
 * listeners and controls through initListener, then starts the first load for the page. Each
 * init...OverLay method shows dialog 259 and runs a DoHttpRequest on ThreadPoolUtils. Its parsing
 * listener stores the result in AirSubStationList or WasteSubStationList and clears the map, and
 * its callback runs the matching Set...Data method, which draws one text-icon marker per station.
 * Marker titles pack the popup fields joined by |, and initAir and initWaste split them back out
 * when a marker is tapped. Crossing a page-specific zoom threshold flips ismoretext and redraws
 * the cached stations with or without names.
 */
package com.zalterio.airqualityly.activity.common.fragment.downtown;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.zalterio.airqualityly.util.DoHttpRequest;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.UtilTool;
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
 * A map page for one monitoring topic. Creation goes through newInstance, which passes the page
 * number in the arguments Bundle instead of a constructor.
 */
@SuppressLint("ValidFragment")
public class MapFragment extends Fragment {

	private ImageView fenxiang;
	private RadioButton rt_ershisi;
	private RadioButton rt_yi;

	private BaiduMap mBaiduMap;
	BitmapDescriptor mCurrentMarker;
	/**
	 * Inflated again on every marker tap with the popup layout for the page, then filled by
	 * initAir or initWaste before it is shown as an InfoWindow.
	 */
	private View viewPop = null;// 点击泡泡
	private MapView mMapView = null;

	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Set by the location button so that the next fix recenters the map even after the first fix
	 * has been handled.
	 */
	boolean isRequest = false;// 是否手动触发请求定位
	/**
	 * Cleared by the first fix that MyLocationListenner receives, so later periodic fixes only
	 * move the location dot and not the camera.
	 */
	boolean isFirstLoc = true;// 是否首次定位


	View mView;
	private ImageButton showLayerButton = null;
	private ImageButton showSearchButton = null;
	private ImageView plainLayerButton = null;
	private ImageView satelliteLayerButton = null;
	private ImageButton locButton = null;
	private LinearLayout mapLayer = null;
	private LinearLayout mapChaxun = null;
	private ListView listview_chaxun = null;
	private ImageView img_standard = null;
	private TextView txt_info = null;

	// 加载界面PAGE_FLAG: 0：全省地图 1：空气地图 2：地表水地图 3：边界出入口水质地图 4：重点源废水地图 5：污水处理厂地图 6：VOCs地图
	public static MapFragment newInstance(int PAGE_FLAG) {
		// The page travels in the arguments Bundle so it survives fragment re-creation;
		// onCreateView reads it back under the same "Page_Flag" key.
		MapFragment mapFragment = new MapFragment();
		Bundle args = new Bundle();
		args.putInt("Page_Flag", PAGE_FLAG);
		mapFragment.setArguments(args);
		return mapFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.common_province_map, null);
		// Without arguments the page is -1, which matches no case in the later switches, so no
		// overlay loads and getData returns an empty list.
		Page_Flag = getArguments() != null ? getArguments().getInt("Page_Flag") : -1;
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 获取地图控件引用
		mMapView = (MapView) getActivity().findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 地图初始化
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(35.420269, 116.593852), 9.0f);
		// Starts at latitude 35.420269, longitude 116.593852 and zoom 9. Zoom 9 is also the label
		// threshold the water pages use in onMapStatusChangeFinish.
		mBaiduMap.setMapStatus(msu);
		// 自定义点击事件
		initListener();
		mBaiduMap.setMyLocationConfigeration(
				new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker));
		// 定位图层显示方式
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms once the client runs. The client is started only by the
		// location button, and onDestroy stops it.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);

		// 比如空气模块的全省地图
		switch (Page_Flag) {
		// initListener has already looked up img_standard, txt_info, rt_yi and rt_ershisi, which
		// this switch and initAQIOverLay use, so it must stay above. On the air page itemflag 3 is
		// only a default: initAQIOverLay resets it from the radio buttons. The title uses entry 6
		// of row 1 (AQI), which matches item_index's starting value.
		case 1:// 空气自动站
			itemflag = 3;
			img_standard.setImageResource(R.drawable.standard_air);
			img_standard.setVisibility(View.VISIBLE);
			initAQIOverLay();
			txt_info.setText(itemTitle[Page_Flag][6]);
			break;
		case 2:// 地表水
		case 3:// 边界出入口
			img_standard.setVisibility(View.GONE);
			// The water and emission pages start on their first pollutant, so item_index points
			// inside their shorter itemcode and itemname rows.
			item_index = 0;
			initWasteItemOverLay();
			txt_info.setText(itemTitle[Page_Flag][0]);
			break;
		case 4:// 重点源废水
		case 5:// 污水处理厂
		case 6:// VOCs
			img_standard.setVisibility(View.GONE);
			item_index = 0;
			initWasteItemOverLay();
			txt_info.setText(itemTitle[Page_Flag][0]);
			break;
		default:
			break;
		}

	}

	/**
	 * Registers every map and control listener and looks up this fragment's controls. It also
	 * fills the query list from getData, so Page_Flag must already be set when it runs.
	 */
	private void initListener() {
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				// Any touch on the map closes the layer panel and the query panel.
				if (mapLayer.getVisibility() == View.VISIBLE)
					mapLayer.setVisibility(View.GONE);
				if (mapChaxun.getVisibility() == View.VISIBLE)
					mapChaxun.setVisibility(View.GONE);
			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				// Tapping empty map closes the open marker popup.
				mBaiduMap.hideInfoWindow();
			}
		});
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng point) {

			}
		});
		mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {

			@Override
			public void onMapDoubleClick(LatLng point) {
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// ismoretext records which label style is currently drawn. Markers are therefore
				// cleared and redrawn only when the zoom crosses the page's threshold, not on
				// every pan. Example on the air page: zooming from 11 to 13 sets ismoretext and
				// redraws with station names, going on to 15 changes nothing, and returning to 12
				// redraws the short labels. Redraws reuse the cached station lists and send no
				// request.
				float zoom = mBaiduMap.getMapStatus().zoom;
				switch (Page_Flag) {
				case 1:// 空气自动站
					if (zoom >= 12.5 && ismoretext == false) {
						mBaiduMap.clear();
						ismoretext = true;
						// itemflag 0 and 1 come from single pollutants and 2 and 3 from AQI, so
						// each value picks the drawer that matches the fields of the cached list.
						switch (itemflag) {
						case 0:
						case 1:
							SetAirItemData();
							break;
						case 2:
						case 3:
							SetAQIData();
							break;
						}
					}
					if (zoom < 12.5 && ismoretext == true) {
						mBaiduMap.clear();
						ismoretext = false;
						switch (itemflag) {
						case 0:
						case 1:
							SetAirItemData();
							break;
						case 2:
						case 3:
							SetAQIData();
							break;
						}
					}
					break;
				case 2:// 地表水
				case 3:// 边界出入口
					// Water pages switch to named labels at zoom 9 and above.
					if (zoom >= 9.0f && ismoretext == false) {
						mBaiduMap.clear();
						ismoretext = true;
						SetWasteItemData();
					}
					if (zoom < 9.0f && ismoretext == true) {
						mBaiduMap.clear();
						ismoretext = false;
						SetWasteItemData();
					}
					break;
				case 4:// 重点源废水
				case 5:// 污水处理厂
				case 6:// VOCs
					// Emission pages switch to named labels only at zoom 14 and above.
					if (zoom >= 14.0f && ismoretext == false) {
						mBaiduMap.clear();
						ismoretext = true;
						SetWasteItemData();
					}
					if (zoom < 14.0f && ismoretext == true) {
						mBaiduMap.clear();
						ismoretext = false;
						SetWasteItemData();
					}
					break;
				}
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
			}
		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker arg0) {
				// The popup layout depends on the page. initAir and initWaste look up their views
				// in viewPop, so it must be inflated first.
				switch (Page_Flag) {
				case 1:// 空气自动站
					viewPop = getActivity().getLayoutInflater().inflate(R.layout.pop_air_layout, null);
					initAir(arg0);
					break;
				case 2:// 地表水
				case 3:// 边界出入口
				case 4:// 重点源废水
				case 5:// 污水处理厂
				case 6:// VOCs
					viewPop = getActivity().getLayoutInflater().inflate(R.layout.pop_waste, null);
					initWaste(arg0);
					break;
				}
				return false;
			}
		});
		fenxiang = (ImageView) mView.findViewById(R.id.fenxiang);
		fenxiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
					@Override
					public void onSnapshotReady(Bitmap snapshot) {
						// mkdir creates only the last folder of MAP_SCREENSHOT_PATH, so its parent
						// folder must already exist.
						File path = new File(UtilTool.MAP_SCREENSHOT_PATH);
						if (!path.exists())
							path.mkdir();
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss", Locale.CHINA);
						String date = sDateFormat.format(new Date());
						// The name joins UtilTool's prefix and PNG extension around a timestamp in
						// the yyyyMMddhhmmss pattern.
						String fileName = UtilTool.PRE_FILE_NAME + date + UtilTool.EX_FILE_NAME_PNG;
						File picFile = new File(UtilTool.MAP_SCREENSHOT_PATH, fileName);
						try {
							FileOutputStream out = new FileOutputStream(picFile);
							if (snapshot.compress(Bitmap.CompressFormat.PNG, 100, out)) {
								out.flush();
								out.close();
							}
							Toast.makeText(getActivity(), "屏幕截图成功，图片存在: " + picFile.toString(), Toast.LENGTH_SHORT)
									.show();

							// Rebuilds the same path that picFile points to and attaches it to the
							// share intent as a file Uri.
							String strFileName = UtilTool.MAP_SCREENSHOT_PATH.toString() + "/" + fileName;
							Intent intentItem = new Intent(Intent.ACTION_SEND);
							intentItem.setType("image/*");
							File file = new File(strFileName);
							intentItem.putExtra(Intent.EXTRA_TEXT, "分享");
							intentItem.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
							intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivity().startActivity(Intent.createChooser(intentItem, "分享"));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				// This toast appears at once. The snapshot callback above runs later, when the map
				// image is ready.
				Toast.makeText(getActivity(), "正在截取屏幕图片...", Toast.LENGTH_SHORT).show();
			}
		});
		rt_ershisi = (RadioButton) getActivity().findViewById(R.id.rt_ershisi);
		// Both time radio buttons live in the activity's layout, not in this fragment's view. On
		// the air page a checked rt_yi selects the latest-hour values, and otherwise the longer
		// window is shown.
		rt_ershisi.setText("昨日24小时");
		rt_yi = (RadioButton) getActivity().findViewById(R.id.rt_yi);

		// 加载图层和查询控件
		mapLayer = (LinearLayout) getView().findViewById(R.id.map_layer_container);
		mapChaxun = (LinearLayout) getView().findViewById(R.id.map_chaxun_container);
		showLayerButton = (ImageButton) getView().findViewById(R.id.baidu_map_layer);
		showSearchButton = (ImageButton) getView().findViewById(R.id.baidu_map_chaxun);
		plainLayerButton = (ImageView) getView().findViewById(R.id.baidu_map_plain);
		satelliteLayerButton = (ImageView) getView().findViewById(R.id.baidu_map_satellite);
		locButton = (ImageButton) getView().findViewById(R.id.baidu_my_location);
		img_standard = (ImageView) getView().findViewById(R.id.img_standard);
		txt_info = (TextView) getView().findViewById(R.id.txt_info);
		listview_chaxun = (ListView) getView().findViewById(R.id.dtcx_listview_chaxun);
		// The list entries come from getData, so a list position lines up with the same position
		// in the Page_Flag rows of itemcode, itemname and itemTitle.
		ArrayAdapter array_chaxun = new ArrayAdapter(getActivity(), R.layout.xxcx_chaxun_item, getData());
		listview_chaxun.setAdapter(array_chaxun);
		listview_chaxun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				mBaiduMap.hideInfoWindow();
				// The clicked position becomes item_index. It picks the title here, and for water
				// and emission pages it also picks the item code that PostWasteItemData sends.
				item_index = arg2;
				txt_info.setText(itemTitle[Page_Flag][item_index]);
				switch (Page_Flag) {
				case 1:// 空气自动站
					switch (arg2) {
					case 0:// PM2.5
						// itemflag 0 draws with the 1-hour and 24-hour labels of itemtime1. Only
						// O3 uses itemflag 1 and the 8-hour labels of itemtime2.
						itemflag = 0;
						img_standard.setVisibility(View.GONE);
						initAirItemOverLay(arg2);
						break;
					case 1:// NO2
						itemflag = 0;
						img_standard.setVisibility(View.GONE);
						initAirItemOverLay(arg2);
						break;
					case 2:// O3
						itemflag = 1;
						initAirItemOverLay(arg2);
						break;
					case 3:// PM10
						itemflag = 0;
						img_standard.setVisibility(View.GONE);
						initAirItemOverLay(arg2);
						break;
					case 4// SO2
							:
						itemflag = 0;
						img_standard.setVisibility(View.GONE);
						initAirItemOverLay(arg2);
						break;
					case 5// CO
							:
						itemflag = 0;
						img_standard.setVisibility(View.GONE);
						initAirItemOverLay(arg2);
						break;
					// Unlike the pollutant rows, the AQI row leaves itemflag to initAQIOverLay,
					// which sets it from the radio buttons.
					case 6:// AQI
						img_standard.setImageResource(R.drawable.standard_air);
						img_standard.setVisibility(View.VISIBLE);
						initAQIOverLay();
						break;
					}
					break;
				case 2:// 地表水
				case 3:// 边界出入口
				case 4:// 重点源废水
				case 5:// 污水处理厂
				case 6:// VOCs
					initWasteItemOverLay();
					break;
				}
				// The query panel closes after every selection.
				mapChaxun.setVisibility(View.GONE);
			}
		});

		View.OnClickListener callback = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// One listener serves all seven controls and branches on the view id.
				switch (v.getId()) {
				// 显示隐藏图层
				case R.id.baidu_map_layer:
					// The layer and query panels are exclusive: opening one hides the other.
					if (mapLayer.getVisibility() == View.GONE) {
						mapLayer.setVisibility(View.VISIBLE);
						mapChaxun.setVisibility(View.GONE);
					} else {
						mapLayer.setVisibility(View.GONE);
					}
					break;
				// 显示隐藏查询
				case R.id.baidu_map_chaxun:
					if (mapChaxun.getVisibility() == View.GONE) {
						mapChaxun.setVisibility(View.VISIBLE);
						mapLayer.setVisibility(View.GONE);
					} else {
						mapChaxun.setVisibility(View.GONE);
					}
					break;
				case R.id.baidu_map_plain:// 显示2D图层
					plainLayerButton.setImageResource(R.drawable.map_mode_plain_selected);
					satelliteLayerButton.setImageResource(R.drawable.map_mode_satellite_normal);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
					break;
				case R.id.baidu_map_satellite:// 显示卫星图层
					plainLayerButton.setImageResource(R.drawable.map_mode_plain_normal);
					satelliteLayerButton.setImageResource(R.drawable.map_mode_satellite_selected);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
					break;

				case R.id.baidu_my_location:
					// Starts the location client and requests a fix. isRequest makes the resulting
					// fix recenter the map.
					mLocClient.start();
					isRequest = true;
					mLocClient.requestLocation();
					Toast.makeText(getActivity(), "正在定位…", Toast.LENGTH_SHORT).show();
					break;
				case R.id.rt_yi:
					// Both time buttons replay a click on the current query row, so the current
					// item reloads for the new time window through the item listener above. On the
					// air page that reaches initAQIOverLay or the pollutant drawer, both of which
					// read rt_yi.
					listview_chaxun.performItemClick(listview_chaxun.getChildAt(item_index), item_index,
							listview_chaxun.getAdapter().getItemId(item_index));
					break;
				case R.id.rt_ershisi:
					listview_chaxun.performItemClick(listview_chaxun.getChildAt(item_index), item_index,
							listview_chaxun.getAdapter().getItemId(item_index));
					break;
				}
			}
		};

		showLayerButton.setOnClickListener(callback);
		showSearchButton.setOnClickListener(callback);
		plainLayerButton.setOnClickListener(callback);
		satelliteLayerButton.setOnClickListener(callback);
		locButton.setOnClickListener(callback);
		rt_yi.setOnClickListener(callback);
		rt_ershisi.setOnClickListener(callback);
	}

	/**
	 * Builds the query list labels for the page. On the air page the O3 label gains "_8" only when
	 * itemflag is 2, which is why initAQIOverLay rebuilds the adapter after it changes itemflag.
	 * For page -1 the list is empty.
	 */
	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		switch (Page_Flag) {
		case 1:// 空气自动站
			data.add("PM2.5");
			data.add("NO2");
			if (itemflag == 2)
				data.add("O3" + "_8");
			else
				data.add("O3");
			data.add("PM10");
			data.add("SO2");
			data.add("CO");
			data.add("AQI");
			break;
		case 2:// 地表水
			data.add("CODMn");
			data.add("COD");
			data.add("氨氮");
			break;
		case 3:// 边界出入口
			data.add("CODMn");
			data.add("氨氮");
			break;
		case 4:// 重点源废水
		case 5:// 污水处理厂
			data.add("COD");
			data.add("氨氮");
			break;
		case 6:// VOCs
			data.add("SO2");
			data.add("NOx");
			break;
		}
		return data;
	}

	@Override
	public void onPause() {
		// The MapView has to be told about the fragment's pause and resume.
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
		// Stops location updates before the map view is destroyed. Setting mMapView to null makes
		// MyLocationListenner drop any fix that still arrives.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	// 加载界面PAGE_FLAG: 0：全省地图 ；模块：1：空气地图 2：地表水地图 3：边界出入口水质地图 4：重点源废水地图 5：污水处理厂地图
	// 6：VOCS地图
	private int Page_Flag = -1;// -1：未指定，1空气，2地表水，3边界出入口
	/**
	 * On the air page, positions 0 to 5 select a pollutant and 6 selects AQI.
	 */
	private int item_index = 6;// 6:AQI

	// AQI链接
	private final String[] Server_URL_AQI = new String[] { "", "", "/AirService/Sub_MapHisTips",
			"/AirService/Sub_MapTips" };
	/**
	 * Replaced by the parsing listener of every air or AQI request. SetAirItemData and SetAQIData
	 * turn a null parse result into an empty list, and zoom redraws reuse whatever list is stored.
	 */
	private List<SubStationModel> AirSubStationList = null;// 站点数据
	/**
	 * Filled the same way by initWasteItemOverLay and reused by zoom redraws on pages 2 to 6.
	 */
	private List<WasteForMapModel> WasteSubStationList = null;
	// 项目代码
	private final String[][] itemcode = new String[][] { new String[] {},
			new String[] { "132", "141", "108", "107", "101", "106" }, new String[] { "314", "316", "311" },
			new String[] { "314", "311" }, new String[] { "316", "311" }, new String[] { "316", "311" },
			new String[] { "201", "203" } };
	// 项目名称
	private final String[][] itemname = new String[][] { new String[] {},
			new String[] { "PM2.5", "NO2", "O3", "PM10", "SO2", "CO", "AQI" }, new String[] { "CODMn", "COD", "氨氮" },
			new String[] { "CODMn", "氨氮" }, new String[] { "COD", "氨氮" }, new String[] { "COD", "氨氮" },
			new String[] { "SO2", "NOx" } };
	// 最近多少小时平均值
	private final String[] itemtime1 = new String[] { "最近１小时平均值：    ", "最近２４小时平均值：" };
	/**
	 * Used when itemflag is 1 (O3). It labels each station's strHourAvg and strValueAvg; itemtime1
	 * supplies the 1-hour and 24-hour labels for the other pollutants.
	 */
	private final String[] itemtime2 = new String[] { "最近１小时平均值：", "最近８小时平均值：" };
	// top显示
	private final String[][] itemTitle = new String[][] { new String[] {},
			new String[] { "PM2.5浓度 单位:μg/m3", "NO2浓度 单位:μg/m3", "O3浓度 单位:μg/m3", "PM10浓度 单位:μg/m3",
					"SO2浓度 单位:μg/m3", "CO浓度 单位:mg/m3", "AQI指数" },
			new String[] { "CODMn浓度 单位mg/l", "COD浓度 单位mg/l", "氨氮浓度 单位mg/l" },
			new String[] { "CODMn浓度 单位mg/l", "氨氮浓度 单位mg/l" }, new String[] { "COD浓度 单位mg/l", "氨氮浓度 单位mg/l" },
			new String[] { "COD浓度 单位mg/l", "氨氮浓度 单位mg/l" }, new String[] { "SO2浓度 单位mg/m3", "NOx浓度 单位mg/m3" } };
	// 出行建议
	private final String[] CXJY = new String[] { "非常适宜户外活动或锻炼", "适宜户外活动或锻炼", "减少户外锻炼", "停止户外锻炼，减少户外活动",
			"不适宜户外活动，户外活动时应佩戴口罩", "取消不必要的户外活动" };
	// 颜色
	private final int[] colorArr = new int[] { R.color.aircolor_1, R.color.aircolor_2, R.color.aircolor_3,
			R.color.aircolor_4, R.color.aircolor_5, R.color.aircolor_6 };
	// 空气测试值单位
	private final String itemunit = "μg/m3";
	// 浮层图片
	private final int[] Image_ID = new int[] { R.drawable.face1_province, R.drawable.face2_province,
			R.drawable.face3_province, R.drawable.face4_province, R.drawable.face5_province,
			R.drawable.face6_province };
	// 单位数组
	private final String[] unit = new String[] { "", "", "mg/l", "mg/l", "mg/l", "mg/l", "mg/m3" };

	/**
	 * itemflag also indexes Server_URL_AQI and decides how many title fields initAir shows.
	 */
	private int itemflag = 0;// 区分项目,0:1小时平均值 1：最近８小时平均值 2：AQI 3： 截至最近1点钟AQI统计
	/**
	 * Flipped only by onMapStatusChangeFinish when the zoom crosses the page threshold. Every
	 * drawer reads it to choose between drawTextAtDrawable and drawMoreTextAtDrawable.
	 */
	private boolean ismoretext = false;// 真：显示多行消息 假：显示单行消息

	/**
	 * Skips drawing when the fragment is not visible, for example after it has been hidden or
	 * detached.
	 */
	private class AirItemCallBackListener implements DoHttpRequest.CallbackListener {
		public void callBack(String strData) {
			if (isVisible())
				SetAirItemData();
		}
	}

	/**
	 * 方法说明：加载空气各项目信息
	 * 
	 */
	private void initAirItemOverLay(int index) {
		// Dialog id 259 is shown here and removed at the start of SetAirItemData.
		getActivity().showDialog(259);
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
				"/AirService/GetAirDeployHours", PostAirItemData(index), new AirItemCallBackListener(), getActivity(),
				new DoHttpRequest.OperatingDataListener() {
					@Override
					public void callOperatingData(String strData) {
						// TypeToken captures the generic List type so that JsonHelper can build
						// SubStationModel items. Clearing the map here means the callback's
						// drawing starts from an empty map.
						Type type = new TypeToken<List<SubStationModel>>() {
						}.getType();
						AirSubStationList = JsonHelper.parseObject(strData, type);
						mBaiduMap.clear();
					}
				}, null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	/**
	 * Sends station code "0" and the item code at the chosen position. For example, position 1 on
	 * the air page sends itemcode[1][1], "141".
	 */
	private List<BasicNameValuePair> PostAirItemData(int index) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("strStCode", "0"));
		postData.add(new BasicNameValuePair("strItem", itemcode[Page_Flag][index]));
		return postData;
	}

	/**
	 * Draws one marker per air station that has coordinates. Stations with a null or empty
	 * longitude or latitude are skipped. Every marker uses the first colorArr color and the gray2
	 * text color, whatever its value.
	 */
	private void SetAirItemData() {
		getActivity().removeDialog(259);

		if (AirSubStationList == null) {
			AirSubStationList = new ArrayList<SubStationModel>();
		}
		if (AirSubStationList.size() > 0) {
			int rectcolor = colorArr[0];
			int textcolor = R.color.gray2;

			for (SubStationModel subStation : AirSubStationList) {
				if (subStation.strLongitued == null || subStation.strLongitued.equals("")
						|| subStation.strLatitude == null || subStation.strLatitude.equals("")) {
					continue;
				}
				// 设置点的X轴和Y轴:是由经测器的精度来决定
				double longitude = Double.parseDouble(subStation.strLongitued);
				double latitude = Double.parseDouble(subStation.strLatitude);

				// 点的信息
				String title = "";
				// Only item code "106", the code at the CO position of itemcode, is labelled
				// mg/m3; all others use itemunit.
				String unit = "106".equals(subStation.strItemCode) ? "mg/m3" : itemunit;

				if (itemflag == 0) {
					// The title holds three |-separated fields that initAir shows in order: name
					// with item, the 1-hour line, and the longer-window line. Example: PM2.5 with
					// strHourAvg 35 and strValueAvg 42 gives the name plus PM2.5, then the 1-hour
					// label with 35μg/m3, then the 24-hour label with 42μg/m3.
					title = subStation.strPName + "  " + subStation.strItemName + "|" + itemtime1[0]
							+ subStation.strHourAvg + unit + "|" + itemtime1[1] + subStation.strValueAvg
							+ unit;
				} else {
					title = subStation.strPName + "  " + subStation.strItemName + "|" + itemtime2[0]
							+ subStation.strHourAvg + unit + "|" + itemtime2[1] + subStation.strValueAvg
							+ unit;
				}
				MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title(title);

				// The icon value follows rt_yi: checked shows strHourAvg, otherwise strValueAvg.
				// ismoretext adds the station name above the value.
				if (!ismoretext) {
					if (rt_yi.isChecked())
						marker.icon(drawTextAtDrawable(rectcolor, textcolor, subStation.strHourAvg));
					else
						marker.icon(drawTextAtDrawable(rectcolor, textcolor, subStation.strValueAvg));
				} else {
					if (rt_yi.isChecked())
						marker.icon(drawMoreTextAtDrawable(rectcolor, textcolor, subStation.strHourAvg,
								subStation.strPName));
					else
						marker.icon(drawMoreTextAtDrawable(rectcolor, textcolor, subStation.strValueAvg,
								subStation.strPName));
				}

				// 在图上添加marker标记
				mBaiduMap.addOverlay(marker);
			}
		}
	}

	/**
	 * 方法说明：加载AQI信息
	 * 
	 */
	private void initAQIOverLay() {
		// 取最近1小时
		if (rt_yi.isChecked()) {
			// rt_yi selects the latest-hour AQI (itemflag 3) and rt_ershisi the other one
			// (itemflag 2). With neither button checked, itemflag keeps its previous value.
			itemflag = 3;
		} else if (rt_ershisi.isChecked()) {
			itemflag = 2;
		}
		// The adapter is rebuilt because getData labels O3 differently when itemflag is 2.
		ArrayAdapter array_chaxun = new ArrayAdapter(getActivity(), R.layout.xxcx_chaxun_item, getData());
		listview_chaxun.setAdapter(array_chaxun);
		getActivity().showDialog(259);
		// Server_URL_AQI is indexed by itemflag: 2 posts to Sub_MapHisTips and 3 posts to
		// Sub_MapTips.
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
				Server_URL_AQI[itemflag], PostAQIData(), new AQICallBackListener(), getActivity(),
				new DoHttpRequest.OperatingDataListener() {

					@Override
					public void callOperatingData(String strData) {
						Type type = new TypeToken<List<SubStationModel>>() {
						}.getType();
						AirSubStationList = JsonHelper.parseObject(strData, type);
						mBaiduMap.clear();
					}
				}, null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	/**
	 * Only the station code "0" is sent; unlike PostAirItemData, no item code is included.
	 */
	private List<BasicNameValuePair> PostAQIData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("strStCode", "0"));
		return postData;
	}

	/**
	 * Draws AQI markers only while the fragment is visible.
	 */
	private class AQICallBackListener implements DoHttpRequest.CallbackListener {
		public void callBack(String strData) {
			if (isVisible())
				SetAQIData();
		}
	}

	/**
	 * Draws AQI markers colored by each station's strLevel: levels Ⅰ to Ⅵ map to colorArr 0 to 5,
	 * and "--" maps to the first color.
	 */
	private void SetAQIData() {
		try {
			// removeDialog is wrapped so that a failure there cannot stop the markers from being
			// drawn. This method also runs from zoom redraws.
			getActivity().removeDialog(259);
		} catch (Exception e) {
		}
		if (AirSubStationList == null) {
			AirSubStationList = new ArrayList<SubStationModel>();
		}
		if (AirSubStationList.size() > 0) {
			int rectcolor = colorArr[0];
			int textcolor = R.color.gray2;
			for (SubStationModel subStation : AirSubStationList) {
				if (subStation.strLongitued == null || subStation.strLongitued.equals("")
						|| subStation.strLatitude == null || subStation.strLatitude.equals("")) {
					continue;
				}
				// 设置点的X轴和Y轴:是由经测器的精度来决定
				double longitude = Double.parseDouble(subStation.strLongitued);
				double latitude = Double.parseDouble(subStation.strLatitude);

				// 点的信息
				String title = "";
				String cxjy = "";

				// With itemflag 2 the title has four fields: name, AQI, grade and pollutant.
				// Otherwise it has name, AQI, pollutant, an advice label, then the advice text and
				// its level index, which initAir turns into a face image. Example: level Ⅲ appends
				// CXJY[2] and 2, so the popup shows Image_ID[2]; level "--" appends "--" and -1,
				// which hides the image.
				if (itemflag == 2) {
					title = subStation.strPName + "  " + "AQI指数" + "|" + "空气质量指数AQI：" + subStation.strAQI + "|"
							+ "空气质量等级：      " + subStation.strSTA + "|" + "首要污染物：          " + subStation.strPollutants;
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
					title = subStation.strPName + "  " + "点位" + "|" + "最近１小时AQI指数：" + subStation.strAQI + "|"
							+ "首要污染物：              " + subStation.strPollutants + "|" + "出行建议：" + "|";

					if (subStation.strLevel.equals("Ⅰ")) {
						cxjy = CXJY[0] + "|" + 0;
						rectcolor = colorArr[0];
					}
					if (subStation.strLevel.equals("Ⅱ")) {
						cxjy = CXJY[1] + "|" + 1;
						rectcolor = colorArr[1];
					}
					if (subStation.strLevel.equals("Ⅲ")) {
						cxjy = CXJY[2] + "|" + 2;
						rectcolor = colorArr[2];
					}
					if (subStation.strLevel.equals("Ⅳ")) {
						cxjy = CXJY[3] + "|" + 3;
						rectcolor = colorArr[3];
					}
					if (subStation.strLevel.equals("Ⅴ")) {
						cxjy = CXJY[4] + "|" + 4;
						rectcolor = colorArr[4];
					}
					if (subStation.strLevel.equals("Ⅵ")) {
						cxjy = CXJY[5] + "|" + 5;
						rectcolor = colorArr[5];
					}
					if (subStation.strLevel.equals("--")) {
						cxjy = "--" + "|" + -1;
						rectcolor = colorArr[0];
					}
					title += cxjy;
				}

				MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title(title);
				marker.icon(drawMoreTextAtDrawable(rectcolor, textcolor, subStation.strAQI, subStation.strPName));
				// Short labels show only the AQI value. At zoom 12.5 and above the station name is
				// drawn above it.
				if (!ismoretext)
					marker.icon(drawTextAtDrawable(rectcolor, textcolor, subStation.strAQI));
				else
					marker.icon(drawMoreTextAtDrawable(rectcolor, textcolor, subStation.strAQI, subStation.strPName));

				// 在图上添加marker标记
				mBaiduMap.addOverlay(marker);
			}
		}
	}

	/**
	 * Draws water and emission markers only while the fragment is visible.
	 */
	private class WasteItemCallBackListener implements DoHttpRequest.CallbackListener {
		public void callBack(String strData) {
			if (isVisible())
				SetWasteItemData();
		}
	}

	/**
	 * 将废水信息准备成地图信息
	 * 
	 * 
	 */
	private void initWasteItemOverLay() {
		// Dialog 259 is removed again at the start of SetWasteItemData.
		getActivity().showDialog(259);
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
				"/WASubInfo/GetWasteRealForMap", PostWasteItemData(), new WasteItemCallBackListener(), getActivity(),
				new DoHttpRequest.OperatingDataListener() {
					@Override
					public void callOperatingData(String strData) {
						Type type = new TypeToken<List<WasteForMapModel>>() {
						}.getType();
						WasteSubStationList = JsonHelper.parseObject(strData, type);
						mBaiduMap.clear();
					}
				}, null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}

	/**
	 * p_subtype is the page number itself, 2 to 6, and p_item_codes is the code at item_index in
	 * that page's row.
	 */
	private List<BasicNameValuePair> PostWasteItemData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("p_subtype", String.valueOf(Page_Flag)));
		// item_index starts at 6, which is the AQI position. Water pages set it to 0 when they
		// load, so it stays inside their itemcode rows.
		postData.add(new BasicNameValuePair("p_item_codes", itemcode[Page_Flag][item_index]));
		return postData;
	}

	/**
	 * Draws one marker per water or emission site that has coordinates, with a single box color.
	 * The text color turns to chaobiao when the value exceeds the standard.
	 */
	private void SetWasteItemData() {
		getActivity().removeDialog(259);

		if (WasteSubStationList == null) {
			WasteSubStationList = new ArrayList<WasteForMapModel>();
		}
		if (WasteSubStationList.size() > 0) {
			int rectcolor = colorArr[0];
			for (WasteForMapModel subStation : WasteSubStationList) {
				int textcolor = R.color.gray2;

				if (subStation.longitude == null || subStation.longitude.equals("") || subStation.latitude == null
						|| subStation.latitude.equals("")) {
					continue;
				}
				// 设置点的X轴和Y轴:是由经测器的精度来决定
				double longitude = Double.parseDouble(subStation.longitude);
				double latitude = Double.parseDouble(subStation.latitude);

				// The value is rounded to one decimal: "7.26" becomes "7.3", and a null or empty
				// value becomes "--".
				String value = subStation.value != null && !subStation.value.equals("")
						? String.format(Locale.CHINA, "%.1f", Double.valueOf(subStation.value)) : "--";
				String standard = subStation.standard != null && !subStation.standard.equals("") ? subStation.standard
						: "--";
				String cbbs = "--";
				// The ratio is computed only when both the value and the standard are present and
				// the value is above the standard. The comparison uses the rounded value. Example:
				// value 12.0 and standard 8 give (12.0 - 8) / 8 = 0.5, stored as "0.50". Equal or
				// lower values leave cbbs at "--".
				if (!value.equals("--") && !standard.equals("--")) {
					double svalue = Double.valueOf(value);
					double sstandard = Double.valueOf(standard);
					if (svalue > sstandard) {
						// (value-standard)/standard 如果小于1的话，应该是0.几的形式出现
						textcolor = R.color.chaobiao;
						cbbs = String.format("%.2f", (svalue - sstandard) / sstandard);
					}
				}
				// 以 | 作为分隔符 按照顺序排列
				String title = subStation.pname + "|" + itemname[Page_Flag][item_index] + "|" + subStation.date + "|"
						+ value + "|" + standard + "|" + cbbs;

				// initWaste reads the six title fields by position: name, item, date, value,
				// standard and cbbs.
				MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title(title);
				if (!ismoretext)
					marker.icon(drawTextAtDrawable(rectcolor, textcolor, value));
				else
					marker.icon(drawMoreTextAtDrawable(rectcolor, textcolor, value, subStation.pname));

				// 在图上添加marker标记
				mBaiduMap.addOverlay(marker);
			}
		}
	}

	/**
	 * 以drawable的形式放置地图上的文字
	 * 
	 * @param rectcolor
	 * @param textcolor
	 * @return
	 */
	private BitmapDescriptor drawTextAtDrawable(int rectcolor, int textcolor, String text) {
		// Draws a rounded box 1.5 times the text width and 1.5 times the text size, with the text
		// in white. Example: with a 42 px text size and a 60 px wide value, the bitmap is 90 by 63
		// px and the text starts at x 15 with its baseline at y 52.
		Paint paint = new Paint();
		int textsize = UtilTool.dip2px(getActivity(), 14);
		paint.setTextSize(textsize);
		int textwidth = (int) paint.measureText(text);
		int x = (int) (textwidth * 1.5);
		int y = (int) (textsize * 1.5);
		Bitmap newbit = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newbit);
		paint.setColor(getActivity().getResources().getColor(rectcolor));
		RectF rect = new RectF(0, 0, x, y);
		canvas.drawRoundRect(rect, 10f, 10f, paint);
		paint.setColor(getActivity().getResources().getColor(R.color.white));
		// 文字在圆角框内居中
		canvas.drawText(text, (x - textwidth) / 2, (y + textsize) / 2, paint);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(newbit);
		// 直接用位图形成icon
		return icon;

	}

	/**
	 * 多行：上方为点位名称，下方为数值
	 *
	 * @param value
	 * @param pname
	 * @return
	 */
	private BitmapDescriptor drawMoreTextAtDrawable(int rectcolor, int textcolor, String value, String pname) {
		// The name sits in a row of text-size height above the value box, and the bitmap is as
		// wide as the wider of the box and the name. Example: a 42 px text size, a 60 px value and
		// a 120 px name give a box 90 wide, so the bitmap is 120 by 105. The box spans x 15 to 105
		// and y 42 to 105, the value starts at x 30 with its baseline at 94, and the name starts
		// at x 0 with its baseline at 42.
		Paint paint = new Paint();
		int textsize = UtilTool.dip2px(getActivity(), 14);
		paint.setTextSize(textsize);
		int valuetextwidth = (int) paint.measureText(value);
		int x1 = (int) (paint.measureText(value) * 1.5);
		int y1 = (int) (textsize * 1.5);
		paint.setTextSize(textsize);
		int nametextwidth = (int) paint.measureText(pname);
		int x2 = nametextwidth, y2 = textsize;
		Bitmap newbit = Bitmap.createBitmap(x1 > x2 ? x1 : x2, y1 + y2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newbit);
		paint.setColor(getActivity().getResources().getColor(rectcolor));
		RectF rect = null;
		if (x1 > x2)
			rect = new RectF(0, y2, x1, y1 + y2);
		else
			rect = new RectF((x2 - x1) / 2, y2, (x1 + x2) / 2, y1 + y2);
		canvas.drawRoundRect(rect, 10f, 10f, paint);
		paint.setColor(getActivity().getResources().getColor(textcolor));
		paint.setTextSize(textsize);
		// 文字水平居中
		canvas.drawText(value, x1 > x2 ? (x1 - valuetextwidth) / 2 : (x2 - valuetextwidth) / 2, (y2 * 2 + y1 + textsize)
				/ 2, paint);
		paint.setColor(Color.BLACK);
		canvas.drawText(pname, x1 > x2 ? (x1 - nametextwidth) / 2 : 0, (y2 + textsize) / 2, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(newbit);
		// 直接用位图形成icon
		return icon;
	}

	/**
	 * Splits the tapped marker's title with limit -1 so that trailing empty fields keep their
	 * positions. The first three fields are always shown. itemflag 2 adds the grade field;
	 * itemflag 3 adds the advice label and text and picks the face image from the last field.
	 * Tapping the popup closes it, and it is placed at the marker with a y offset of -50.
	 */
	private void initAir(Marker marker) {
		LinearLayout pop_layout_air = (LinearLayout) viewPop.findViewById(R.id.pop_layout_air);

		// 点的信息
		TextView point_title = (TextView) viewPop.findViewById(R.id.point_title);
		TextView txt_zb1 = (TextView) viewPop.findViewById(R.id.txt_zb1);
		TextView txt_zb2 = (TextView) viewPop.findViewById(R.id.txt_zb2);
		TextView txt_zb3 = (TextView) viewPop.findViewById(R.id.txt_zb3);
		TextView txt_zb4 = (TextView) viewPop.findViewById(R.id.txt_zb4);
		ImageView image = (ImageView) viewPop.findViewById(R.id.image);

		String[] titleList = marker.getTitle().split("\\|", -1);
		// 显示地图上点的名字
		point_title.setText(titleList[0]);
		txt_zb1.setText(titleList[1]);
		txt_zb1.setVisibility(View.VISIBLE);
		txt_zb2.setText(titleList[2]);
		txt_zb2.setVisibility(View.VISIBLE);

		if (itemflag == 2) {// AQI裸指数
			txt_zb3.setText(titleList[3]);
			txt_zb3.setVisibility(View.VISIBLE);
		}
		if (itemflag == 3) {
			txt_zb3.setText(titleList[3]);
			txt_zb3.setVisibility(View.VISIBLE);
			txt_zb4.setText(titleList[4]);
			txt_zb4.setVisibility(View.VISIBLE);
			// The last field is the level index written by SetAQIData, from 0 to 5 for levels Ⅰ to
			// Ⅵ, or -1 for "--".
			int index = Integer.parseInt(titleList[5]);
			if (index > -1) {
				image.setImageResource(Image_ID[index]);
				image.setVisibility(View.VISIBLE);
			} else
				image.setVisibility(View.GONE);
		}
		pop_layout_air.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mBaiduMap.hideInfoWindow();
			}
		});
		LatLng markerPosition = marker.getPosition();

		InfoWindow mInfoWindow = new InfoWindow(viewPop, markerPosition, -50);
		mBaiduMap.showInfoWindow(mInfoWindow);// 点击泡泡
	}

	/**
	 * Fills the popup from the six title fields written by SetWasteItemData. Units come from
	 * unit[Page_Flag]: mg/l on pages 2 to 5 and mg/m3 on page 6.
	 */
	private void initWaste(Marker marker) {
		LinearLayout pop_layout_waste = (LinearLayout) viewPop.findViewById(R.id.pop_layout_waste);

		// 点的信息
		TextView txt_pname = (TextView) viewPop.findViewById(R.id.txt_pname);
		TextView txt_itemname = (TextView) viewPop.findViewById(R.id.txt_itemname);
		TextView txt_date = (TextView) viewPop.findViewById(R.id.txt_date);
		TextView txt_jcz = (TextView) viewPop.findViewById(R.id.txt_jcz);
		TextView txt_bzz = (TextView) viewPop.findViewById(R.id.txt_bzz);
		TextView txt_cbbs = (TextView) viewPop.findViewById(R.id.txt_cbbs);

		String[] titleList = marker.getTitle().split("\\|", -1);
		// 显示地图上标题点的名字
		txt_pname.setText(titleList[0]);
		// 地表水中的COD：泺口显示为CODMn，其余显示为CODCr
		if (Page_Flag == 2 && titleList[1].equals("COD") && titleList[0].equals("泺口"))
			txt_itemname.setText("CODMn");
		else if (Page_Flag == 2 && titleList[1].equals("COD"))
			txt_itemname.setText("CODCr");
		else
			txt_itemname.setText(titleList[1]);
		txt_date.setText(titleList[2]);
		// A cbbs field other than "--" means the value exceeded the standard, so the value is
		// shown in dark red through Html.fromHtml.
		if (!titleList[5].equals("--"))
			txt_jcz.setText(Html.fromHtml(
					"监测值：<font color=#aa0000>" + titleList[3] + "</font>" + unit[Page_Flag]));
		else
			txt_jcz.setText("监测值：" + titleList[3] + unit[Page_Flag]);
		txt_bzz.setText("标准值：" + titleList[4] + unit[Page_Flag]);
		txt_cbbs.setText("超标倍数：" + titleList[5]);
		pop_layout_waste.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mBaiduMap.hideInfoWindow();
			}
		});
		LatLng markerPosition = marker.getPosition();
		InfoWindow mInfoWindow = new InfoWindow(viewPop, markerPosition, -50);
		mBaiduMap.showInfoWindow(mInfoWindow);// 点击泡泡
	}

	/**
	 * Each fix updates the location dot with a fixed direction of 100. The camera moves only on
	 * the first fix or after the location button, and both flags are then cleared so later
	 * periodic fixes leave the view alone.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is null once onDestroy has run, so fixes that arrive later are dropped.
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isRequest || isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				isRequest = false;
			}
		}

		/**
		 * Empty, so POI results are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

}
