package com.melvalia.ess.push;

import cn.jpush.android.service.JCommonService;

/**
 * 自定义服务
 */
public class PushService extends JCommonService {
}
