/*
 * Presents a service before purchase. It shows the name and price of the ServiceInfo passed in.
 * When the pay button is pressed, it opens OrderActivity with the same ServiceInfo and MonitorItem
 * under the same extra keys.
 */
package com.galsalor.emergency.ui.video;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.widget.Button;
import android.widget.TextView;

import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.model.MonitorItem;
import com.galsalor.emergency.model.ServiceInfo;
import com.galsalor.emergency.ui.order.OrderActivity;

public class ServiceInfoIntroductionActivity extends BaseActivity {


    /**
     * These keys are used both to read this screen's inputs and to pass them on to OrderActivity.
     */
    public static final String SERVICE_INFO = "service_info";

    public static final String MONITOR_ITEM = "monitor_item";
    private TextView serviceNameTextView;
    private TextView priceTextView;
    private Button payNowButton;
    private AppCompatImageView navigationBack;
    private ServiceInfo serviceInfo;
    private MonitorItem monitorItem;

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_service_info;
    }

    @Override
    protected void initUIComponent() {
        serviceNameTextView = findView(R.id.service_name_text_view);
        priceTextView = findView(R.id.service_price_text_view);
        payNowButton = findView(R.id.pay_now_button);
        navigationBack = findView(R.id.navigation_back);
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(this);
        // serviceInfo is dereferenced here, so the launching intent must carry a ServiceInfo under
        // SERVICE_INFO.
        serviceNameTextView.setText(serviceInfo.getServiceName());
        // Price and term are joined as ￥price/term; for example, price 30 and term "month" give
        // "￥30/month".
        priceTextView.setText(String.format("￥%s/%s", serviceInfo.getServicePrice(), serviceInfo.getServiceTerm()));
    }

    @Override
    protected void setListener() {
        navigationBack.setOnClickListener(v -> {
            finish();
        });
        payNowButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, OrderActivity.class);
            intent.putExtra(SERVICE_INFO, serviceInfo);
            // monitorItem is passed on as read, which is null if the launching intent had none.
            intent.putExtra(MONITOR_ITEM, monitorItem);
            startActivity(intent);
        });
    }

    @Override
    protected void getExtraParams() {
        Intent intent = getIntent();
        if (intent != null) {
            // Both objects arrive as Serializable extras and are cast back to their types; a
            // missing extra leaves the field null.
            serviceInfo = (ServiceInfo) intent.getSerializableExtra(SERVICE_INFO);
            monitorItem = (MonitorItem) intent.getSerializableExtra(MONITOR_ITEM);
        }
    }
}
