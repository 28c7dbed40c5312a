/*
 * Shows one tab of the user's orders as a paged, pull-to-refresh list filtered by order type.
 * getExtraParams copies the "dataType" argument set by setDataType into orderStatus, and
 * processLogic then starts the first load from page 0. Pulling down reloads from the first page;
 * pulling up fetches the next page, through searchOrder with the stored keyword when isSearching
 * is set and through loadData otherwise. OrdersActivity puts a tab into search mode with
 * setSearching, setSearchContent and searchOrder, and takes it out with setSearching(false) and
 * processLogic. Replies replace the adapter's items on a refresh and append to them on a page
 * load.
 */
package com.galsalor.emergency.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galsalor.emergency.App;
import com.galsalor.emergency.MineRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseFragment;
import com.galsalor.emergency.base.widget.swipyrefreshlayout.SwipyRefreshLayout;
import com.galsalor.emergency.base.widget.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.common.util.CommonUtil;
import com.galsalor.emergency.model.OrderInfo;
import com.galsalor.emergency.model.resp.MyOrdersResponse;
import com.galsalor.emergency.ui.adapter.OrderAdapter;
import com.galsalor.emergency.ui.adapter.base.BaseAdapter;
import com.galsalor.emergency.ui.order.PayActivity;
import com.galsalor.emergency.ui.widget.RecycleViewDivider;
import com.galsalor.emergency.ui.widget.RecyclerViewEmptySupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderStatusFragment extends BaseFragment {

    /**
     * Order type values sent to the server as OrderType; the pager gives each tab one of them
     * through setDataType.
     */
    public static final int ALL = -1;
    public static final int WAIT_PAY = 0;
    public static final int PAID = 1;

    private RecyclerViewEmptySupport rlvAndEmView;
    private SwipyRefreshLayout refreshLayout;
    private OrderAdapter orderAdapter;
    /**
     * Stays ALL unless getExtraParams finds a "dataType" argument.
     */
    private int orderStatus = ALL;

    private String searchContent;
    /**
     * Chooses which request a pull-up sends; only setSearching changes it.
     */
    private boolean isSearching = false;

    public String getSearchContent() {
        return searchContent;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public boolean isSearching() {
        return isSearching;
    }

    public void setSearching(boolean searching) {
        isSearching = searching;
    }

    @Override
    protected void initUIComponent() {
        refreshLayout = findView(R.id.swipe_refresh);
        rlvAndEmView = findView(R.id.recyclerViewEmptySupport);
        orderAdapter = new OrderAdapter(getContext());
        RecyclerView recyclerView = rlvAndEmView.getRecyclerView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Draws a 10dp light grey divider between order rows.
        recyclerView.addItemDecoration(
                new RecycleViewDivider(
                        getContext(),
                        LinearLayoutManager.VERTICAL,
                        CommonUtil.dip2px(getContext(), 10),
                        Color.parseColor("#F3F3F3")));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(orderAdapter);
    }

    @Override
    protected void processLogic() {
        // First request for data
        setRefreshing(refreshLayout);
        // Sends page 0 with the current orderStatus, so the tab filters correctly only if
        // getExtraParams has already filled orderStatus from the arguments.
        loadData(false, orderStatus);
    }

    /**
     * Passes the data type through the arguments bundle.
     *
     * @param type order type sent to the server
     */
    public void setDataType(int type) {
        // The pager calls this right after constructing the fragment, before returning it to be
        // added, so the value is in place when getExtraParams reads it.
        Bundle bundle = buildBundle();
        bundle.putInt("dataType", type);
        setArguments(bundle);
    }

    @Override
    protected void setListener() {
        orderAdapter.setClickListener(
                (value, info) -> {
                    // Value 2 from the adapter opens payment with the order's id, number, service
                    // name and price; any other value opens the order detail page.
                    if (value == 2) {
                        // 跳转到支付界面
                        Intent intent = new Intent(getActivity(), PayActivity.class);
                        intent.putExtra("from_order_detail", true);
                        intent.putExtra("order_ID", info.getOrderid());
                        intent.putExtra("order_number", info.getOrdernumber());
                        intent.putExtra("service_name", info.getServicename());
                        intent.putExtra("order_amount", info.getOrderprice());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                        intent.putExtra("ORDERID", info.getOrderid());
                        startActivity(intent);
                    }
                });

        orderAdapter.setOnItemClickListener(
                new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A tap on the row itself opens the detail page for the order at that
                        // adapter position.
                        OrderInfo orderInfo = orderAdapter.getData(position);
                        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                        intent.putExtra("ORDERID", orderInfo.getOrderid());
                        startActivity(intent);
                    }
                });

        refreshLayout.setOnRefreshListener(
                new SwipyRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh(SwipyRefreshLayoutDirection direction) {
                        // TOP is a pull-down; any other direction is treated as a pull-up for the
                        // next page.
                        if (direction == SwipyRefreshLayoutDirection.TOP) {
                            // Pull down to refresh data
                            loadData(false, orderStatus);
                        } else {
                            // In search mode the next page must come from the search request with
                            // the same keyword; loadData would append unfiltered orders to the
                            // searched list.
                            if (isSearching) {
                                // 搜索订单中
                                searchOrder(searchContent, true);
                            } else {
                                // loading data
                                loadData(true, orderStatus);
                            }
                        }
                    }
                });
    }

    @Override
    protected void getExtraParams() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to ALL, and so does a missing bundle, because orderStatus
            // starts as ALL.
            orderStatus = bundle.getInt("dataType", ALL);
        }
    }

    // 根据关键字搜索订单
    protected void searchOrder(String content, boolean isLoadMore) {
        // A fresh search sends page 0 and resets the shared page counter, so later pull-ups
        // continue after the first page; a page load sends the number returned by addCurrentPage.
        int currentPage = 0;
        if (isLoadMore) {
            currentPage = addCurrentPage();
        } else {
            resetPageInfo();
        }

        Map<String, Object> filterData = new HashMap<>();
        // access token
        String accessToken = App.getInstance().getAccessToken();
        // 订单状态
        if (orderStatus >= ALL) {
            filterData.put("OrderType", orderStatus);
        }

        filterData.put("Content", content);

        MineRestService mineRestService =
                SettingRetrofitInstance.getRetrofitInstance().create(MineRestService.class);
        Call<MyOrdersResponse> call =
                mineRestService.searchOrderList(accessToken, currentPage, 20, filterData);
        call.enqueue(
                new Callback<MyOrdersResponse>() {
                    @Override
                    public void onResponse(
                            Call<MyOrdersResponse> call, Response<MyOrdersResponse> response) {
                        MyOrdersResponse myOrdersResponse = response.body();
                        if (myOrdersResponse != null) {
                            List<OrderInfo> orderInfoList = myOrdersResponse.getOrderInfoList();
                            // An empty or missing list only stops the refresh indicator; the
                            // adapter keeps the items it already shows, even after a fresh search.
                            if (orderInfoList == null || orderInfoList.isEmpty()) {
                                completeRefresh(false);
                            } else {
                                // isLoadMore is inverted because setData replaces on true and
                                // appends on false.
                                setData(!isLoadMore, myOrdersResponse, orderStatus);
                                completeRefresh(true);
                            }
                        } else {
                            // 该数据为空
                            completeRefresh(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<MyOrdersResponse> call, Throwable t) {
                        // Undoes the page increase of a failed page load, so the next pull-up asks
                        // for the same page again.
                        if (isLoadMore) {
                            reduceCurrentPage();
                        }
                        completeRefresh(false);
                    }
                });
    }

    /**
     * Fetches one page of orders of the given type with the same paging rules as searchOrder, but
     * the filter carries only OrderType. Its callbacks also call dismissLoading, and a failure
     * here calls dismissLoading instead of completeRefresh.
     */
    private void loadData(boolean isLoadMore, int dataType) {
        int currentPage = 0;
        if (isLoadMore) {
            currentPage = addCurrentPage();
        } else {
            resetPageInfo();
        }

        Map<String, Integer> filterData = new HashMap<>();
        // access token
        String accessToken = App.getInstance().getAccessToken();
        // 订单状态
        if (dataType >= ALL) {
            filterData.put("OrderType", dataType);
        }
        MineRestService mineRestService =
                SettingRetrofitInstance.getRetrofitInstance().create(MineRestService.class);
        Call<MyOrdersResponse> call =
                mineRestService.getOrderList(accessToken, currentPage, 20, filterData);
        call.enqueue(
                new Callback<MyOrdersResponse>() {
                    @Override
                    public void onResponse(
                            Call<MyOrdersResponse> call, Response<MyOrdersResponse> response) {
                        // Runs before the body is checked, so loading is dismissed for empty and
                        // filled replies alike.
                        dismissLoading();
                        MyOrdersResponse myOrdersResponse = response.body();
                        if (myOrdersResponse != null) {
                            List<OrderInfo> orderInfoList = myOrdersResponse.getOrderInfoList();
                            if (orderInfoList == null || orderInfoList.isEmpty()) {
                                completeRefresh(false);
                            } else {
                                // As in searchOrder, a refresh replaces the list and a page load
                                // appends to it.
                                setData(!isLoadMore, myOrdersResponse, orderStatus);
                                completeRefresh(true);
                            }
                        } else {
                            // 该数据为空
                            completeRefresh(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<MyOrdersResponse> call, Throwable t) {
                        if (isLoadMore) {
                            // Rolls the page counter back, so the next pull-up retries the page
                            // that failed.
                            reduceCurrentPage();
                        }
                        dismissLoading();
                    }
                });
    }

    /**
     * isFromWhere true replaces the adapter's contents with the reply's list; false appends the
     * list to them.
     */
    private void setData(boolean isFromWhere, MyOrdersResponse orders, int type) {
        if (isFromWhere) {
            // Pull down to refresh
            orderAdapter.setData(orders.getOrderInfoList());
        } else {
            // Pull up to load more data
            orderAdapter.addData(orders.getOrderInfoList());
        }
    }

    @Override
    protected int initContentView() {
        return R.layout.fragment_order_status_type;
    }
}
