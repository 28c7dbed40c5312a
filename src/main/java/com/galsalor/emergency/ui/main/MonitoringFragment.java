/*
 * Home screen that lists the user's monitoring points. Each onResume fetches the list with the
 * app's access token; a reply with code 200 replaces the adapter data, and any other result leaves
 * the rows as they were. Tapping a row passes that MonitorItem as an extra to
 * MultiChannelActivity, and the alarm entry only posts an event for other code to handle.
 */
package com.galsalor.emergency.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galsalor.emergency.App;
import com.galsalor.emergency.MainRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseFragment;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.common.util.CommonUtil;
import com.galsalor.emergency.model.ClickAlarmEvent;
import com.galsalor.emergency.model.MonitorItem;
import com.galsalor.emergency.model.resp.DataResponse;
import com.galsalor.emergency.ui.adapter.MonitorAdapter;
import com.galsalor.emergency.ui.video.MultiChannelActivity;
import com.galsalor.emergency.ui.widget.RecycleViewDivider;
import com.galsalor.emergency.ui.widget.RecyclerViewEmptySupport;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 首页：用户的监控点列表，点击进入实时视频；右上角的报警入口切到消息页的报警标签
 */
public class MonitoringFragment extends BaseFragment {
    private AppCompatTextView tvAlarm;
    private RecyclerViewEmptySupport rlvAndEmView;
    private MonitorAdapter monitorAdapter;

    @Override
    protected int initContentView() {
        return R.layout.fragment_monitoring;
    }

    @Override
    protected void getExtraParams() {
    }

    @Override
    protected void initUIComponent() {
        tvAlarm = findView(R.id.tvAlarm);
        rlvAndEmView = findView(R.id.recyclerViewEmptySupport);
        monitorAdapter = new MonitorAdapter(getContext());
        RecyclerView recyclerView = rlvAndEmView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds a 1 dp divider in #F3F3F3 between the vertical rows.
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL,
                CommonUtil.dip2px(getContext(), 1), Color.parseColor("#F3F3F3")));
        recyclerView.setAdapter(monitorAdapter);
    }

    @Override
    protected void setListener() {
        // MainActivity 收到后切到消息页并发出 Switch2AlarmEvent
        tvAlarm.setOnClickListener(v -> EventBus.getDefault().post(new ClickAlarmEvent()));
        monitorAdapter.setOnItemClickListener((view, pos) -> {
            Intent intent = new Intent(getActivity(), MultiChannelActivity.class);
            // getData(pos) returns the row at the tapped position, and it can travel as an extra
            // because MonitorItem is Serializable.
            intent.putExtra(MultiChannelActivity.MONITOR_ITEM, monitorAdapter.getData(pos));
            startActivity(intent);
        });
    }

    @Override
    protected void processLogic() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // 每次回到首页都重新加载，布防/撤防后的状态随之更新
        loadData();
    }

    /**
     * The request runs asynchronously, so the adapter changes only when the callback receives the
     * reply, not when this method returns.
     */
    private void loadData() {
        SettingRetrofitInstance.getRetrofitInstance().create(MainRestService.class)
                .getMonitorList(App.getInstance().getAccessToken())
                .enqueue(new Callback<DataResponse<List<MonitorItem>>>() {
                    @Override
                    public void onResponse(Call<DataResponse<List<MonitorItem>>> call,
                                           Response<DataResponse<List<MonitorItem>>> response) {
                        DataResponse<List<MonitorItem>> body = response.body();
                        // The body is null on a non-2xx HTTP status; that case and any code other
                        // than 200 keep the current rows.
                        if (body != null && body.getCode() == 200) {
                            monitorAdapter.setData(body.getData());
                        }
                    }

                    // A network failure leaves the list unchanged and shows nothing to the user.
                    @Override
                    public void onFailure(Call<DataResponse<List<MonitorItem>>> call, Throwable t) {
                    }
                });
    }
}
