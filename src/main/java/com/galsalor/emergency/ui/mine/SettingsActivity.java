/*
 * Binds the views of the settings layout: several CheckActionView rows, a time row and a save
 * button. The back button closes the screen. Tapping the time row opens a new TimePicker each
 * time, and its OK callback formats the chosen start and end times and shows them in a toast.
 */
package com.galsalor.emergency.ui.mine;

import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Button;

import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.ui.widget.CheckActionView;
import com.galsalor.emergency.ui.widget.TimePicker;

/** Description: 设置页面 */
public class SettingsActivity extends BaseActivity {
    private AppCompatImageView ivBack;
    private CheckActionView cavDeploySound;
    private CheckActionView cavUndeploySound;
    private CheckActionView cavAlarmSound;
    private CheckActionView cavNoDisturbing;
    /**
     * Held as a plain View because it is only used as a click target that opens the time picker.
     */
    private View viewNoDisturbingTime;
    private Button btnSave;

    @Override
    protected void initUIComponent() {
        ivBack = findView(R.id.ivBack);
        viewNoDisturbingTime = findView(R.id.cav_no_disturbing_time);
        cavDeploySound = findView(R.id.cav_deploy_sound);
        cavUndeploySound = findView(R.id.cav_undeploy_sound);
        cavAlarmSound = findView(R.id.cav_alarm_sound);
        cavNoDisturbing = findView(R.id.cav_no_disturbing);
        btnSave = findView(R.id.btn_save);
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(this);
    }

    @Override
    protected int getStatusBarColor() {
        // White status bar, paired with the light-mode call in processLogic.
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected void setListener() {
        // 返回
        ivBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        viewNoDisturbingTime.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new picker and callback are built on each tap, so nothing from an
                        // earlier pick carries over.
                        TimePicker timePicker = new TimePicker();
                        timePicker.setCallback(
                                new TimePicker.CallbackAdapter() {
                                    @Override
                                    public void onOKClick(
                                            int startHour,
                                            int startMinute,
                                            int endHour,
                                            int endMinute) {

                                        // Numbers are not zero-padded: a start of 9:05 and an end
                                        // of 18:00 give "9:5 - 18:0".
                                        String time =
                                                String.format(
                                                        "%d:%d - %d:%d",
                                                        startHour, startMinute, endHour, endMinute);
                                        // The chosen range is only shown; nothing here stores it.
                                        showToast(time);
                                    }
                                });

                        timePicker.show(getSupportFragmentManager(), "免打扰时段");
                    }
                });
    }

    @Override
    protected void getExtraParams() {}

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }
}
