package com.xy.lib.listener;

/**
 * 安装应用回调接口方法
 */
public interface InstallCallBack {
    /**
     * 成功
     */
    void onSuccess();
    /**
     * 失败 Exception
     */
    void onFail(Exception e);
}
