/*
 * Binds OrderInfo rows to item_order, showing store, service, price with a currency sign, and a
 * status label from orderstate. The detail and pay buttons of each row pass that row's OrderInfo
 * and a click code to one ClickListener, so the host decides what each button does.
 */
package com.galsalor.emergency.ui.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galsalor.emergency.R;
import com.galsalor.emergency.model.OrderInfo;
import com.galsalor.emergency.ui.adapter.base.BaseAdapter;

/**
 * 订单列表：门店、服务、金额和状态；待支付的订单显示支付按钮
 */
public class OrderAdapter extends BaseAdapter<OrderInfo> {
    /**
     * 按钮的点击值：1 查看详情，2 支付
     */
    private static final int CLICK_DETAIL = 1;
    private static final int CLICK_PAY = 2;

    /**
     * Must be set through setClickListener before any row is tapped, because the button lambdas
     * call it directly.
     */
    private ClickListener clickListener;

    public OrderAdapter(Context context) {
        super(context);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        return new Vh(inflater.inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int pos, OrderInfo data) {
        Vh vh = (Vh) holder;
        vh.tvStoreName.setText(data.getTerminalname());
        vh.tvServiceName.setText(data.getServicename());
        vh.tvOrderPrice.setText("￥" + data.getOrderprice());
        // 0 is pending and 1 is succeeded; any other value, for example 2, falls through to
        // closed.
        if (data.getOrderstate() == 0) {
            vh.tvOrderStatus.setText("待支付");
        } else if (data.getOrderstate() == 1) {
            vh.tvOrderStatus.setText("交易成功");
        } else {
            vh.tvOrderStatus.setText("交易关闭");
        }
        // Visibility is set on every bind because holders are recycled; otherwise the visible pay
        // button from a pending row would stay on a reused holder showing a paid order.
        vh.btPay.setVisibility(data.getOrderstate() == 0 ? View.VISIBLE : View.GONE);
        // Listeners are assigned again on each bind so that a recycled holder reports its current
        // row's data, not the data it showed before.
        vh.btPay.setOnClickListener(v -> clickListener.click(CLICK_PAY, data));
        vh.btDetail.setOnClickListener(v -> clickListener.click(CLICK_DETAIL, data));
    }

    private static class Vh extends BaseAdapter.ViewHolder {
        AppCompatTextView tvStoreName = findView(R.id.tvStoreName);
        AppCompatTextView tvOrderStatus = findView(R.id.tvOrderStatus);
        AppCompatTextView tvServiceName = findView(R.id.tvServiceName);
        AppCompatTextView tvOrderPrice = findView(R.id.tvOrderPrice);
        AppCompatButton btDetail = findView(R.id.btDetail);
        AppCompatButton btPay = findView(R.id.btPay);

        Vh(View itemView) {
            super(itemView);
        }
    }

    /**
     * value is CLICK_DETAIL (1) or CLICK_PAY (2), and info is the OrderInfo of the row that was
     * tapped.
     */
    public interface ClickListener {
        void click(int value, OrderInfo info);
    }
}
