package com.fenmevel.core.listener;

/**
 * 网页请求关闭时回调，可能不在 UI 线程。
 */
public interface ICloseListener {
    void close();
}
