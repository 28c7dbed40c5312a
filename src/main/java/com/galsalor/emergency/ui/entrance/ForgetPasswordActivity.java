/*
 * Screen built on BaseActivity's template hooks, giving a layout id of 0 and empty extra-params,
 * UI, logic and listener steps.
 */
package com.galsalor.emergency.ui.entrance;

import com.galsalor.emergency.base.BaseActivity;

public class ForgetPasswordActivity extends BaseActivity {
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
    protected void processLogic() {

    }

    @Override
    protected void setListener() {

    }
}
