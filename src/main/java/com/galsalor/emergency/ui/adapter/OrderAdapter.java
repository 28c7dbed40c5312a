package com.galsalor.emergency.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galsalor.emergency.model.OrderInfo;
import com.galsalor.emergency.ui.adapter.base.BaseAdapter;

// SKELETON: to be completed
public class OrderAdapter extends BaseAdapter<OrderInfo> {
    public OrderAdapter(Context context) {
        super(context);
    }

    public void setClickListener(ClickListener clickListener) {
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int pos, OrderInfo data) {
    }

    public interface ClickListener {
        void click(int value, OrderInfo info);
    }
}
