/*
 * Shows monitoring stations on a Baidu map as value bubbles: air readings on page 1, and
 * waste-water or waste-gas readings on pages 2 to 6, chosen by the page flag passed to the
 * constructor. onActivityCreated centres the map and wires the views and listeners through
 * initListener, then starts a request whose JSON is parsed into a shared station list. A callback
 * then turns each station that has coordinates into a marker, with a drawn bitmap as its icon and
 * the popup text packed into its title as pipe-separated fields. Choosing an item in the search
 * list or toggling the time radio buttons fetches again, while crossing a page-specific zoom
 * threshold redraws the cached list with station names added. Tapping a marker splits its title
 * back into fields to fill a popup, and the share button saves a PNG snapshot and offers it
 * through a send chooser.
 */
package com.zalterio.airqualityly.activity.common.fragment.city;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapDoubleClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapLongClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMapTouchListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BaiduMap.SnapshotReadyCallback;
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
 * 地图预览界面
 *
 */
@SuppressLint("ValidFragment")
public class MapFragment extends Fragment{

	/**
	 * Popup view for the marker last tapped; it is inflated afresh on each marker click, before
	 * initAir or initWaste fills it.
	 */
	private View viewPop = null;
	/**
	 * Set to null in onDestroy so the location listener can tell that the map is gone and drop
	 * late fixes.
	 */
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	// 定位相关
	LocationClient mLocClient;
	/**
	 * Registered with the location client in onActivityCreated; it feeds fixes into the map's
	 * my-location layer.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean isRequest = false;// 是否手动触发请求定位
	boolean isFirstLoc = true;// 是否首次定位
	BitmapDescriptor mCurrentMarker;
	/**
	 * Mapview 的图层显示按钮
	 */
	private ImageButton showLayerButton =null;
	/**
	 * Mapview 的地图查询的按钮
	 */
	private ImageButton showSearchButton = null;
	/**
	 * 地图图层显示:普通地图
	 */
	private ImageView plainLayerButton = null;
	/**
	 * 地图图层显示:卫星地图
	 */
	private ImageView  satelliteLayerButton = null;
	
	/**
	 * 地图图层:定位按钮
	 */
	private ImageButton locButton= null;
	
	/**
	 * 图层的包装器
	 */
	private LinearLayout mapLayer =null;
	/**
	 * Search panel that holds the item list; it is shown and hidden against mapLayer so that at
	 * most one of the two is open.
	 */
	private LinearLayout mapChaxun =null;
	private ListView listview_chaxun=null;
	private ImageView img_standard=null;
	private TextView txt_info=null;

	View mView;
	/**
	 * Indexed by itemflag, so only entries 2 (yesterday's 24-hour AQI) and 3 (real-time AQI) are
	 * used, and only by initAQIOverLay.
	 */
	private final String[] Server_URL_AQI={"","","/AirService/Sub_MapHisALLTips","/AirService/GetAirDeployAQIReal"};
	/**
	 * Page selector: 1 is air quality, and 2 to 6 are the waste pages, whose number is also sent
	 * as p_subtype; the no-argument constructor leaves -1, which matches no case anywhere and so
	 * draws nothing.
	 */
	private int Page_Flag=-1;
	/**
	 * Row position shared by itemcode, itemname and itemTitle for the current page; the default 6
	 * points at the AQI title of page 1.
	 */
	private int item_index=6;//查询的项目
	private List<SubStationModel> AirSubStationList = null;
	private List<WasteForMapModel> WasteSubStationList=null;
	//pm2.5|no2|o3|pm10|so2|co
	private final String[][] itemcode={{},{"132","141","108","107","101","106"},{"314","316","311"},{"314","311"},{"316","311"},{"316","311"},{"201","203"}};
	/**
	 * Together with itemcode above, this is indexed [Page_Flag][item_index] and must line up with
	 * the list built by getData. Page 1 has seven names but six codes, because AQI (index 6) is
	 * fetched by initAQIOverLay and never looks up itemcode.
	 */
	private final String[][] itemname={{},{"PM2.5","NO2","O3","PM10","SO2","CO","AQI"},{"CODMn","COD","氨氮"},{"CODMn","氨氮"},{"COD","氨氮"},{"COD","氨氮"},{"SO2","NOx"}};
	/**
	 * Labels for the two values in an air-item title when itemflag is 0; O3 (itemflag 1) uses
	 * itemtime2, whose second label is the 8-hour mean.
	 */
	private final String[] itemtime1={"最近１小时平均值：    ","最近２４小时平均值："};
	private final String[] itemtime2={"最近１小时平均值：","最近８小时平均值："};
	/**
	 * Header text for txt_info, indexed like itemname; for example, page 3 item 1 shows the
	 * ammonia-nitrogen header.
	 */
	private final String[][] itemTitle={{},{"PM2.5浓度 单位:μg/m3","NO2浓度 单位:μg/m3","O3浓度 单位:μg/m3","PM10浓度 单位:μg/m3","SO2浓度 单位:μg/m3","CO浓度 单位:mg/m3","AQI指数"},{"CODMn浓度 单位mg/l","COD浓度 单位mg/l","氨氮浓度 单位mg/l"},{"CODMn浓度 单位mg/l","氨氮浓度 单位mg/l"},{"COD浓度 单位mg/l","氨氮浓度 单位mg/l"},{"COD浓度 单位mg/l","氨氮浓度 单位mg/l"},{"SO2浓度 单位mg/m3","NOx浓度 单位mg/m3"}};
	
	/**
	 * Travel advice by AQI level, from Ⅰ at index 0 to Ⅵ at index 5; SetAQIData appends the index
	 * to the title so that initAir can also pick the face in Image_ID.
	 */
	private final String[] CXJY={"非常适宜户外活动或锻炼","适宜户外活动或锻炼","减少户外锻炼","停止户外锻炼，减少户外活动","不适宜户外活动，户外活动时应佩戴口罩","取消不必要的户外活动"};
	/**
	 * Bubble background colours by level, with the same 0 to 5 indices as CXJY; non-AQI bubbles
	 * always use entry 0.
	 */
	private final int[] colorArr = {R.color.aircolor_1,R.color.aircolor_2,R.color.aircolor_3,R.color.aircolor_4,R.color.aircolor_5,R.color.aircolor_6};
	private final String itemunit="μg/m3";
	private final int[] Image_ID={R.drawable.face1_province,R.drawable.face2_province,R.drawable.face3_province,R.drawable.face4_province,R.drawable.face5_province,R.drawable.face6_province};
	/**
	 * Unit suffix for the waste popup, indexed by Page_Flag; entries 0 and 1 are empty because air
	 * titles already carry their unit.
	 */
	private final String[] unit={"","","mg/l","mg/l","mg/l","mg/l","mg/m3"};
	
	/**
	 * Also picks the URL in Server_URL_AQI and the title layout that initAir expects.
	 */
	private int itemflag=0;//0:常规项目(1小时/24小时) 1:O3(1小时/8小时) 2:昨日24小时AQI 3:实时AQI
	private ImageView fenxiang;
	private RadioButton rt_ershisi;
	private RadioButton rt_yi;
	/**
	 * True once the zoom has crossed the page's threshold; then markers are drawn by
	 * drawMoreTextAtDrawable with the station name above the value.
	 */
	private boolean ismoretext=false;


	public MapFragment(){}
	/**
	 * Stores the page flag that every switch in this class reads; it must be in 1 to 6 for
	 * anything to be fetched or drawn.
	 */
	public MapFragment(int Page_Flag){
		this.Page_Flag=Page_Flag;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// Inflated with no parent; onActivityCreated and initListener later look up views in this
		// layout and in the activity.
		mView = inflater.inflate(R.layout.common_province_map,null);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/**
		 * MapView 是地图主控件
		 */
		mMapView =  (MapView)getActivity().findViewById(R.id.bmapView);
		// All later overlays, listeners and map-type changes go through this BaiduMap instance.
		mBaiduMap=mMapView.getMap();
		/**
		 * 设置地图中心点
		 */
		MapStatusUpdate msu=MapStatusUpdateFactory.newLatLngZoom(new LatLng(35.420269, 116.593852), 9.0f);
		// Starts centred at latitude 35.420269, longitude 116.593852 at zoom 9, which is also the
		// threshold that pages 2 and 3 use for name labels.
		mBaiduMap.setMapStatus(msu);
		
		// Must run before the Page_Flag switch below, because it binds img_standard, txt_info, the
		// radio buttons and the list that the switch and the fetch methods use.
		initListener();
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker));
		mBaiduMap.setMyLocationEnabled(true);
		// The client is only configured here; it first starts when the locate button is pressed.
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// With a 1000 ms scan span, the client keeps delivering fixes about once a second after
		// start(), and each fix updates the my-location dot.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		
		// Chooses the first overlay for the page. Page 1 opens on AQI, and since initAQIOverLay
		// recomputes itemflag from the radio buttons, the 3 set here stays only when neither
		// button is checked. Waste pages open on item 0.
		switch(Page_Flag){
		case 1:
			itemflag=3;
			img_standard.setImageResource(R.drawable.standard_air);
			img_standard.setVisibility(View.VISIBLE);
			initAQIOverLay();
			txt_info.setText(itemTitle[Page_Flag][6]);
			break;
		case 2:
		case 3:
			item_index=0;
			img_standard.setVisibility(View.GONE);
			initWasteItemOverLay();
			txt_info.setText(itemTitle[Page_Flag][0]);
			break;
		case 4:
		case 5:
		case 6:
			item_index=0;
			img_standard.setVisibility(View.GONE);						
			initWasteItemOverLay();
			txt_info.setText(itemTitle[Page_Flag][0]);
			break;
		}
		
	}
	
	private void initListener(){
		mBaiduMap.setOnMapTouchListener(new OnMapTouchListener() {			
			@Override
			public void onTouch(MotionEvent event) {
				// Any touch on the map closes whichever of the layer or search panels is open.
				if(mapLayer.getVisibility()==View.VISIBLE)
					mapLayer.setVisibility(View.GONE);
				if(mapChaxun.getVisibility()==View.VISIBLE)
					mapChaxun.setVisibility(View.GONE);
			}
		});
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				
				return false;
			}
			@Override
			public void onMapClick(LatLng point) {
				// A tap on empty map closes the open marker popup.
				mBaiduMap.hideInfoWindow();
			}
		});
		mBaiduMap.setOnMapLongClickListener(new OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				
			}
		});
		mBaiduMap.setOnMapDoubleClickListener(new OnMapDoubleClickListener() {
			@Override
			public void onMapDoubleClick(LatLng point) {
				
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
			   // Each branch toggles ismoretext only when the zoom crosses the page's threshold
			   // (12.5 for air, 9 for pages 2 and 3, 14 for pages 4 to 6). It clears the map and
			   // redraws from the cached station list without a new request. For example, zooming
			   // from 12 to 13 on page 1 redraws once with names, and further zooming above 12.5
			   // does nothing.
			   float zoom=mBaiduMap.getMapStatus().zoom;
			   switch(Page_Flag){
				   case 1:
					   if(zoom>=12.5&&!ismoretext){
						    mBaiduMap.clear();
						    ismoretext=true;
						    // Air items (itemflag 0 or 1) and AQI (2 or 3) keep their data in the
						    // same list but need different drawing code.
						    switch(itemflag){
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
					   if(zoom<12.5&&ismoretext){
						    mBaiduMap.clear();
						    ismoretext=false;
						    switch(itemflag){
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
				   case 2:
				   case 3:
					   if(zoom>=9.0f&&!ismoretext){
						    mBaiduMap.clear();
						    ismoretext=true;
						    SetWasteItemData();
						}
					   if(zoom<9.0f&&ismoretext){
						    mBaiduMap.clear();
						    ismoretext=false;
						    SetWasteItemData();
						}
					   break;
				   case 4:
				   case 5:
				   case 6:
					   if(zoom>=14.0f&&!ismoretext){
						    mBaiduMap.clear();
						    ismoretext=true;
						    SetWasteItemData();
						}
					   if(zoom<14.0f&&ismoretext){
						    mBaiduMap.clear();
						    ismoretext=false;
						    SetWasteItemData();
						}
					   break;
			   }
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {
				
			}
		});
        mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Popup layout and filler follow the page: the air popup parses the title layout
				// for the current itemflag, and the waste popup parses the six-field waste title.
				switch(Page_Flag){
				case 1:
					viewPop = getActivity().getLayoutInflater().inflate(R.layout.pop_air_layout,null);
					initAir(marker);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					viewPop = getActivity().getLayoutInflater().inflate(R.layout.pop_waste,null);
					initWaste(marker);
					break;
				}
				return false;
			}
		});
		
		// 分享
		fenxiang=(ImageView)mView.findViewById(R.id.fenxiang);
        fenxiang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 // The capture is delivered later to this callback, which creates the screenshot
				 // folder if needed, writes a PNG named with the prefix, a yyyyMMddhhmmss
				 // timestamp and the extension, then opens a send chooser with the file as
				 // EXTRA_STREAM.
				 mBaiduMap.snapshot(new SnapshotReadyCallback() {
		                public void onSnapshotReady(Bitmap snapshot) {
		                	File file = new File(UtilTool.MAP_SCREENSHOT_PATH);  
		                    if (!file.exists()) {  
		                        file.mkdir();  
		                    }
		                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss", Locale.CHINA);
		                    String fileName =UtilTool.PRE_FILE_NAME+sDateFormat.format(new Date())+UtilTool.EX_FILE_NAME_PNG;
		                    File picFile=new File(UtilTool.MAP_SCREENSHOT_PATH, fileName);
		                    try {  
		                        FileOutputStream out = new FileOutputStream(picFile);
		                        if (snapshot.compress(Bitmap.CompressFormat.PNG, 100, out)) {  
		                            out.flush();  
		                            out.close();  
		                        }

		                        Toast.makeText(getActivity(),"屏幕截图成功，图片存在: "+picFile.toString(),
		                                Toast.LENGTH_SHORT).show();
		                        // Rebuilds the same path as picFile from the folder and file name,
		                        // to build the share Uri.
		                        String strFileName=UtilTool.MAP_SCREENSHOT_PATH.toString()+"/"+fileName;
		                        Intent intentItem = new Intent(Intent.ACTION_SEND);
		                        intentItem.setType("image/*");

		                        File shareFile = new File(strFileName);
		                        intentItem.putExtra(Intent.EXTRA_TEXT, "分享");
		                        intentItem.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
		                        intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                        getActivity().startActivity(Intent.createChooser(intentItem,"分享"));
		                    } catch (FileNotFoundException e) {  
		                        e.printStackTrace();  
		                    } catch (IOException e) {  
		                        e.printStackTrace();  
		                    }   		                 
		                }
		            });
				// Shown as soon as the snapshot is requested, before the callback has written
				// anything.
				Toast.makeText(getActivity(),"正在截取屏幕图片...",Toast.LENGTH_SHORT).show();
			}
        	
        });
        // The two time radio buttons come from the activity's layout, not this fragment's view;
        // "昨日24小时" is the label set in code.
        rt_ershisi=(RadioButton)getActivity().findViewById(R.id.rt_ershisi);
        rt_ershisi.setText("昨日24小时");
        rt_yi=(RadioButton)getActivity().findViewById(R.id.rt_yi);
		mapLayer=(LinearLayout)getView().findViewById(R.id.map_layer_container);
		mapChaxun=(LinearLayout)getView().findViewById(R.id.map_chaxun_container);
		showLayerButton=(ImageButton)getView().findViewById(R.id.baidu_map_layer);
		showSearchButton=(ImageButton)getView().findViewById(R.id.baidu_map_chaxun);
		plainLayerButton=(ImageView)getView().findViewById(R.id.baidu_map_plain);
		satelliteLayerButton=(ImageView)getView().findViewById(R.id.baidu_map_satellite);
		locButton=(ImageButton)getView().findViewById(R.id.baidu_my_location);

		img_standard=(ImageView)getView().findViewById(R.id.img_standard);
		txt_info=(TextView)getView().findViewById(R.id.txt_info);
		listview_chaxun=(ListView)getView().findViewById(R.id.dtcx_listview_chaxun);
		// The list entries come from getData for the current page, so a clicked position is also a
		// valid index into the item arrays.
		listview_chaxun.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.xxcx_chaxun_item,getData()));
		listview_chaxun.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mBaiduMap.hideInfoWindow();//切换项目时隐藏气泡
				// Sets item_index before the fetch below, which reads it directly on waste pages.
				item_index=arg2;
				txt_info.setText(itemTitle[Page_Flag][item_index]);
				// On page 1, items 0 to 5 fetch one pollutant through initAirItemOverLay, with
				// itemflag 1 only for O3 so its second value is labelled as an 8-hour mean. Item 6
				// switches to the AQI overlay. All waste pages refetch with the new item_index.
				switch(Page_Flag){
				case 1:
					switch(arg2){
					case 0://pm2.5
						itemflag=0;
						img_standard.setVisibility(View.GONE);
						initAirItemOverLay(arg2);
						break;
					case 1://no2
						itemflag=0;
						img_standard.setVisibility(View.GONE);
						initAirItemOverLay(arg2);
						break;
					case 2://o3
						itemflag=1;
						initAirItemOverLay(arg2);
						break;
					case 3://pm10
						itemflag=0;
						img_standard.setVisibility(View.GONE);
						initAirItemOverLay(arg2);
						break;
					case 4://so2
						itemflag=0;
						img_standard.setVisibility(View.GONE);
						initAirItemOverLay(arg2);
						break;
					case 5://co
						itemflag=0;
						img_standard.setVisibility(View.GONE);
						initAirItemOverLay(arg2);
						break;
					case 6:
						img_standard.setImageResource(R.drawable.standard_air);
						img_standard.setVisibility(View.VISIBLE);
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
				mapChaxun.setVisibility(View.GONE);
			}
			
		});
	    // One shared handler for the panel toggles, map-type buttons, locate button and the two
	    // radio buttons, dispatched by view id.
	    View.OnClickListener onClickListener = new View.OnClickListener() {
	            
	    		@Override
	            public void onClick(View v) {
	            	int id=v.getId();
	                switch (id) {
	                case R.id.baidu_map_layer:
	                	// Opening one panel closes the other; pressing the same button again
	                	// closes it.
	                	if(mapLayer.getVisibility()==View.GONE){
	                		mapLayer.setVisibility(View.VISIBLE);
	                		mapChaxun.setVisibility(View.GONE);
	                	}else{
	                		mapLayer.setVisibility(View.GONE);
	                	}
	                    break;
	                case R.id.baidu_map_chaxun:
	                	if(mapChaxun.getVisibility()==View.GONE){
	                		mapChaxun.setVisibility(View.VISIBLE);
	                		mapLayer.setVisibility(View.GONE);
	                	}else{
	                		mapChaxun.setVisibility(View.GONE);
	                	}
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
	                case R.id.baidu_my_location://定位我的位置                	
	                	// start() is called on each press; isRequest makes the next fix recentre
	                	// the map even after the first one has been used.
	                	mLocClient.start();
	                	isRequest=true;
	                	mLocClient.requestLocation();
					    Toast.makeText(getActivity(),"正在定位…", Toast.LENGTH_SHORT).show();
	                	break;
	                case R.id.rt_yi:
	                	// Both radio buttons replay a click on the current list item, so the same
	                	// item is fetched again under the newly chosen time window. For AQI, that
	                	// also switches itemflag between 3 and 2.
	                	listview_chaxun.performItemClick(listview_chaxun.getChildAt(item_index), item_index, listview_chaxun.getAdapter().getItemId(item_index));
	                	break;
	                case R.id.rt_ershisi:
	                	listview_chaxun.performItemClick(listview_chaxun.getChildAt(item_index), item_index, listview_chaxun.getAdapter().getItemId(item_index));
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
	 * Labels line up by position with itemname[Page_Flag]. On page 1, the O3 label becomes O3_8
	 * while itemflag is 2, and initAQIOverLay rebuilds the adapter so the label follows the radio
	 * choice.
	 */
	private List<String> getData(){
		List<String> data=new ArrayList<String>();
		switch(Page_Flag){
		case 1://空气质量
			data.add("PM2.5");
			data.add("NO2");
			if(itemflag==2){
				data.add("O3_8");
			}else{
				data.add("O3");
			}
			data.add("PM10");
			data.add("SO2");
			data.add("CO");
			data.add("AQI");
			break;
		case 2:
			data.add("CODMn");
	    	data.add("COD");
	    	data.add("氨氮");
	    	break;
		case 3:
			data.add("CODMn");
			data.add("氨氮");
			break;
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
	/**
	 * 重写各生命周期
	 */
	@Override   
	public void onPause() {    
		// The map view gets each lifecycle call before the superclass does.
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
		mMapView=null;
		super.onDestroy();   
	}

	/**
	 * Runs after the operating-data step has filled AirSubStationList; drawing is skipped when the
	 * fragment is not visible.
	 */
	private class AirItemCallBackListener implements CallbackListener {

		@Override
		public void callBack(String result) {
			if(isVisible())
			   SetAirItemData();
		}
	}
	//××××××××××××××××××××××××××××××空气质量开始×××××××××××××××××××××××××××××××××××××××××××××××××××××××
	private void initAirItemOverLay(int index){		
		// The dialog with id 259 stays up until SetAirItemData removes it when drawing starts.
		getActivity().showDialog(259);
		// The request runs on the thread pool in two steps. The operating-data listener parses the
		// list into the shared field and clears the map, then the callback listener draws the
		// markers. Every callback skips drawing when the fragment is not visible.
		DoHttpRequest do_getEnterpriseList=new DoHttpRequest(0,
				"/AirService/GetAirDeployHours",PostAirItemData(index),new AirItemCallBackListener(),getActivity(),
				new OperatingDataListener() {
					
					@Override
					public void callOperatingData(String result) {
						// A TypeToken is needed so the generic list element type reaches the JSON
						// parser.
						Type type = new TypeToken<List<SubStationModel>>() {}.getType();
						AirSubStationList =  JsonHelper.parseObject(result, type);
						// Clears old markers here, so a redraw that follows never stacks on the
						// previous set.
						mBaiduMap.clear();
					}
				},null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}
	/**
	 * Sends station code "0" and the item code for the page and index; for example, page 1 index 0
	 * sends strItem "132".
	 */
	private List<BasicNameValuePair> PostAirItemData(int index){
		List<BasicNameValuePair> postData=new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("strStCode","0"));
		postData.add(new BasicNameValuePair("strItem",itemcode[Page_Flag][index]));
		return postData;
	}
	private void SetAirItemData(){
		// Removes the loading dialog first, even when the list turns out empty.
		getActivity().removeDialog(259);
		// A null parse result becomes an empty list, so zoom-triggered redraws that reuse this
		// field do not dereference null.
		if(AirSubStationList==null){
			AirSubStationList=new ArrayList<SubStationModel>();
		}
		if(AirSubStationList.size()>0){
			// Item bubbles always use the first colour; only AQI mode colours by level.
			int rectcolor=colorArr[0];
			int textcolor=R.color.gray2;
			for(SubStationModel subStation:AirSubStationList){
				// Stations missing either coordinate are skipped. A non-numeric coordinate makes
				// parseDouble throw NumberFormatException, which is not caught here.
				if(subStation.strLongitued!=null&&!subStation.strLongitued.equals("")&&subStation.strLatitude!=null&&!subStation.strLatitude.equals("")){
				double longitude=Double.parseDouble(subStation.strLongitued);
				double latitude=Double.parseDouble(subStation.strLatitude);
				MarkerOptions overlay = new MarkerOptions();
				overlay.position(new LatLng(latitude,longitude));
				String title;
				// Item code "106", the CO column of itemcode row 1, is shown in mg/m3, and every
				// other air item in μg/m3.
				String unit="106".equals(subStation.strItemCode)?"mg/m3":itemunit;
				// The title has three fields, name with item, first average and second average,
				// which initAir puts into point_title, txt_zb1 and txt_zb2.
				if(itemflag==0){
					title=subStation.strPName+"  "+subStation.strItemName+"|"+itemtime1[0]+subStation.strHourAvg+unit+"|"+itemtime1[1]+subStation.strValueAvg+unit;
				}else{
					title=subStation.strPName+"  "+subStation.strItemName+"|"+itemtime2[0]+subStation.strHourAvg+unit+"|"+itemtime2[1]+subStation.strValueAvg+unit;
				}
				overlay.title(title);
				
				// The bubble shows the hourly mean when the one-hour button is checked and the
				// longer mean otherwise; the name is added only in the zoomed-in mode.
				if(!ismoretext){
					if(rt_yi.isChecked())
						overlay.icon(drawTextAtDrawable(rectcolor,textcolor,subStation.strHourAvg));
					else
						overlay.icon(drawTextAtDrawable(rectcolor,textcolor,subStation.strValueAvg));
				}else{
					if(rt_yi.isChecked())
						overlay.icon(drawMoreTextAtDrawable(rectcolor,textcolor,subStation.strHourAvg,subStation.strPName));
					else
						overlay.icon(drawMoreTextAtDrawable(rectcolor,textcolor,subStation.strValueAvg,subStation.strPName));
				}
				mBaiduMap.addOverlay(overlay);
			}
			}
		}
	}
	//××××××××××××××××××××××××××××××空气质量结束×××××××××××××××××××××××××××××××××××××××××××××××××××××××
	
	//××××××××××××××××××××××××××××××AQI开始×××××××××××××××××××××××××××××××××××××××××××××××××××××××××
	private void initAQIOverLay(){
		// itemflag 3 (real-time) when the one-hour button is checked, 2 (yesterday's 24-hour) when
		// the other is; it picks both the URL and the title layout.
		if(rt_yi.isChecked())
		   itemflag=3;
		else if(rt_ershisi.isChecked())
			itemflag=2;
        // Rebuilds the list so the O3 entry reads O3_8 or O3 to match the itemflag just chosen.
        listview_chaxun.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.xxcx_chaxun_item,getData()));
		getActivity().showDialog(259);
		DoHttpRequest do_getEnterpriseList=new DoHttpRequest(0,
				Server_URL_AQI[itemflag],PostAQIData(),new AQICallBackListener(),getActivity(),
				new OperatingDataListener() {
					
					@Override
					public void callOperatingData(String result) {
						Type type = new TypeToken<List<SubStationModel>>() {}.getType();
						AirSubStationList =  JsonHelper.parseObject(result, type);
						mBaiduMap.clear();
					}
				},null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}
	/**
	 * The AQI request sends only the station code "0"; the time window is chosen by the URL.
	 */
	private List<BasicNameValuePair> PostAQIData(){
		List<BasicNameValuePair> postData=new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("strStCode","0"));
		return postData;
	}
	private void SetAQIData(){
		int rectcolor=colorArr[0];
		int textcolor=R.color.gray2;
		// Exceptions from removing the dialog are swallowed here, unlike in the other two drawing
		// methods.
		try{
		getActivity().removeDialog(259);
		}catch(Exception e){
		}
		if(AirSubStationList==null){
			AirSubStationList=new ArrayList<SubStationModel>();
		}
		if(AirSubStationList.size()>0){
			for(SubStationModel subStation:AirSubStationList){
				if(subStation.strLongitued!=null&&!subStation.strLongitued.equals("")&&subStation.strLatitude!=null&&!subStation.strLatitude.equals("")){
				double longitude=Double.parseDouble(subStation.strLongitued);
				double latitude=Double.parseDouble(subStation.strLatitude);
				MarkerOptions overlay = new MarkerOptions();
				overlay.position(new LatLng(latitude,longitude));
				String title;
				// Yesterday's AQI title has four fields: name, AQI, level text and primary
				// pollutant. The Roman-numeral level picks the colour, and "--" falls back to the
				// first colour.
				if(itemflag==2){
					title=subStation.strPName+"  AQI指数|空气质量指数AQI："+subStation.strAQI+"|空气质量等级：      "+subStation.strSTA+"|首要污染物：          "+subStation.strPollutants;
					if(subStation.strLevel.equals("Ⅰ")){
						rectcolor=colorArr[0];
					}
					if(subStation.strLevel.equals("Ⅱ")){
						rectcolor=colorArr[1];
					}
					if(subStation.strLevel.equals("Ⅲ")){
						rectcolor=colorArr[2];
					}
					if(subStation.strLevel.equals("Ⅳ")){
						rectcolor=colorArr[3];
					}
					if(subStation.strLevel.equals("Ⅴ")){
						rectcolor=colorArr[4];
					}
					if(subStation.strLevel.equals("Ⅵ")){
						rectcolor=colorArr[5];
					}
					if(subStation.strLevel.equals("--")){
						rectcolor=colorArr[0];
					}
				}else{
					// The real-time title ends with an empty "出行建议：" field, and the advice and
					// level index are appended below, giving six fields. For level Ⅲ, for example,
					// it ends "|出行建议：|" + CXJY[2] + "|2", and initAir shows face Image_ID[2]; "--"
					// appends index -1, which hides the face.
					title=subStation.strPName+"  点位|最近１小时AQI指数："+subStation.strAQI+"|首要污染物："+"              "+subStation.strPollutants+"|出行建议：|";
					String cxjy="";
					//根据质量等级设置气泡颜色、出行建议
					if(subStation.strLevel.equals("Ⅰ")){
						cxjy=CXJY[0]+"|0";
						rectcolor=colorArr[0];
					}
					if(subStation.strLevel.equals("Ⅱ")){
						cxjy=CXJY[1]+"|1";
						rectcolor=colorArr[1];
					}
					if(subStation.strLevel.equals("Ⅲ")){
						cxjy=CXJY[2]+"|2";
						rectcolor=colorArr[2];
					}
					if(subStation.strLevel.equals("Ⅳ")){
						cxjy=CXJY[3]+"|3";
						rectcolor=colorArr[3];
					}
					if(subStation.strLevel.equals("Ⅴ")){
						cxjy=CXJY[4]+"|4";
						rectcolor=colorArr[4];
					}
					if(subStation.strLevel.equals("Ⅵ")){
						cxjy=CXJY[5]+"|5";
						rectcolor=colorArr[5];
					}
					if(subStation.strLevel.equals("--")){
						cxjy="--|-1";
						rectcolor=colorArr[0];
					}
					title=title+cxjy;
				}
				overlay.title(title);
				overlay.icon(drawMoreTextAtDrawable(rectcolor,textcolor,subStation.strAQI,subStation.strPName));
				// The bubble text is the AQI value, with the station name above it once zoomed
				// past the page-1 threshold.
				if(!ismoretext){
					overlay.icon(drawTextAtDrawable(rectcolor,textcolor,subStation.strAQI));
				}else{
					overlay.icon(drawMoreTextAtDrawable(rectcolor,textcolor,subStation.strAQI,subStation.strPName));
				}
				mBaiduMap.addOverlay(overlay);
			  }
			}
		}
	}
	/**
	 * Runs after the operating-data step has filled AirSubStationList; drawing is skipped when the
	 * fragment is not visible.
	 */
	private class AQICallBackListener implements CallbackListener {

		@Override
		public void callBack(String result) {
			if(isVisible())
			   SetAQIData();
		}
	}
	//××××××××××××××××××××××××××××××AQI结束××××××××××××××××××××××××××××××××××××××××××××××××××××××××××
	
	//××××××××××××××××××××××××××××××废水、废气开始×××××××××××××××××××××××××××××××××××××××××××××××××××××××××××
	private void initWasteItemOverLay(){
		// Shares the dialog id and the two-step request flow with the air fetches, but stores its
		// result in WasteSubStationList.
		getActivity().showDialog(259);
		DoHttpRequest do_getEnterpriseList=new DoHttpRequest(0,
				"/WASubInfo/GetWasteRealForMap",PostWasteItemData(),new WasteItemCallBackListener(),getActivity(),
				new OperatingDataListener() {
					
					@Override
					public void callOperatingData(String result) {
						Type type = new TypeToken<List<WasteForMapModel>>() {}.getType();
						WasteSubStationList =  JsonHelper.parseObject(result, type);
						mBaiduMap.clear();
					}
				},null);
		ThreadPoolUtils.execute(do_getEnterpriseList);
	}
	/**
	 * For example, page 3 with item_index 1 sends p_subtype "3" and p_item_codes "311".
	 */
	private List<BasicNameValuePair> PostWasteItemData(){
		List<BasicNameValuePair> postData=new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("p_subtype",String.valueOf(Page_Flag)));
		// item_index must fit the current page's row. Waste pages set it to 0 when opened, and
		// later to the clicked item.
		postData.add(new BasicNameValuePair("p_item_codes",itemcode[Page_Flag][item_index]));
		return postData;
	}
	
	private void SetWasteItemData(){
		// Removes the loading dialog before drawing, as SetAirItemData does.
		getActivity().removeDialog(259);
		if(WasteSubStationList==null){
			WasteSubStationList=new ArrayList<WasteForMapModel>();
		}		
		if(WasteSubStationList.size()>0){
			int rectcolor=colorArr[0];
			for(WasteForMapModel subStation:WasteSubStationList){
				// Reset for each station, because an over-standard station switches it to the
				// warning colour.
				int textcolor=R.color.gray2;
				if(subStation.longitude!=null&&!subStation.longitude.equals("")&&subStation.latitude!=null&&!subStation.latitude.equals("")){
				double longitude=Double.parseDouble(subStation.longitude);
				double latitude=Double.parseDouble(subStation.latitude);
				MarkerOptions overlay = new MarkerOptions();
				overlay.position(new LatLng(latitude,longitude));
				String value;
				if(subStation.value!=null&&!subStation.value.equals("")){
					// The value is rounded to one decimal before anything else, so the comparison
					// below uses the shown number. A blank value becomes "--", which turns off the
					// comparison.
					value=String.format(Locale.CHINA,"%.1f",Double.valueOf(subStation.value));
				}else{
					value="--";
				}
				
				String standard;
				if(subStation.standard!=null&&!subStation.standard.equals("")){
					standard=subStation.standard;
				}else{
					standard="--";
				}
				// Exceedance multiple, (value - standard) / standard to two decimals, only when
				// the value is above the standard. For example, 15.0 against 10 gives "0.50" and
				// the warning text colour; equal or lower values keep "--".
				String cbbs="--";
					if(!value.equals("--")&&!standard.equals("--")){
						double svalue=Double.valueOf(value);
						double sstandard=Double.valueOf(standard);
						if(svalue>sstandard){
							textcolor=R.color.chaobiao;
						  cbbs=String.format("%.2f",(svalue-sstandard)/sstandard);
						}
					}
				// Six fields in the order initWaste reads them: station, item name for the current
				// index, date, value, standard and exceedance.
				String title=subStation.pname+"|"+itemname[Page_Flag][item_index]+"|"+subStation.date+"|"+value+"|"+standard+"|"+cbbs;
				overlay.title(title);
				// The bubble always uses the first background colour; only its text colour marks
				// exceedance.
				if(!ismoretext){
					overlay.icon(drawTextAtDrawable(rectcolor,textcolor,value));
				}else{
					overlay.icon(drawMoreTextAtDrawable(rectcolor,textcolor,value,subStation.pname));
				}
				mBaiduMap.addOverlay(overlay);
			}
			}
		}
	}
	private class WasteItemCallBackListener implements CallbackListener {
		@Override
		public void callBack(String result) {
			if(isVisible())
			 SetWasteItemData();
		}
	}
	//××××××××××××××××××××××××××××××废水、废气结束×××××××××××××××××××××××××××××××××××××××××××××××××××××××××××
	
	//××××××××××××××××××××××××××××××泡泡设置开始×××××××××××××××××××××××××××××××××××××××××××××××××××××××××××××
	/**
	 * 绘制只显示数值的圆角矩形气泡
	 */
	private BitmapDescriptor drawTextAtDrawable(int rectcolor,int textcolor,String text) {  
          // The bitmap is 1.5 times the text width and 1.5 times the text size, with the text
          // centred in white. For example, a 28 px text size and a 40 px wide value give a 60 by
          // 42 bitmap, with the text at x 10 and baseline 35.
          Paint paint = new Paint();  
          int textsize=UtilTool.dip2px(getActivity(), 14);
          paint.setTextSize(textsize);  
          int textwidth=(int) paint.measureText(text);
          int x=(int) (textwidth*1.5);
          int y=(int) (textsize*1.5);
          Bitmap newbit=Bitmap.createBitmap(x,y,Config.ARGB_8888);
		  Canvas canvas=new Canvas(newbit);
		  paint.setColor(getActivity().getResources().getColor(rectcolor));
		  RectF rect=new RectF(0,0,x,y);
		  canvas.drawRoundRect(rect,10,10, paint);
		  paint.setColor(getActivity().getResources().getColor(R.color.white));
		  canvas.drawText(text,(x-textwidth)/2,(y+textsize)/2, paint);
		  canvas.save(Canvas.ALL_SAVE_FLAG);
		  canvas.restore();
		  BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(newbit);
		  return icon;
    }  

	/**
	 * 绘制上方为点位名称、下方为数值矩形的气泡
	 */
	private BitmapDescriptor drawMoreTextAtDrawable(int rectcolor,int textcolor,String value,String pname) {  
          // The bitmap is as wide as the larger of the value box (value width times 1.5) and the
          // name width, and as tall as the name row plus the box. For example, text size 28, value
          // width 40 and name width 100 give a 100 by 70 bitmap with the box from (20, 28) to (80,
          // 70). The value is drawn at x 30 on baseline 63, and the name at x 0 on baseline 28.
          Paint paint = new Paint();  
          int textsize=UtilTool.dip2px(getActivity(), 14);
          paint.setTextSize(textsize);  
          int valuetextwidth=(int) paint.measureText(value);
          int x1=(int) (paint.measureText(value)*1.5);
          int y1=(int) (textsize*1.5);
          paint.setTextSize(textsize);
          int nametextwidth=(int) paint.measureText(pname);
          int x2=nametextwidth;
          int y2=textsize;
          
          Bitmap newbit=Bitmap.createBitmap(x1>x2?x1:x2,y1+y2,Config.ARGB_8888);
		  Canvas canvas=new Canvas(newbit);
		  //画矩形
		  paint.setColor(getActivity().getResources().getColor(rectcolor));
		  // When the name is wider, the box is centred under it; otherwise the box spans the full
		  // width and the name is centred over it.
		  RectF rect=new RectF(x1>x2?0:(x2-x1)/2,y2,x1>x2?x1:(x1+x2)/2,y1+y2);
		  canvas.drawRoundRect(rect,10,10, paint);
		  paint.setColor(getActivity().getResources().getColor(textcolor));
		  paint.setTextSize(textsize);
		  //数值
		  canvas.drawText(value,x1>x2?(x1-valuetextwidth)/2:(x2-valuetextwidth)/2,(y2*2+y1+textsize)/2,paint);
		  paint.setColor(Color.BLACK);
		  //点位名称
		  canvas.drawText(pname,x1>x2?(x1-nametextwidth)/2:0,(y2+textsize)/2, paint);
		  canvas.save(Canvas.ALL_SAVE_FLAG);
		  canvas.restore();
		  BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(newbit);
		  return icon;
    } 
	/**
	 * 气泡设置
	 */
	private void initAir(Marker marker){
		//pop窗口初始化
		LinearLayout pop_layout_air=(LinearLayout)viewPop.findViewById(R.id.pop_layout_air);
		// Fills the air popup from the marker title; which fields exist depends on the itemflag
		// that built the title.
		TextView point_title=(TextView)viewPop.findViewById(R.id.point_title);
		TextView txt_zb1=(TextView)viewPop.findViewById(R.id.txt_zb1);
		TextView txt_zb2=(TextView)viewPop.findViewById(R.id.txt_zb2);
		TextView txt_zb3=(TextView)viewPop.findViewById(R.id.txt_zb3);
		TextView txt_zb4=(TextView)viewPop.findViewById(R.id.txt_zb4);
		ImageView image=(ImageView)viewPop.findViewById(R.id.image);
		// The limit of -1 keeps trailing empty fields, so the empty advice field in real-time AQI
		// titles keeps the later indices fixed.
		String[] titleList=marker.getTitle().split("\\|",-1);
		point_title.setText(titleList[0]);
		txt_zb1.setText(titleList[1]);
		txt_zb1.setVisibility(View.VISIBLE);
		txt_zb2.setText(titleList[2]);
		txt_zb2.setVisibility(View.VISIBLE);
		// Yesterday's AQI adds the pollutant field. Real-time AQI adds the advice label and text,
		// and parses field 5 as the face index, where -1 hides the image.
		if(itemflag==2){
			txt_zb3.setText(titleList[3]);
			txt_zb3.setVisibility(View.VISIBLE);
		}
		if(itemflag==3){
			txt_zb3.setText(titleList[3]);
			txt_zb3.setVisibility(View.VISIBLE);
			
			txt_zb4.setText(titleList[4]);
			txt_zb4.setVisibility(View.VISIBLE);
			
			int index=Integer.parseInt(titleList[5]);
			if(index>-1){
				image.setImageResource(Image_ID[index]);
			    image.setVisibility(View.VISIBLE);
			}else{
				image.setVisibility(View.GONE);
			}
		}
		pop_layout_air.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 mBaiduMap.hideInfoWindow();
			}
		});
		LatLng markerPosition = marker.getPosition();
		 // The popup is anchored at the marker, with a y offset of -50.
		 InfoWindow mInfoWindow = new InfoWindow(
		          viewPop, markerPosition, -50);
		 mBaiduMap.showInfoWindow( mInfoWindow);
	}
	private void initWaste(Marker marker){
		//pop窗口初始化
		LinearLayout pop_layout_waste=(LinearLayout)viewPop.findViewById(R.id.pop_layout_waste);
		// Fills the waste popup from the six title fields written by SetWasteItemData.
		TextView txt_pname=(TextView)viewPop.findViewById(R.id.txt_pname);
		TextView txt_itemname=(TextView)viewPop.findViewById(R.id.txt_itemname);
		TextView txt_date=(TextView)viewPop.findViewById(R.id.txt_date);
		TextView txt_jcz=(TextView)viewPop.findViewById(R.id.txt_jcz);
		TextView txt_bzz=(TextView)viewPop.findViewById(R.id.txt_bzz);
		TextView txt_cbbs=(TextView)viewPop.findViewById(R.id.txt_cbbs);
		String[] titleList=marker.getTitle().split("\\|",-1);
		txt_pname.setText(titleList[0]);
		//Page_Flag为2时COD显示为CODCr，泺口点位显示为CODMn
		if(Page_Flag==2&&titleList[1].equals("COD")&&titleList[0].equals("泺口")){
			txt_itemname.setText("CODMn");
		}else if(Page_Flag==2&&titleList[1].equals("COD")){
			txt_itemname.setText("CODCr");
		}else{
			txt_itemname.setText(titleList[1]);
		}
		txt_date.setText(titleList[2]);
		// A value other than "--" in the exceedance field means the value is above the standard,
		// so it is shown in dark red through HTML.
		if(!titleList[5].equals("--")){
			txt_jcz.setText(Html.fromHtml("监测值："+"<font color=#aa0000>"+titleList[3]+"</font>"+unit[Page_Flag]));
		}else{
			txt_jcz.setText("监测值："+titleList[3]+unit[Page_Flag]);
		}
		// The same Page_Flag unit is added to both the value and the standard.
		txt_bzz.setText("标准值："+titleList[4]+unit[Page_Flag]);
		txt_cbbs.setText("超标倍数："+titleList[5]);
		pop_layout_waste.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				 mBaiduMap.hideInfoWindow();
			}
		});
		LatLng markerPosition = marker.getPosition();
		 InfoWindow mInfoWindow = new InfoWindow(
		          viewPop, markerPosition, -50);
		 mBaiduMap.showInfoWindow( mInfoWindow);
	}
	
	//××××××××××××××××××××××××××××××泡泡设置结束×××××××××××××××××××××××××××××××××××××××××××××××××××××××××××
	
	//××××××××××××××××××××××××××××××定位开始×××××××××××××××××××××××××××××××××××××××××××××××××××××××××××

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Each fix moves the location dot with its accuracy radius and a fixed direction of 100.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Recentres the map only on the first fix ever, or on the first fix after a
			// locate-button press; later periodic fixes just move the dot.
			if (isRequest || isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
		 		MapStatusUpdate u=MapStatusUpdateFactory.newLatLng(ll);
		 		mBaiduMap.animateMapStatus(u);
				isRequest = false;
			}
		}

		/**
		 * Left empty, so POI results from the location client are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	//××××××××××××××××××××××××××××××定位结束×××××××××××××××××××××××××××××××××××××××××××××××××××××××××××
}
