package com.melvalia.ess.remote.base;

/**
 * MyCallBack 处理的返回体的基类
 */
public class CallBackEntity {
}
