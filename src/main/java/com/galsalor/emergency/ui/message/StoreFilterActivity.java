/*
 * Lets the user tick any number of stores and pick a start and an end day, then returns them to
 * the caller as an activity result. processLogic fetches the store list and fills a
 * multiple-choice list whose row positions match the indexes of the stores field. pickDate writes
 * the two time strings. The confirm handler reads the checked rows back through those indexes and
 * packs everything into the result Intent. The back button finishes without setting a result.
 */
package com.galsalor.emergency.ui.message;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galsalor.emergency.App;
import com.galsalor.emergency.MainRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.model.StoreInfoEntity;
import com.galsalor.emergency.model.resp.DataResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 消息筛选：选择门店和起止日期，确定后返回 "selected_store_list"、"begin_time"、"end_time"
 */
public class StoreFilterActivity extends BaseActivity {
    private AppCompatImageView ivBack;
    private AppCompatTextView tvConfirm;
    private AppCompatTextView tvBeginTime;
    private AppCompatTextView tvEndTime;
    private ListView lvStore;
    /**
     * Starts empty and is replaced by the server list; row i of lvStore shows stores.get(i), so
     * the list and the adapter must only change together.
     */
    private List<StoreInfoEntity> stores = new ArrayList<>();
    /**
     * Both stay null until a date is picked, and are then sent in the result as null extras.
     */
    private String beginTime;
    private String endTime;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_store_filter;
    }

    @Override
    protected void getExtraParams() {
    }

    @Override
    protected void initUIComponent() {
        ivBack = findView(R.id.ivBack);
        tvConfirm = findView(R.id.tvConfirm);
        tvBeginTime = findView(R.id.tvBeginTime);
        tvEndTime = findView(R.id.tvEndTime);
        lvStore = findView(R.id.lvStore);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(v -> finish());
        tvBeginTime.setOnClickListener(v -> pickDate(true));
        tvEndTime.setOnClickListener(v -> pickDate(false));
        // If confirm is tapped before the store list arrives, stores is empty and an empty
        // selection is returned.
        tvConfirm.setOnClickListener(v -> {
            ArrayList<StoreInfoEntity> selected = new ArrayList<>();
            SparseBooleanArray checked = lvStore.getCheckedItemPositions();
            // Walks the store indexes rather than the checked array, so only positions that have a
            // store behind them are read.
            for (int i = 0; i < stores.size(); i++) {
                if (checked.get(i)) {
                    selected.add(stores.get(i));
                }
            }
            Intent data = new Intent();
            data.putExtra("selected_store_list", selected);
            data.putExtra("begin_time", beginTime);
            data.putExtra("end_time", endTime);
            // RESULT_OK is set only on this path; backing out through ivBack leaves the caller
            // with the default canceled result.
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    protected void processLogic() {
        SettingRetrofitInstance.getRetrofitInstance().create(MainRestService.class)
                .getStoreList(App.getInstance().getAccessToken())
                .enqueue(new Callback<DataResponse<List<StoreInfoEntity>>>() {
                    @Override
                    public void onResponse(Call<DataResponse<List<StoreInfoEntity>>> call,
                                           Response<DataResponse<List<StoreInfoEntity>>> response) {
                        DataResponse<List<StoreInfoEntity>> body = response.body();
                        if (body != null && body.getData() != null) {
                            stores = body.getData();
                            // Names are added in the same order as stores, which keeps list
                            // positions and store indexes aligned.
                            List<String> names = new ArrayList<>();
                            for (StoreInfoEntity store : stores) {
                                names.add(store.getName());
                            }
                            // simple_list_item_multiple_choice draws a check mark on each row, and
                            // getCheckedItemPositions later reports which rows are ticked.
                            lvStore.setAdapter(new ArrayAdapter<>(StoreFilterActivity.this,
                                    android.R.layout.simple_list_item_multiple_choice, names));
                        }
                    }

                    // On failure the list stays empty and nothing is shown to the user.
                    @Override
                    public void onFailure(Call<DataResponse<List<StoreInfoEntity>>> call, Throwable t) {
                    }
                });
    }

    /**
     * 开始时间取当天 00:00，结束时间取当天 23:59
     */
    private void pickDate(boolean isBegin) {
        // The dialog opens on today's date.
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, (view, year, month, day) -> {
            // DatePickerDialog counts months from 0, hence month + 1; for example, month 2 and day
            // 5 are written as -03-05 with zero padding. The fixed locale keeps the digit format
            // independent of the device setting.
            String date = String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, day);
            if (isBegin) {
                // Begin starts at the beginning of the chosen day and end runs to its last minute,
                // so picking the same day for both covers that whole day.
                beginTime = date + " 00:00";
                tvBeginTime.setText(beginTime);
            } else {
                endTime = date + " 23:59";
                tvEndTime.setText(endTime);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
