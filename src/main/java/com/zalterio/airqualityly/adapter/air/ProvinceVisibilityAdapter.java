/*
 * Shows a ranked list of visibility readings, one row per AirVisibilityModel with a numbered ball
 * image, the station name, the visibility in kilometres and a sun or no-sun icon. The single row
 * layout is inflated only when no view is offered for reuse, and its child views are cached in a
 * ViewHolder tag so recycled rows are just refilled from the model at their position.
 */
package com.zalterio.airqualityly.adapter.air;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterio.airqualityly.model.AirVisibilityModel;
import com.zalterio.envds_jining_byly.R;

import java.util.List;

public class ProvinceVisibilityAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<AirVisibilityModel> list;
    /**
     * Indexed by row position, so the list can hold at most 17 rows.
     */
    private int[] image_index_ids=
            {
                    R.drawable.ball_1,
                    R.drawable.ball_2,
                    R.drawable.ball_3,
                    R.drawable.ball_4,
                    R.drawable.ball_5,
                    R.drawable.ball_6,
                    R.drawable.ball_7,
                    R.drawable.ball_8,
                    R.drawable.ball_9,
                    R.drawable.ball_10,
                    R.drawable.ball_11,
                    R.drawable.ball_12,
                    R.drawable.ball_13,
                    R.drawable.ball_14,
                    R.drawable.ball_15,
                    R.drawable.ball_16,
                    R.drawable.ball_17
            };
    public ProvinceVisibilityAdapter(LayoutInflater inflater, List<AirVisibilityModel> list) {
        super();
        this.inflater = inflater;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the AirVisibilityModel; getView reads the model from the list
        // itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.air_visibility_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.image_index = (ImageView) view.findViewById(R.id.image_index);
            viewHolder.txt_city = (TextView) view.findViewById(R.id.txt_city);
            viewHolder.txt_visibility = (TextView) view.findViewById(R.id.txt_visibility);
            viewHolder.image_level = (ImageView) view.findViewById(R.id.image_level);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        AirVisibilityModel airVisibilityModel = list.get(position);
        if (airVisibilityModel != null) {
            viewHolder.image_index.setImageResource(image_index_ids[position]);
            viewHolder.txt_city.setText(airVisibilityModel.strStName);
            // A missing or empty reading shows 能见度：-- instead of a number; otherwise the value is
            // followed by km, so 12 becomes 能见度：12km.
            if(airVisibilityModel.dVisibly!=null&&!airVisibilityModel.dVisibly.equals("")){
                viewHolder.txt_visibility.setText("能见度："+ airVisibilityModel.dVisibly + "km");
            }else{
                viewHolder.txt_visibility.setText("能见度：--");
            }
            // Only the exact string "1" selects ico_sun and any other non-empty value ico_nosun;
            // when strST is null or empty the icon is not set, so a recycled row keeps its
            // previous icon.
            if(airVisibilityModel.strST!=null&&!airVisibilityModel.strST.equals("")){
                if(airVisibilityModel.strST.equals("1")){
                    viewHolder.image_level.setImageResource(R.drawable.ico_sun);
                }else{
                    viewHolder.image_level.setImageResource(R.drawable.ico_nosun);
                }
            }
        }
        return view;
    }

    /**
     * Holds the four child views of one row so getView avoids repeated findViewById lookups.
     */
    public static class ViewHolder {
        ImageView image_index;
        TextView txt_city;
        TextView txt_visibility;
        ImageView image_level;
    }

}
