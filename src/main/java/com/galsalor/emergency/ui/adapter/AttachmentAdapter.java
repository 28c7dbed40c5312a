/*
 * RecyclerView adapter that shows attachments as rows with a file-name title and a type subtitle.
 * Taps anywhere on a row, or on its button, go to one ClickListener. The shown list is replaced as
 * a whole through updateAttachmentInfos.
 */
package com.galsalor.emergency.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsalor.emergency.R;
import com.galsalor.emergency.model.AttachmentInfo;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter {

    /**
     * The adapter keeps its own list and copies the caller's items into it, so later changes to
     * the caller's list are not seen until the next update.
     */
    private List<AttachmentInfo> mAttachmentInfos = new ArrayList<>();

    private ClickListener mClickListener;

    public interface ClickListener {
        public void click(AttachmentInfo attachment);
    }

    /**
     * The listener is called without a null check when a row is tapped, so set it before rows can
     * be clicked.
     */
    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Clears, then copies the items and redraws every row.
     */
    public void updateAttachmentInfos(List<AttachmentInfo> attachmentInfos) {
        mAttachmentInfos.clear();
        mAttachmentInfos.addAll(attachmentInfos);
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        int layoutId = R.layout.item_attachment;
        View view = layoutInflater.inflate(layoutId, parent, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttachmentViewHolder viewHolder = (AttachmentViewHolder) holder;
        final AttachmentInfo attachmentInfo = mAttachmentInfos.get(position);
        // A null entry skips binding, so the row keeps whatever the recycled holder last showed.
        if (attachmentInfo != null) {
            // click on listener is assigned to the entire view of an item, so that
            // user can click anywhere on an item be that title, subtitle, button, etc.
            viewHolder.itemView.setOnClickListener(view -> {
                mClickListener.click(attachmentInfo);
            });
            // The button needs its own listener because a Button consumes its touches, so the
            // row's listener would not fire for it.
            viewHolder.contractButton.setOnClickListener(view -> mClickListener.click(attachmentInfo));
            viewHolder.bind(attachmentInfo);
        }
    }

    @Override
    public int getItemCount() {
        return this.mAttachmentInfos.size();
    }

    /**
     * Looks up the three child views once per inflated row so that rebinding does no findViewById.
     */
    public static class AttachmentViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;
        private TextView subtitleTextView;
        private Button contractButton;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.contract_text_view);
            subtitleTextView = itemView.findViewById(R.id.contract_subtitle_text_view);
            contractButton = itemView.findViewById(R.id.contract_button);
        }

        /**
         * The title is set only for a non-null name, and the subtitle only for types 1–3.
         * Otherwise the recycled holder's previous text stays.
         */
        public void bind(AttachmentInfo attachmentInfo) {
            String fileName = attachmentInfo.enclosurename;
            if (fileName != null) {
                titleTextView.setText(fileName);
            }

            int attachmentType = attachmentInfo.enclosuretype;
            switch (attachmentType) {
                case 1:
                    subtitleTextView.setText("附件类型: 合同附件");
                    break;
                case 2:
                    subtitleTextView.setText("附件类型: 电子保单");
                    break;
                case 3:
                    subtitleTextView.setText("附件类型: 其他");
                    break;
            }
        }
    }
}
