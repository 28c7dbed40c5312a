package com.galsalor.emergency.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galsalor.emergency.model.ServiceInfo;
import com.galsalor.emergency.ui.adapter.base.BaseAdapter;

// SKELETON: to be completed
public class ServiceAdapter extends BaseAdapter<ServiceInfo> {
    public ServiceAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int pos, ServiceInfo data) {
    }
}
