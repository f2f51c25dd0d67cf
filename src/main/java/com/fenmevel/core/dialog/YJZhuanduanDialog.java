/*
 * Shows a dialog that drives the download, install and launch of a client package through the
 * shared YJDownloadApk singleton, with a progress bar, a size readout and one action button. The
 * singleton's integer status decides what the button does: 0 or 1 starts or resumes, 2 pauses, 3
 * opens installation and 4 launches. setupView wires the views and registers a DownProcessListener
 * that pushes progress and status changes into them. One second later it also reads the current
 * state once. Closing clears the download flag and detaches the listener, and regaining focus
 * after an install jump switches to the launch state.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.core.listener.DialogClickListener;
import com.fenmevel.core.listener.DownProcessListener;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YJDownloadApk;
import com.fenmevel.core.view.weidgets.UpdateProgressBar;

public class YJZhuanduanDialog extends YJBaseDialog implements View.OnClickListener {
    private Button negativeButton;
    private DialogClickListener clickListener;
    private TextView startDownTv;
    private TextView downProgressTv;
    private UpdateProgressBar progressBar;
    private ImageView closeIv;
    private TextView content2;
    private RelativeLayout processLayout;
    private Activity activity;
    /**
     * Last status read from the singleton, refreshed by initStatus and at the start of every
     * click.
     */
    private int status;

    public YJZhuanduanDialog(Context context) {
        super(context);
        // The context must be an Activity or the cast throws; the activity is later used for
        // runOnUiThread and for the window size.
        activity = (Activity) context;
    }

    public YJZhuanduanDialog(Context context, String downUrl) {
        super(context);
        activity = (Activity) context;
        // Prepares the shared downloader with the URL before any view exists; the plain
        // constructor leaves the singleton as it was set elsewhere.
        YJDownloadApk.getInstance().initDown(context, downUrl);
    }

    private void initStatus() {
        // Maps status to the button label: 1 resume, 2 pause, 3 install, 4 open game; 0 or any
        // other value keeps the layout's own label.
        status = YJDownloadApk.getInstance().getStatus();
        if (status == 1) {
            negativeButton.setText("继续下载");
        } else if (status == 3) {
            negativeButton.setText("安装");
        } else if (status == 4) {
            negativeButton.setText("打开游戏");
        } else if (status == 2) {
            negativeButton.setText("暂停下载");
        }
    }

    private void setContent2() {
        SpannableStringBuilder spannableString = new SpannableStringBuilder("（使用新版游戏客户端登录游戏可领取豪华大礼包，领取方式：点击最新客户端悬浮图标→礼包→领取→兑换）");
        // Colours characters 17 to 21 of the notice (the end index 22 is exclusive) with the
        // parsed colour, so these indices must move if the text changes.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e02b19")), 17, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content2.setText(spannableString);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_zhuanduan_dialog");
    }

    @Override
    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        //获取当前Activity的控制器
        WindowManager windowManager = getActivity().getWindowManager();
        //获取屏幕的宽和高
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // Landscape takes the width from the shorter height, so 1920x1080 gives a 972 px wide
        // dialog; portrait uses 85% of the width, so 1080 wide gives 918 px. Height wraps content.
        if (screenWidth > screenHeight) {
            return new RelativeLayout.LayoutParams((int) (screenHeight * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return new RelativeLayout.LayoutParams((int) (screenWidth * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Status is re-read so that the click acts on the downloader's present state, not on the
        // label shown earlier.
        status = YJDownloadApk.getInstance().getStatus();
        if (view == negativeButton) {
            if (status == 4) {//打开按钮
                YJDownloadApk.getInstance().launchApk();
            } else if (status == 3) {//打开要安装界面
                YJDownloadApk.getInstance().checkInstall();
            } else if (status == 2) {//暂停下载
                // Pausing only happens while a download is running; the label and status 1 are set
                // here without waiting for the listener.
                if (YJDownloadApk.getInstance().isDownload()) {
                    YJDownloadApk.getInstance().setDownload(false);
                    negativeButton.setText("继续下载");
                    YJDownloadApk.getInstance().setCurrentStatus(1);
                }
            } else if (status == 1 || status == 0) {
                if (!YJDownloadApk.getInstance().isDownload()) {
                    YJDownloadApk.getInstance().setDownload(true);
                    negativeButton.setText("暂停下载");
                    YJDownloadApk.getInstance().startDown();
                }
            }
            // The external listener hears every action-button click, whichever branch ran or if
            // none did.
            if (clickListener != null) {
                clickListener.onRightButtonClick(negativeButton, this);
            }

        } else if (view == closeIv) {
            dismiss();
            // Dropping the listener after dismissing stops progress callbacks from updating the
            // views of a closed dialog.
            YJDownloadApk.getInstance().setDownload(false);
            YJDownloadApk.getInstance().setProcessListener(null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The jump-install flag marks a return from the installer; it is cleared first so that
            // only one focus gain handles it.
            if (YJDownloadApk.getInstance().isJumpInstall()) {
                YJDownloadApk.getInstance().setJumpInstall(false);
                // The dialog moves to status 4 and the open label only if the package is now
                // installed; otherwise the install label stays.
                if (Utils.isPackageInstalled(activity, YJDownloadApk.getInstance().getUpdatePackageName())) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            YJDownloadApk.getInstance().setCurrentStatus(4);
                            negativeButton.setText("打开游戏");
                        }
                    });
                }
            }
        }
    }

    public void setClickListener(DialogClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void setupView(View view) {
        // Back presses and outside touches cannot close the dialog, so the close icon is the only
        // way out, and in forced mode that icon is hidden.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        negativeButton = view.findViewById(loadId("yj_zhuanduan_dialog_negative_btn"));
        closeIv = view.findViewById(loadId("yj_zhuanduan_dialog_close"));
        progressBar = view.findViewById(loadId("yj_zhuanduan_dialog_progress"));
        startDownTv = view.findViewById(loadId("yj_zhuanduan_dialog_down_tips"));
        downProgressTv = view.findViewById(loadId("yj_zhuanduan_dialog_size"));

        content2 = view.findViewById(loadId("yj_zhuanduan_dialog_message2"));
        setContent2();
        processLayout = view.findViewById(loadId("yj_zhuanduan_dialog_progress_view"));

        negativeButton.setOnClickListener(this);
        closeIv.setOnClickListener(this);

        if (YJDownloadApk.getInstance().getIsForce() == 1) {
            closeIv.setVisibility(View.GONE);
        }
        //判断当前下载进度
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateProcess(YJDownloadApk.getInstance().getTotalSize(), YJDownloadApk.getInstance().getProcessValue());
                initStatus();
            }
        }, 1000);

        YJDownloadApk.getInstance().setProcessListener(new DownProcessListener() {

            @Override
            public void process(long totalSize, long processValue) {
                updateProcess(totalSize, processValue);
            }

            @Override
            public void status(int status) {
                // Status 1 from the downloader means paused, so the running flag is cleared and
                // the next click resumes. 100 and 101 disable and re-enable the button, and 3
                // shows install. Other codes change nothing.
                if (status == 1) {//暂停
                    YJDownloadApk.getInstance().setDownload(false);
                    negativeButton.setText("继续下载");
                } else if (status == 100) {
                    negativeButton.setClickable(false);
                } else if (status == 101) {
                    negativeButton.setClickable(true);
                } else if (status == 3) {
                    negativeButton.setText("安装");
                }
            }
        });
    }

    /**
     * Turns byte counts into a percent and a whole-megabyte readout, then posts both to the UI
     * thread. The percent divides by one hundredth of the total: a total of 209715200 and a
     * process of 104857600 give 104857600 / 2097152 = 50 and "100MB/200MB". A zero or negative
     * total, or a process beyond the total, leaves the views unchanged.
     */
    public void updateProcess(long total_size, long process) {
        if (total_size > 0) {
            final int progress = (int) (process / (total_size / 100));

            if (process > total_size) {
                return;
            }
            final String pro = (int) (process / 1024 / 1024) + "MB/" + (int) (total_size / 1024 / 1024) + "MB";

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downProgressTv.setText(pro);
                    progressBar.setProgress(progress);
                }
            });
        }
    }
}
