package com.galsalor.emergency.ui.main;

import com.galsalor.emergency.base.BaseFragment;

// SKELETON: to be completed
public class MonitoringFragment extends BaseFragment {
    @Override
    protected int initContentView() {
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
