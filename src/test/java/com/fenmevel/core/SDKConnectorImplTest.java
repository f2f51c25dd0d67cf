/*
 * Sends each SDKConnectorImpl request to a fresh StubServer and checks both the payload on success
 * and the error code for bad input. Every request goes through call(), which hands the connector a
 * callback, runs the main looper until that callback fires and returns its result, asserting it
 * ran on the main thread. registerAndLogIn also stores the UserBean in YLManager, without which
 * the voucher list comes back null. Verification codes are read back from the server with
 * lastCode. The last tests stop the server, or point the SDK at a second one, to check what failed
 * requests deliver and which address requests use.
 */
package com.fenmevel.core;

import static com.fenmevel.core.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.fenmevel.core.enums.DriveEnum;
import com.fenmevel.core.enums.VerifyEnum;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.model.PayResultBean;
import com.fenmevel.core.model.ProtocolBean;
import com.fenmevel.core.model.RandomAccountBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.model.VoucherItem;
import com.fenmevel.core.network.callback.RequestCallback;
import com.sdkstub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Consumer;

/** Every SDKConnectorImpl request against the server stand-in, with the stand-in's refusals. */
@RunWith(RobolectricTestRunner.class)
public class SDKConnectorImplTest {

    /**
     * Marks "no reply yet"; null cannot serve, because a failed request delivers null, as
     * deadServerDeliversNull shows.
     */
    private static final Object NONE = new Object();
    private StubServer server;
    private final SDKConnectorImpl api = SDKConnectorImpl.getInstance();

    @Before
    public void start() throws Exception {
        // Kept so tests can mark orders paid, read issued codes and change the package config.
        server = SdkTestSupport.freshStart();
    }

    /** Sends one request and returns what its callback got, checking it arrived on the main thread. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static <T> T call(Consumer<RequestCallback> request) {
        // A one-slot array, since the lambda may only capture effectively final locals.
        Object[] box = {NONE};
        request.accept((flag, result) -> {
            // Fails the test if a reply is delivered off the main thread.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            box[0] = result;
        });
        // await spins the main looper so the posted reply can run, and fails after 15 s if it
        // never does.
        await("reply", () -> box[0] != NONE);
        // Unchecked: T is whatever the caller assigns to, e.g. BaseBean<UserBean> for login but
        // List<VoucherItem> for userVoucherList; a mismatch shows as a ClassCastException at the
        // caller.
        return (T) box[0];
    }

    private static int code(Object baseBean) {
        // Only for replies wrapped in BaseBean; a null reply would throw here.
        return ((BaseBean<?>) baseBean).getCode();
    }

    private UserBean register(String name, String password) {
        BaseBean<UserBean> bean = call(cb -> api.registerByAccount(SdkTestSupport.app(), name, password, cb));
        assertEquals(200, bean.getCode());
        return bean.getResult();
    }

    private UserBean registerAndLogIn(String name) {
        // The fixed password "pw1" is what the reset and cancel tests log in with later.
        UserBean user = register(name, "pw1");
        YLManager.getInstance().setUserBean(user);
        return user;
    }

    private String smsCode(String phone, VerifyEnum type) {
        // Requests a code for the number, then reads back the code the server issued to it.
        assertEquals(200, code(call(cb -> api.getVerificationCode(DriveEnum.MOBILE, type, phone, cb))));
        return server.lastCode(phone);
    }

    @Test
    public void registerLoginAndAutoLoginWithRefusals() {
        UserBean user = register("alice", "secret");
        assertEquals("alice", user.getUsername());
        // A newly registered account comes back with isfst 1.
        assertEquals(1, user.getIsfst());
        BaseBean<?> taken = call(cb -> api.registerByAccount(SdkTestSupport.app(), "alice", "other", cb));
        // Registering a taken name fails with the server's message, checked as text.
        assertEquals("该账号已被注册", taken.getMsg());

        // A wrong password gives 1003.
        assertEquals(1003, code(call(cb -> api.login(SdkTestSupport.app(), "alice", "wrong", cb))));
        BaseBean<UserBean> login = call(cb -> api.login(SdkTestSupport.app(), "alice", "secret", cb));
        assertEquals(user.getUid(), login.getResult().getUid());

        // auto-login is passed (token, uid)
        BaseBean<UserBean> auto = call(cb -> api.autoLogin(SdkTestSupport.app(), user.getToken(), user.getUid(), cb));
        assertEquals(200, auto.getCode());
        assertEquals(user.getUid(), auto.getResult().getUid());
        // A token that does not match gives 1004 even with the right uid.
        assertEquals(1004, code(call(cb -> api.autoLogin(SdkTestSupport.app(), "stale", user.getUid(), cb))));
    }

    @Test
    public void phoneLoginNeedsTheCodeSentToThatNumber() {
        String code = smsCode("13800000001", VerifyEnum.LOGIN);
        smsCode("13800000002", VerifyEnum.LOGIN);
        // Both numbers were sent codes, yet the first number's code is refused for the second with
        // 1005, so a code is tied to its number.
        assertEquals(1005, code(call(cb -> api.loginAndRegWithPhone("13800000002", code, cb))));
        BaseBean<UserBean> login = call(cb -> api.loginAndRegWithPhone("13800000001", code, cb));
        assertEquals(200, login.getCode());
        // The phone number becomes the account's mobile.
        assertEquals("13800000001", login.getResult().getMobile());
    }

    @Test
    public void bindPhoneThenFindPasswordThenUnbind() {
        UserBean user = registerAndLogIn("bob");
        String phone = "13900000001";
        // A code that was never issued is refused with 1005.
        assertEquals(1005, code(call(cb -> api.bindPhone(phone, "000000", cb))));
        // smsCode runs inside the request lambda, so its own call() and looper wait finish before
        // bindPhone is sent.
        assertEquals(200, code(call(cb -> api.bindPhone(phone, smsCode(phone, VerifyEnum.BIND_PHONE), cb))));

        // find password is passed (phone, password, code)
        assertEquals(1005, code(call(cb -> api.findPasswordByVerify(phone, "pw2", "000000", cb))));
        String found = smsCode(phone, VerifyEnum.FORGET_PASSWOR);
        assertEquals(200, code(call(cb -> api.findPasswordByVerify(phone, "pw2", found, cb))));
        // Recovery replaced bob's "pw1" with "pw2".
        assertEquals(200, code(call(cb -> api.login(SdkTestSupport.app(), "bob", "pw2", cb))));

        // A number bound to no account gives 1009 even with a code issued for it.
        assertEquals(1009, code(call(cb -> api.unbindPhone("13900000009", smsCode("13900000009", VerifyEnum.UN_BIND_PHONE), cb))));
        assertEquals(200, code(call(cb -> api.unbindPhone(phone, smsCode(phone, VerifyEnum.UN_BIND_PHONE), cb))));
        String again = smsCode(phone, VerifyEnum.FORGET_PASSWOR);
        // Once unbound, password recovery through that number gives 1007.
        assertEquals(1007, code(call(cb -> api.findPasswordByVerify(phone, "pw3", again, cb))));
        // None of these calls changed the user stored in YLManager.
        assertEquals(user.getUid(), YLManager.getInstance().getUserBean().getUid());
    }

    @Test
    public void resetPasswordChecksTheOldOne() {
        UserBean user = registerAndLogIn("carol");
        // reset password is passed (uid, old password, new password, token)
        assertEquals(1010, code(call(cb -> api.resetPassword(user.getUid(), "nope", "pw2", user.getToken(), cb))));
        BaseBean<UserBean> reset = call(cb -> api.resetPassword(user.getUid(), "pw1", "pw2", user.getToken(), cb));
        assertEquals(user.getUid(), reset.getResult().getUid());
        // After the reset the old password is refused with 1003 and the new one works.
        assertEquals(1003, code(call(cb -> api.login(SdkTestSupport.app(), "carol", "pw1", cb))));
        assertEquals(200, code(call(cb -> api.login(SdkTestSupport.app(), "carol", "pw2", cb))));
    }

    @Test
    public void realNameIsRecorded() {
        UserBean user = register("dave", "pw1");
        // A bad token is refused with 1004, as in auto-login.
        assertEquals(1004, code(call(cb -> api.realNameVerify("张三", "110101199001011234", user.getUid(), "stale", cb))));
        BaseBean<UserBean> verified = call(cb -> api.realNameVerify("张三", "110101199001011234", user.getUid(), user.getToken(), cb));
        assertEquals(1, verified.getResult().getIsauth());
        // Auto-login also returns isauth 1, so the verification is kept on the server rather than
        // only echoed.
        BaseBean<UserBean> auto = call(cb -> api.autoLogin(SdkTestSupport.app(), user.getToken(), user.getUid(), cb));
        assertEquals(1, auto.getResult().getIsauth());
    }

    @Test
    public void vouchersComeAsAListForALoggedInUser() {
        // With no user in YLManager the callback gets null, not an empty list.
        assertNull(call(api::userVoucherList));
        registerAndLogIn("erin");
        List<VoucherItem> vouchers = call(api::userVoucherList);
        assertEquals(2, vouchers.size());
        assertEquals(500, vouchers.get(0).getReduction_money());
    }

    @Test
    public void orderStaysUnpaidUntilMarkedPaid() {
        registerAndLogIn("frank");
        YLPayParams params = new YLPayParams();
        params.setPrice(600);
        params.setOrderID("cp-1");
        BaseBean<PayBean> order = call(cb -> api.getPayOrder(params, cb));
        String no = order.getResult().getOut_trade_no();
        // A new order starts unpaid, status 0.
        assertEquals(0, order.getResult().getPay_status());
        // Asking for the result of an unpaid order gives code 2003.
        assertEquals(2003, code(call(cb -> api.getPayResult(no, cb))));
        server.markPaid(no);
        BaseBean<PayResultBean> paid = call(cb -> api.getPayResult(no, cb));
        assertEquals(1, paid.getResult().getStatus());
        assertEquals(600, paid.getResult().getReportMoney());
        // Once paid, status is 1, the reported amount equals the 600 fen price and dtorid echoes
        // the game's order ID.
        assertEquals("cp-1", paid.getResult().getDtorid());
    }

    @Test
    public void roleDataAndReportsReachTheServer() {
        registerAndLogIn("gina");
        YLUserExtraData role = new YLUserExtraData();
        role.setRoleName("Knight");
        role.setRoleLevel(7);
        // submitData and reportedData take no callback, so the test waits on the server's recorded
        // lists instead of call().
        api.submitData(role);
        api.reportedData("login", "{\"a\":1}", "42");
        await("role and report", () -> server.roles.size() == 1 && server.reports.size() == 1);
        // The role arrives as one JSON string in the "role" field, so the name is checked as text
        // inside it.
        assertTrue(server.roles.get(0).get("role").getAsString().contains("\"roleName\":\"Knight\""));
        assertEquals("42", server.reports.get(0).get("id").getAsString());
        assertEquals("login", server.reports.get(0).get("type").getAsString());
    }

    @Test
    public void cancelledAccountCanNoLongerLogIn() {
        UserBean user = registerAndLogIn("hank");
        assertEquals(200, code(call(api::cancleAccount)));
        // After cancelling, both login and auto-login give 1011.
        assertEquals(1011, code(call(cb -> api.login(SdkTestSupport.app(), "hank", "pw1", cb))));
        assertEquals(1011, code(call(cb -> api.autoLogin(SdkTestSupport.app(), user.getToken(), user.getUid(), cb))));
    }

    @Test
    public void activationInitedAndRandomAccountPayloads() {
        // Changed before activateGame, so the reply must carry the server's current config.
        server.packageConfig.addProperty("name", "Changed Game");
        PackageDetailBean config = call(cb -> api.activateGame(null, cb));
        assertEquals("Changed Game", config.getName());
        // gameid is left untouched here, so this is the server's starting value.
        assertEquals(1001, config.getGameid());
        ProtocolBean protocol = call(cb -> api.inited(null, cb));
        assertTrue(protocol.getProtocol().endsWith("page/protocol"));
        RandomAccountBean random = call(cb -> api.getRandomAccount(null, cb));
        assertTrue(random.getUsername().startsWith("yl"));
        // The random account can be registered as given.
        register(random.getUsername(), random.getPassword());
    }

    @Test
    public void deadServerDeliversNull() {
        // With the server stopped each request still calls back, with null, on the main thread.
        server.stop();
        assertNull(call(cb -> api.login(SdkTestSupport.app(), "x", "y", cb)));
        assertNull(call(cb -> api.activateGame(null, cb)));
    }

    @Test
    public void addressesFollowTheActivationDomains() throws Exception {
        StubServer second = new StubServer().start(0);
        try {
            // The first server's config now names the second server's domain.
            server.packageConfig.add("domain", second.packageConfig.get("domain"));
            SdkTestSupport.initGame(); // activation itself goes to the setting's address
            registerAndLogIn("ivy");
            YLPayParams params = new YLPayParams();
            params.setPrice(100);
            call(cb -> api.getPayOrder(params, cb));
            api.reportedData("mine", "d", "i");
            await("report", () -> second.reports.stream().anyMatch(r -> r.get("type").getAsString().equals("mine")));
            // Only the second server got the report and the order; the first got none after
            // activation.
            assertTrue(server.reports.stream().noneMatch(r -> r.get("type").getAsString().equals("mine")));
            assertEquals(1, second.orderNumbers().size());
            assertEquals(0, server.orderNumbers().size());
        } finally {
            // Stopped even on failure; the first server is stopped by the next freshStart.
            second.stop();
        }
    }
}
