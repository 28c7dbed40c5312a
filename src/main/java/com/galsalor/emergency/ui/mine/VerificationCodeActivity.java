package com.galsalor.emergency.ui.mine;

import com.galsalor.emergency.base.BaseActivity;

// SKELETON: to be completed
public class VerificationCodeActivity extends BaseActivity {
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void getExtraParams() {
    }

    @Override
    protected void initUIComponent() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
    }
}
