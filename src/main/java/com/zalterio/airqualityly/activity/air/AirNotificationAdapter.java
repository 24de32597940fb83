/*
 * Feeds a ListView of notices. Each row is inflated from air_notification_adapter and shows the
 * item's C4531_NAME as the notice text and C4531_MONTH as its time. The backing list is read
 * directly on every call, so changes to it appear once the adapter is notified.
 */
package com.zalterio.airqualityly.activity.air;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalterio.airqualityly.model.NotificationModel;
import com.zalterio.envds_jining_byly.R;

import java.util.List;

/**
 * 空气质量-通知公告
 */
public class AirNotificationAdapter extends BaseAdapter {

    private List<NotificationModel> list;
    private LayoutInflater inflater;
    private String pageflag;

    /**
     * The list is kept by reference, not copied, and getCount and getView read it on each call.
     */
    public AirNotificationAdapter(Context context,
                                  List<NotificationModel> list, String pageflag) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.pageflag = pageflag;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids do not follow items if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // A recycled row already carries its ViewHolder in its tag, so the lookups by id run only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.air_notification_adapter,
                    null);
            holder = new ViewHolder();
            holder.air_notice = (TextView) convertView
                    .findViewById(R.id.air_notice);
            holder.air_time = (TextView) convertView.findViewById(R.id.air_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String notification_time = list.get(position).C4531_MONTH;
        holder.air_notice.setText(list.get(position).C4531_NAME);
        holder.air_time.setText(notification_time);
        return convertView;
    }

    private class ViewHolder {
        TextView air_notice;
        TextView air_time;
    }
}
