/*
 * Shows a full-screen dialog holding a CustomWebView that loads a page whose address is built from
 * the package details, the logged-in user, optional role data and device facts. File inputs in the
 * page go through OpenFileChromeClient to openFileInput. That method parks the WebView's callback
 * in one of two fields and starts a system picker from the hosting activity. The chosen URIs reach
 * the page only when that activity passes its result on to onActivityResult. When the page signals
 * close, the user center is opened and the dialog cancels itself.
 */
package com.fenmevel.core.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenmevel.core.SDKConfig;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.YLUserExtraData;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.listener.ICloseListener;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.ScreenUtils;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.view.weidgets.CustomWebView;

public class YJCustomDialog extends Dialog {
    /**
     * At most one of these two is expected to be pending: the single-Uri form comes from the
     * openFileChooser path and the array form from onShowFileChooser. Each is set to null once
     * answered so it is never answered twice.
     */
    protected ValueCallback<Uri> mFileUploadCallbackFirst = null;
    protected ValueCallback<Uri[]> mFileUploadCallbackSecond = null;
    /**
     * Request code passed to startActivityForResult; onActivityResult ignores every other code.
     */
    public final static int REQUEST_CODE_FILE_PICKER = 50000;

    private Context mContext;
    public YJCustomDialog(Context context) {
        super(context, ResLoader.get(context).style("yl_customdialog_style"));
        // Cancelable, so a back press dismisses the dialog without going through the close
        // listener set in setupView.
        this.setCancelable(true);
        mContext = context;
    }

    private String getCsturl() {
        // Parameters are appended straight after the base string, with no '?' or '&' added here,
        // so the stored base decides how the query starts.
        StringBuilder url = new StringBuilder(YLManager.getInstance().getPackageDetailBean().getCsturl());
        url.append("gameid=").append(Utils.getMeteData(SDKConfig.YL_GAME_ID)).append("&pkgid=")
                .append(Utils.getMeteData(SDKConfig.YL_PKG_ID)).append("&pkgbnd=")
                .append(Utils.getContext().getPackageName()).append("&uid=").append(YLManager.getInstance().getUserBean().getUid())
                .append("&os=").append(0).append("&");
        // Role fields are added only when extra data exists. Like the block above, it ends in '&'
        // so 'brand=' follows correctly either way. Only the role and server names pass through
        // Uri.encode.
        if (YLManager.getInstance().getYLUserExtraData() != null) {
            YLUserExtraData data = YLManager.getInstance().getYLUserExtraData();
            url.append("roleId=").append(data.getRoleID()).append("&roleName=")
                    .append(Uri.encode(data.getRoleName())).append("&roleLevel=").append(data.getRoleLevel())
                    .append("&roleCreateTime=").append(data.getRoleCreateTime())
                    .append("&serverId=").append(data.getServerID()).append("&serverName=")
                    .append(Uri.encode(data.getServerName())).append("&sex=").append(1).append("&");
        }
        // screenResolution is width and height joined by a colon, e.g. a 1080 by 2340 screen gives
        // 1080:2340.
        url.append("brand=").append(Build.BRAND).append("&model=").append(Build.MODEL)
                .append("&sdkInt=").append(SDKConfig.sdk_version).append("&release=")
                .append(Build.VERSION.RELEASE).append("&screenResolution=")
                .append(ScreenUtils.getScreenWidth(getContext())+":"+ScreenUtils.getScreenHeight(getContext()));
        LogUtil.d("Csturl: "+url.toString());
        return url.toString();
    }

    protected int getContentLayoutId() {
        return ResLoader.get(mContext).layout("yl_view_custom_dialog");
    }

    /**
     * The hosting activity must call this from its own onActivityResult, since the picker is
     * started on that activity and a Dialog receives no results itself. The activity parameter is
     * not read.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (REQUEST_CODE_FILE_PICKER == requestCode) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent == null) {
                        return;
                    }
                    // The single-Uri callback takes precedence when both are set, and it receives
                    // intent.getData() as is.
                    if (mFileUploadCallbackFirst != null) {
                        mFileUploadCallbackFirst.onReceiveValue(intent.getData());
                        mFileUploadCallbackFirst = null;
                    } else if (mFileUploadCallbackSecond != null) {
                        Uri[] dataUris = null;
                        try {
                            // A single pick arrives as the data string and becomes a one-element
                            // array. A multiple pick arrives as ClipData, e.g. three items give an
                            // array of three URIs. If neither is present, or reading fails, null
                            // is delivered.
                            if (intent.getDataString() != null) {
                                dataUris = new Uri[]{Uri.parse(intent.getDataString())};
                            } else {
                                if (intent.getClipData() != null) {
                                    final int numSelectedFiles = intent.getClipData().getItemCount();
                                    dataUris = new Uri[numSelectedFiles];
                                    for (int i = 0; i < numSelectedFiles; i++) {
                                        dataUris[i] = intent.getClipData().getItemAt(i).getUri();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mFileUploadCallbackSecond.onReceiveValue(dataUris);
                        mFileUploadCallbackSecond = null;
                    }
                } else {
                    // Any non-OK result, such as the user backing out of the picker, answers the
                    // pending callback with null so the WebView can open another chooser.
                    if (mFileUploadCallbackFirst != null) {
                        mFileUploadCallbackFirst.onReceiveValue(null);
                        mFileUploadCallbackFirst = null;
                    } else if (mFileUploadCallbackSecond != null) {
                        mFileUploadCallbackSecond.onReceiveValue(null);
                        mFileUploadCallbackSecond = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's own layout params are dropped and the window
        // is then stretched to fill the screen. setupView runs last, once the view is set as
        // content.
        View contentView = inflater.inflate(getContentLayoutId(), null);
        setContentView(contentView);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        setupView(contentView);
    }

    protected void openFileInput(final ValueCallback<Uri> fileUploadCallbackFirst, final ValueCallback<Uri[]> fileUploadCallbackSecond, final boolean allowMultiple) {
        try {
            // A callback still pending from an earlier request is answered with null before being
            // replaced, so that request does not stay waiting.
            if (mFileUploadCallbackFirst != null) {
                mFileUploadCallbackFirst.onReceiveValue(null);
            }
            mFileUploadCallbackFirst = fileUploadCallbackFirst;
            if (mFileUploadCallbackSecond != null) {
                mFileUploadCallbackSecond.onReceiveValue(null);
            }
            mFileUploadCallbackSecond = fileUploadCallbackSecond;
            // mContext must be an Activity for the cast below; otherwise the exception is only
            // printed, leaving the new callbacks stored with no picker shown.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (allowMultiple) {
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            // The wildcard type is narrowed by EXTRA_MIME_TYPES so the picker offers images and
            // videos.
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            ((Activity) mContext).startActivityForResult(i, REQUEST_CODE_FILE_PICKER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes both WebView file-chooser entry points to openFileInput.
     */
    private class OpenFileChromeClient extends WebChromeClient {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Multiple selection is allowed only when the page asks for MODE_OPEN_MULTIPLE.
            // Returning true tells the WebView that filePathCallback will be answered later, here
            // from onActivityResult.
            boolean allowMultiple = (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
            openFileInput(null,filePathCallback, allowMultiple);
            return true;
        }
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, null);
        }

        public void openFileChooser(final ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileInput(uploadMsg, null, false);
        }
    }
    protected void setupView(View v) {

        // The layout must hold a CustomWebView under this id, or the cast fails.
        CustomWebView webView = (CustomWebView)v.findViewById(ResLoader.get(getContext()).id("gr_custom_view"));

        // close() is handed to the UI thread so the user-center call and cancel run on the main
        // thread whichever thread calls it. The manager's reference to this dialog is cleared
        // before cancelling.
        webView.setICloseListener(new ICloseListener() {
            @Override
            public void close() {
                (((Activity)mContext)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        YLManager.getInstance().openUsercenter();
                        YLManager.getInstance().mYjCustomDialog = null;
                        YJCustomDialog.this.cancel();;
                    }
                });
            }
        });

        // The chrome client is set before loading so file inputs on the first page are already
        // handled.
        webView.setWebChromeClient(new OpenFileChromeClient());
        webView.loadUrl(getCsturl());
    }


}
