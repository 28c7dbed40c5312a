package com.galsalor.emergency.receiver;

import cn.jpush.android.service.JCommonService;

/**
 * Description：自定义推送服务
 */
public class PushService extends JCommonService {

}
