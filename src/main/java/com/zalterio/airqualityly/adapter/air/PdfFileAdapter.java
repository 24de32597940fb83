/*
 * Lists uploaded PDF files, one row per PdfFileModel showing the file name, a readable size from
 * bytes2kb and the upload time rewritten into a short month-day-hour-minute form. Rows are
 * inflated from pdf_file_item once and their text views cached in a ViewHolder tag.
 */
package com.zalterio.airqualityly.adapter.air;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterio.airqualityly.model.PdfFileModel;
import com.zalterio.envds_jining_byly.R;

import java.math.BigDecimal;
import java.util.List;

public class PdfFileAdapter extends BaseAdapter {

    private List<PdfFileModel> list;
    private Context mContext;

    public PdfFileAdapter(Context context , List<PdfFileModel> mList){
        list = mList;
        mContext = context;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder = null;
        if(view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.pdf_file_item,null);
            mViewHolder = new ViewHolder();
            mViewHolder.mTextView = (TextView) view
                    .findViewById(R.id.pdf_item);
            mViewHolder.mFileLenth = (TextView) view
                    .findViewById(R.id.file_lenth);
            mViewHolder.mTime = (TextView) view
                    .findViewById(R.id.creat_time);

            view.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder) view.getTag();
        }
        mViewHolder.mTextView.setText(list.get(i).File_Name);
        mViewHolder.mFileLenth.setText(bytes2kb(list.get(i).File_Size.longValue()));
        String time = list.get(i).Upload_Time;
        // Upload_Time is expected as year/month/day hour:minute:second; cutting at the last colon
        // drops the seconds, and the string must contain a colon or substring throws.
        time = time.substring(0, time.lastIndexOf(":"));
        // Drops everything up to the first slash (the year), then slashes become 月, the space 日
        // and the colon 时, so month/day hour:minute ends as month月day日hour时minute分.
        time = time.substring(time.indexOf("/") + 1,time.length());
        time = time.replace("/","月");
        time = time.replace(" ","日");
        time = time.replace(":","时");
        time = time + "分";
        mViewHolder.mTime.setText(time);

        return view;
    }
    public static class ViewHolder{
        public TextView mTextView;
        public TextView mTime;
        public TextView mFileLenth;

    }



    /**
     * Divides by 1048576 with two decimals rounded up and returns MB only when the result exceeds
     * 1, else recomputes in units of 1024: 1572864 bytes gives "1.5MB", exactly 1048576 gives 1.00
     * and falls through to "1024.0KB", and 500 gives "0.49KB".
     */
    public static String bytes2kb(long bytes) {

        BigDecimal filesize = new BigDecimal(bytes);

        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValueFloat = (filesize.divide(megabyte, 2,
                BigDecimal.ROUND_UP)).floatValue();
        if (returnValueFloat > 1)

            return returnValueFloat + "MB";

        BigDecimal kilobyte = new BigDecimal(1024);

        returnValueFloat = (filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP))
                .floatValue();

        return returnValueFloat + "KB";

    }
}
