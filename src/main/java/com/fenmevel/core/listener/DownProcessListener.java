package com.fenmevel.core.listener;

/**
 * 下载进度回调，数值由 YJDownloadApk 给出。
 */
public interface DownProcessListener {
    /**
     * @param totalSize    文件总大小（字节）
     * @param processValue 已下载大小（字节）
     */
    void process(long totalSize, long processValue);

    /**
     * @param status 0 开始，1 暂停，2 下载中，3 下载完成，4 已安装，100 按钮不可点，101 按钮可点
     */
    void status(int status);
}
