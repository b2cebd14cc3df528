package cn.teltevex.abi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.afframework.config.server.ServerConfig;
import cn.teltevex.afframework.config.server.ServerEntity;
import cn.teltevex.stub.server.AppServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Runs the server stand-in on a free port, with the app's API, network test, WeChat API and the
 * framework's servers pointed at it.
 */
public class AppServerRule extends ExternalResource {
    public AppServer server;

    @Override
    protected void before() throws Exception {
        server = new AppServer(0);
        server.start();
        ABIApplication.baseUrl = server.url() + AppServer.API;
        point("NetworkTestServer", "/testNetwork.js");
        point("MobileServer", "");
        point("UpgradeService", "/");
        point("DownloadFileServer", AppServer.FILES);
        point("WXApiServer", "/sns");
    }

    private void point(String name, String path) {
        ServerEntity entity = new ServerEntity();
        entity.setName(name);
        entity.setUrl(server.url() + path);
        ServerConfig.getInstance().setServerEntity(entity);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** A new session token, as BaseLoginActivity gets one from initToken. */
    public String initToken() throws Exception {
        String body = new OkHttpClient().newCall(new Request.Builder().url(ABIApplication.baseUrl + HttpURLUtil.initToken).build()).execute().body().string();
        return new JSONObject(body).getJSONObject("rows").getString("token");
    }

    /** Whether the server signs in with that login name (or phone) and password. */
    public static boolean signsIn(String name, String password) throws Exception {
        Request request = new Request.Builder().url(ABIApplication.baseUrl + HttpURLUtil.login)
                .post(new FormBody.Builder().add("loginname", name).add("loginpwd", password).build()).build();
        return new OkHttpClient().newCall(request).execute().body().string().contains("\"isSuccess\":\"true\"");
    }

    /**
     * Registers a user by name (password secret1, security answers answerN to questionN) and gives
     * back the session token it is signed in with.
     */
    public String signUp(String name) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("loginName", name).add("password", "secret1");
        for (int i = 1; i <= 3; i++) {
            form.add("question" + i, "question" + i).add("answer" + i, "answer" + i);
        }
        Request request = new Request.Builder().url(ABIApplication.baseUrl + HttpURLUtil.saveUserByName).post(form.build()).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new JSONObject(body).getJSONObject("rows").getString("token");
    }

    /** Registers a user by phone with the SMS code the server sends and gives back its session token. */
    public String signUpByPhone(String phone) throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url(ABIApplication.baseUrl + HttpURLUtil.sendCellphoneVcode + "?cellphone=" + phone).build()).execute().close();
        Request request = new Request.Builder().url(ABIApplication.baseUrl + HttpURLUtil.saveUserPhone)
                .post(new FormBody.Builder().add("cellphone", phone).add("cellphonecode", server.smsCode(phone)).build()).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new JSONObject(body).getJSONObject("rows").getString("token");
    }

    /** Idles the main looper, where Volley answers, until done holds (at most 10 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
