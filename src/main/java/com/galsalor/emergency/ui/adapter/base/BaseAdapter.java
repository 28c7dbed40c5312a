/*
 * Base RecyclerView adapter that keeps its items in its own list and can show one optional header
 * view at adapter position 0. Whenever a header is set, each adapter position is the data index
 * plus one, and every notify call, count and click position applies that offset. Subclasses build
 * and fill item rows through onCreate and onBind, while the header row is built and skipped here.
 * Item clicks are reported through OnItemClickListener with the data index, and the header spans
 * the full width in grid and staggered layouts.
 */
package com.galsalor.emergency.ui.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter position and data index differ by one while headerView is non-null.
     */
    protected List<T> mData = new ArrayList<>();

    protected Context context;
    protected LayoutInflater inflater;

    /**
     * A non-null value makes adapter position 0 the header row, and the insert, remove and click
     * math below shifts by one.
     */
    protected View headerView;
    protected OnItemClickListener onItemClickListener;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;


    public static class ViewHolder extends RecyclerView.ViewHolder {


        public ViewHolder(View itemView) {
            super(itemView);
        }


        /**
         * The return type is inferred at the call site, so asking for the wrong view type fails
         * with ClassCastException at the assignment.
         */
        protected final <T extends View> T findView(int viewId) {
            return itemView.findViewById(viewId);
        }
    }


    public BaseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Reports a new row at position 0, so the rows already shown move down by one.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
    }

    /**
     * Copies the entries into the adapter's own list; a null argument just leaves it empty, and
     * the whole list is then refreshed.
     */
    public void setData(List<T> data) {
        if (!mData.isEmpty()) {
            mData.clear();
        }
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * The removed range starts after the header: with a header and 5 items, adapter positions 1 to
     * 5 are removed.
     */
    public void clearData() {
        if (!mData.isEmpty()) {
            int count = mData.size();
            mData.clear();
            notifyItemRangeRemoved(headerView == null ? 0 : 1, count);
        }
    }

    /**
     * Example: header set, 3 items, 2 added gives posStart 3, so rows 4 and 5 are reported as
     * inserted.
     */
    public void addData(List<T> data) {
        if (data != null) {
            int posStart = mData.size();
            mData.addAll(data);
            //Adapter注册的观察者会调用对应的方法进行数据同步
            notifyItemRangeInserted(headerView == null ? posStart : posStart + 1, data.size());
        }
    }

    /**
     * Takes a data index, not an adapter position.
     */
    public T getData(int pos) {
        return mData.get(pos);
    }

    /**
     * Returns the live list, so changes made through it are not reported to the RecyclerView.
     */
    public List<T> getData() {
        return mData;
    }

    /**
     * Indexes outside the list are ignored without any notify.
     */
    public void removeData(int pos) {
        if (pos < 0 || pos >= mData.size()) {
            return;
        }
        mData.remove(pos);
        notifyItemRemoved(headerView == null ? pos : pos + 1);
    }

    /**
     * Only two types exist here, so onCreate receives TYPE_NORMAL for every item row.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headerView != null && viewType == TYPE_HEADER) {
            return new ViewHolder(headerView);
        }
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (headerView != null && getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        final int pos = getRealPosition(holder);
        //添加Item点击事件，在onBind之前设置，子类可以换成自己的监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, getRealPosition(holder));
                }
            }
        });
        onBind(holder, pos, getData(pos));
    }


    /**
     * 把 layoutManager 设置为 GridLayoutManager 多列的情况
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams && holder.getLayoutPosition() == 0) {
            StaggeredGridLayoutManager.LayoutParams p = ((StaggeredGridLayoutManager.LayoutParams) lp);
            p.setFullSpan(true);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The header adds one row: 4 items with a header give a count of 5.
     */
    @Override
    public int getItemCount() {
        if (headerView == null) {
            return mData.size();
        } else {
            return mData.size() + 1;
        }
    }

    /**
     * 用于各Adapter编写
     * 在onCreateViewHolder调用
     */
    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    /**
     * 用于各Adapter编写
     * 在onBindViewHolder调用
     */
    public abstract void onBind(RecyclerView.ViewHolder holder, int pos, T data);


    /**
     * 调用此方法获取实际holder在整个数据集合中的意义
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        // With a header, layout position 3 maps to data index 2, and the header itself maps to -1.
        int position = holder.getLayoutPosition();
        return headerView == null ? position : position - 1;
    }


    public interface OnItemClickListener {

        void onItemClick(View view, int pos);
    }
}
