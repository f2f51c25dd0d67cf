/*
 * Shows a first-run agreement popup that the user cannot cancel and must answer. Two tappable
 * ranges of the notice open an agreement page for the protocol or privacy address. Both addresses
 * arrive asynchronously from SDKConnectorImpl.inited, which is requested during setupView.
 * Refusing opens a confirmation dialog, while agreeing reports the choice through a reflective
 * call, stores the agreement flag and dismisses.
 */
package com.fenmevel.core.dialog;

import android.app.Application;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.fragment.YLRegisterAgreementDialogFragment;
import com.fenmevel.core.model.ProtocolBean;
import com.fenmevel.core.network.callback.RequestCallback;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;

import java.lang.reflect.Method;

/**
 * 首次运行协议dialog(弹窗样式)
 */
public class YJFirstAgreementDialog extends YJBaseDialog implements View.OnClickListener {

    private Button refuseBtn;
    private Button agreeBtn;

    private TextView contentTv;

    private String url="http://www.baidu.com";
    private String content = "请您审慎阅读《用户协议》和《隐私政策》条款，如您已了解各条款，请点击“同意”开始接受我们提供的服务。";
    /**
     * Offset of the first bracketed title in content. Both span ranges are derived from it and
     * must change together with the text.
     */
    private int start = 6;
    /**
     * Null until the inited callback delivers results, so a tap before then passes null to the
     * agreement page.
     */
    public String protocolUrl;
    public String privacyUrl;

    public YJFirstAgreementDialog(Context context,String url) {
        super(context, ResLoader.get(context).style("yj_common_dialog"));
    }

    private void jumpDetailAgreement(String url) {
        YLRegisterAgreementDialogFragment yjAgreementDialog = new YLRegisterAgreementDialogFragment();
        yjAgreementDialog.setUrl(url);
        yjAgreementDialog.show(getActivity());
    }


    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_agreement_layout");
    }

    /**
     * Landscape uses content width and 85% of the height, while portrait uses 85% of the width and
     * 45% of the height. For example, a 1080 by 2340 portrait screen gives 918 by 1053.
     */
    @Override
    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        RelativeLayout.LayoutParams params;
        if (width > height) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(height * 0.85f));
        } else {
            params = new RelativeLayout.LayoutParams((int)(width * 0.85f), (int)(height * 0.45f));
        }
        return params;
    }

    @Override
    protected void setupView(View view) {
        // Back and outside taps cannot dismiss it, so the user must press one of the two buttons.
        setCancelable(false);
        contentTv =  view.findViewById(loadId("yj_agreement_content"));
        SpannableString spannableString = new SpannableString(content);
        // Span [6, 12) covers the six characters 《用户协议》 and opens the protocol address.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                jumpDetailAgreement(protocolUrl);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(ResLoader.get(mContext).color("yj_customer_blue_dark_color")));
                ds.setUnderlineText(false);
            }
        }, start, start+6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Span [13, 19) starts one past 6+6 to skip the 和 between the titles, and covers 《隐私政策》.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                jumpDetailAgreement(privacyUrl);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(ResLoader.get(mContext).color("yj_customer_blue_dark_color")));
                ds.setUnderlineText(false);
            }
        },start+7, start+6+7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTv.setText(spannableString);
        // LinkMovementMethod is what routes taps in the text to the ClickableSpans.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));//设置点击后字体背景色

        refuseBtn = (Button) view.findViewById(loadId("yj_agreement_not_agree"));
        refuseBtn.setOnClickListener(this);
        agreeBtn = (Button) view.findViewById(loadId("yj_agreement_agree"));
        agreeBtn.setOnClickListener(this);

        // The addresses are filled in when the request finishes; a null result keeps the current
        // values.
        SDKConnectorImpl.getInstance().inited(getActivity(), new RequestCallback<ProtocolBean>() {
            @Override
            public void onRequestFinished(String tag, ProtocolBean results) {
                if (results!=null){
                    protocolUrl = results.getProtocol();
                    privacyUrl = results.getPrivacy();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == refuseBtn) {
            // Refusing leaves this dialog open beneath the confirmation.
            YJAgreementConfirmDialog yjAgreementConfirmDialog = new YJAgreementConfirmDialog(mContext);
            yjAgreementConfirmDialog.show();
        } else if (v == agreeBtn) {
            // The context from Utils must be an Application for this cast.
            Application application = (Application) Utils.getContext();
            // The reflective call runs before the flag is saved and the dialog closes.
            setPrivacyChecked(application);
            YLSharePreferences.setPrivacyAgreement(mContext,true);
            dismiss();
        }
    }


    public void setPrivacyChecked(Application application) {
        // Looks the class up by name and invokes setPrivacyChecked(Application), passing the class
        // object as receiver, which works when that method is static. Any failure, including the
        // class being absent, is only printed, so agreeing still completes.
        try {
            Class clasz = Class.forName("com.excelliance.lbsdk.LebianSdk");
            Method method = clasz.getDeclaredMethod("setPrivacyChecked", Application.class);
            method.invoke(clasz, application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
