/*
 * Drives the control panel for one monitor item: arm, disarm and stay buttons, playback and
 * alarm-message shortcuts, and a list of paid service packages. The item comes from the arguments
 * set by setMonitorItem or from MonitorItem events on EventBus. Each onResume redraws the button
 * states and asks the server for the package list and the current service status. A successful
 * instruction stores the new state on the shared item, redraws the buttons and posts the item as a
 * sticky event. The service status sets isInService, which decides whether tapping a package first
 * asks for confirmation.
 */
package com.galsalor.emergency.ui.video;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.galsalor.emergency.App;
import com.galsalor.emergency.MainRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseFragment;
import com.galsalor.emergency.common.http.RetrofitUtil;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.common.util.CommonUtil;
import com.galsalor.emergency.model.CameraInfo;
import com.galsalor.emergency.model.MonitorItem;
import com.galsalor.emergency.model.OperateResult;
import com.galsalor.emergency.model.ServiceInfo;
import com.galsalor.emergency.model.resp.CurrentServiceResponse;
import com.galsalor.emergency.model.resp.ServiceListResponse;
import com.galsalor.emergency.ui.adapter.ServiceAdapter;
import com.galsalor.emergency.ui.adapter.base.BaseAdapter;
import com.galsalor.emergency.ui.main.AlarmActivity;
import com.galsalor.emergency.ui.main.ReplayVideoActivity;
import com.galsalor.emergency.ui.widget.CommonDialog;
import com.galsalor.emergency.ui.widget.RecycleViewDivider;
import com.galsalor.emergency.ui.widget.RecyclerViewEmptySupport;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoPreviewControlFragment extends BaseFragment {

    //将要执行的操作分为以下三种：1.布防2.撤防3.离家 【此处不一一对应】
    public static final int DATA_TYPE_ARMING = 4;
    /**
     * These values are both the dataType passed to sendInstruction and the state codes that
     * setMonitorStatus switches on. The instruction codes sent to the server are different: arm 1,
     * disarm 0, stay 2.
     */
    public static final int DATA_TYPE_DISARM = 5;
    public static final int DATA_TYPE_STAY = 6;

    private View flHome;
    private View flUndefender;
    private View flDefender;
    private View flMessage;
    private View flPlayBack;
    private View flRecord;
    private View flScreenshot;
    private View flSpeaker;
    private RecyclerViewEmptySupport rv;


    /**
     * Null until getExtraParams or an EventBus event supplies it. sendInstruction changes its
     * state in place and then reposts it.
     */
    private MonitorItem monitorItem;
    private ServiceAdapter serviceAdapter;
    /**
     * Stays false until a status reply reports state 1. A missing reply or a failed call leaves
     * the previous value in place.
     */
    boolean isInService;
    int serviceNo;//服务套餐服务id

    @Override
    protected void initUIComponent() {
        flSpeaker = findView(R.id.flSpeaker);
        flScreenshot = findView(R.id.flScreenshot);
        flRecord = findView(R.id.flRecord);
        flPlayBack = findView(R.id.flPlayBack);
        flMessage = findView(R.id.flMessage);
        rv = findView(R.id.recyclerViewEmptySupport);
        flDefender = findView(R.id.flDefender);
        flUndefender = findView(R.id.flUndefender);
        flHome = findView(R.id.flHome);

        serviceAdapter = new ServiceAdapter(getContext());
        RecyclerView recyclerView = rv.getRecyclerView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The divider is 1 dp converted to pixels, drawn in a light grey between vertical rows.
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, CommonUtil.dip2px(getContext(), 1), Color.parseColor("#F3F3F3")));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(serviceAdapter);
    }

    @Override
    protected void processLogic() {
        // EventBus throws if the same subscriber registers twice, so this guard keeps repeated
        // processLogic calls from crashing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected int initContentView() {
        return R.layout.video_preview_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in processLogic, so events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the null check because setMonitorStatus handles a null item itself.
        setMonitorStatus();
        if (monitorItem != null) {
            // Both requests repeat on every resume, so the package list and isInService are
            // refreshed whenever the fragment comes back to the foreground.
            getServiceList(String.valueOf(monitorItem.getId()));
            getCurrentServiceID();
        }

    }

    //监听传递过来的监控点数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MonitorItem result) {
        try {
            Log.d("onEventMainThread", toString());
            monitorItem = result;
            // A fragment that is not resumed only stores the item, and its next onResume redraws
            // the buttons. A new item arriving while resumed does not refetch the packages or the
            // service status.
            if (isResumed()) {
                setMonitorStatus();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void setListener() {
        // These three buttons only toggle their own selected look.
        flSpeaker.setOnClickListener(v -> v.setSelected(!v.isSelected()));
        flScreenshot.setOnClickListener(v -> v.setSelected(!v.isSelected()));
        flRecord.setOnClickListener(v -> v.setSelected(!v.isSelected()));
        flPlayBack.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            // The host activity must be a MultiChannelActivity, because it supplies the selected
            // camera.
            MultiChannelActivity activity = (MultiChannelActivity) getActivity();
            if (activity == null) {
                return;
            }
            Intent intent = new Intent(activity, ReplayVideoActivity.class);
            CameraInfo cameraInfo = activity.getSelectedCamera();
            // With no camera selected nothing opens, but the button's selected flag has already
            // flipped.
            if (cameraInfo == null) {
                return;
            }
            intent.putExtra("CameraInfo", cameraInfo);
            startActivity(intent);
        });
        flMessage.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), AlarmActivity.class);
            // The alarm screen receives the monitor id under the key storeId.
            intent.putExtra("storeId", monitorItem.getId());
            startActivity(intent);
        });


        flDefender.setOnClickListener(v -> {
            // Each mode button passes two values: the local state code that is stored after
            // success, and the instruction code sent to the server.
            sendInstruction(monitorItem, DATA_TYPE_ARMING, 1);
        });

        flUndefender.setOnClickListener(v -> {
            sendInstruction(monitorItem, DATA_TYPE_DISARM, 0);
        });
        flHome.setOnClickListener(v -> {
            sendInstruction(monitorItem, DATA_TYPE_STAY, 2);
        });

        serviceAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int relativePosition) {
                // relativePosition indexes the adapter's current data, which the last service-list
                // reply set.
                final ServiceInfo serviceInfo = serviceAdapter.getData(relativePosition);
                // Until the status reply arrives this is false, so a tap opens the introduction
                // directly without the dialog.
                if (isInService) {//是否在有效期内
                    CommonDialog commonDialog = new CommonDialog();
                    commonDialog.setTitle("提示");
                    commonDialog.setTitleBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    commonDialog.setSubMessage("您的增值服务还在有效期内");
                    commonDialog.setMainMessage("是否继续开通增值服务？");
                    commonDialog.setNegativeText("我先看看");
                    commonDialog.setNegativeTextColor(Color.parseColor("#212121"));
                    commonDialog.setConfirmText("确定");
                    commonDialog.setConfirmTextColor(getResources().getColor(R.color.colorPrimary));
                    commonDialog.setCallback(new CommonDialog.CallbackAdapter() {
                        @Override
                        public void onOKClick() {
                            super.onOKClick();
                            Intent keepintent = new Intent(getActivity(), ServiceInfoIntroductionActivity.class);
                            keepintent.putExtra("service_info", serviceInfo);
                            keepintent.putExtra("monitor_item", monitorItem);
                            startActivity(keepintent);
                        }
                    });
                    commonDialog.show(getFragmentManager(), "购买确认");
                } else {//没有在在有效期内
                    Intent intent = new Intent(getActivity(), ServiceInfoIntroductionActivity.class);
                    intent.putExtra("service_info", serviceInfo);
                    intent.putExtra("monitor_item", monitorItem);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void getExtraParams() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Reads back the item stored under the same key by setMonitorItem.
            monitorItem = (MonitorItem) arguments.getSerializable("monitorItem");
        }
    }

    public void setMonitorItem(MonitorItem monitorItem) {
        // The value is read only in getExtraParams, so it must be set before that runs.
        Bundle bundle = buildBundle();
        bundle.putSerializable("monitorItem", monitorItem);
        setArguments(bundle);
    }

    /**
     * state: 布防=4 撤防=5 待机=6，为 2 或 3 时禁用操作按钮
     */
    private void setMonitorStatus() {
        if (monitorItem != null) {
            // States 2 and 3 disable the buttons, and 4, 5 and 6 enable them again. Any state not
            // listed leaves the buttons as they were.
            switch (monitorItem.getState()) {
                // Each enabling case selects exactly one of the three mode buttons, so the current
                // mode is the only one highlighted.
                case DATA_TYPE_STAY:
                    setButtonsEnabled(true);
                    flDefender.setSelected(false);
                    flUndefender.setSelected(false);
                    flHome.setSelected(true);
                    break;
                case DATA_TYPE_DISARM:
                    setButtonsEnabled(true);
                    flDefender.setSelected(false);
                    flUndefender.setSelected(true);
                    flHome.setSelected(false);
                    break;
                case DATA_TYPE_ARMING:
                    setButtonsEnabled(true);
                    flDefender.setSelected(true);
                    flUndefender.setSelected(false);
                    flHome.setSelected(false);
                    break;
                case 2:
                case 3:
                    setButtonsEnabled(false);
                    break;
            }
        }
    }

    /**
     * Only the three mode buttons change; playback, message and the toggles stay usable.
     */
    private void setButtonsEnabled(boolean enabled) {
        flDefender.setEnabled(enabled);
        flUndefender.setEnabled(enabled);
        flHome.setEnabled(enabled);
    }

    /**
     * 向监控点发送布防/撤防/待机指令
     */
    private void sendInstruction(final MonitorItem monitorItem, final int dataType, final int instruction) {

        // Both callbacks dismiss this loading indicator.
        showLoading("操作中,请稍后...", true);

        String token = App.getInstance().getAccessToken();
        String monitorId = String.valueOf(monitorItem.getId());
        Call<OperateResult> call = SettingRetrofitInstance
                .getRetrofitInstance()
                .create(MainRestService.class)
                .sendInstruction(token, monitorId, instruction, 4);
        call.enqueue(new Callback<OperateResult>() {
            @Override
            public void onResponse(Call<OperateResult> call, Response<OperateResult> response) {
                dismissLoading();
                OperateResult apiMessage = response.body();
                // When the body is null, for example on a non-2xx HTTP reply, the loading closes
                // without a toast and the state stays unchanged.
                if (apiMessage == null) {
                    return;
                }
                // Both branches show the server message, but only code 200 changes the stored
                // state.
                if (apiMessage.getCode() != 200) {
                    showToast(apiMessage.getMsg());
                } else {
                    showToast(apiMessage.getMsg());
                    // Storing the local code makes the redraw match the tapped button. For
                    // example, a successful arm stores 4, and setMonitorStatus then selects only
                    // the arm button.
                    monitorItem.setState(dataType);
                    setMonitorStatus();
                    // The sticky post reaches this fragment's own subscriber as well as any
                    // subscriber that registers later.
                    EventBus.getDefault().postSticky(monitorItem);
                }
            }

            @Override
            public void onFailure(Call<OperateResult> call, Throwable t) {
                dismissLoading();
                showToast("操作失败");
            }
        });
    }

    //获取服务套餐
    private void getServiceList(String monitorId) {
        String token = App.getInstance().getAccessToken();
        Call<ServiceListResponse> call = SettingRetrofitInstance
                .getRetrofitInstance()
                .create(MainRestService.class)
                .getServiceList(token, monitorId);
        call.enqueue(new Callback<ServiceListResponse>() {
            @Override
            public void onResponse(Call<ServiceListResponse> call, Response<ServiceListResponse> response) {
                dismissLoading();
                // Returns early when the host is gone or finishing, so the adapter is not touched
                // after the screen closes.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ServiceListResponse apiMessage = response.body();
                if (apiMessage == null) {
                    return;
                }
                List<ServiceInfo> serviceInfos = apiMessage.getData();
                // A reply without a list keeps the rows that are already shown.
                if (serviceInfos == null) {
                    return;
                }
                // Replaces the whole list instead of appending to it.
                serviceAdapter.setData(serviceInfos);
            }

            @Override
            public void onFailure(Call<ServiceListResponse> call, Throwable t) {
                dismissLoading();
                showToast("获取套餐服务失败");
            }
        });
    }

    //获取当前监控点的服务状态
    private void getCurrentServiceID() {

        String token = App.getInstance().getAccessToken();

        int storeId = Integer.parseInt(String.valueOf(monitorItem.getId()));
        // An id of 0 sends no request and keeps the previous isInService.
        if (storeId == 0) {
            return;
        }
        // This request goes through RetrofitUtil, while the other two requests use
        // SettingRetrofitInstance.
        Call<CurrentServiceResponse> call = RetrofitUtil.getInstance().create(MainRestService.class)
                .getCurrentService(token, storeId);
        call.enqueue(new Callback<CurrentServiceResponse>() {
            @Override
            public void onResponse(Call<CurrentServiceResponse> call, Response<CurrentServiceResponse> response) {
                dismissLoading();
                CurrentServiceResponse apiMessage = response.body();
                if (apiMessage == null) {
                    return;
                }
                CurrentServiceResponse.DataEntity data = apiMessage.getData();
                if (data == null) {
                    return;
                }
                int serviceid = data.getServiceid();
                int state = data.getState();
                // Only state 1 marks the item as in service and records its service id. Any other
                // state clears the flag but keeps the old serviceNo.
                if (state == 1) {
                    isInService = true;
                    serviceNo = serviceid;
                } else {
                    isInService = false;
                }
            }

            @Override
            public void onFailure(Call<CurrentServiceResponse> call, Throwable t) {
                // On failure isInService keeps its last value and no message is shown.
                dismissLoading();
            }
        });
    }
}
