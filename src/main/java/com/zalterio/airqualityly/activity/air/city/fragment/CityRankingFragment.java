/*
 * Shows a city-wide ranking of air readings that the user can switch by time window and by
 * pollutant. Three buttons set time_flag and a radial menu sets item_index. Each change rebuilds
 * the title through setCityTitle and calls initData, which hides the list and posts a request on
 * the thread pool. Index 0 goes to the AQI endpoint and is drawn with AQIRankingAdapter; indexes 1
 * to 6 go to the item endpoint and use ItemRankingAdapter. Both callback classes parse the
 * response into the shared airrankingList, which the matching set method then binds to the list
 * view.
 */
package com.zalterio.airqualityly.activity.air.city.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterio.airqualityly.adapter.air.AQIRankingAdapter;
import com.zalterio.airqualityly.adapter.air.ItemRankingAdapter;
import com.zalterio.airqualityly.model.AirRankingModel;
import com.zalterio.airqualityly.util.JsonHelper;
import com.zalterio.airqualityly.util.ThreadPoolUtils;
import com.zalterio.airqualityly.util.http.TNTHttpRequest;
import com.zalterio.airqualityly.util.http.TNTHttpRequestCallBackListener;
import com.zalterio.airqualityly.view.arcmenu.RayMenu;
import com.zalterio.airqualityly.view.dialog.LoadDialog;
import com.zalterio.envds_jining_byly.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CityRankingFragment extends Fragment implements View.OnClickListener{
	
	public AccelerateDecelerateInterpolator sInterpolator;

	private View mView;
	private Button rank_btn_0tonow = null;
	private Button rank_btn_last1hour = null;
	private Button rank_btn_last24hour = null;
	private TextView rank_city_title = null;
	private ListView list_city_ranking = null;
	
	/**
	 * Indexed by time_flag + 1, so the flag values -1, 0 and 1 map to entries 0, 1 and 2.
	 */
	private String[] btnTitle = {"0点到当前","最近1小时","最近24小时"};
	/**
	 * itemnames, itemcodes and ITEM_DRAWABLES are all indexed by item_index and must keep the same
	 * seven-entry order; itemcodes[0] is never sent, because index 0 takes the AQI request, which
	 * carries no item code.
	 */
	private String[] itemnames = {"AQI", "PM10", "PM2.5", "臭氧", "二氧化氮", "二氧化硫", "一氧化碳"};
	private final String[] itemcodes = {"0", "107", "132", "108", "141", "101","106"}; 
	
	/**
	 * -1 is the starting value and selects the from-midnight window; the value is sent as strType
	 * unchanged.
	 */
	private int time_flag = -1;	//0-最近一小时，1-最近24小时
	private int item_index = 0;
	
	/**
	 * Gson type token for List<AirRankingModel>, shared by both response callbacks.
	 */
	private Type type = new TypeToken<List<AirRankingModel>>() {}.getType();
	
	private LayoutInflater inflater = null; 
	/**
	 * Replaced with a new empty list on each initData call, then overwritten by the parsed
	 * response.
	 */
	private List<AirRankingModel> airrankingList = null;
	private AQIRankingAdapter aqiRankingAdapter= null;
	private ItemRankingAdapter itemRankingAdapter = null;
	
	private static final int[] ITEM_DRAWABLES = {R.drawable.aqi, R.drawable.pm10, R.drawable.pm25, R.drawable.o3,
        R.drawable.no2, R.drawable.so2, R.drawable.co};
	
	Dialog dialog = null;
	
	RayMenu rayMenu = null;
	private LinearLayout aqi_title, item_title;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
        mView = inflater.inflate(R.layout.air_ranking_num2, null);
        initView();
        initData();
        return mView;
	}
	
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
    	super.onActivityCreated(savedInstanceState); 
    }
	
	private void initView(){
		rank_btn_0tonow = (Button) mView.findViewById(R.id.rank_btn_0tonow);
		rank_btn_0tonow.setOnClickListener(this);
		rank_btn_last1hour = (Button) mView.findViewById(R.id.rank_btn_last1hour);
		rank_btn_last1hour.setOnClickListener(this);
		rank_btn_last24hour = (Button) mView.findViewById(R.id.rank_btn_last24hour);
		rank_btn_last24hour.setOnClickListener(this);
		rank_city_title = (TextView) mView.findViewById(R.id.rank_city_title);
		list_city_ranking = (ListView) mView.findViewById(R.id.list_city_ranking);
		aqi_title = (LinearLayout)mView.findViewById(R.id.aqi_title);
		item_title = (LinearLayout)mView.findViewById(R.id.item_title);
		
		// Each menu entry's position matches its index in ITEM_DRAWABLES, so it is also the
		// item_index that the entry selects.
		rayMenu=(RayMenu)mView.findViewById(R.id.ray_menu);
        final int itemCount=ITEM_DRAWABLES.length;
        for(int i=0;i<itemCount;i++){
            ImageView item=new ImageView(getActivity());
            item.setImageResource(ITEM_DRAWABLES[i]);
            // Copied into a final local so that each anonymous listener captures the value from
            // its own loop pass.
            final int position=i;
            rayMenu.addItem(item, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// Tapping the pollutant that is already selected does nothing, so no duplicate
                	// request is sent.
                	if(item_index != position){
                		item_index = position;
                		setCityTitle();
                		// AQI rows and pollutant rows use different column headers, so only one of
                		// the two header layouts is shown.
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
						}
                		initData();
                	}
                }
            });
        }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rank_btn_0tonow:
			// Each branch acts only when the window actually changes. It resets all three
			// backgrounds first and then marks the pressed one; the reverse order would leave the
			// pressed button unmarked.
			if(time_flag != -1){
				resetButtonBg();
				rank_btn_0tonow.setBackgroundResource(R.drawable.btn_left_bg_s);
				time_flag = -1;
				setCityTitle();
				initData();
			}
			break;
		case R.id.rank_btn_last1hour:
			if(time_flag != 0){
				resetButtonBg();
				rank_btn_last1hour.setBackgroundResource(R.drawable.btn_center_bg_s);
				time_flag = 0;
				setCityTitle();
				initData();
			}
			break;
		case R.id.rank_btn_last24hour:
			if(time_flag != 1){
				resetButtonBg();
				rank_btn_last24hour.setBackgroundResource(R.drawable.btn_right_bg_s);
				time_flag = 1;
				setCityTitle();
				initData();
			}
			break;
		}
	}
	
	private void resetButtonBg(){
		rank_btn_0tonow.setBackgroundResource(R.drawable.btn_left_bg_n);
		rank_btn_last1hour.setBackgroundResource(R.drawable.btn_center_bg_n);
		rank_btn_last24hour.setBackgroundResource(R.drawable.btn_right_bg_n);
	}
	
	private void setCityTitle(){
		// For example, time_flag 0 and item_index 2 give "全市" + "最近1小时" + "PM2.5" + "排序".
		String title = "全市" + btnTitle[time_flag + 1] + itemnames[item_index] + "排序";
		rank_city_title.setText(title);
	}
	
	private void initData(){
		// Both branches start from an empty list and hide the list view until a response arrives;
		// only the endpoint and the adapter differ.
		switch (item_index) {
		case 0:
			airrankingList = new ArrayList<AirRankingModel>();
			list_city_ranking.setVisibility(View.INVISIBLE);
			initAQIData("/AirService/GetAirDeployAQIQuality");
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			airrankingList = new ArrayList<AirRankingModel>();
			list_city_ranking.setVisibility(View.INVISIBLE);
			initItemData("/AirService/GetAirDeployItemIAQI");
			break;
		}
	}
	
	private void initAQIData(String URL){
        // A new progress dialog is stored in the shared field and passed to the request; the
        // callback dismisses whatever dialog the field holds when it runs.
        dialog = LoadDialog.createProgressDialog(getActivity(),"正在加载数据...");
        TNTHttpRequest do_getEnterpriseList = new TNTHttpRequest(
        		URL,
        		PostDataAQI(), new AQIRequestCallBackListener(), getActivity(),
                0, dialog);
        ThreadPoolUtils.execute(do_getEnterpriseList);
    }
    
    private List<BasicNameValuePair> PostDataAQI() {
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        // strCity is always "0"; strType carries time_flag, so -1 is sent for the from-midnight
        // window.
        postData.add(new BasicNameValuePair("strCity", "0"));
        postData.add(new BasicNameValuePair("strType", String.valueOf(time_flag)));
        return postData;
    }

    public class AQIRequestCallBackListener implements
            TNTHttpRequestCallBackListener {
        public AQIRequestCallBackListener() {
        }

        public void ErrorData(String jsonData) {
        }

        @Override
        public void CacheBack(String jsonData) {
        	
        }

        @Override
        public void Back(String jsonData) {
            // When the fragment is not visible, nothing is drawn and the dialog is not dismissed
            // here.
            if(isVisible()){
                setaqiDate();
                LoadDialog.dissmis(dialog);
            }
        }
        
        @Override
        public void OperatingData(String jsonData) {
        	// Stores the parsed list in the fragment field, where setaqiDate reads it; a null
        	// result becomes an empty list there.
        	airrankingList = JsonHelper.parseObject(jsonData, type);
        }
    }
    
    private void setaqiDate() {
		if (airrankingList == null) {
			airrankingList = new ArrayList<AirRankingModel>();
		}
		// A new adapter is built on every response instead of updating the old one, and the list
		// view is shown again only once it is bound.
		aqiRankingAdapter = new AQIRankingAdapter(inflater, airrankingList, 1);
		list_city_ranking.setAdapter(aqiRankingAdapter);
		list_city_ranking.setVisibility(View.VISIBLE);
	}
    
    
    private void initItemData(String URL){
        dialog = LoadDialog.createProgressDialog(getActivity(),"正在加载数据...");
        TNTHttpRequest do_getitemList = new TNTHttpRequest(
        		URL,
        		PostDataItem(), new ItemRequestCallBackListener(), getActivity(),
                0, dialog);
        ThreadPoolUtils.execute(do_getitemList);
    }
    
    private List<BasicNameValuePair> PostDataItem() {
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("strCityCode", "0"));
        // Pollutant code for the selected menu entry; for example, item_index 1 sends
        // itemcodes[1].
        postData.add(new BasicNameValuePair("strItemCode", itemcodes[item_index]));
        postData.add(new BasicNameValuePair("strType", String.valueOf(time_flag)));
        return postData;
    }

    public class ItemRequestCallBackListener implements
            TNTHttpRequestCallBackListener {
        public ItemRequestCallBackListener() {
        }

        public void ErrorData(String jsonData) {
        }

        @Override
        public void CacheBack(String jsonData) {
        	
        }

        @Override
        public void Back(String jsonData) {
            if(isVisible()){
                setitemDate();
                LoadDialog.dissmis(dialog);
            }
        }
        
        @Override
        public void OperatingData(String jsonData) {
        	// Parses the same way as the AQI callback, using the shared type token; setitemDate
        	// handles a null result.
        	airrankingList = JsonHelper.parseObject(jsonData, type);
        }
    }
    
    private void setitemDate() {
		if (airrankingList == null) {
			airrankingList = new ArrayList<AirRankingModel>();
		}
		itemRankingAdapter = new ItemRankingAdapter(inflater, airrankingList, 1);
		list_city_ranking.setAdapter(itemRankingAdapter);
		list_city_ranking.setVisibility(View.VISIBLE);
	}
}
