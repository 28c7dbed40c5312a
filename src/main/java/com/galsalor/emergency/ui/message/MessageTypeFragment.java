package com.galsalor.emergency.ui.message;

import com.galsalor.emergency.base.BaseFragment;
import com.galsalor.emergency.model.StoreInfoEntity;
import com.galsalor.emergency.ui.main.MainActivity;

import java.util.List;

// SKELETON: to be completed
public class MessageTypeFragment extends BaseFragment implements MainActivity.OnMessageReceive, MainActivity.OnFilterDataChange {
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

    public void setDataType(int dataType, String storeId) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onChange(List<StoreInfoEntity> selectedStore, String beginTime, String endTime) {
    }
}
