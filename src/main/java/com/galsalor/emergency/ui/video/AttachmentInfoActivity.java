/*
 * Lists the attachments of one terminal and opens the chosen one in AttachmentDetailActivity. The
 * terminal id comes from the TERMINAL_ID intent extra, and loadData fetches the list with the
 * access token through the REST service. refreshView passes a non-empty result to the
 * AttachmentAdapter. A tapped row arrives in click, which forwards its id and name as extras to
 * the detail screen.
 */
package com.galsalor.emergency.ui.video;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galsalor.emergency.App;
import com.galsalor.emergency.MainRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.model.AttachmentInfo;
import com.galsalor.emergency.model.resp.AttachmentInfoResponse;
import com.galsalor.emergency.ui.adapter.AttachmentAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttachmentInfoActivity extends BaseActivity implements AttachmentAdapter.ClickListener {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private AttachmentAdapter mAttachmentAdapter;
    private AttachmentInfoResponse mAttachmentInfoResponse;
    private AppCompatImageView mNavigationBack;
    private DividerItemDecoration mDividerItemDecoration;
    public static final String TERMINAL_ID = "TERMINALID";
    /**
     * -1 means no TERMINAL_ID extra was passed; loadData then sends no request and the list stays
     * empty.
     */
    private int terminalID = -1;

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected void initUIComponent() {
        mRecyclerView = findView(R.id.attachment_recycler_view);
        mNavigationBack = findView(R.id.navigation_back);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mDividerItemDecoration = new DividerItemDecoration(
                mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(mDividerItemDecoration);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAttachmentAdapter = new AttachmentAdapter();
        mRecyclerView.setAdapter(mAttachmentAdapter);
        // Row taps come back to this activity through click.
        mAttachmentAdapter.setClickListener(this);
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(this);
        // The request reads terminalID, so getExtraParams must have run before processLogic.
        loadData();
    }

    private void loadData() {
        String token = App.getInstance().getAccessToken();
        if (token!=null&&terminalID!=-1) {
            MainRestService mainRestService = SettingRetrofitInstance.getRetrofitInstance().create(MainRestService.class);
            Call<AttachmentInfoResponse> call = mainRestService.getAttachmentInfos(token, terminalID);
            call.enqueue(new Callback<AttachmentInfoResponse>() {
                @Override
                public void onResponse(Call<AttachmentInfoResponse> call, Response<AttachmentInfoResponse> response) {
                    AttachmentInfoResponse temp = response.body();
                    // A null body, which Retrofit gives for an unsuccessful response, keeps the
                    // previous response and leaves the list unchanged.
                    if (temp!=null){
                        mAttachmentInfoResponse = temp;
                        refreshView();
                    }
                }

                @Override
                public void onFailure(Call<AttachmentInfoResponse> call, Throwable t) {

                }
            });

        }
    }

    private void refreshView() {
        // An empty or missing data list is not pushed to the adapter, so rows already on screen
        // stay there.
        if (mAttachmentInfoResponse !=null&& mAttachmentInfoResponse.data !=null&&mAttachmentInfoResponse.data.size()>0){
            mAttachmentAdapter.updateAttachmentInfos(mAttachmentInfoResponse.data);
        }
    }

    @Override
    protected void setListener() {
        mNavigationBack.setOnClickListener(view -> finish());

    }

    @Override
    protected void getExtraParams() {
        terminalID = getIntent().getIntExtra(TERMINAL_ID,-1);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_attachment_info;
    }

    @Override
    public void click(AttachmentInfo temp) {
        int id = temp.enclosureid;
        Intent intent = new Intent(getApplicationContext(),AttachmentDetailActivity.class);
        // These extras are read back in AttachmentDetailActivity.getExtraParams, which starts the
        // detail request from the id.
        intent.putExtra(AttachmentDetailActivity.ATTACHMENT_ID,id);
        intent.putExtra(AttachmentDetailActivity.ATTACHMENT_NAME,temp.enclosurename);
        startActivity(intent);
    }
}
