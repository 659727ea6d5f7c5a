/*
 * Runs the request layer against the test server inherited from SdkTestCase, one scenario per
 * test. Each call gets a fresh Answer, whose callbacks from every listener type store their result
 * in one field. The await helper waits for that field and checks its class, so a test tells
 * success from failure by the type that comes back. Scenarios are profile edits, order creation
 * followed by a payment notice, logout, a server-side login error, and the parse and network
 * errors raised by RequestBase.post itself.
 */
package com.syverel.manysdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syverel.manysdk.SdkTestCase;
import com.syverel.manysdk.api.GameAPI;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.listener.LogoutListener;
import com.syverel.manysdk.listener.RegisterListener;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.model.UserInfo;

import org.junit.Test;

import java.util.Map;

public class RequestApiTest extends SdkTestCase {
    /**
     * Each callback stores its own argument, and logout success stores the marker string "out", so
     * the class of value shows which callback fired. The first callback's value stays, so an
     * Answer serves exactly one call.
     */
    private static class Answer implements RequestListener, LoginListener, LogoutListener, RegisterListener {
        Object value;
        @Override public void onSuccess(Map<String, Object> mapResult) { value = mapResult; }
        @Override public void onFailure(ErrorInfo errorInfo) { value = errorInfo; }
        @Override public void onLoginSuccess(UserInfo userInfo) { value = userInfo; }
        @Override public void onLoginFailure(ErrorInfo errorInfo) { value = errorInfo; }
        @Override public void onLogoutSuccess() { value = "out"; }
        @Override public void onLogoutFailure(ErrorInfo errorInfo) { value = errorInfo; }
        @Override public void onRegisterSuccess(UserInfo userInfo) { value = userInfo; }
        @Override public void onRegisterFailure(ErrorInfo errorInfo) { value = errorInfo; }
    }

    private final RequestAPI api = RequestAPI.getInstance();

    /**
     * Waits until a callback has stored something, then asserts it is of the expected class, with
     * the actual value in the failure message. A failure ErrorInfo where a Map was expected fails
     * here rather than at a later cast.
     */
    @SuppressWarnings("unchecked")
    private static <T> T await(Answer answer, Class<T> type) throws Exception {
        await(() -> answer.value != null);
        assertTrue("got " + answer.value, type.isInstance(answer.value));
        return (T) answer.value;
    }

    /**
     * Most requests below need a signed-in session, so tests call this first and block until the
     * guest login has produced a UserInfo.
     */
    private void loginGuest() throws Exception {
        Answer login = new Answer();
        api.loginGuest("Guest", GameAPI.getInstance().getDeviceID(), login);
        await(login, UserInfo.class);
    }

    @Test
    public void changeUserInfoUpdatesTheProfile() throws Exception {
        loginGuest();
        Answer change = new Answer();
        api.changeUserInfo("Neo", "1", "http://img.example/neo.png", change);
        // The reply map echoes the new profile, so each field is checked against what was sent.
        Map<?, ?> user = await(change, Map.class);
        assertEquals("Neo", user.get("nickname"));
        assertEquals("1", user.get("sex"));
        assertEquals("http://img.example/neo.png", user.get("header"));
    }

    @Test
    public void createOrderThenGooglePayNotice() throws Exception {
        loginGuest();
        PayInfo pay = new PayInfo();
        pay.productID = "com.syverel.fly.test";
        pay.productPrice = "6";
        Answer order = new Answer();
        api.createOrder(pay, order);
        Map<?, ?> created = await(order, Map.class);
        // The order id from this reply is the key the payment notice below refers to; order_info
        // must carry the product id set on the PayInfo.
        String orderId = (String) created.get("order_id");
        assertNotNull(orderId);
        assertTrue(created.get("order_info").toString().contains("product_id=com.syverel.fly.test"));

        Answer notice = new Answer();
        // The purchase data and signature are placeholders. The test only expects the server to
        // move the order created above to the state "paid".
        api.checkGooglePay(orderId, "{\"purchaseToken\":\"t\"}", "sig", notice);
        assertEquals("paid", await(notice, Map.class).get("state"));
    }

    @Test
    public void logoutEndsTheServerSession() throws Exception {
        loginGuest();
        Answer logout = new Answer();
        api.logout(logout);
        assertEquals("out", await(logout, String.class));
    }

    @Test
    public void wrongPasswordLoginGivesTheServerCode() throws Exception {
        Answer verify = new Answer();
        api.sendVerify("13800000001", verify);
        await(verify, Map.class);
        Answer register = new Answer();
        // The code the server issued for the sendVerify call above is read back from the server
        // and used to register. That gives a real account, so the later wrong password hits a
        // password check and not an unknown user.
        api.registerUser("13800000001", "secret1", server.codeFor("13800000001"), register);
        await(register, UserInfo.class);

        Answer login = new Answer();
        api.loginUser("13800000001", "wrong1", login);
        ErrorInfo error = await(login, ErrorInfo.class);
        // Both the server's error code and its message arrive unchanged in the ErrorInfo passed to
        // onLoginFailure.
        assertEquals("1002", error.getError());
        assertEquals("wrong password", error.getMessage());
    }

    @Test
    public void unreadableAnswerAndNoServerAreReported() throws Exception {
        Answer unreadable = new Answer();
        // An image URL answers with a body that can't be parsed as a result, so post reports the
        // parse error. Only the codes are compared, not the ErrorInfo instances.
        post("https://account.service.example/api/extension/image.png", unreadable);
        assertEquals(ErrorInfo.getParsError().getError(), await(unreadable, ErrorInfo.class).getError());

        // Once the server is stopped, no connection can be made, and the same post path must
        // report the network error instead.
        server.stop();
        Answer unreachable = new Answer();
        post("https://account.service.example/api/gameapps/trackEvent", unreachable);
        assertEquals(ErrorInfo.getNetworkError().getError(), await(unreachable, ErrorInfo.class).getError());
    }

    private static void post(String url, RequestListener listener) {
        // Drives RequestBase.post directly, with the listener placed in its _requestListener
        // field, so its results arrive through the same RequestListener callbacks as the API
        // calls.
        RequestBase request = new RequestBase() { };
        request._requestListener = listener;
        request.post(url);
    }
}
