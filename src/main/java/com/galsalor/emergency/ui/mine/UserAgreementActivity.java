/*
 * Shows the user agreement text in a single TextView that scrolls its own content, with a back
 * button that closes the screen and a white status bar in light mode.
 */
package com.galsalor.emergency.ui.mine;

import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;

public class UserAgreementActivity extends BaseActivity {
    private AppCompatImageView mBackView;
    private TextView mTextView;

    @Override
    protected void resetPageInfo() {
        super.resetPageInfo();
    }

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected void initUIComponent() {
        mBackView = findView(R.id.navigation_back);
        mTextView = findView(R.id.text_view);
        // ScrollingMovementMethod lets the TextView scroll text taller than itself without a
        // surrounding ScrollView.
        mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(this);
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(v -> {
			finish();
		});
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_agreement;
    }
}
