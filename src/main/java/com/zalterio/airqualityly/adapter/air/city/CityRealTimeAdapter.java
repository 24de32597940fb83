/*
 * Binds per-city real-time air readings to list rows. It recycles views through a tagged
 * ViewHolder and styles labels with two Roboto fonts loaded from assets in the constructor.
 * getView takes the largest of seven pollutant sub-indices. It then asks UtilTool.JudgeAir for an
 * index into the background and text-colour tables, and UtilTool.JudgeAirLevel for the level text.
 * Concentrations get a unit suffix and pass through UtilTool.getNewString, with "--" when missing.
 */
package com.zalterio.airqualityly.adapter.air.city;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterio.airqualityly.model.AirRealTimeModel;
import com.zalterio.airqualityly.util.UtilTool;
import com.zalterio.envds_jining_byly.R;

import java.util.List;

public class CityRealTimeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Set in the constructor and read by ViewHolder's constructor, so both typefaces exist before
     * any row is built.
     */
    Typeface typeFace_Thin;
    Typeface typeFace_Light;
    /**
     * Obtained once in the constructor.
     */
    private LayoutInflater inflater;
    /**
     * 城市实时数据信息
     */
    private List<AirRealTimeModel> realTimeList;

    //空气质量评级背景、主要为空气质量等级
    private int province_aqi[] = {
            0,
            R.drawable.aqi_text_1,
            R.drawable.aqi_text_2,
            R.drawable.aqi_text_3,
            R.drawable.aqi_text_4,
            R.drawable.aqi_text_5,
            R.drawable.aqi_text_6
    };

    //空气质量评级字体颜色
    private int province_aqi_text_color[] = {
            0,
            R.color.aircolor1,
            R.color.aircolor2,
            R.color.aircolor3,
            R.color.aircolor4,
            R.color.aircolor5,
            R.color.aircolor6
    };

    public CityRealTimeAdapter(Context context, List<AirRealTimeModel> realTimeList) {
        this.context = context;
        this.realTimeList = realTimeList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both fonts are loaded once per adapter and shared by every recycled row.
        typeFace_Thin = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
        typeFace_Light = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public int getCount() {
        return realTimeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers must read realTimeList directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is created and tagged only when a row is first inflated; recycled rows get it
        // back from the tag. Every field must therefore be set on each call, or a recycled row
        // keeps the previous position's text. This also happens for a null model, which skips all
        // binding.
        if (convertView == null) {
            // Inflated with no parent, so the layout params on the item root are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.city_air_real_time_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Throws for an out-of-range position.
        AirRealTimeModel airRealTimeModel = realTimeList.get(position);
        if (airRealTimeModel != null) {
            // pName must be non-null, since equals is called on it. "济宁" is shown as "市城区"; any
            // other name is shown as is.
            holder.city_name.setText(airRealTimeModel.pName.equals("济宁")?"市城区":airRealTimeModel.pName);
            // Stays 0 when no sub-index parses to a positive value, which selects the no-data
            // branch below.
            int maxAqi = 0;
            String sywrw = "";
            // This check includes O3_1Iaqi, so seven sub-indices are considered, and "--" still
            // counts as present here.
            if ((airRealTimeModel.PM2_5Iaqi != null && !airRealTimeModel.PM2_5Iaqi.equals(""))
                    || (airRealTimeModel.PM10Iaqi != null && !airRealTimeModel.PM10Iaqi.equals(""))
                    || (airRealTimeModel.SO2Iaqi != null && !airRealTimeModel.SO2Iaqi.equals(""))
                    || (airRealTimeModel.NO2Iaqi != null && !airRealTimeModel.NO2Iaqi.equals(""))
                    || (airRealTimeModel.COIaqi != null && !airRealTimeModel.COIaqi.equals(""))
                    || (airRealTimeModel.O3_1Iaqi != null && !airRealTimeModel.O3_1Iaqi.equals(""))
                    || (airRealTimeModel.O3_8Iaqi != null && !airRealTimeModel.O3_8Iaqi.equals(""))
                    ) {
                // Keeps the largest sub-index. Because the comparison is strict, ties go to the
                // first pollutant checked, in this order: PM10, PM2.5, SO2, NO2, CO, O3_1, O3_8.
                // A "--" sub-index is skipped; Integer.valueOf throws on other non-integer text.
                if (airRealTimeModel.PM10Iaqi != null && !airRealTimeModel.PM10Iaqi.equals("") && !airRealTimeModel.PM10Iaqi.equals("--")) {
                    if (maxAqi < Integer.valueOf(airRealTimeModel.PM10Iaqi)) {
                        maxAqi = Integer.valueOf(airRealTimeModel.PM10Iaqi);
                        // PM10 uses the literal label, while every other pollutant takes its name
                        // from the model.
                        sywrw = "PM10";
                    }
                }
                if (airRealTimeModel.PM2_5Iaqi != null && !airRealTimeModel.PM2_5Iaqi.equals("") && !airRealTimeModel.PM2_5Iaqi.equals("--")) {
                    if (maxAqi < Integer.valueOf(airRealTimeModel.PM2_5Iaqi)) {
                        maxAqi = Integer.valueOf(airRealTimeModel.PM2_5Iaqi);
                        sywrw = airRealTimeModel.AirPM2_5Name;
                    }
                }

                if (airRealTimeModel.SO2Iaqi != null && !airRealTimeModel.SO2Iaqi.equals("") && !airRealTimeModel.SO2Iaqi.equals("--")) {
                    if (maxAqi < Integer.valueOf(airRealTimeModel.SO2Iaqi)) {
                        maxAqi = Integer.valueOf(airRealTimeModel.SO2Iaqi);
                        sywrw = airRealTimeModel.AirSO2Name;
                    }
                }

                if (airRealTimeModel.NO2Iaqi != null && !airRealTimeModel.NO2Iaqi.equals("") && !airRealTimeModel.NO2Iaqi.equals("--")) {
                    if (maxAqi < Integer.valueOf(airRealTimeModel.NO2Iaqi)) {
                        maxAqi = Integer.valueOf(airRealTimeModel.NO2Iaqi);
                        sywrw = airRealTimeModel.AirNO2Name;
                    }
                }

                if (airRealTimeModel.COIaqi != null && !airRealTimeModel.COIaqi.equals("") && !airRealTimeModel.COIaqi.equals("--")) {
                    if (maxAqi < Integer.valueOf(airRealTimeModel.COIaqi)) {
                        maxAqi = Integer.valueOf(airRealTimeModel.COIaqi);
                        sywrw = airRealTimeModel.AirCOName;
                    }
                }

                if (airRealTimeModel.O3_1Iaqi != null && !airRealTimeModel.O3_1Iaqi.equals("") && !airRealTimeModel.O3_1Iaqi.equals("--")) {
                    if (maxAqi < Integer.valueOf(airRealTimeModel.O3_1Iaqi)) {
                        maxAqi = Integer.valueOf(airRealTimeModel.O3_1Iaqi);
                        sywrw = airRealTimeModel.AirO3_1Name;
                    }
                }

                if (airRealTimeModel.O3_8Iaqi != null && !airRealTimeModel.O3_8Iaqi.equals("") && !airRealTimeModel.O3_8Iaqi.equals("--")) {
                    if (maxAqi < Integer.valueOf(airRealTimeModel.O3_8Iaqi)) {
                        maxAqi = Integer.valueOf(airRealTimeModel.O3_8Iaqi);
                        sywrw = airRealTimeModel.AirO3_8Name;
                    }
                }
            }

            // The unit is appended before getNewString sees the text. For example, PM10value "35"
            // passes "35 μg/m3" to it.
            holder.city_pm10.setText(airRealTimeModel.PM10value != null && ! "".equals(airRealTimeModel.PM10value) ? UtilTool.getNewString(airRealTimeModel.PM10value + " μg/m3") : "--");
            holder.city_pm2_5.setText(airRealTimeModel.PM2_5value != null && ! "".equals(airRealTimeModel.PM2_5value) ? UtilTool.getNewString(airRealTimeModel.PM2_5value + " μg/m3") : "--");
            holder.city_so2.setText(airRealTimeModel.SO2value != null && ! "".equals(airRealTimeModel.SO2value) ? UtilTool.getNewString(airRealTimeModel.SO2value + " μg/m3") : "--");
            holder.city_no2.setText(airRealTimeModel.NO2value != null && ! "".equals(airRealTimeModel.NO2value) ? UtilTool.getNewString(airRealTimeModel.NO2value + " μg/m3") : "--");
            // CO is labelled in mg/m3, unlike the other pollutants.
            holder.city_co.setText(airRealTimeModel.COvalue != null && ! "".equals(airRealTimeModel.COvalue) ? UtilTool.getNewString(airRealTimeModel.COvalue + " mg/m3") : "--");
            holder.city_o3.setText(airRealTimeModel.O3_1value != null && ! "".equals(airRealTimeModel.O3_1value) ? UtilTool.getNewString(airRealTimeModel.O3_1value + " μg/m3") : "--");
            // No fallback here; a null SubID makes TextView show empty text.
            holder.city_stcode.setText(airRealTimeModel.SubID);

            // Example: sub-indices 80 and 120 give maxAqi 120. Then JudgeAir(120) picks the same
            // slot in both tables, and the background and text colour come from that slot. Index 0
            // in each table holds 0.
            if (maxAqi > 0) {
                holder.city_aqi.setText(maxAqi + "");
                holder.city_wrdj.setText(UtilTool.JudgeAirLevel(maxAqi + ""));
                holder.city_wrdj.setBackgroundResource(province_aqi[UtilTool.JudgeAir(maxAqi)]);
                // Names the pollutant only when the maximum exceeds 50. For example, maxAqi 40
                // shows "首要污染物:--".
                holder.city_sywrw.setText(sywrw != null && ! "".equals(sywrw) && maxAqi > 50 ? "首要污染物:" + sywrw : "首要污染物:--");
                // The colour table holds resource ids, so getColor resolves them to colour values.
                holder.city_aqi.setTextColor(context.getResources().getColor(province_aqi_text_color[UtilTool.JudgeAir(maxAqi)]));
            } else {
                //没有数据时不展示颜色等级
                holder.city_aqi.setText("--");
                // White text is set explicitly because a recycled row may still carry a level
                // colour from another reading.
                holder.city_aqi.setTextColor(context.getResources().getColor(android.R.color.white));
                holder.city_wrdj.setText(UtilTool.JudgeAirLevel(""));
                // The level background comes from the slot JudgeAir picks for 2, the same as for a
                // real index of 2. The label comes from JudgeAirLevel with an empty string.
                holder.city_wrdj.setBackgroundResource(province_aqi[UtilTool.JudgeAir(2)]);
                holder.city_sywrw.setText("首要污染物:--");
            }
        }

        return convertView;
    }

    /**
     * Inner, non-static class, so its constructor can read the adapter's typeface fields. Only the
     * AQI number (Thin) and the pollutant caption views (Light) get custom fonts; the value views
     * keep the layout's font.
     */
    public class ViewHolder {
        TextView city_name;
        TextView city_stcode;
        TextView city_aqi;
        TextView city_wrdj;
        TextView city_sywrw;
        TextView city_pm2_5_text;
        TextView city_pm2_5;
        TextView city_pm10_text;
        TextView city_pm10;
        TextView city_no2;
        TextView city_no2_text;
        TextView city_so2;
        TextView city_so2_text;
        TextView city_co;
        TextView city_co_text;
        TextView city_o3_text;
        TextView city_o3;

        /**
         * Any id missing from the item layout makes the setTypeface calls below throw.
         */
        public ViewHolder(View convertView) {
            city_name = (TextView) convertView.findViewById(R.id.city_name);
            city_stcode = (TextView) convertView.findViewById(R.id.city_stcode);
            city_aqi = (TextView) convertView.findViewById(R.id.city_aqi);
            city_aqi.setTypeface(typeFace_Thin);
            city_wrdj = (TextView) convertView.findViewById(R.id.city_wrdj);
            city_sywrw = (TextView) convertView.findViewById(R.id.city_sywrw);
            city_pm2_5_text = (TextView) convertView.findViewById(R.id.city_pm2_5_text);
            city_pm2_5 = (TextView) convertView.findViewById(R.id.city_pm2_5);
            city_pm2_5_text.setTypeface(typeFace_Light);
            city_pm10_text = (TextView) convertView.findViewById(R.id.city_pm10_text);
            city_pm10 = (TextView) convertView.findViewById(R.id.city_pm10);
            city_pm10_text.setTypeface(typeFace_Light);
            city_no2 = (TextView) convertView.findViewById(R.id.city_no2);
            city_no2_text = (TextView) convertView.findViewById(R.id.city_no2_text);
            city_no2_text.setTypeface(typeFace_Light);
            city_so2 = (TextView) convertView.findViewById(R.id.city_so2);
            city_so2_text = (TextView) convertView.findViewById(R.id.city_so2_text);
            city_so2_text.setTypeface(typeFace_Light);
            city_co = (TextView) convertView.findViewById(R.id.city_co);
            city_co_text = (TextView) convertView.findViewById(R.id.city_co_text);
            city_co_text.setTypeface(typeFace_Light);
            city_o3_text = (TextView) convertView.findViewById(R.id.city_o3_text);
            city_o3 = (TextView) convertView.findViewById(R.id.city_o3);
            city_o3_text.setTypeface(typeFace_Light);
        }
    }
}
