package com.zenrefen.tomatotimetracker.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenrefen.tomatotimetracker.AccountHelper;
import com.zenrefen.tomatotimetracker.server.Result;
import com.zenrefen.tomatotimetracker.server.ServerHost;
import com.zenrefen.tomatotimetracker.ui.User;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import api.ServerApi;
import stubserver.StubServer;

/** Starts the stand-in server with a good user (1001) and a second user (1002), and points the app at it. */
public abstract class ServerTestBase {
    static final long GOOD_ID = 1001;
    static final String GOOD_PASSWORD = "secret";
    static final long OTHER_ID = 1002;

    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        server.addUser(GOOD_ID, GOOD_PASSWORD, "好用户");
        server.addUser(OTHER_ID, "other-secret", "另一个");
        ServerHost.host = server.url();
    }

    @After
    public void stopServer() {
        ServerHost.host = null;
        server.stop();
    }

    /** Logs the good user in through the app's own server interface and account helper. */
    void logIn() throws Exception {
        Result<User> result = ServerApi.create().login(GOOD_ID, GOOD_PASSWORD, System.currentTimeMillis(), "test").execute().body();
        AccountHelper.saveUser(result.getData());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
