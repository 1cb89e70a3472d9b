package com.lanrero.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.sdk.analytics.ApiEndpoint;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.login.UserInfo;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Test support: the backend stand-in on 127.0.0.1 with the app pointed at it, and the part of
 * AppInitializer.initCore the data layer needs.
 */
public class LocalBackend extends HttpExecutor {
    /** What AppKeys.getAppKey() reads from the manifest in review mode (YS_REVIEWED_APP_KEY). */
    public static final String APP_KEY = "ys_reviewed_app_key";

    public final BackendServer server = BackendServer.start(0);
    private final String previousHost = System.getProperty("api.host");

    public LocalBackend() {
        System.setProperty("api.host", server.baseUrl());
        AppContext.init(RuntimeEnvironment.getApplication());
        SdkFacade.setUser(APP_KEY, true);
        LoginManager.getInstance().clearLogin();
        LoginManager.getInstance().setUserInfo(null);
    }

    public void stop() {
        server.stop();
        if (previousHost == null) {
            System.clearProperty("api.host");
        } else {
            System.setProperty("api.host", previousHost);
        }
    }

    /**
     * SMS-code login as phone.login.api.LoginRequests does it (sendSmsCode, then loginByPhoneCode:
     * saveLogin with the answer's id and sid, the answer parsed as the user info). That class needs
     * the App, which these data-layer tests don't start; the login screen's tests go through it.
     */
    public UserInfo login(String phone) throws Exception {
        executeSync(ApiEndpoint.SendCode, new RequestParams().add("type", 1).add("phone", phone).add("app_key", APP_KEY));
        String code = server.data().getAsJsonObject("config").get("sms_code").getAsString();
        HttpResponse response = executeSync(ApiEndpoint.CodeLogin,
                new RequestParams().add("code", code).add("phone", phone).add("app_key", APP_KEY));
        assertTrue(response.getRawJson(), response.isSuccess());
        JSONObject data = new JSONObject(response.getData());
        LoginManager.getInstance().saveLogin(data.optString("id"), APP_KEY, data.optString("sid"));
        UserInfo info = new UserInfo();
        info.parseJson(response.getData());
        LoginManager.getInstance().setUserInfo(info);
        return info;
    }

    /** Waits up to 10 s for done, running what was posted to the main looper meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
