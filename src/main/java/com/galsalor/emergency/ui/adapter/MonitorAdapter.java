/*
 * Binds MonitorItem rows to the item_monitor layout. Name, address and time are copied as given,
 * and the state code becomes a Chinese label. The base adapter supplies the inflater, and this
 * class only creates holders and fills them.
 */
package com.galsalor.emergency.ui.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galsalor.emergency.R;
import com.galsalor.emergency.model.MonitorItem;
import com.galsalor.emergency.ui.adapter.base.BaseAdapter;
import com.galsalor.emergency.ui.video.VideoPreviewControlFragment;

/**
 * 监控点列表：名称、地址、布防状态及其时间
 */
public class MonitorAdapter extends BaseAdapter<MonitorItem> {

    public MonitorAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        return new Vh(inflater.inflate(R.layout.item_monitor, parent, false));
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int pos, MonitorItem data) {
        Vh vh = (Vh) holder;
        vh.tvName.setText(data.getName());
        vh.tvAddress.setText(data.getAddress());
        vh.tvTime.setText(data.getTime());
        // Arming, disarm and stay use the VideoPreviewControlFragment constants, so both classes
        // share one code scheme. Codes 2 and 3 show offline, and every other code, including 0,
        // shows unknown.
        switch (data.getState()) {
            case VideoPreviewControlFragment.DATA_TYPE_ARMING:
                vh.tvState.setText("布防");
                break;
            case VideoPreviewControlFragment.DATA_TYPE_DISARM:
                vh.tvState.setText("撤防");
                break;
            case VideoPreviewControlFragment.DATA_TYPE_STAY:
                vh.tvState.setText("留守");
                break;
            case 2:
            case 3:
                vh.tvState.setText("离线");
                break;
            default:
                vh.tvState.setText("未知");
        }
    }

    private static class Vh extends BaseAdapter.ViewHolder {
        /**
         * Java runs field initializers after the super constructor has stored itemView, so these
         * lookups can search the row view.
         */
        AppCompatTextView tvName = findView(R.id.tvMonitorName);
        AppCompatTextView tvAddress = findView(R.id.tvMonitorAddress);
        AppCompatTextView tvState = findView(R.id.tvMonitorState);
        AppCompatTextView tvTime = findView(R.id.tvMonitorTime);

        Vh(View itemView) {
            super(itemView);
        }
    }
}
