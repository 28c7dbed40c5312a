/*
 * Searches the user's orders by keyword on a separate screen and lists them with the same adapter
 * and row actions as the order tabs. Submitting a non-empty keyword from the keyboard's search
 * action stores it and loads page 0. Pulls reuse the stored keyword: pull-down reloads from the
 * first page and pull-up fetches the next one. Requests go through the Api interface with the user
 * name, a status string and a page size of 50, and each reply replaces or extends the adapter's
 * list.
 */
package com.galsalor.emergency.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.galsalor.emergency.Api;
import com.galsalor.emergency.App;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.base.widget.swipyrefreshlayout.SwipyRefreshLayout;
import com.galsalor.emergency.base.widget.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.galsalor.emergency.common.http.RetrofitUtil;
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

public class SearchServiceActivity extends BaseActivity {

    /**
     * Status values passed to the request as strings; orderStatus starts as ALL, and this class
     * never changes it.
     */
    public static final String ALL = "";
    public static final String WAIT_PAY = "0";
    public static final String PAID = "1";

    private AppCompatTextView tvCancel;
    private AppCompatEditText edtSearch;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerViewEmptySupport rlvAndEmView;
    private OrderAdapter orderAdapter;
    private String orderStatus = ALL;
    /**
     * Keyword of the last submitted search, reused by every pull; it stays null until the first
     * search, so a pull before that sends a null "search" value.
     */
    private String lastSearchKeyword;

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected void initUIComponent() {
        tvCancel = findView(R.id.tvCancel);
        edtSearch = findView(R.id.edtSearch);
        refreshLayout = findView(R.id.swipe_refresh);
        rlvAndEmView = findView(R.id.recyclerViewEmptySupport);
        orderAdapter = new OrderAdapter(this);
        RecyclerView recyclerView = rlvAndEmView.getRecyclerView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Same 10dp light grey row divider as the order tabs.
        recyclerView.addItemDecoration(
                new RecycleViewDivider(
                        this,
                        LinearLayoutManager.VERTICAL,
                        CommonUtil.dip2px(this, 10),
                        Color.parseColor("#F3F3F3")));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(orderAdapter);
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(this);
    }

    @Override
    protected void setListener() {
        // 点击取消
        tvCancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        edtSearch.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the keyboard's search action is handled; any other editor action
                        // falls through and returns false.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // Trimmed, so a keyword of only spaces counts as empty.
                            String searchKeyword = v.getText().toString().trim();
                            if (TextUtils.isEmpty(searchKeyword)) {
                                // After this prompt the method returns false, and the previous
                                // keyword and list stay as they are.
                                showToast("请输入关键字");
                            } else {
                                // Stored before loading so that later pulls page through this same
                                // keyword.
                                lastSearchKeyword = searchKeyword;
                                // Hides the soft keyboard before the new search starts.
                                CommonUtil.hideInputMethod(v.getContext(), v);
                                loadData(false, orderStatus, lastSearchKeyword);
                                // Returns true to mark the search action as handled.
                                return true;
                            }
                        }
                        return false;
                    }
                });

        refreshLayout.setOnRefreshListener(
                new SwipyRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh(SwipyRefreshLayoutDirection direction) {
                        // Pull-down reloads page 0 and any other direction loads the next page,
                        // both with lastSearchKeyword.
                        if (direction == SwipyRefreshLayoutDirection.TOP) {
                            loadData(
                                    false, orderStatus, lastSearchKeyword);
                        } else {
                            loadData(
                                    true, orderStatus, lastSearchKeyword);
                        }
                    }
                });

        orderAdapter.setClickListener(
                new OrderAdapter.ClickListener() {
                    @Override
                    public void click(int value, OrderInfo info) {
                        // Value 2 opens payment with the order's id, number, service name and
                        // price; any other value opens the detail page.
                        if (value == 2) {
                            // 跳转到支付界面
                            Intent intent = new Intent(SearchServiceActivity.this, PayActivity.class);
                            intent.putExtra("from_order_detail", true);
                            intent.putExtra("order_ID", info.getOrderid());
                            intent.putExtra("order_number", info.getOrdernumber());
                            intent.putExtra("service_name", info.getServicename());
                            intent.putExtra("order_amount", info.getOrderprice());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SearchServiceActivity.this, OrderDetailActivity.class);
                            intent.putExtra("ORDERID", info.getOrderid());
                            startActivity(intent);
                        }
                    }
                });

        orderAdapter.setOnItemClickListener(
                new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A tap on the row itself opens the detail page for the order at that
                        // position.
                        OrderInfo orderInfo = orderAdapter.getData(position);
                        Intent intent = new Intent(SearchServiceActivity.this, OrderDetailActivity.class);
                        intent.putExtra("ORDERID", orderInfo.getOrderid());
                        startActivity(intent);
                    }
                });
    }

    /**
     * Loads one page of search results. A page load advances the shared page counter and sends the
     * new number; a fresh load resets the counter and sends page 0.
     */
    private void loadData(boolean isLoadMore, String orderStatus, String searchKeyword) {
        int currentPage = 0;

        if (isLoadMore) {
            currentPage = addCurrentPage();
        } else {
            resetPageInfo();
        }

        Map<String, String> filterData = new HashMap<>();
        filterData.put("search", searchKeyword);
        String userName = App.getInstance().getUserName();
        Api api = RetrofitUtil.getInstance().create(Api.class);
        // Every argument is sent as a string: page size 50 becomes "50" and page 2 becomes "2".
        api.getOrders(
                userName, orderStatus, String.valueOf(50), String.valueOf(currentPage), filterData)
                .enqueue(new Callback<MyOrdersResponse>() {
                    @Override
                    public void onResponse(Call<MyOrdersResponse> call, Response<MyOrdersResponse> response) {
                        // Stops the refresh indicator on every reply, whether or not it has a
                        // body.
                        refreshLayout.setRefreshing(false);
                        MyOrdersResponse body = response.body();
                        // A reply without a body yields a null list, which goes to the adapter as
                        // it is.
                        List<OrderInfo> list = body == null ? null : body.getOrderInfoList();
                        // Unlike the order tabs, the result is applied even when it is empty, so a
                        // fresh search with no matches is still passed to setData.
                        if (isLoadMore) {
                            orderAdapter.addData(list);
                        } else {
                            orderAdapter.setData(list);
                        }
                    }

                    @Override
                    public void onFailure(Call<MyOrdersResponse> call, Throwable t) {
                        // Undoes the page increase of a failed page load, so the next pull-up
                        // requests the same page.
                        if (isLoadMore) {
                            reduceCurrentPage();
                        }
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void getExtraParams() {}

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_service;
    }
}
