/*
 * Calls PresenterImpl's loads directly after init and reads each answer from got through next.
 * Every view callback appends one object, and next waits for an entry and removes the oldest, so a
 * test consumes answers in the order they came. Channel login creates the server user that the
 * order and cancellation tests then set on YLManager.
 */
package com.plugin.sdk.persenter;

import static com.fenmevel.core.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fenmevel.core.SdkTestSupport;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.model.UserBean;
import com.plugin.sdk.view.AccountInformationView;
import com.plugin.sdk.view.LoginView;
import com.plugin.sdk.view.PayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** PresenterImpl's four loads against the server stand-in, after the SDK has activated. */
@RunWith(RobolectricTestRunner.class)
public class PresenterImplTest {

    /** What the views got: a UserBean, a PayBean, "cancelled" or "failure <message>". */
    private final List<Object> got = new ArrayList<>();

    /**
     * Failures from both LoginView and AccountInformationView become "failure <message>", so tests
     * compare the server's message text directly.
     */
    private final LoginView loginView = new LoginView() {
        @Override public void addChannelLogin(UserBean userBean) { got.add(userBean); }
        @Override public void onFailure(String message) { got.add("failure " + message); }
    };
    private final PayView payView = new PayView() {
        @Override public void addChannelCreateOrder(PayBean payBean) { got.add(payBean); }
        @Override public void addChannelOrderNotify(PayBean payBean) { got.add(payBean); }
    };
    private final AccountInformationView accountView = new AccountInformationView() {
        @Override public void addAccountCancellation() { got.add("cancelled"); }
        @Override public void onFailure(String message) { got.add("failure " + message); }
    };

    @Before
    public void start() throws Exception {
        SdkTestSupport.freshStart();
        SdkTestSupport.initGame();
    }

    /**
     * Waits until some view has answered, then pops the oldest answer.
     */
    private Object next() {
        await("view", () -> !got.isEmpty());
        return got.remove(0);
    }

    private UserBean channelLogin(String channelUid) {
        // The channel data is a JSON object holding uid; the "7" and "stub" arguments are passed
        // through unchanged.
        new PresenterImpl().loadChannelLogin("7", "stub", "{\"uid\":\"" + channelUid + "\"}", loginView);
        UserBean user = (UserBean) next();
        assertNotNull(user.getToken());
        return user;
    }

    @Test
    public void channelLoginGivesAUserAndRefusalsGoToTheLoginView() {
        UserBean user = channelLogin("player-1");
        // Logging in twice with the same channel uid gives the same server user.
        assertEquals(user.getUid(), channelLogin("player-1").getUid());
        // Empty channel data is refused with the authorisation-failure message.
        new PresenterImpl().loadChannelLogin("7", "stub", "", loginView);
        assertEquals("failure 授权失败", next());
    }

    @Test
    public void channelOrderThenNotify() {
        // Creating an order needs a logged-in user, so the channel-login user is set on the
        // manager first.
        YLManager.getInstance().setUserBean(channelLogin("player-2"));
        YLPayParams params = new YLPayParams();
        // The price of 300 comes back as the money string "300", and a new order has pay_status 0.
        params.setPrice(300);
        params.setOrderID("cp-9");
        new PresenterImpl().loadChannelCreateOrder(params, "7", payView);
        PayBean order = (PayBean) next();
        assertEquals("300", order.getMoney());
        assertEquals(0, order.getPay_status());
        // Passes the created order back to notify; the answer must refer to the same out_trade_no.
        new PresenterImpl().loadChannelOrderNotify("7", "stub", "ch-order-1", order, payView);
        assertEquals(order.getOut_trade_no(), ((PayBean) next()).getOut_trade_no());
    }

    @Test
    public void accountCancellationAndItsRefusals() {
        // With no user set yet, cancellation is refused with the login-expired message.
        new PresenterImpl().loadAccountCancellation(accountView);
        assertEquals("failure 登录已失效，请重新登录", next());
        YLManager.getInstance().setUserBean(channelLogin("player-3"));
        new PresenterImpl().loadAccountCancellation(accountView);
        assertEquals("cancelled", next());
        // After cancellation, the same channel uid can no longer log in.
        new PresenterImpl().loadChannelLogin("7", "stub", "{\"uid\":\"player-3\"}", loginView);
        assertEquals("failure 账号已注销", next());
    }
}
