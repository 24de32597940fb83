/*
 * Holds an Activity and sets its pending transition to one of four animation resource pairs, one
 * pair per method. Android honours overridePendingTransition only right after startActivity or
 * finish, so call these immediately after either.
 */
package com.zalterio.airqualityly.util;

import android.app.Activity;

import com.zalterio.envds_jining_byly.R;

public class AminActivity {
	
	private Activity mContext;
	
	public AminActivity(Activity context)
	{
		mContext = context;
	}
	
	public void EnderActivity()
	{
		mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public void ExitActivity()
	{
		mContext.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	public void EnderActivityToTop()
	{
		mContext.overridePendingTransition(R.anim.from_bottom_to_top, R.anim.from_bottom_to_top_out);
	}
	
	public void ExitActivityToBottom()
	{
		mContext.overridePendingTransition(R.anim.from_top_to_bottom_in, R.anim.from_top_to_bottom);
	}

}
