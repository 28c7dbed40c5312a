/*
 * Shared fragment base that mirrors the activity base. It builds the view through fixed hooks,
 * shows toasts and one reusable loading dialog, and tracks a page counter. It also remembers one
 * refresh layout so that dismissLoading stops that layout's spinner too. Toasts and the dialog are
 * skipped while the fragment has no activity.
 */
package com.galsalor.emergency.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galsalor.emergency.base.widget.swipyrefreshlayout.SwipyRefreshLayout;

/**
 * 所有 Fragment 的基类：onCreateView 中依次调用 getExtraParams、handleSavedInstanceState、
 * 加载布局、initUIComponent、setListener、processLogic。
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in onCreateView and read by findView; it stays null until the view is created.
     */
    protected View rootView;
    private ProgressDialog loadingDialog;
    /**
     * The last layout passed to setRefreshing; it stays null until that method is called.
     */
    private SwipyRefreshLayout refreshLayout;
    /**
     * Zero before the first load, so the first addCurrentPage call returns 1.
     */
    private int currentPage = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getExtraParams();
        handleSavedInstanceState(savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(initContentView(), container, false);
        initUIComponent();
        setListener();
        processLogic();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        dismissLoading();
        super.onDestroyView();
    }

    protected abstract int initContentView();

    protected abstract void getExtraParams();

    protected abstract void initUIComponent();

    protected abstract void setListener();

    protected abstract void processLogic();

    protected void handleSavedInstanceState(Bundle savedInstanceState) {
    }

    protected <T extends View> T findView(int id) {
        // Only usable once rootView is set; initUIComponent and the later hooks run after
        // inflation, so they can call it.
        return rootView.findViewById(id);
    }

    /**
     * 已有参数时在其上追加，否则新建
     */
    protected Bundle buildBundle() {
        Bundle bundle = getArguments();
        // Returns the same Bundle object as getArguments when one exists, so values put into it
        // change the fragment's arguments directly.
        return bundle != null ? bundle : new Bundle();
    }

    public void showToast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLoading(String msg, boolean cancelable) {
        // Without an attached activity there is no context for the dialog, so the call does
        // nothing.
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
        }
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    /**
     * 关闭加载框，同时结束下拉/上拉刷新
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Also stops the remembered refresh layout, so one call ends both kinds of loading
        // indicator.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Stores the layout for later dismissLoading and completeRefresh calls; only the most recent
     * layout is remembered.
     */
    protected void setRefreshing(SwipyRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        refreshLayout.setRefreshing(true);
    }

    /**
     * Stops the remembered layout's spinner; if setRefreshing was never called, nothing happens.
     */
    protected void completeRefresh(boolean hasData) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    protected void resetPageInfo() {
        currentPage = 0;
    }

    protected int addCurrentPage() {
        return ++currentPage;
    }

    /**
     * 上拉加载失败时退回一页，下次上拉仍取这一页
     */
    protected void reduceCurrentPage() {
        // There is no lower bound: calling this at 0 gives -1.
        currentPage--;
    }
}
