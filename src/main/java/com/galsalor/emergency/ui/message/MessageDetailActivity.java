/*
 * Shows the full details of one message passed in through the launching Intent under the
 * "messageInfo" key. getExtraParams stores that extra in messageInfo, and processLogic hands it to
 * updateView, which fills the header image and up to eight text rows. The text written depends on
 * the alarm type: "1", "2" and "3" each have their own layout of labels, and any other type leaves
 * the views as the layout defines them. The back icon closes the screen.
 */
package com.galsalor.emergency.ui.message;

import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.model.MessageInfo;

public class MessageDetailActivity extends BaseActivity {

    //页面组件
    private AppCompatImageView ivBack;
    /**
     * Rows are filled top to bottom; which rows get text depends on the alarm type, so unused rows
     * keep their layout content.
     */
    private ImageView messageImage;
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private TextView fourText;
    private TextView fiveText;
    private TextView sixText;
    private TextView sevenText;
    private TextView eightText;
    private Button lookDeviceBtn;

    //intent获取的消息
    private MessageInfo messageInfo;


    //*******************************************************************************************************
    // 功能函数
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message_detail;
    }
    //初始化页面布局
    @Override
    protected void initUIComponent() {
        ivBack = findView(R.id.ivBack);
        messageImage = findViewById(R.id.message_image);
        firstText = findViewById(R.id.first_text);
        secondText = findViewById(R.id.second_text);
        thirdText = findViewById(R.id.thirld_text);
        fourText = findViewById(R.id.four_text);
        fiveText = findViewById(R.id.five_text);
        sixText = findViewById(R.id.six_text);
        sevenText = findViewById(R.id.seven_text);
        eightText = findViewById(R.id.eight_text);
        lookDeviceBtn = findViewById(R.id.look_device_btn);
    }
    //逻辑函数
    @Override
    protected void processLogic() {
        // Expects getExtraParams to have stored messageInfo already, since updateView reads its
        // getters without a null check.
        updateView(messageInfo);
    }
    //各种点击事件
    @Override
    protected void setListener() {
        ivBack.setOnClickListener(v -> finish());

        lookDeviceBtn.setOnClickListener(v -> {

        });
    }

    @Override
    protected void getExtraParams() {
        final Intent intent = getIntent();
        if (intent != null) {
            // The cast only succeeds if the sender put a MessageInfo under exactly this key.
            messageInfo = (MessageInfo) intent.getSerializableExtra("messageInfo");
        }
    }

    private void updateView(MessageInfo info) {
        // Type "1" is the only branch that fills all eight rows, splitting both device info and
        // sector name into a name and a number.
        if ("1".equals(info.getAlarmtype())) {
            messageImage.setImageResource(R.mipmap.message_warn_big);
            firstText.setText(info.getAlarmdetail());
            secondText.setText("报警时间：  " + info.getAlarmtime());
            // Device info is read as "name/ID", for example "Gate/123", which gives the name Gate
            // and the ID 123. With "Gate" there is no slash, split returns one element, and the ID
            // row falls back to the placeholder.
            String[] ss = info.getDeviceInfo().split("/");
            if (ss.length > 0) {
                thirdText.setText("设备名称：  " + ss[0]);
            } else {
                thirdText.setText("设备名称：  一");
            }
            if (ss.length > 1) {
                fourText.setText("设  备  ID：  " + ss[1]);
            } else {
                fourText.setText("设  备  ID：  一");
            }
            // Sector name uses the same "name/number" format as device info, with the same
            // placeholder fallback for each missing part.
            String[] ss1 = info.getSectorname().split("/");
            if (ss1.length > 0) {
                fiveText.setText("防区名称：  " + ss1[0]);
            } else {
                fiveText.setText("防区名称：  一");
            }
            if (ss1.length > 1) {
                sixText.setText("防区编号：  " + ss1[1]);
            } else {
                sixText.setText("防区编号：  一");
            }
            sevenText.setText("终端名称：  " + info.getTerminalname());
            eightText.setText("详细地址：  " + info.getAddress());
        } else if ("2".equals(info.getAlarmtype())) {
            String alarmdetail = info.getAlarmdetail();
            // Order matters because contains also matches substrings: the text checked here also
            // contains the later arm keyword, and each "failed" phrase contains its shorter
            // keyword. Testing the longer phrases first stops them from being caught by the
            // shorter ones. If nothing matches, the image is left unchanged.
            if (alarmdetail.contains("留守布防")) {
                messageImage.setImageResource(R.mipmap.message_keep_big);
            } else if (alarmdetail.contains("撤防失败")) {
                messageImage.setImageResource(R.mipmap.message_armed_big);
            } else if (alarmdetail.contains("撤防")) {
                messageImage.setImageResource(R.mipmap.message_unarmed_big);
            } else if (alarmdetail.contains("布防失败")) {
                messageImage.setImageResource(R.mipmap.message_unarmed_big);
            } else if (alarmdetail.contains("布防")) {
                messageImage.setImageResource(R.mipmap.message_armed_big);
            }
            // Types 2 and 3 use only five rows, and the fifth row holds the address here instead
            // of the sector name.
            firstText.setText(alarmdetail + "   " + info.getSectorname());
            secondText.setText("日期时间：  " + info.getAlarmtime());
            String[] ss = info.getDeviceInfo().split("/");
            if (ss.length > 0) {
                thirdText.setText("设备名称：  " + ss[0]);
            } else {
                thirdText.setText("设备名称：  一");
            }
            if (ss.length > 1) {
                fourText.setText("设  备  ID：  " + ss[1]);
            } else {
                fourText.setText("设  备  ID：  一");
            }
            fiveText.setText("详细地址：  " + info.getAddress());
        } else if ("3".equals(info.getAlarmtype())) {
            // The keywords are checked in order and the first match wins. If none matches, the
            // header image stays as it was.
            String alarmdetail = info.getAlarmdetail();
            if (alarmdetail.contains("已巡逻")) {
                messageImage.setImageResource(R.mipmap.message_armed_big);
            } else if (alarmdetail.contains("在线")) {
                messageImage.setImageResource(R.mipmap.message_armed_big);
            } else if (alarmdetail.contains("离线")) {
                messageImage.setImageResource(R.mipmap.message_offline_big);
            } else if (alarmdetail.contains("续费成功")) {
                messageImage.setImageResource(R.mipmap.message_armed_big);
            } else if (alarmdetail.contains("未布防")) {
                messageImage.setImageResource(R.mipmap.message_unarmed_big);
            }
            // Unlike type 2, the sector name is not appended to the detail text.
            firstText.setText(alarmdetail);
            secondText.setText("日期时间：  " + info.getAlarmtime());
            String[] ss = info.getDeviceInfo().split("/");
            if (ss.length > 0) {
                thirdText.setText("设备名称：  " + ss[0]);
            } else {
                thirdText.setText("设备名称：  一");
            }
            if (ss.length > 1) {
                fourText.setText("设  备  ID：  " + ss[1]);
            } else {
                fourText.setText("设  备  ID：  一");
            }
            fiveText.setText("详细地址：  " + info.getAddress());
        }
    }
}
