/*
 * Downloads an APK from one URL into an app-owned folder, resumes partial files with HTTP Range
 * requests, reports progress, and then installs or launches the result. initDown picks the target
 * file and queues a task on a single background thread. That task probes the remote size and
 * restores state from the file and two SharedPreferences entries. startDown queues downApk on the
 * same thread, so the download runs after that restore. Progress and status codes go to the
 * optional DownProcessListener, and setDownload(false) stops the read loop between buffers,
 * leaving a partial file that a later call resumes.
 */
package com.fenmevel.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fenmevel.core.listener.DownProcessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 提供给外部调用的下载接口
 */
public class YJDownloadApk {

    /**
     * Eager singleton, so all download state is shared across the process.
     */
    private static final YJDownloadApk instance = new YJDownloadApk();
    /**
     * SharedPreferences file that holds the saved total size and the completion length.
     */
    private final String UPDATE_SP = "jl_update_sp";
    /**
     * DOWN_* values are kept in currentStatus; DOWN_PAUSE and DOWN_FINISH are also sent through
     * the listener's status callback.
     */
    public final static int DOWN_START = 0;
    public final static int DOWN_PAUSE = 1;
    public final static int DOWN_ING = 2;
    public final static int DOWN_FINISH = 3;
    public final static int DOWN_INSTALL = 4;

    /**
     * BTN_* values go only to the listener's status callback: DISABLE when a download starts, ABLE
     * once the response arrives or an error ends it.
     */
    public final static int BTN_DISABLE = 100;
    public final static int BTN_ABLE = 101;

    private Context context;
    private String downUrl;
    private DownProcessListener processListener;
    private File downFile;
    /**
     * Bytes already on disk as found by initProcess, the only method that sets it; it is not
     * advanced while downloading.
     */
    private long processValue;

    /**
     * 判断当前是否正在启动下载标识
     */
    private volatile boolean isDownload;
    /**
     * 判断之前是否有调用过initDown，如果为false，则当前updateUtils对象需要等待initDown后才开始使用
     */
    private boolean isInit = false;
    /**
     * 是否强制更新
     */
    private int isForce = -1;
    /**
     * 是否转移
     */
    private int isTransfer = -1;
    /**
     * 当前下载安装包的名字
     */
    private String updatePackageName = "";
    /**
     * 线程池
     * */
    private ExecutorService executorService;
    /**
     * 记录apk总长度key后缀
     */
    private String totalSizeKeyName = "";
    /**
     * 记录下载完成apk长度的key
     */
    private String downCompleteSizeKeyName = "";

    /**
     * 当前更新状态值
     */
    private volatile int currentStatus = DOWN_START;
    /**
     * 是否跳转安装
     */
    private boolean isJumpInstall = false;

    /**
     * Expected full length in bytes, written by getDownUrlSize, initProcess and downApk; 0 or -1
     * means unknown, since getContentLength returns -1 without a length header.
     */
    private long totalSize = 0;

    private YJDownloadApk() {

    }

    public static YJDownloadApk getInstance() {
        return instance;
    }

    //获取md5值
    private String MD5(String key) {
        String cacheKey;
        try {
            // Hashes the UTF-8 bytes; %032x pads with leading zeros so the result is always 32
            // lowercase hex digits, or empty if MD5 is unavailable.
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes(Charset.forName("UTF-8")));
            cacheKey = String.format("%032x", new BigInteger(1, mDigest.digest()));
        } catch (NoSuchAlgorithmException e) {
            cacheKey = "";
        }
        return cacheKey;
    }

    /**
     * apk下载
     */
    private void downApk() {
        currentStatus = DOWN_ING;
        updateStatus(BTN_DISABLE, "");
        HttpURLConnection httpURLConnection;
        long currentLength = 0;
        try {
            URL url = new URL(downUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("GET");

            // Resumes from the existing partial file, e.g. a 4000-byte file sends "Range:
            // bytes=4000-".
            if (downFile.exists()) {
                currentLength = downFile.length();
                httpURLConnection.setRequestProperty("Range", "bytes=" + currentLength + "-");
            }
        } catch (Exception e) {
            downException("连接下载链接失败，请检查网络后重试");
            updateStatus(BTN_ABLE, "");
            httpURLConnection = null;
        }
        // After a failure to build the request, nothing further runs and no finally block applies.
        if (httpURLConnection == null) return;
        httpURLConnection.setDoOutput(false);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setRequestProperty("Charset", Charset.forName("UTF-8").name());
        OutputStream outputStream = null;
        InputStream inputStream;
        RandomAccessFile randomAccessFile = null;
        try {
            byte[] buffer = new byte[1024];
            int len;
            int code = httpURLConnection.getResponseCode();
            // 200 carries the whole body and 206 the requested remainder; any other code reports a
            // pause and leaves through the finally block.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                //开始下载
                inputStream = httpURLConnection.getInputStream();
            } else {
                downException("无法连接，请检查网络后重试");
                inputStream = null;
                updateStatus(BTN_ABLE,"");
            }
            if (inputStream == null) return;
            if (!downFile.exists()) {//文件还未创建则全部重新下载
                outputStream = new FileOutputStream(downFile);//会自动创建文件

                // For a fresh file the total is the body length, -1 if the server sends none.
                totalSize = httpURLConnection.getContentLength();
                updateStatus(BTN_ABLE,"");
                //记录
                saveKeyLength(context, totalSizeKeyName, totalSize);

                // Each pass writes at most 1024 bytes; the isDownload check comes after the read,
                // so a cleared flag discards that last read buffer.
                while ((len = inputStream.read(buffer)) > 0 && isDownload) {
                    outputStream.write(buffer, 0, len);
                    currentLength += len;
                    updateProcess(totalSize, currentLength);
                }
                outputStream.flush();
            } else {
                // A 200 answer ignores the range and sends the whole file, so writing starts over.
                if (code == HttpURLConnection.HTTP_OK) {
                    currentLength = 0;
                }
                // For 206 the body length is only the remainder, e.g. 6000 remaining plus 4000 on
                // disk saves a total of 10000; for 200 currentLength is 0 here, so the total is
                // the body length.
                totalSize = httpURLConnection.getContentLength() + currentLength;
                saveKeyLength(context, totalSizeKeyName, totalSize);

                // "rwd" writes content to storage synchronously; seeking to currentLength appends
                // after a 206 or writes from the start after a 200.
                randomAccessFile = new RandomAccessFile(downFile, "rwd");
                randomAccessFile.seek(currentLength);

                updateStatus(BTN_ABLE,"");

                while ((len = inputStream.read(buffer)) > 0 && isDownload) {
                    randomAccessFile.write(buffer, 0, len);
                    currentLength += len;
                    updateProcess(totalSize, currentLength);
                }
            }
            // Without a content length the total is known only once the whole body has been read.
            if (httpURLConnection.getContentLength() < 0 && isDownload) {
                totalSize = currentLength;
                saveKeyLength(context, totalSizeKeyName, totalSize);
            }
        } catch (IOException e) {
            downException("下载apk出错，请检查网络后重试");
            updateStatus(BTN_ABLE,"");
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                httpURLConnection.disconnect();
            } catch (IOException ignored) {

            }
            updateStatus(BTN_ABLE,"");
            // This runs for paused and failed attempts too, but completes, and with it installs,
            // only when the file length equals totalSize exactly.
            if (totalSize == downFile.length()) {
                downloadComplete(true);
            }
        }
    }


    private void downException(String errorMsg) {
        currentStatus = DOWN_PAUSE;
        updateStatus(DOWN_PAUSE, errorMsg);
    }

    /**
     * 下载完成
     */
    private void downloadComplete(boolean isTransferNow) {
        // Needs a known non-zero total and a file at least that long. The package name comes from
        // the archive itself; an already installed package moves the status on to DOWN_INSTALL.
        // The file length saved under downCompleteSizeKeyName is what initProcess later matches to
        // recognize a finished download. downApk passes true to install or launch at once;
        // initProcess passes false.
        if (totalSize != 0 && downFile.exists() && downFile.length() >= totalSize) {

            String packageName = getPackageNameOnFile(context, downFile);
            currentStatus = DOWN_FINISH;
            updateStatus(DOWN_FINISH, "");

            if (!TextUtils.isEmpty(packageName)) {

                updatePackageName = packageName;
                //如果已经被安装了，则不需要跳转安装
                if (Utils.isPackageInstalled(context, packageName)) {
                    currentStatus = DOWN_INSTALL;
                }
            }
            //标记app完整下载完毕
            saveKeyLength(context, downCompleteSizeKeyName, downFile.length());

            if (isTransferNow) {
                checkInstall();
            }
        }
    }

    /**
     * 根据url与version生成对应的文件名字
     */
    private File getDownApkFile(Context context, String downUrl, String versionName) {
        // Each URL maps to one file name, e.g. "1.0_" followed by 32 hex digits and ".apk".
        String apkTempName = versionName + "_" + MD5(downUrl) + ".apk";

        File cacheFloder = context.getExternalFilesDir("mtx_download");
        // getExternalFilesDir returns null when shared storage is unavailable, so the folder falls
        // back to internal storage.
        if (cacheFloder == null) {
            cacheFloder = new File(context.getFilesDir(), "mtx_download");
        }
        if (!cacheFloder.exists()) {
            cacheFloder.mkdir();
        }
        //服务器获得的apk文件
        return new File(cacheFloder, apkTempName);
    }

    /**
     * 获取要下载的url总长度
     */
    private void getDownUrlSize() {
        // A plain GET with no Range header; only the status and length header are read before
        // disconnecting, and totalSize keeps its old value on errors or other codes.
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(downUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("GET");

            httpURLConnection.setDoOutput(false);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Charset", Charset.forName("UTF-8").name());
            int code = httpURLConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                totalSize = httpURLConnection.getContentLength();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
    }


    /**
     * 初始化进度条，包括长度初始化与apk的总长度
     */
    private void initProcess() {

        // Checked first, so an installed package outranks any file on disk.
        if (Utils.isPackageInstalled(context, updatePackageName)) {
            currentStatus = DOWN_INSTALL;
            processValue = totalSize; //安装完成
        } else if (downFile.exists()) {
            long tempTotalSize = readKeyLength(context, totalSizeKeyName);
            // A mismatch between the saved total and the server's total marks the file as stale,
            // e.g. saved 10000 against 12000 deletes it; an unknown value on either side (0 saved,
            // or 0 or -1 from the server) skips this check.
            if (tempTotalSize != 0 && totalSize > 0 && tempTotalSize != totalSize) {
                //如果下载缓存文件长度与服务器总长度不一致，则说明内容有更新
                downFile.delete();
                processValue = 0;
            } else {
                //处理未安装但已下载
                totalSize = tempTotalSize;//读取总长度
                processValue = downFile.length();
                long downFileLengthSize = readKeyLength(context, downCompleteSizeKeyName);
                // Equal lengths mean downloadComplete stored this length earlier, so the download
                // is marked finished without starting an install.
                if (downFileLengthSize == downFile.length()) {//已下载完成
                    totalSize = downFile.length();
                    downloadComplete(false);
                } else {//暂未下载完成
                    currentStatus = DOWN_PAUSE;
                }
            }
        } else {//文件不存在
            processValue = 0;
        }
    }

    /**
     * 安装apk
     */
    private void installApk() {
        CommonUtils.install(downFile, context);
        // Set after the install is handed off so callers can tell the installer was opened.
        isJumpInstall = true;
    }

    /**
     * 更新进度条
     */
    private void updateProcess(long totalSize, long currentLength) {
        // The listener is optional; with none set, progress is dropped.
        if (processListener != null)
            processListener.process(totalSize, currentLength);
    }

    /**
     * 更新状态
     */
    private void updateStatus(int downStatus, String errorMsg) {
        if (processListener != null) processListener.status(downStatus);
    }


    /**
     * 开始下载
     */
    public void startDown() {
        // executorService is created in initDown, so this must come after it; the single thread
        // runs this after the init task. The read loops also need setDownload(true) beforehand.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                downApk();
            }
        });
    }

    public void checkInstall() {
        // Files from getDownApkFile always end in .apk; an installed package is launched,
        // otherwise the installer opens.
        if (!downFile.getName().endsWith(".apk")) return;
        if (Utils.isPackageInstalled(context, updatePackageName)) {
            launchApk();
        } else {
            installApk();
        }

    }

    public int getIsForce() {
        return isForce;
    }

    public int getIsTransfer() {
        return isTransfer;
    }

    public boolean isDownload() {
        return isDownload;
    }

    /**
     * 获取apk文件的包名
     */
    public String getPackageNameOnFile(Context context, File downFile) {
        // Returns "" for a null context, missing file, or an archive the package manager cannot
        // parse.
        if (context == null || downFile == null || !downFile.exists()) return "";
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(downFile.getPath(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
                        | PackageManager.GET_PROVIDERS | PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
        if (packageInfo != null)
            return packageInfo.applicationInfo.packageName;
        else
            return "";
    }

    public long getProcessValue() {
        return processValue;
    }

    /**
     * 获取当前下载状态值
     */
    public int getStatus() {
        return currentStatus;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getUpdatePackageName() {
        return updatePackageName;
    }

    /**
     * 初始化下载
     */
    public void initDown(Context context, String downUrl) {
        this.context = context;

        this.downUrl = downUrl;
        // Created once and reused, so tasks from repeated initDown and startDown calls run one at
        // a time in order.
        if (executorService == null) executorService = Executors.newSingleThreadExecutor();
        // The version is fixed, so the file name depends on the URL alone.
        downFile = getDownApkFile(context, downUrl, "1.0");
        // The total size is stored under the file name plus "_total_size", the completion length
        // under the bare file name.
        totalSizeKeyName = downFile.getName() + "_total_size";
        downCompleteSizeKeyName = downFile.getName();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                getDownUrlSize();
                initProcess();
                // Becomes true only after both the size probe and the state restore have finished.
                isInit = true;
            }
        });
    }

    public boolean isInit() {
        return isInit;
    }

    public boolean isJumpInstall() {
        return isJumpInstall;
    }

    public void launchApk() {
        if (!TextUtils.isEmpty(updatePackageName)) {
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(updatePackageName);
            if (launchIntent != null) {
                // NEW_TASK lets the launch start from a context that is not an activity; packages
                // without a launcher activity return a null intent and are skipped.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        }
    }

    /**
     * 获取下载的大小
     */
    public long readKeyLength(Context context, String tagrgetKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(UPDATE_SP, Context.MODE_PRIVATE);
        // A missing key reads as 0, which initProcess treats as unknown.
        return sharedPreferences.getLong(tagrgetKey, 0);
    }

    public void saveKeyLength(Context context, String targetKey, long targetLength) {
        SharedPreferences.Editor editor = context.getSharedPreferences(UPDATE_SP, Context.MODE_PRIVATE).edit();
        // apply writes asynchronously, so the value is readable in this process at once but may
        // reach disk later.
        editor.putLong(targetKey, targetLength).apply();
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setDownload(boolean download) {
        // Clearing this stops downApk's loop after the current buffer; the partial file stays for
        // a later resume.
        isDownload = download;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public void setIsTransfer(int isTransfer) {
        this.isTransfer = isTransfer;
    }

    public void setJumpInstall(boolean jumpInstall) {
        isJumpInstall = jumpInstall;
    }

    public void setProcessListener(DownProcessListener processListener) {
        this.processListener = processListener;
    }

    public void setUpdatePackageName(String updatePackageName) {
        this.updatePackageName = updatePackageName;
    }
}
