/*
 * Builds a module's "more" menu with version and about rows, plus a pollution-index description
 * row for the air module only. newInstance passes the module number in the arguments. A tap on a
 * row opens MoreDetailFragment with the matching page kind and that number, replacing the host
 * activity's central frame and adding the change to the back stack.
 */
package com.zalterio.airqualityly.activity.common.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterio.envds_jining_byly.R;

@SuppressLint("ValidFragment")
public class MoreFragment extends Fragment implements View.OnClickListener {

	View mView;
	private TextView more_middle1;
	private TextView more_bottom;
	private TextView more_kqwrdjsm_bottom;
	/**
	 * Module number from the arguments, or -1 when none were set; MoreDetailFragment's switches
	 * map only 1 to 6.
	 */
	private int Page_Flag = -1;

	/**
	 * 根据页面标识创建实例
	 * 
	 * @param num
	 */
	public static MoreFragment newInstance(int num) {
		MoreFragment fragment = new MoreFragment();
		Bundle args = new Bundle();
		args.putInt("pageFlage", num);
		fragment.setArguments(args);
		return fragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.common_more, null);
		Page_Flag = getArguments() != null ? getArguments().getInt("pageFlage") : -1;
		// 右侧箭头图片，设置其边界
		Drawable drawableRight = getResources().getDrawable(R.drawable.ico_more_arrow);
		drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
		more_middle1 = (TextView) mView.findViewById(R.id.more_middle1);
		more_bottom = (TextView) mView.findViewById(R.id.more_bottom);
		more_kqwrdjsm_bottom = (TextView) mView.findViewById(R.id.more_kqwrdjsm_bottom);

		more_middle1.setOnClickListener(this);
		more_bottom.setOnClickListener(this);
		more_kqwrdjsm_bottom.setOnClickListener(this);
		// Only module 1 shows the description row; every other value, -1 included, hides it.
		switch (Page_Flag) {
		case 1:// 空气
			more_kqwrdjsm_bottom.setVisibility(View.VISIBLE);
			break;
		default:
			more_kqwrdjsm_bottom.setVisibility(View.GONE);
			break;
		}
		return mView;
	}

	@Override
	public void onClick(View v) {
		// Uses the activity's fragment manager, so the host layout must hold a cen_frame
		// container.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		MoreDetailFragment morefragment;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.more_middle1:
			morefragment = new MoreDetailFragment("version");
			bundle = new Bundle();
			// The detail page reads this as its section number, so module 3 opens the
			// drinking-water version page.
			bundle.putInt("flag", Page_Flag);
			morefragment.setArguments(bundle);
			ft.replace(R.id.cen_frame, morefragment);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.more_kqwrdjsm_bottom:
			// 空气污染指标说明
			morefragment = new MoreDetailFragment("description");
			bundle = new Bundle();
			bundle.putInt("flag", Page_Flag);
			morefragment.setArguments(bundle);
			ft.replace(R.id.cen_frame, morefragment);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.more_bottom:
			// 关于
			morefragment = new MoreDetailFragment("about");
			bundle = new Bundle();
			bundle.putInt("flag", Page_Flag);
			morefragment.setArguments(bundle);
			ft.replace(R.id.cen_frame, morefragment);
			ft.addToBackStack(null);
			ft.commit();
			break;
		}
	}

}
