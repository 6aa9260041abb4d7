/*
 * JUnit rule that starts a fresh backend replacement before each test, sends the app's HTTP to it
 * through the JVM proxy properties, and stops it afterwards. Static helpers let tests pump the
 * main looper until async answers arrive, run a step with the backend out of reach, and wait for
 * the app's service threads to end. register and login create accounts through the real HTTP call.
 */
package com.mirafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.mirafen.dto.MsgDTO;
import com.mirafen.server.BackendServer;
import com.mirafen.util.HttpUtil;
import com.mirafen.util.MD5;
import com.mirafen.util.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Runs the backend replacement for one test, the app pointed at it through the JVM's proxy setting. */
public class TestBackend extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Exception {
        // Port 0 is passed, and the port getPort reports goes into the proxy setting.
        server = BackendServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Lets the main looper run until the condition holds: the app's answers come from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // 400 rounds with a 10 ms sleep give about four seconds, plus looper time, before the test
        // fails.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            // The looper is idled before each check, so a condition met by posted work passes
            // without any sleep.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Runs a user's step with the backend out of reach, then waits for the failure the app shows. */
    public static <T> T offline(Supplier<T> step) {
        String port = System.getProperty("http.proxyPort");
        // Only the port changes and the proxy host stays, so requests made during the step fail to
        // connect.
        System.setProperty("http.proxyPort", "1"); // nothing listens there
        // Clearing toasts first keeps an earlier failure toast from satisfying the wait.
        ShadowToast.reset();
        try {
            T result = step.get();
            // String.valueOf turns a missing toast into "null", so the check stays false instead
            // of throwing.
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求失败"));
            return result;
        } finally {
            // The saved port is restored even when the step or the wait fails, so later steps
            // reach the backend again.
            System.setProperty("http.proxyPort", port);
        }
    }

    /** The live threads of that kind. */
    public static Set<Thread> threads(Predicate<Thread> kind) {
        return Thread.getAllStackTraces().keySet().stream().filter(kind).collect(Collectors.toSet());
    }

    /** Waits until the app's service threads have ended, and their answers are handled. */
    public static void settle() {
        // Threads are matched by their class name, so only Thread subclasses declared in
        // com.mirafen.service count.
        waitFor(() -> threads(t -> t.getClass().getName().startsWith("com.mirafen.service.")).isEmpty());
        ShadowLooper.idleMainLooper();
    }

    /** Registers a user through user/regist, as RegistActivity does, and returns the uid. */
    public String register(String phone, String pwd) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("username", phone);
        // The password is sent as its MD5 hex, not as plain text.
        params.put("pwd", MD5.md5(pwd));
        MsgDTO msg = HttpUtil.request("http://www.service.example/service/service/user/regist", params);
        // Code 1 is the success answer. Otherwise the server's message becomes the assertion text.
        assertEquals(msg.getMsg(), 1, msg.getCode());
        return msg.getData().toString();
    }

    /** Registers a user and stores the login as LoginActivity does. */
    public String login(Context context, String phone) throws Exception {
        // Every login uses the same password, because callers get back only the uid and the stored
        // phone.
        String uid = register(phone, "secret1");
        PreferencesUtil.setLoginFlag(context, uid);
        PreferencesUtil.setPhone(context, phone);
        return uid;
    }
}
