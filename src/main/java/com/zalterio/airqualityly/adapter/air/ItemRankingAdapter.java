/*
 * Binds a list of AirRankingModel entries to list rows showing station name, average value and an
 * AQI label whose background comes from UtilTool.JudgeAir indexing province_iaqi. The page index
 * given to the constructor picks one of two row layouts and also decides whether the rank ball
 * image is set: only page 0 sets it. Rows are inflated once and their child views cached in a
 * ViewHolder tag for reuse.
 */
package com.zalterio.airqualityly.adapter.air;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterio.airqualityly.model.AirRankingModel;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.airqualityly.view.AlwaysMarqueeTextView;
import com.zalterio.envds_jining_byly.R;

import java.util.List;

public class ItemRankingAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<AirRankingModel> list;
    /**
     * page_index must be 0 or 1, as it indexes this two-entry array.
     */
    private int[] layouts = new int[]{
            R.layout.air_provinceitem_list_item,
            R.layout.air_cityitem_list_item
    };
    /**
     * On page 0 the row position indexes these 17 images, so that page can show at most 17 rows.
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
    //优良差
    private int[] province_iaqi =
            {
                    0,
                    R.drawable.aqi_text_1,
                    R.drawable.aqi_text_2,
                    R.drawable.aqi_text_3,
                    R.drawable.aqi_text_4,
                    R.drawable.aqi_text_5,
                    R.drawable.aqi_text_6
            };

    public ItemRankingAdapter(LayoutInflater inflater, List<AirRankingModel> list, int page_index) {
        super();
        this.inflater = inflater;
        this.list = list;
        this.page_index = page_index;
    }

    private int page_index;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(layouts[page_index], null);
            viewHolder = new ViewHolder();
            viewHolder.image_index = (ImageView) view.findViewById(R.id.image_index);
            // The station name view is cast to AlwaysMarqueeTextView, so the chosen layout's
            // txt_substation must be that type or the cast throws ClassCastException.
            viewHolder.txt_substation = (AlwaysMarqueeTextView) view.findViewById(R.id.txt_substation);
            viewHolder.txt_value= (TextView)view.findViewById(R.id.txt_value);
            viewHolder.txt_iaqi = (TextView) view.findViewById(R.id.txt_iaqi);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        AirRankingModel airRankingModel = list.get(position);
        if (airRankingModel != null) {
            // For any page other than 0 the image view is left as the layout or a recycled row set
            // it.
            switch(page_index){
                case 0:
                    viewHolder.image_index.setImageResource(image_index_ids[position]);
                    break;
            }
            // Name, value and AQI are shown as stored, with no trimming or null replacement.
            viewHolder.txt_substation.setText(airRankingModel.strStName);
            viewHolder.txt_value.setText(airRankingModel.strValueAvg);
            viewHolder.txt_iaqi.setText(airRankingModel.strAQI);
            // Empty, null or "--" AQI keeps the old background.
            if(airRankingModel.strAQI!=null&&!airRankingModel.strAQI.equals("")&&!airRankingModel.strAQI.equals("--")){
                // Entry 0 of province_iaqi is 0, meaning no background; JudgeAir's result must
                // stay within 0 to 6, and parseInt throws on any other non-numeric text.
                viewHolder.txt_iaqi.setBackgroundResource(
                        province_iaqi[
                                UtilTool.JudgeAir(
                                        Integer.parseInt(airRankingModel.strAQI))]);
            }
        }
        return view;

    }

    /**
     * Caches the child views of one inflated row; the marquee type matches the cast made when the
     * row is first built.
     */
    public static class ViewHolder {
        ImageView image_index;
        AlwaysMarqueeTextView txt_substation;
        TextView txt_iaqi;
        TextView txt_value;
    }

}
