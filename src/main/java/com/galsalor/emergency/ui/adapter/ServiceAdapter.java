/*
 * Shows each ServiceInfo plan in the live_item_service layout as a name and a price-per-term line.
 */
package com.galsalor.emergency.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsalor.emergency.R;
import com.galsalor.emergency.model.ServiceInfo;
import com.galsalor.emergency.ui.adapter.base.BaseAdapter;

/**
 * 增值服务套餐列表
 */
public class ServiceAdapter extends BaseAdapter<ServiceInfo> {
    public ServiceAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.live_item_service, parent, false));
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int pos, ServiceInfo data) {
        // These views are looked up on every bind instead of being cached in a holder class.
        TextView name = holder.itemView.findViewById(R.id.live_service_name);
        TextView price = holder.itemView.findViewById(R.id.live_service_price);
        name.setText(data.getServiceName());
        // For example, price "99" and term "year" render as ￥99/year; a null value appears as the
        // text null.
        price.setText(String.format("￥%s/%s", data.getServicePrice(), data.getServiceTerm()));
    }
}
