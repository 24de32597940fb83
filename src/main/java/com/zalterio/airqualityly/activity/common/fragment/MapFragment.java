/*
 * Shows one module's monitoring stations as labelled markers on a Baidu map. The Page_Flag
 * argument picks the module (1 is air, 2 to 6 are water and gas modules), and it drives the query
 * list, the request parameters, the marker text and the popup layout. Each load shows dialog 259,
 * runs a DoHttpRequest on a thread pool, and has its operating-data listener store the parsed list
 * in a field and clear the map; its callback then draws markers from that list. Zoom changes that
 * cross a per-module threshold redraw the cached list with or without station names. Marker titles
 * carry the popup fields as '|'-separated text that initAir and initWaste split apart again.
 */
package com.zalterio.airqualityly.activity.common.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapDoubleClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapLongClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMapTouchListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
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
import com.zalterio.airqualityly.util.DoHttpRequest.CallbackListener;
import com.zalterio.airqualityly.util.DoHttpRequest.OperatingDataListener;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * Lifecycle order matters: onCreateView reads Page_Flag, and onActivityCreated then binds the map,
 * wires the views through initListener and starts the first load for the module.
 */
@SuppressLint("ValidFragment")
public class MapFragment extends Fragment {

	/**
	 * Root view returned by onCreateView; initListener finds the panels and buttons through
	 * getView rather than this field.
	 */
	View mView;// 界面View
	/**
	 * Re-inflated on each marker click, then filled by initAir or initWaste and handed to the
	 * InfoWindow.
	 */
	private View viewPop = null;// 弹出视图View

	private MapView mMapView = null;// 地图视图
	private BaiduMap mBaiduMap;// 百度地图管理器
	LocationClient mLocClient;// 百度地图定位客户端
	/**
	 * Registered with mLocClient in onActivityCreated; it receives every fix once the locate
	 * button starts the client.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();// 百度地图定位客户端监听
	BitmapDescriptor mCurrentMarker;
	/**
	 * Set by the locate button so that the next fix also pans the map; MyLocationListenner clears
	 * it after panning.
	 */
	boolean isRequest = false;// 是否手动触发请求定位
	boolean isFirstLoc = false;// 是否首次定位

	private ImageButton showLayerButton = null;// 图层选择按钮
	private ImageButton showSearchButton = null;// 分析查询按钮
	private ImageView plainLayerButton = null;// 普通地图按钮
	private ImageView satelliteLayerButton = null;// 卫星地图按钮
	private ImageButton locButton = null;// 定位按钮

	private LinearLayout mapLayer = null;// 图层面板
	private LinearLayout mapChaxun = null;// 分析查询面板
	private ListView listview_chaxun = null;// 分析查询列表
	private ImageView img_standard = null;// 标准图片
	private TextView txt_info = null;// 地图信息标题

	/**
	 * Indexed by itemflag. initAQIOverLay only runs with itemflag 2 or 3, so only those two
	 * entries are read.
	 */
	private final String[] Server_URL_AQI = { "", "",
			"/AirService/GetAirDeployAQI", "/AirService/GetAirDeployAQIReal" };// 获取AQI
																				// 对应服务URL

	private int Page_Flag = -1;// 模块标识
	/**
	 * Position last picked in the query list. It selects the column in itemcode, itemname and
	 * itemTitle for the current Page_Flag row.
	 */
	private int item_index = 0;// 数据项list索引
	/**
	 * Label mode of the markers now on the map. It is true when names are drawn above values, and
	 * the zoom listener flips it only when the zoom crosses the module's threshold.
	 */
	private boolean ismoretext = false; // 是否显示站点全名
	/**
	 * Also decides which title layout SetAQIData builds and how many popup fields initAir fills.
	 */
	private int itemflag = 0;// 数据项标识 0-单项(1/24小时) 1-O3(1/8小时) 2-AQI 3-AQI实时
	/**
	 * Replaced by each air response. It is null before the first response, and SetAirItemData and
	 * SetAQIData turn null into an empty list that draws nothing.
	 */
	private List<SubStationModel> AirSubStationList = null;// 空气子站列表
	/**
	 * Replaced by each waste response; null is handled as an empty list in SetWasteItemData.
	 */
	private List<WasteForMapModel> WasteSubStationList = null;// 废水数据列表

	/**
	 * Rows are indexed by Page_Flag and columns by item_index; row 0 is empty. For example,
	 * Page_Flag 3 with item_index 1 sends "311". The air row only covers the six single-item
	 * positions, because positions 6 and 7 load AQI instead.
	 */
	private final String[][] itemcode = { {}, { "132", "141", "108", "107", "101", "106" },
		{ "314", "316", "311" }, { "314", "311" }, { "316", "311" }, { "316", "311" }, { "201", "203" } };// 数据项编码
	/**
	 * Supplies the item label placed in waste marker titles. For example, Page_Flag 6 with
	 * item_index 1 gives "NOx".
	 */
	private final String[][] itemname = { {}, { "PM2.5", "NO2", "O3", "PM10", "SO2", "CO", "AQI", "温馨提示" },
		{ "CODMn", "COD", "氨氮" }, { "CODMn", "氨氮" }, { "COD", "氨氮" }, { "COD", "氨氮" }, { "SO2", "NOx" } };// 数据项名称
	/**
	 * Labels for itemflag 0 titles; the padding lines the values up in the popup.
	 */
	private final String[] itemtime1 = { "最近１小时平均值：    ", "最近２４小时平均值：" };// 时段标签(1/24小时)
	/**
	 * Labels for itemflag 1, used by O3.
	 */
	private final String[] itemtime2 = { "最近１小时平均值：", "最近８小时平均值：" };// 时段标签(1/8小时)
	private final String itemunit = "μg/m3";// 数据单位
	/**
	 * Text for txt_info, indexed like itemname. The air row has eight entries, matching the eight
	 * query-list positions from getData.
	 */
	private final String[][] itemTitle = { {}, {"PM2.5浓度 单位:μg/m3","NO2浓度 单位:μg/m3","O3浓度 单位:μg/m3","PM10浓度 单位:μg/m3","SO2浓度 单位:μg/m3","CO浓度 单位:μg/m3","AQI指数","温馨提示"},
		{"CODMn浓度 单位mg/l","COD浓度 单位mg/l","氨氮浓度 单位mg/l"},{"CODMn浓度 单位mg/l","氨氮浓度 单位mg/l"},{"COD浓度 单位mg/l","氨氮浓度 单位mg/l"},{"COD浓度 单位mg/l","氨氮浓度 单位mg/l"},{"SO2浓度 单位mg/m3","NOx浓度 单位mg/m3"} };// 数据标题列表
	/**
	 * Indexed by the AQI level position Ⅰ to Ⅵ. SetAQIData appends the chosen advice together with
	 * its index to the title.
	 */
	private final String[] CXJY = { "非常适宜户外活动或锻炼", "适宜户外活动或锻炼", "减少户外锻炼", "停止户外锻炼，减少户外活动",
			"不适宜户外活动，户外活动时应佩戴口罩", "取消不必要的户外活动" };// 出行建议
	/**
	 * Colour resource ids, not ARGB values; the draw methods resolve them through getColor.
	 */
	private final int[] colorArr = { R.color.aircolor_1, R.color.aircolor_2,
			R.color.aircolor_3, R.color.aircolor_4, R.color.aircolor_5,
			R.color.aircolor_6 };// 标注颜色列表 优、良、轻度、中度、重度、严重
	/**
	 * Indexed by the level index that SetAQIData appends as the last title field.
	 */
	private final int[] Image_ID = { R.drawable.face1_province,
			R.drawable.face2_province, R.drawable.face3_province,
			R.drawable.face4_province, R.drawable.face5_province,
			R.drawable.face6_province };// 等级图片
	/**
	 * Indexed by Page_Flag and appended to the values in the waste popup.
	 */
	private final String[] unit = { "", "", "mg/l", "mg/l", "mg/l", "mg/l",
			"mg/m3" };// 各模块数据单位


	/**
	 * Stores the module flag in the argument bundle, so onCreateView can read it even after the
	 * framework recreates the fragment.
	 */
	public static MapFragment newInstance(int Page_Flag) {
		MapFragment f = new MapFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("Page_Flag", Page_Flag);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment container attaches the returned view.
		mView = inflater.inflate(R.layout.common_map, null);
		// Read here so that onActivityCreated and everything after it see the module before any
		// load starts.
		Page_Flag = getArguments().getInt("Page_Flag");
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The map view is found in the activity's view hierarchy, which includes this fragment's
		// layout once it is attached.
		mMapView = (MapView) getActivity().findViewById(R.id.bmapView);

		mBaiduMap = mMapView.getMap();		
	    
		// Starting centre and zoom level 9; the zoom listener compares later zoom levels against
		// its thresholds.
		LatLng point = new LatLng(35.420269, 116.593852);
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(point, 9f);
		mBaiduMap.setMapStatus(msu);
		// Must run before the switch below, because it assigns img_standard and txt_info, which
		// the switch uses.
		initListener();
		// 开启定位图层
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true,
				mCurrentMarker));
		// Shows the my-location layer; MyLocationListenner feeds it positions.
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(getActivity());
		// The client is only configured here. It starts when the locate button is pressed, so no
		// fixes arrive before that.
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Once started, the client delivers fixes every 1000 ms, not just one.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		
		//初始化图标
		switch (Page_Flag) {
			case 0:
				break;
			// Air opens on real-time AQI, so itemflag 3 selects endpoint index 3, and the title
			// uses list position 7.
			case 1://空气质量
				itemflag=3;
				img_standard.setImageResource(R.drawable.standard_air);
				img_standard.setVisibility(View.VISIBLE);
				initAQIOverLay();
				txt_info.setText(itemTitle[Page_Flag][7]);
				break;
			// Waste modules first load item_index 0, which is the first column of their itemcode
			// row.
			case 2:
			case 3:
				img_standard.setVisibility(View.GONE);
				initWasteItemOverLay();	
				txt_info.setText(itemTitle[Page_Flag][0]);
				break;
			case 4:
			case 5:
			case 6:
				img_standard.setVisibility(View.GONE);
				initWasteItemOverLay();
				txt_info.setText(itemTitle[Page_Flag][0]);
				break;
			case 7:
				break;
			case 8:
				break;
		}
	}

	/**
	 * 初始化事件监听
	 */
	private void initListener() {
		// Any touch on the map closes both floating panels.
		mBaiduMap.setOnMapTouchListener(new OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent arg0) {
				if(mapLayer.getVisibility()==View.VISIBLE)mapLayer.setVisibility(View.GONE);
				if(mapChaxun.getVisibility()==View.VISIBLE)mapChaxun.setVisibility(View.GONE);
			}
		});		
		// Tapping an empty spot closes an open popup; POI taps are not consumed.
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				mBaiduMap.hideInfoWindow();
			}
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}				
		});
		mBaiduMap.setOnMapLongClickListener(new OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng arg0) {		
			}
		});
		mBaiduMap.setOnMapDoubleClickListener(new OnMapDoubleClickListener() {
			@Override
			public void onMapDoubleClick(LatLng arg0) {
			}
		});
		
		// Only the finish event is used, so labels are redrawn once per gesture rather than on
		// every frame.
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener(){
			@Override
			public void onMapStatusChange(MapStatus arg0) {}
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {}
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Thresholds per module: 12.5 for air, 9 for modules 2 and 3, 14 for modules 4 to
				// 6. A redraw happens only when the zoom moves across the threshold. For example,
				// zooming from 12 to 13 on air clears the map, sets ismoretext, and redraws with
				// names; a later stop at 13.5 does nothing.
				float scale = mBaiduMap.getMapStatus().zoom;
				switch (Page_Flag) {
					case 0:break;
					case 1:
						if (scale>=12.5&&ismoretext==false) 
						{
							mBaiduMap.clear();	
							ismoretext = true;
							switch (itemflag) {
								// Redraws from the cached AirSubStationList without a new request;
								// itemflag chooses between the item layout and the AQI layout.
								case 0:	SetAirItemData(); break;
								case 1:	SetAirItemData(); break;
								case 2:	SetAQIData(); break;
								case 3:	SetAQIData(); break;
							}
						}
						if (scale<12.5&&ismoretext==true) 
						{
							mBaiduMap.clear();
							ismoretext = false;
							switch (itemflag) {
								case 0:	SetAirItemData(); break;
								case 1:	SetAirItemData(); break;
								case 2:	SetAQIData(); break;
								case 3:	SetAQIData(); break;
							}
						}
						break;
					case 2:					
					case 3:
						if (scale>=9&&ismoretext==false) 
						{
							mBaiduMap.clear();
							ismoretext = true;	
							// Redraws the cached waste list in the new label mode.
							SetWasteItemData();
						}
						if (scale<9&&ismoretext==true) 
						{
							mBaiduMap.clear();
							ismoretext = false;
							SetWasteItemData();
						}
						break;
					case 4:
					case 5:
					case 6:						
						if (scale>=14&&ismoretext==false) 
						{
							mBaiduMap.clear();
							ismoretext = true;	
							SetWasteItemData();
						}
						if (scale<14&&ismoretext==true) 
						{
							mBaiduMap.clear();
							ismoretext = false;
							SetWasteItemData();
						}
						break;
					case 7:
						break;
					case 8:
						break;
				}
			}	
		});
			
		// A fresh popup is inflated for every click; the marker's title holds all the data the
		// popup shows.
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker arg0) {
				//创建InfoWindow展示的view 		 
				switch (Page_Flag) {
					case 0:break;
					case 1:
						viewPop = getActivity().getLayoutInflater().inflate(R.layout.pop_air_layout, null);
						initAir(arg0);
						break;
					case 2:					
					case 3:
					case 4:
					case 5:
					case 6:
						viewPop = getActivity().getLayoutInflater().inflate(R.layout.pop_waste, null);
						initWaste(arg0);
						break;
					case 7:
						break;
					case 8:
						break;
				}			
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});		
				
		// getView is already available here because initListener is called from onActivityCreated,
		// after onCreateView has returned.
		mapLayer = (LinearLayout)getView().findViewById(R.id.map_layer_container);
		mapChaxun = (LinearLayout)getView().findViewById(R.id.map_chaxun_container);
		showLayerButton = (ImageButton)getView().findViewById(R.id.baidu_map_layer);
		showSearchButton = (ImageButton)getView().findViewById(R.id.baidu_map_chaxun);
		plainLayerButton = (ImageView)getView().findViewById(R.id.baidu_map_plain);
		satelliteLayerButton = (ImageView)getView().findViewById(R.id.baidu_map_satellite);
		locButton = (ImageButton)getView().findViewById(R.id.baidu_my_location);
		img_standard = (ImageView)getView().findViewById(R.id.img_standard);
		txt_info = (TextView)getView().findViewById(R.id.txt_info);
		
		listview_chaxun = (ListView)getView().findViewById(R.id.dtcx_listview_chaxun);
		// The adapter's positions line up with the itemTitle and itemcode columns, because getData
		// lists items in the same order.
		listview_chaxun.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.xxcx_chaxun_item, getData()));
		listview_chaxun.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,	int arg2, long arg3) {
				mBaiduMap.hideInfoWindow();
				// item_index must be set before txt_info is updated and before
				// initWasteItemOverLay, because PostWasteItemData reads it.
				item_index = arg2;
				txt_info.setText(itemTitle[Page_Flag][item_index]);
				switch (Page_Flag) {
				case 0:break;
				case 1:
					switch (arg2) {
						// Positions 0 to 5 fetch one pollutant. O3 at position 2 uses itemflag 1,
						// so its titles use the 1/8-hour labels instead of 1/24-hour.
						case 0:itemflag = 0;img_standard.setVisibility(View.GONE);initAirItemOverLay(arg2);break;
						case 1:itemflag = 0;img_standard.setVisibility(View.GONE);initAirItemOverLay(arg2);break;
						case 2:itemflag = 1;initAirItemOverLay(arg2);break;
						case 3:itemflag = 0;img_standard.setVisibility(View.GONE);initAirItemOverLay(arg2);break;
						case 4:itemflag = 0;img_standard.setVisibility(View.GONE);initAirItemOverLay(arg2);break;
						case 5:itemflag = 0;img_standard.setVisibility(View.GONE);initAirItemOverLay(arg2);break;
						// Position 6 loads AQI through endpoint index 2, and position 7 loads
						// real-time AQI through index 3; both show the air legend image.
						case 6:itemflag = 2;img_standard.setImageResource(R.drawable.standard_air);img_standard.setVisibility(View.VISIBLE);initAQIOverLay();break;
						case 7:itemflag = 3;img_standard.setImageResource(R.drawable.standard_air);img_standard.setVisibility(View.VISIBLE);initAQIOverLay();break;					
					}
					break;
				case 2:					
				case 3:
				case 4:
				case 5:
				case 6:
					initWasteItemOverLay();
					break;
				case 7:
					break;
				case 8:
					break;
				}				
				// Closes the query panel after any choice.
				mapChaxun.setVisibility(View.GONE);
			}			
		});
   	    
        // One listener serves all five buttons and tells them apart by view id.
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {            	
            	switch (v.getId()){            		
        		case R.id.baidu_map_layer:
        			// The layer panel and the query panel are never open together; opening one
        			// closes the other.
        			if (mapLayer.getVisibility()==View.GONE){
        				mapLayer.setVisibility(View.VISIBLE);
        				mapChaxun.setVisibility(View.GONE);
        			}else mapLayer.setVisibility(View.GONE);
        			break;
        		case R.id.baidu_map_chaxun:        			
        			if (mapChaxun.getVisibility()==View.GONE){
        				mapChaxun.setVisibility(View.VISIBLE);
        				mapLayer.setVisibility(View.GONE);
        			}else	mapChaxun.setVisibility(View.GONE);
        			break;        				
        		case R.id.baidu_map_plain:
        			plainLayerButton.setImageResource(R.drawable.map_mode_plain_selected);
        			satelliteLayerButton.setImageResource(R.drawable.map_mode_satellite_normal);
        			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        			break;
        		case R.id.baidu_map_satellite:
        			plainLayerButton.setImageResource(R.drawable.map_mode_plain_normal);
        			satelliteLayerButton.setImageResource(R.drawable.map_mode_satellite_selected);
        			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        			break;
        		// Each press starts the client and sets isRequest, so the next fix pans the map to
        		// the user.
        		case R.id.baidu_my_location: 
    				mLocClient.start();
    				isRequest = true;
    				mLocClient.requestLocation();
    				Toast.makeText(getActivity(), "正在定位…", Toast.LENGTH_SHORT).show();
    				break;
            	}
            }
        };
        showLayerButton.setOnClickListener(mOnClickListener);
        showSearchButton.setOnClickListener(mOnClickListener);
        plainLayerButton.setOnClickListener(mOnClickListener);
        satelliteLayerButton.setOnClickListener(mOnClickListener);
        locButton.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * 获取查询列表
	 */
	private List<String> getData() {
		// Builds the query list for the module, in the same order as the itemcode and itemTitle
		// columns. Page_Flag 0, 7 and 8 give an empty list.
		List<String> datas = new ArrayList<String>();
		switch (Page_Flag) {
			case 0:break;
			case 1:
				datas.add("PM2.5");
				datas.add("NO2");
				datas.add("O3");
				datas.add("PM10");
				datas.add("SO2");
				datas.add("CO");
				datas.add("AQI");
				datas.add("温馨提示");
				break;
			case 2:					
				datas.add("CODMn");
				datas.add("COD");
				datas.add("氨氮");
				break;
			case 3:
				datas.add("CODMn");
				datas.add("氨氮");
				break;
			case 4:
			case 5:
				datas.add("COD");
				datas.add("氨氮");
				break;
			case 6:
				datas.add("SO2");
				datas.add("NOx");
				break;
			case 7:
				break;
			case 8:
				break;
		}
		return datas;
	}
	

	@Override
	public void onPause() {
		// MapView must receive the fragment's lifecycle calls itself.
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
		mMapView.onDestroy();
		// Setting the field to null makes MyLocationListenner ignore any fixes that arrive after
		// destruction.
		mMapView = null;
		super.onDestroy();
	}

	

	/**
	 * 初始化地图覆盖物(单项)
	 * @param index
	 */
	private void initAirItemOverLay(int index){
		// Dialog 259 stays up until SetAirItemData removes it in the callback. The operating-data
		// listener stores the parsed stations and clears the old markers; the callback then draws
		// the new ones.
		getActivity().showDialog(259);
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
				"/AirService/GetAirDeployHours", PostAirItemData(index),
				new AirItemCallBackListener(), getActivity(),
				new OperatingDataListener() {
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
	 * 空气单项查询参数
	 */
	private List<BasicNameValuePair> PostAirItemData(int index) {
		// Asks for all stations with strStCode "0" and the item code at this position. For
		// example, index 3 sends "107".
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("strStCode", "0"));
		params.add(new BasicNameValuePair("strItem", itemcode[Page_Flag][index]));
		return params;
	}
	/**
	 * 获取数据后加载示例
	 */
	private void SetAirItemData() {
		// Draws one marker per station that has coordinates. The marker title carries the popup
		// text, and the icon shows the hourly value, with or without the name depending on
		// ismoretext.
		getActivity().removeDialog(259);
		if(AirSubStationList==null)	AirSubStationList = new ArrayList<SubStationModel>();
		if (AirSubStationList.size() > 0) {
			
			// Item markers all use the first colour; only the text colour is reset for each
			// station.
			int rectcolor = colorArr[0];
			int textcolor;	
						
			for (SubStationModel subStation : AirSubStationList) {
				textcolor = R.color.gray2;
				
				// Stations with a missing or empty coordinate are skipped. Non-numeric coordinate
				// text makes Double.parseDouble throw.
				if (subStation.strLongitued != null&& !subStation.strLongitued.equals("")&& 
					subStation.strLatitude != null	&& !subStation.strLatitude.equals("")) {
					double longitude = Double.parseDouble(subStation.strLongitued);
					double latitude = Double.parseDouble(subStation.strLatitude);	
					// LatLng takes latitude first, although the model stores longitude first.
					LatLng point = new LatLng(latitude, longitude);
					// 坐标点
					MarkerOptions overlay = new MarkerOptions();
					overlay.position(point);
					
					// 标题
					String title;
					// The title splits into three popup fields: name and item, the hourly line,
					// and the 24-hour line (or 8-hour line for itemflag 1).
					if (itemflag == 0) {
						title = subStation.strPName + "  " + subStation.strItemName + "|" + 
								itemtime1[0] + subStation.strHourAvg + itemunit+ "|" + 
								itemtime1[1] + subStation.strValueAvg + itemunit;
					} else {
						title = subStation.strPName + "  " + subStation.strItemName + "|" + 
								itemtime2[0] + subStation.strHourAvg + itemunit		   + "|" + 
								itemtime2[1] + subStation.strValueAvg + itemunit;
					}			
					
					overlay.title(title);
					
					if (ismoretext == false){
						overlay.icon(drawTextAtDrawable(rectcolor, textcolor, subStation.strHourAvg));
					}else{
						overlay.icon(drawMoreTextAtDrawable(rectcolor, textcolor, subStation.strHourAvg, subStation.strPName));
					}					
					mBaiduMap.addOverlay(overlay);
				}
			}
		}
	}
	
	//region===空气站点=======================================================================================================
	/**
	 * 初始化地图覆盖物(AQI)
	 */
	private void initAQIOverLay(){	
		// The endpoint comes from Server_URL_AQI[itemflag], so itemflag must already be 2 or 3
		// when this is called.
		getActivity().showDialog(259);
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
				Server_URL_AQI[itemflag], PostAQIData(),
				new AQICallBackListener(), getActivity(),
				new OperatingDataListener() {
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
	 * AQI查询参数
	 */
	private List<BasicNameValuePair> PostAQIData() {
		// Only the station code "0" is sent, which asks for all stations.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("strStCode", "0"));
		return params;
	}
	/**
	 * 获取数据后加载示例
	 */
	private void SetAQIData() {	
		// The dialog removal is wrapped in try, so a failure there does not stop the drawing.
		try{				
			getActivity().removeDialog(259);				
		}catch (Exception e) {			
		}
		if(AirSubStationList==null)	AirSubStationList = new ArrayList<SubStationModel>();
		if (AirSubStationList.size() > 0) {
			
			int rectcolor = colorArr[0];
			int textcolor;
			
			for (SubStationModel subStation : AirSubStationList) {				
				textcolor = R.color.gray2;
				if (subStation.strLongitued != null
						&& !subStation.strLongitued.equals("")
						&& subStation.strLatitude != null
						&& !subStation.strLatitude.equals("")) {
					double longitude = Double
							.parseDouble(subStation.strLongitued);
					double latitude = Double
							.parseDouble(subStation.strLatitude);
					LatLng point = new LatLng(latitude, longitude);
					// 坐标点
					MarkerOptions overlay = new MarkerOptions();
					overlay.position(point);

					// 标题
					String title;
					// Daily AQI title with four fields: name, AQI value, grade, and primary
					// pollutant; initAir shows fields 1 to 3. The box colour follows the
					// Roman-numeral level.
					if (itemflag == 2) {
						title = subStation.strPName + "  AQI指数|空气质量指数AQI："
								+ subStation.strAQI
								+ "|空气质量等级：      "
								+ subStation.strSTA
								+ "|首要污染物：          "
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
						// Real-time title. After cxjy is appended it splits into six fields: name,
						// AQI, pollutant, the advice label, the advice text, and the level index.
						// For example, level Ⅲ appends CXJY[2] and "|2", so initAir shows
						// Image_ID[2]. "--" appends "-1", which hides the image.
						title = subStation.strPName
								+ "  点位|最近１小时AQI指数："
								+ subStation.strAQI
								+ "|首要污染物：              "
								+ subStation.strPollutants
								+ "|出行建议：|";
						String cxjy = "";
						if (subStation.strLevel.equals("Ⅰ")) {
							cxjy = CXJY[0]+"|0";
							rectcolor = colorArr[0];
						}
						if (subStation.strLevel.equals("Ⅱ")) {
							cxjy = CXJY[1]+"|1";
							rectcolor = colorArr[1];
						}
						if (subStation.strLevel.equals("Ⅲ")) {
							cxjy = CXJY[2]+"|2";
							rectcolor = colorArr[2];
						}
						if (subStation.strLevel.equals("Ⅳ")) {
							cxjy = CXJY[3]+"|3";
							rectcolor = colorArr[3];
						}
						if (subStation.strLevel.equals("Ⅴ")) {
							cxjy = CXJY[4]+"|4";
							rectcolor = colorArr[4];
						}
						if (subStation.strLevel.equals("Ⅵ")) {
							cxjy = CXJY[5]+"|5";
							rectcolor = colorArr[5];
						}
						if (subStation.strLevel.equals("--")) {
							cxjy = "--|-1";
							rectcolor = colorArr[0];
						}
						title += cxjy;
					}

					overlay.title(title);
					// 图标
					overlay.icon(drawMoreTextAtDrawable(rectcolor,textcolor,subStation.strAQI,subStation.strPName));
					// The icon set just above is replaced here by one that matches the current
					// label mode.
					if (ismoretext == false){
						overlay.icon(drawTextAtDrawable(rectcolor, textcolor,subStation.strAQI));
					}else{
						overlay.icon(drawMoreTextAtDrawable(rectcolor, textcolor,subStation.strAQI, subStation.strPName));
					}					
					mBaiduMap.addOverlay(overlay);
				}
			}
		}
	}

	/**
	 * AQI空气数据查询回调
	 */
	private class AQICallBackListener implements CallbackListener {
		/**
		 * Draws the AQI markers only while the fragment is visible, so a reply that arrives after
		 * the user leaves does not draw.
		 */
		public AQICallBackListener() {
		}
		@Override
		public void callBack(String result) {		
			if (isVisible()) SetAQIData();
		}
	}
	/**
	 * 空气小时查询回调
	 */
	private class AirItemCallBackListener implements CallbackListener {
		@Override
		public void callBack(String result) {		
			// Same visibility check as above, applied to single-item air data.
			if (isVisible()){
			      SetAirItemData();
			  }
		}
	}
	//endregion
	//region====废水站点=========================================================================================================
	/**
	 * 初始化地图覆盖物(单项)
	 */
	private void initWasteItemOverLay(){
		// Same flow as the air loads: the operating-data listener stores WasteForMapModel rows and
		// clears the map, and WasteItemCallBackListener draws them.
		getActivity().showDialog(259);
		DoHttpRequest do_getEnterpriseList = new DoHttpRequest(0,
				"/WASubInfo/GetWasteRealForMap", PostWasteItemData(),
				new WasteItemCallBackListener(), getActivity(),
				new OperatingDataListener() {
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
	 * 废水单项查询参数
	 */
	private List<BasicNameValuePair> PostWasteItemData() {
		// Sends the module number as p_subtype and the selected item's code. For example,
		// Page_Flag 4 with item_index 0 sends "4" and "316".
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("p_subtype", String.valueOf(Page_Flag)));
		params.add(new BasicNameValuePair("p_item_codes", itemcode[Page_Flag][item_index]));
		return params;
	}
	/**
	 * 获取数据后加载示例
	 */
	private void SetWasteItemData() {
		// Builds a six-field title for each station: name, item, date, value, standard and
		// exceedance ratio. initWaste reads these fields back by position.
		getActivity().removeDialog(259);
		if(WasteSubStationList==null)	WasteSubStationList = new ArrayList<WasteForMapModel>();
		if (WasteSubStationList.size() > 0) {
			
			int rectcolor = colorArr[0];
			int textcolor;	
			for (WasteForMapModel subStation : WasteSubStationList) {
				textcolor = R.color.gray2;
				
				if (subStation.longitude != null&& !subStation.longitude.equals("")&& 
					subStation.latitude != null	&& !subStation.latitude.equals("")) {
					double longitude = Double.parseDouble(subStation.longitude);
					double latitude = Double.parseDouble(subStation.latitude);	
					LatLng point = new LatLng(latitude, longitude);
					// 坐标点
					MarkerOptions overlay = new MarkerOptions();
					overlay.position(point);
					
					//监测值
					String value = "--";
				    // A value is shown with one decimal; a missing value becomes "--", which also
				    // turns off the exceedance check.
				    if(subStation.value!=null&&!subStation.value.equals("")){
				    	// A fixed locale keeps the decimal point that Double.valueOf below reads.
				    	value = String.format(Locale.CHINA, "%.1f", Double.valueOf(subStation.value));
					}
					//标准值
					String standard = "--";
					if(subStation.standard!=null&&!subStation.standard.equals("")){
						standard = subStation.standard;
					}				
					//超标倍数
					String cbbs = "--";
					// The exceedance ratio is computed only when both numbers are present and the
					// value is above the standard. For example, value 12.3 and standard 10 give
					// (12.3-10)/10, printed as "0.23", with the text in the exceedance colour.
					// Values at or below the standard keep "--".
					if(!value.equals("--")&&!standard.equals("--")){
						double svalue = Double.valueOf(value);
						double sstandard = Double.valueOf(standard);
						if(svalue>sstandard){
							textcolor = R.color.chaobiao;	
							cbbs = String.format("%.2f", Double.valueOf((svalue-sstandard)/sstandard));
						}
					}
					
					// 标题
					String title = subStation.pname + "|"
								+ itemname[Page_Flag][item_index] + "|"
								+ subStation.date + "|"
								+ value + "|"						
								+ standard + "|"					
								+ cbbs;
					
					overlay.title(title);
					
					// The icon shows the formatted value, with the station name above it when
					// zoomed in.
					if (ismoretext == false){
						overlay.icon(drawTextAtDrawable(rectcolor, textcolor, value));
					}else{
						overlay.icon(drawMoreTextAtDrawable(rectcolor, textcolor, value, subStation.pname));
					}					
					mBaiduMap.addOverlay(overlay);
				}
			}
		}
	}
	
	/**
	 * 初始化地图覆盖物(单项)回调
	 */
	private class WasteItemCallBackListener implements CallbackListener {
		@Override
		public void callBack(String result) {		
			// Draws only while visible, so a reply that arrives after the user leaves does not
			// draw.
			if (isVisible()) SetWasteItemData();
		}
	}
	//endregion
	/**
	 * 绘制文字与形状
	 * @param rectcolor
	 * @param textcolor
	 * @param text
	 */
	private BitmapDescriptor drawTextAtDrawable(int rectcolor, int textcolor,String text){		
		// Makes a rounded box 1.5 times the text width and 1.5 times the text size, and draws the
		// text centred in white. For example, a text size of 28 px and a text width of 40 px give
		// a 60×42 bitmap, with the text at x 10 and baseline 35.
		Paint paint = new Paint();
		int textsize = UtilTool.dip2px(getActivity(), 14);
		paint.setTextSize(textsize);
		int textwidth = (int) paint.measureText(text);
		int x = (int) (textwidth * 1.5);
		int y = (int) (textsize * 1.5);

		Bitmap newbit = Bitmap.createBitmap(x, y, Config.ARGB_8888);
		Canvas canvas = new Canvas(newbit);

		paint.setColor(this.getActivity().getResources().getColor(rectcolor));
		RectF rect = new RectF(0, 0, x, y);
		canvas.drawRoundRect(rect, 10, 10, paint);

		paint.setColor(this.getActivity().getResources().getColor(R.color.white));
		canvas.drawText(text, (x - textwidth) / 2, (y + textsize) / 2, paint);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(newbit);
		return icon;
	}
	/**
	 * 绘制多行文字与形状
	 * @param rectcolor
	 * @param textcolor
	 * @param value
	 * @param pname
	 */
	private BitmapDescriptor drawMoreTextAtDrawable(int rectcolor, 
			int textcolor,String value,String pname){
		
		// Stacks a name row (text-size tall) above a value box (1.5 times text size tall), using
		// the wider of the two as the bitmap width and centring the narrower one. For example,
		// text size 28, value width 40 and name width 100 give a 100×70 bitmap, a box from (20,28)
		// to (80,70), value text at x 30 with baseline 63, and the name at x 0 with baseline 28.
		Paint paint = new Paint();
		int textsize = UtilTool.dip2px(getActivity(), 14);
		paint.setTextSize(textsize);
		int valuetextwidth = (int) paint.measureText(value);
		int x1 = (int) (paint.measureText(value) * 1.5);
		int y1 = (int) (textsize * 1.5);
		
		paint.setTextSize(textsize);
		int nametextwidth = (int) paint.measureText(pname);
		int x2 = (int) nametextwidth;
		int y2 = textsize;

		Bitmap newbit = Bitmap.createBitmap(x1>x2?x1:x2, y1+y2, Config.ARGB_8888);
		Canvas canvas = new Canvas(newbit);

		paint.setColor(this.getActivity().getResources().getColor(rectcolor));
		RectF rect = new RectF(x1>x2?0:(x2-x1)/2, y2, x1>x2?x1:(x2+x1)/2, y1+y2);
		canvas.drawRoundRect(rect, 10, 10, paint);

		paint.setColor(this.getActivity().getResources().getColor(textcolor));
		paint.setTextSize(textsize);
		canvas.drawText(value, x1>x2?(x1-valuetextwidth)/2:(x2-valuetextwidth)/2, (y2*2+y1 + textsize) / 2, paint);
		
		paint.setColor(Color.BLACK);
		canvas.drawText(pname, x1>x2?(x1-nametextwidth)/2:0, (y2 + textsize)/2, paint);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(newbit);
		return icon;
	}	
	
	/**
	 * Fills the air popup from the marker title. itemflag 0 and 1 show two lines, itemflag 2 shows
	 * three, and itemflag 3 shows four plus the level image.
	 */
	private void initAir(final Marker marker) {
		LinearLayout pop_layout_air = (LinearLayout) viewPop.findViewById(R.id.pop_layout_air);
		TextView point_title = (TextView) viewPop.findViewById(R.id. point_title);
		TextView txt_zb1 = (TextView) viewPop.findViewById(R.id.txt_zb1);
		TextView txt_zb2 = (TextView) viewPop.findViewById(R.id.txt_zb2);
		TextView txt_zb3 = (TextView) viewPop.findViewById(R.id.txt_zb3);
		TextView txt_zb4 = (TextView) viewPop.findViewById(R.id.txt_zb4);			
        ImageView image = (ImageView) viewPop.findViewById(R.id.image);
        
		// A limit of -1 keeps trailing empty fields, so the index positions match what the Set
		// methods wrote.
		String[] titleList = (marker.getTitle()).split("\\|", -1);		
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
			// The last field holds the level index appended in SetAQIData; -1 means there is no
			// level, so the image is hidden.
			int index = Integer.parseInt(titleList[5]);
			if (index > -1) {
				image.setImageResource(Image_ID[index]);
				image.setVisibility(View.VISIBLE);
			} else	image.setVisibility(View.GONE);
		}
		
		// Tapping the popup closes it.
		pop_layout_air.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaiduMap.hideInfoWindow();
			}
		});
		
		// 在Marker上方显示InfoWindow
		LatLng markerPosition = marker.getPosition();
		// The -50 y offset places the popup above the marker icon.
		InfoWindow mInfoWindow = new InfoWindow(viewPop, markerPosition, -50);
		// 在地图上显示InfoWindow
	    mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	/**
	 * Fills the waste popup from the six title fields written by SetWasteItemData. For module 2, a
	 * "COD" item is relabelled as CODMn for the one station named in the check and as CODCr for
	 * all others.
	 */
	private void initWaste(final Marker marker) {
		LinearLayout pop_layout_waste = (LinearLayout) viewPop.findViewById(R.id.pop_layout_waste);
		TextView txt_pname = (TextView) viewPop.findViewById(R.id.txt_pname);
		TextView txt_itemname = (TextView) viewPop.findViewById(R.id.txt_itemname);
		TextView txt_date = (TextView) viewPop.findViewById(R.id.txt_date);
		TextView txt_jcz = (TextView) viewPop.findViewById(R.id.txt_jcz);
		TextView txt_bzz = (TextView) viewPop.findViewById(R.id.txt_bzz);			
		TextView txt_cbbs = (TextView) viewPop.findViewById(R.id.txt_cbbs);			
        
		String[] titleList = (marker.getTitle()).split("\\|", -1);		
		txt_pname.setText(titleList[0]);
		if(Page_Flag==2&&titleList[1].equals("COD")&&titleList[0].equals("泺口")){
			txt_itemname.setText("CODMn");
		}else if(Page_Flag==2&&titleList[1].equals("COD")){
			txt_itemname.setText("CODCr");
		}else{
			txt_itemname.setText(titleList[1]);
		}
		
		txt_date.setText(titleList[2]);
				
		// The monitored value is shown in red only when an exceedance ratio is present, that is,
		// when field 5 is not "--".
		if(!titleList[5].equals("--")) txt_jcz.setText(Html.fromHtml("监测值：<font color=#aa0000>"+titleList[3]+"</font>"+unit[Page_Flag]));
		else txt_jcz.setText("监测值："+titleList[3]+unit[Page_Flag]);
		txt_bzz.setText("标准值："+titleList[4]+unit[Page_Flag]);		
		
		txt_cbbs.setText("超标倍数："+titleList[5]);
				
		pop_layout_waste.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaiduMap.hideInfoWindow();
			}
		});
		
		// 在Marker上方显示InfoWindow
		LatLng markerPosition = marker.getPosition();
		InfoWindow mInfoWindow = new InfoWindow(viewPop, markerPosition, -50);
		// 在地图上显示InfoWindow
	    mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	/**
	 * Receives fixes from mLocClient and updates the my-location layer each time. The map pans
	 * only when a pan is requested.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// The heading is fixed at 100 rather than taken from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向信息，顺时针0-360
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// The flags are cleared after one pan, so the periodic fixes that follow only move the
			// dot and leave the view alone.
			if (isRequest || isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				isRequest = false;
			}
		}

		/**
		 * POI results are not used.
		 */
		public void onReceivePoi(BDLocation poiLocation) {}
	}
}
