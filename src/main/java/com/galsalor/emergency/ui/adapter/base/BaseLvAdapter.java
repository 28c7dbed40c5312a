/*
 * ListView-style base adapter holding its own list and an inflater built from the given context.
 * setData replaces the contents, clearData empties them and addData appends, each calling
 * notifyDataSetChanged for a full refresh.
 */
package com.galsalor.emergency.ui.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLvAdapter<T> extends android.widget.BaseAdapter {


    protected List<T> mData = new ArrayList<>();
    protected LayoutInflater mInflater;


    protected Context mContext;


    public void setData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored without a refresh.
     */
    public void addData(List<T> data) {
        if (data != null) {
            mData.addAll(data);
            notifyDataSetChanged();
        }

    }


    public BaseLvAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

}
