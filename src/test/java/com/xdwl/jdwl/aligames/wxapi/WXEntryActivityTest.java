/*
 * Checks WeChat sign-in when the first-registration type is wechatapp. After the agreement is
 * ticked and the WeChat button pressed, the registration screen closes and the SDK waits for
 * WXEntryActivity's onResp. A cancelled answer is delivered first and must lead to nothing. The OK
 * answer with the same code then completes the login, and received holds exactly init and one
 * login.
 */
package com.xdwl.jdwl.aligames.wxapi;

import static com.fenmevel.core.LoginSteps.*;
import static com.fenmevel.core.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.fenmevel.core.dialog.YJRegisterByWechat;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void okAuthResponseSignsInWithItsCode() throws Exception {
        freshStart();
        server.packageConfig.addProperty("fst_reg_type", "wechatapp");
        Activity activity = initGame();
        YJRegisterByWechat screen = loginOpens(activity, YJRegisterByWechat.class);
        // The agreement box is ticked before the register button is pressed.
        click(screen, "gr_cb_agreement");
        click(screen, "gr_account_register_log_dialog");
        assertFalse(screen.isShowing());

        // WeChat answers on its entry page.
        WXEntryActivity page = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx_auth_code";
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The same Resp object is reused with only errCode changed, so both answers carry the same
        // code.
        page.onResp(resp);
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        page.onResp(resp);
        await("wechat login", () -> lastToken != null);
        // Comparing the whole list shows that the cancel added no entry and the login came only
        // once.
        assertEquals("[init 0, login 0 " + lastToken.getUserID() + "]", received.toString());
    }
}
