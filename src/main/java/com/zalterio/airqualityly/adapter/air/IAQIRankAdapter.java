/*
 * Feeds a ranked list of stations into a list view, one row per RankModel, with a numbered ball
 * image, the station name, a value and a colour-coded AQI label. The constructor fixes the list
 * and a page index that picks which of three row layouts every row uses. getView inflates that
 * layout only when no row is offered for reuse, caches its child views in a ViewHolder, then fills
 * them from the model at the same position. The AQI text becomes a background by passing its
 * integer to UtilTool.JudgeAir and using the result as an index into province_iaqi.
 */
package com.zalterio.airqualityly.adapter.air;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterio.airqualityly.model.RankModel;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.envds_jining_byly.R;

import java.util.List;

public class IAQIRankAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<RankModel> list;
    /**
     * Indexed by page_index, so the page index passed to the constructor must be 0, 1 or 2.
     */
    private int[] layouts = new int[]{
            R.layout.air_provinceitem_list_item,
            R.layout.air_cityitem_list_item,
            R.layout.air_downtownitem_list_item
    };
    /**
     * Row position indexes this array directly, so the list may hold at most 28 rows.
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
                    R.drawable.ball_17,
                    R.drawable.ball_18,
                    R.drawable.ball_19,
                    R.drawable.ball_20,
                    R.drawable.ball_21,
                    R.drawable.ball_22,
                    R.drawable.ball_23,
                    R.drawable.ball_24,
                    R.drawable.ball_25,
                    R.drawable.ball_26,
                    R.drawable.ball_27,
                    R.drawable.ball_28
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

    public IAQIRankAdapter(LayoutInflater inflater, List<RankModel> list, int page_index) {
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
        // Returns the position itself rather than the RankModel, so a caller wanting the model
        // must read it from the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null view means no row is available for reuse, so the layout is inflated and its child
        // views are looked up once and stored in the tag; recycled rows skip the lookups.
        if (view == null) {
            view = inflater.inflate(layouts[page_index], null);
            viewHolder = new ViewHolder();
            viewHolder.image_index = (ImageView) view.findViewById(R.id.image_index);
            viewHolder.txt_substation = (TextView) view.findViewById(R.id.txt_substation);
            viewHolder.txt_value= (TextView)view.findViewById(R.id.txt_value);
            viewHolder.txt_iaqi = (TextView) view.findViewById(R.id.txt_iaqi);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        RankModel rankModel = list.get(position);
        if (rankModel != null) {
            viewHolder.image_index.setImageResource(image_index_ids[position]);

            // Keeps only the text after the last hyphen, so "A-B-C" shows "C"; a name with no
            // hyphen is shown whole.
            String[] temp_stName = rankModel.STNAME.split("-");
            viewHolder.txt_substation.setText(temp_stName[temp_stName.length - 1]);

            viewHolder.txt_value.setText(rankModel.VAL == null ? "--" : rankModel.VAL.trim());

            viewHolder.txt_iaqi.setText(rankModel.AQI);
            // Only numeric AQI values reach parseInt; empty or "--" clear the background.
            if(rankModel.AQI!=null&&!rankModel.AQI.equals("")&&!rankModel.AQI.equals("--")){
                // JudgeAir's result must lie within 0 to 6 to index province_iaqi, where entry 0
                // means no background; any non-numeric AQI other than the two guarded strings
                // makes parseInt throw NumberFormatException.
                viewHolder.txt_iaqi.setBackgroundResource(
                        province_iaqi[
                                UtilTool.JudgeAir(
                                        Integer.parseInt(rankModel.AQI))]);
            } else {
                viewHolder.txt_iaqi.setBackgroundResource(0);
            }
        }
        return view;

    }

    /**
     * Holds a row's child views so a recycled row can be refilled without repeated findViewById
     * calls.
     */
    public static class ViewHolder {
        ImageView image_index;
        TextView txt_substation;
        TextView txt_iaqi;
        TextView txt_value;
    }

}
