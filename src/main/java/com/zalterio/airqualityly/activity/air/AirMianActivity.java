/*
 * Main menu of the air module; each button opens one screen through the id switch in onClick. Five
 * module buttons start their activity and then call EnderActivity on a new AminActivity. The two
 * bulletin buttons open AirNotificationActivity with pageflag "province" or "city", the value that
 * the list and its add screen branch on.
 */
package com.zalterio.airqualityly.activity.air;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalterio.airqualityly.activity.air.city.AirCityActivity;
import com.zalterio.airqualityly.activity.air.city.SzsbActivity;
import com.zalterio.airqualityly.activity.air.downtown.NewAirDowntownActivity;
import com.zalterio.airqualityly.activity.air.province.AirProvinceActivity;
import com.zalterio.airqualityly.util.AminActivity;
import com.zalterio.envds_jining_byly.R;

/**
 * 空气话质量模块
 */
public class AirMianActivity extends Activity implements View.OnClickListener{
/**
 * Kept as fields only to attach the listener; the district button at air_szsb is looked up inline.
 */
private Button air_city,air_province,air_downtown,bulletin_city,bulletin_province,pollution_city;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.air_main);
	init();
    }

    private void init() {
    	air_city=(Button)findViewById(R.id.air_city);
    	air_province=(Button)findViewById(R.id.air_province);
    	air_downtown=(Button)findViewById(R.id.air_downtown);
    	bulletin_city=(Button)findViewById(R.id.bulletin_city);
    	bulletin_province=(Button)findViewById(R.id.bulletin_province);
    	pollution_city=(Button)findViewById(R.id.pollution_city_file);

    	air_city.setOnClickListener(this);
    	air_province.setOnClickListener(this);
    	air_downtown.setOnClickListener(this);
    	bulletin_city.setOnClickListener(this);
    	bulletin_province.setOnClickListener(this);
    	pollution_city.setOnClickListener(this);
    	findViewById(R.id.air_szsb).setOnClickListener(this); // the four districts (flag 1 of the city screens)
    	
    	
    }

	@Override
	public void onClick(View v) {
		// Every case starts a new activity, and none calls finish, so this menu stays in the back
		// stack.
		switch(v.getId()){
		case R.id.air_province:
			startActivity(new Intent(AirMianActivity.this,AirProvinceActivity.class));
			new AminActivity(AirMianActivity.this).EnderActivity();
			break;
		case R.id.air_city:
			startActivity(new Intent(AirMianActivity.this,AirCityActivity.class));
			new AminActivity(AirMianActivity.this).EnderActivity();
			break;
		case R.id.air_szsb:
			startActivity(new Intent(AirMianActivity.this,SzsbActivity.class));
			new AminActivity(AirMianActivity.this).EnderActivity();
			break;
		case R.id.air_downtown:
			startActivity(new Intent(AirMianActivity.this,NewAirDowntownActivity.class));
			new AminActivity(AirMianActivity.this).EnderActivity();
			break;
		case R.id.pollution_city_file:
			
			startActivity(new Intent(AirMianActivity.this,PollutionFileActivity.class));
			new AminActivity(AirMianActivity.this).EnderActivity();
			break;
		// The two bulletin cases differ only in pageflag and skip the AminActivity call.
		case R.id.bulletin_province:
			Intent intent_notice_province=new Intent(AirMianActivity.this,AirNotificationActivity.class);
			intent_notice_province.putExtra("pageflag", "province");
			startActivity(intent_notice_province);
			break;
		case R.id.bulletin_city:
			Intent intent_notice_city=new Intent(AirMianActivity.this,AirNotificationActivity.class);
			intent_notice_city.putExtra("pageflag", "city");
			startActivity(intent_notice_city);
			break;
		}
	}
}
