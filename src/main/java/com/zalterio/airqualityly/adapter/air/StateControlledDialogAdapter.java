/*
 * Adapts a list of real-time air readings into rows for a dialog list. Each getView call inflates
 * a new row and builds a ViewHolder for it; nothing is reused from convertView. It then finds the
 * highest pollutant sub-index in the reading and turns that into an icon through getPicByLev and
 * the levPics table. Every text cell falls back to "--" when its field is null or empty.
 */
package com.zalterio.airqualityly.adapter.air;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterio.airqualityly.model.AirRealTimeModel;
import com.zalterio.envds_jining_byly.R;

import java.util.List;

public class StateControlledDialogAdapter extends BaseAdapter {
    /**
     * Kept as passed, not copied; getCount and getView read it on every call, so the caller's
     * later changes show up on the next layout pass.
     */
    private List<AirRealTimeModel> list;
    private Context context;
    private LayoutInflater vInflater;
    /**
     * Indexed by getPicByLev, which returns 1 to 6, so the -1 at index 0 is never read.
     */
    private int levPics[] = {-1,
            R.drawable.ico_daily_1, R.drawable.ico_daily_2,
            R.drawable.ico_daily_3, R.drawable.ico_daily_4,
            R.drawable.ico_daily_5, R.drawable.ico_daily_6
    };

    public StateControlledDialogAdapter(Context context, List<AirRealTimeModel> listinfo) {
        this.context = context;
        this.list = listinfo;
        // The inflater is fetched once here and used by every getView call.
        vInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the model, so callers that need the reading must
        // index the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Static holder that looks up each row view once; here a new one is built per getView call,
     * because rows are not recycled.
     */
    public static class ViewHolder {
        TextView pname;
        ImageView img;
        TextView sywrw;
        TextView api;
        TextView pm10;
        TextView pm2_5;
        TextView so2;
        TextView no2;
        TextView co;
        TextView o3;
        TextView sub_id;
        TextView kzjb;

        public ViewHolder(View convertView) {
            pname = (TextView) convertView.findViewById(R.id.air_home_page_site_name);
            img = (ImageView) convertView.findViewById(R.id.air_home_page_site_img);
            sywrw = (TextView) convertView.findViewById(R.id.air_home_page_site_sywrw);
            api = (TextView) convertView.findViewById(R.id.air_home_page_site_api);
            pm10 = (TextView) convertView.findViewById(R.id.air_home_page_site_pm10);
            pm2_5 = (TextView) convertView.findViewById(R.id.air_home_page_site_pm2_5);
            so2 = (TextView) convertView.findViewById(R.id.air_home_page_site_so2);
            no2 = (TextView) convertView.findViewById(R.id.air_home_page_site_no2);
            co = (TextView) convertView.findViewById(R.id.air_home_page_site_co);
            o3 = (TextView) convertView.findViewById(R.id.air_home_page_site_o3);
            sub_id = (TextView) convertView.findViewById(R.id.sub_id);
            kzjb = (TextView) convertView.findViewById(R.id.air_home_page_site_kzjb);
        }

        /**
         * Maps an index to a band from 1 to 6: up to 50 is 1, 51–100 is 2, 101–150 is 3, 151–200
         * is 4, 201–300 is 5, and above 300 is 6. For example, 175 gives 4 and so ico_daily_4. A
         * zero or negative index gives 1, and the final check is true whenever it is reached.
         */
        private int getPicByLev(int maxaqi) {
            int result = 1;
            if (maxaqi > 50) {
                if (maxaqi <= 100) {
                    result = 2;
                } else if (maxaqi <= 150) {
                    result = 3;
                } else if (maxaqi <= 200) {
                    result = 4;
                } else if (maxaqi <= 300) {
                    result = 5;
                } else if (maxaqi > 300) {
                    result = 6;
                }
            }
            return result;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is replaced unconditionally. Passing parent with attachToRoot false lets the
        // list's layout params apply without adding the row to it.
        convertView = vInflater.inflate(R.layout.air_state_controlled_dialog_list_item, parent, false);

        ViewHolder v = new ViewHolder(convertView);
        // list.get throws for an out-of-range position. A null entry returns the freshly inflated
        // row with only its layout defaults.
        AirRealTimeModel m = list.get(position);
        if (m != null) {
            // Here a "--" sub-index still counts as present; it is only skipped in the parsing
            // below.
            if ((m.PM2_5Iaqi != null && !m.PM2_5Iaqi.equals(""))
                    || (m.PM10Iaqi != null && !m.PM10Iaqi.equals(""))
                    || (m.SO2Iaqi != null && !m.SO2Iaqi.equals(""))
                    || (m.NO2Iaqi != null && !m.NO2Iaqi.equals(""))
                    || (m.COIaqi != null && !m.COIaqi.equals(""))
                    || (m.O3_8Iaqi != null && !m.O3_8Iaqi.equals(""))) {
                // The checks below keep the highest sub-index and its pollutant name. The
                // comparison is strict, so on a tie the pollutant checked first wins, in this
                // order: PM10, PM2.5, SO2, NO2, CO, O3_8. "--" is skipped; Integer.valueOf throws
                // NumberFormatException on any other non-integer text, such as "12.5".
                int maxaqi = 0;
                String sywrw = "";
                if (m.PM10Iaqi != null && !m.PM10Iaqi.equals("") && !m.PM10Iaqi.equals("--")) {
                    if (maxaqi < Integer.valueOf(m.PM10Iaqi)) {
                        maxaqi = Integer.valueOf(m.PM10Iaqi);
                        sywrw = m.AirPM10Name;
                    }
                }
                if (m.PM2_5Iaqi != null && !m.PM2_5Iaqi.equals("") && !m.PM2_5Iaqi.equals("--")) {
                    if (maxaqi < Integer.valueOf(m.PM2_5Iaqi)) {
                        maxaqi = Integer.valueOf(m.PM2_5Iaqi);
                        sywrw = m.AirPM2_5Name;
                    }
                }
                if (m.SO2Iaqi != null && !m.SO2Iaqi.equals("") && !m.SO2Iaqi.equals("--")) {
                    if (maxaqi < Integer.valueOf(m.SO2Iaqi)) {
                        maxaqi = Integer.valueOf(m.SO2Iaqi);
                        sywrw = m.AirSO2Name;
                    }
                }
                if (m.NO2Iaqi != null && !m.NO2Iaqi.equals("") && !m.NO2Iaqi.equals("--")) {
                    if (maxaqi < Integer.valueOf(m.NO2Iaqi)) {
                        maxaqi = Integer.valueOf(m.NO2Iaqi);
                        sywrw = m.AirNO2Name;
                    }
                }
                if (m.COIaqi != null && !m.COIaqi.equals("") && !m.COIaqi.equals("--")) {
                    if (maxaqi < Integer.valueOf(m.COIaqi)) {
                        maxaqi = Integer.valueOf(m.COIaqi);
                        sywrw = m.AirCOName;
                    }
                }
                if (m.O3_8Iaqi != null && !m.O3_8Iaqi.equals("") && !m.O3_8Iaqi.equals("--")) {
                    if (maxaqi < Integer.valueOf(m.O3_8Iaqi)) {
                        maxaqi = Integer.valueOf(m.O3_8Iaqi);
                        sywrw = m.AirO3_8Name;
                    }
                }
                // The result is shown only if a PM2.5, PM10 or SO2 sub-index is present. When only
                // NO2, CO or O3_8 have one, the maximum is computed but the api, icon and
                // pollutant views keep their layout defaults. When every present value is "--",
                // maxaqi stays 0, so "0" and the band-1 icon are shown.
                if ((m.PM2_5Iaqi != null && !m.PM2_5Iaqi.equals("")) || (m.PM10Iaqi != null && !m.PM10Iaqi.equals(""))
                        || (m.SO2Iaqi != null && !m.SO2Iaqi.equals(""))) {
                    v.api.setText(""+maxaqi);
                    v.img.setImageResource(levPics[v.getPicByLev(maxaqi)]);
                    // The primary pollutant is named only above 50. For example, a maximum of 45
                    // shows "首要污染物:--" even if a name was found.
                    v.sywrw.setText(sywrw != null && !"".equals(sywrw) && maxaqi > 50 ? "首要污染物:" + sywrw : "首要污染物:--");
                }

            }
            v.pname.setText(m.pName != null && ! "".equals(m.pName) ? m.pName : "--");
            //371 站点显示为清洁对照点
            if ("371".equals(m.SubID)) {
                // For site 371 the fixed label replaces KZJB, but only when KZJB itself is
                // non-empty; otherwise the cell is blank.
                v.kzjb.setText(m.KZJB != null && ! "".equals(m.KZJB) ? "[清洁对照点]" : "");
            } else {
                v.kzjb.setText(m.KZJB != null && ! "".equals(m.KZJB) ? "[" + m.KZJB + "]" : "");
            }
            v.pm10.setText(m.PM10value != null && ! "".equals(m.PM10value) ? m.PM10value : "--");
            v.pm2_5.setText(m.PM2_5value != null && ! "".equals(m.PM2_5value) ? m.PM2_5value : "--");
            v.so2.setText(m.SO2value != null && ! "".equals(m.SO2value) ? m.SO2value : "--");
            v.no2.setText(m.NO2value != null && ! "".equals(m.NO2value) ? m.NO2value : "--");
            v.co.setText(m.COvalue != null && ! "".equals(m.COvalue) ? m.COvalue : "--");
            // The O3 cell shows O3_1value, while the ranking above reads O3_8Iaqi.
            v.o3.setText(m.O3_1value != null && ! "".equals(m.O3_1value) ? m.O3_1value : "--");
            // SubID gets the same "--" fallback as the readings.
            v.sub_id.setText(m.SubID != null && ! "".equals(m.SubID)? m.SubID : "--");
        }

        // The new row is returned even when the model was null.
        return convertView;
    }
}
