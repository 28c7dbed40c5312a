/*
 * Renders MessageInfo rows on top of BaseAdapter, which supplies the inflater, the item-click
 * listener and getRealPosition. Each row shows the terminal name, time, detail and sector text,
 * plus an icon chosen by alarm type and by phrases found in the detail text. Three drawables are
 * loaded once in the constructor and shared across rows.
 */
package com.galsalor.emergency.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galsalor.emergency.R;
import com.galsalor.emergency.model.MessageInfo;
import com.galsalor.emergency.ui.adapter.base.BaseAdapter;

public class MessageAdapter extends BaseAdapter<MessageInfo> {

    private Drawable warning = null;
    private Drawable operate = null;
    private Drawable system = null;

    /**
     * Every row uses the same layout; the view type is not consulted.
     */
    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup viewGroup, int type) {

        View view = inflater.inflate(R.layout.lv_message_item_view, viewGroup, false);
        return new Vh(view);
    }

    /**
     * Loads the three drawables once and gives them all the warning icon's intrinsic size as
     * bounds.
     */
    public MessageAdapter(Context context) {
        super(context);

        final Resources resources = context.getResources();
        final Rect rect = new Rect();

        warning = resources.getDrawable(R.mipmap.message_warn);
        operate = resources.getDrawable(R.mipmap.xd_andriod_message_operate_message);
        system = resources.getDrawable(R.mipmap.xd_android_message_operate_message);

        rect.set(0, 0, warning.getIntrinsicWidth(), warning.getIntrinsicHeight());

        this.warning.setBounds(rect);
        this.operate.setBounds(rect);
        this.system.setBounds(rect);

    }

    @Override
    public void onBind(RecyclerView.ViewHolder baseHolder, int index, MessageInfo data) {
        Vh vh = (Vh) baseHolder;
        vh.tvInfo1.setText(data.getTerminalname());
        vh.tvTime.setText(data.getAlarmtime());
        vh.tvInfo2.setText(data.getAlarmdetail());
        vh.tvInfo3.setText(data.getSectorname());
        // The click is ignored while tvInfo3 is not visible. The index is the row's position at
        // click time.
        vh.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                if (vh.tvInfo3.getVisibility() != View.VISIBLE) {
                    return;
                }
                onItemClickListener.onItemClick(v, getRealPosition(vh));
            }
        });

        // Type "1" uses the shared drawable. Types "2" and "3" choose a resource by substring of
        // the detail text. A longer phrase is tested before the shorter phrase it contains, so
        // reordering these branches changes which icon matches. Unmatched details and unknown
        // types keep the recycled holder's previous image.
        if("1".equals(data.getAlarmtype())){         //报警
            vh.ivImage.setImageDrawable(this.warning);
            vh.tvInfo2.setText(data.getAlarmdetail());
            vh.tvInfo3.setText(data.getSectorname());
        } else if("2".equals(data.getAlarmtype())){ //操作
            // getAlarmdetail must be non-null here, since contains is called on it directly.
            String alarmdetail = data.getAlarmdetail();
            if(alarmdetail.contains("留守布防")) {
                vh.ivImage.setImageResource(R.mipmap.message_keep);
            } else if(alarmdetail.contains("撤防失败")) {
                vh.ivImage.setImageResource(R.mipmap.message_armed);
            } else if(alarmdetail.contains("撤防")) {
                vh.ivImage.setImageResource(R.mipmap.message_unarmed);
            } else if(alarmdetail.contains("布防失败")) {
                vh.ivImage.setImageResource(R.mipmap.message_unarmed);
            } else if(alarmdetail.contains("布防")) {
                vh.ivImage.setImageResource(R.mipmap.message_armed);
            }
            vh.tvInfo2.setText(data.getAlarmdetail());
            vh.tvInfo3.setText(data.getSectorname());
        } else if("3".equals(data.getAlarmtype())){ //系统
            String alarmdetail = data.getAlarmdetail();
            if(alarmdetail.contains("已巡逻")) {
                vh.ivImage.setImageResource(R.mipmap.message_armed);
            } else if(alarmdetail.contains("在线")) {
                vh.ivImage.setImageResource(R.mipmap.message_armed);
            } else if(alarmdetail.contains("离线")) {
                vh.ivImage.setImageResource(R.mipmap.message_offline);
            } else if(alarmdetail.contains("续费成功")) {
                vh.ivImage.setImageResource(R.mipmap.message_armed);
            } else if(alarmdetail.contains("未布防")) {
                vh.ivImage.setImageResource(R.mipmap.message_unarmed);
            }
        }

    }

    /**
     * The field initializers run after super(itemView) returns, so findView can already search the
     * row view.
     */
    private static class Vh extends BaseAdapter.ViewHolder {

        AppCompatImageView ivImage = findView(R.id.tv_image);
        AppCompatTextView tvTime = findView(R.id.tv_time);
        AppCompatTextView tvInfo1 = findView(R.id.tv_info1);
        AppCompatTextView tvInfo2 = findView(R.id.tv_info2);
        AppCompatTextView tvInfo3 = findView(R.id.tv_info3);

        public Vh(View itemView) {
            super(itemView);
        }
    }

}
