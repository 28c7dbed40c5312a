/*
 * Paged message list for one message type, optionally limited to one store and narrowed by the
 * store and time filter that arrives through the OnFilterDataChange callback. getExtraParams reads
 * back the arguments that setDataType stored. processLogic and refresh load from the first page,
 * pulling up loads the next page, and onChange stores the filter and then reloads. Each reply
 * either replaces the adapter's rows or is appended to them.
 */
package com.galsalor.emergency.ui.message;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galsalor.emergency.App;
import com.galsalor.emergency.MainRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseFragment;
import com.galsalor.emergency.base.widget.swipyrefreshlayout.SwipyRefreshLayout;
import com.galsalor.emergency.base.widget.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.common.util.CommonUtil;
import com.galsalor.emergency.model.MessageInfo;
import com.galsalor.emergency.model.StoreInfoEntity;
import com.galsalor.emergency.model.resp.DataResponse;
import com.galsalor.emergency.ui.adapter.MessageAdapter;
import com.galsalor.emergency.ui.main.MainActivity;
import com.galsalor.emergency.ui.widget.RecycleViewDivider;
import com.galsalor.emergency.ui.widget.RecyclerViewEmptySupport;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 一类消息的分页列表：0 全部，1 报警，2 操作，3 系统；可限定门店，并按筛选的门店和时间过滤
 */
public class MessageTypeFragment extends BaseFragment implements MainActivity.OnMessageReceive, MainActivity.OnFilterDataChange {
    private static final int PAGE_SIZE = 20;

    private SwipyRefreshLayout refreshLayout;
    private RecyclerViewEmptySupport rlvAndEmView;
    private MessageAdapter messageAdapter;
    private int dataType;
    /**
     * This value comes from the arguments and stays fixed, while storeIds is the user's filter;
     * every request sends both.
     */
    private String storeId;
    /**
     * storeIds and the two times are null until the first onChange, so any request made before
     * that sends null for all three.
     */
    private String storeIds;
    private String beginTime;
    private String endTime;

    @Override
    protected int initContentView() {
        return R.layout.fragment_message_type;
    }

    @Override
    protected void getExtraParams() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When dataType is missing it defaults to 0, which means all messages.
            dataType = bundle.getInt("dataType", 0);
            storeId = bundle.getString("storeId");
        }
    }

    @Override
    protected void initUIComponent() {
        refreshLayout = findView(R.id.swipe_refresh);
        rlvAndEmView = findView(R.id.recyclerViewEmptySupport);
        messageAdapter = new MessageAdapter(getContext());
        RecyclerView recyclerView = rlvAndEmView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL,
                CommonUtil.dip2px(getContext(), 1), Color.parseColor("#F3F3F3")));
        recyclerView.setAdapter(messageAdapter);
    }

    @Override
    protected void setListener() {
        // The tapped MessageInfo goes into the Intent as a Serializable extra, which it supports.
        messageAdapter.setOnItemClickListener((view, pos) -> {
            Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
            intent.putExtra("messageInfo", messageAdapter.getData(pos));
            startActivity(intent);
        });
        // 下拉重新加载第一页，上拉加载下一页
        refreshLayout.setOnRefreshListener(direction -> loadData(direction == SwipyRefreshLayoutDirection.BOTTOM));
    }

    @Override
    protected void processLogic() {
        setRefreshing(refreshLayout);
        // Passing false resets the paging instead of advancing it, so the first load starts at
        // page 0.
        loadData(false);
    }

    /**
     * 在添加前调用，参数存入 arguments
     *
     * @param storeId 只看该门店的消息，为空则看全部门店
     */
    public void setDataType(int dataType, String storeId) {
        Bundle bundle = buildBundle();
        bundle.putInt("dataType", dataType);
        bundle.putString("storeId", storeId);
        setArguments(bundle);
    }

    @Override
    public void refresh() {
        setRefreshing(refreshLayout);
        loadData(false);
    }

    @Override
    public void onChange(List<StoreInfoEntity> selectedStore, String beginTime, String endTime) {
        StringBuilder ids = new StringBuilder();
        for (StoreInfoEntity store : selectedStore) {
            // A comma is added only between ids, so stores 3 and 7 give "3,7"; an empty selection
            // gives an empty string, not null.
            ids.append(ids.length() == 0 ? "" : ",").append(store.getId());
        }
        storeIds = ids.toString();
        this.beginTime = beginTime;
        this.endTime = endTime;
        // Reloads from the first page so that filtered results are not mixed with pages loaded
        // before the filter changed.
        refresh();
    }

    private void loadData(boolean isLoadMore) {
        // The page stays 0 for a fresh load, while a load-more takes the advanced page number from
        // the base fragment's counter.
        int page = 0;
        if (isLoadMore) {
            page = addCurrentPage();
        } else {
            resetPageInfo();
        }
        SettingRetrofitInstance.getRetrofitInstance().create(MainRestService.class)
                .getMessageList(App.getInstance().getAccessToken(), dataType, storeId, storeIds, beginTime, endTime,
                        page, PAGE_SIZE)
                .enqueue(new Callback<DataResponse<List<MessageInfo>>>() {
                    @Override
                    public void onResponse(Call<DataResponse<List<MessageInfo>>> call,
                                           Response<DataResponse<List<MessageInfo>>> response) {
                        DataResponse<List<MessageInfo>> body = response.body();
                        List<MessageInfo> list = body == null ? null : body.getData();
                        // The callback captures isLoadMore, so a late reply still appends or
                        // replaces as its own request asked.
                        if (isLoadMore) {
                            messageAdapter.addData(list);
                        } else {
                            messageAdapter.setData(list);
                        }
                        // An empty list or a missing list passes false to completeRefresh.
                        completeRefresh(list != null && !list.isEmpty());
                    }

                    @Override
                    public void onFailure(Call<DataResponse<List<MessageInfo>>> call, Throwable t) {
                        if (isLoadMore) {
                            // Undoes the page advance made in loadData, so the next pull-up asks
                            // for the same page again.
                            reduceCurrentPage();
                        }
                        completeRefresh(false);
                    }
                });
    }
}
