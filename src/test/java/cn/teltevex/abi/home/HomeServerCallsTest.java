package cn.teltevex.abi.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import cn.teltevex.abi.AppServerRule;
import cn.teltevex.abi.R;
import cn.teltevex.abi.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class HomeServerCallsTest {
    @Rule
    public AppServerRule rule = new AppServerRule();

    @Test
    public void signingInRegistersThePushTokenWithTheAppServer() throws Exception {
        String token = rule.signUp("xiaohong");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SharedPreferencesUtil.saveData(home, SharedPreferencesUtil.TOKEN_PUSH, "push-1");
        home.userInfoCallback(token);
        AppServerRule.await(() -> "push-1".equals(rule.server.pushToken(token)));
    }

    @Test
    public void aTakenPhotoIsUploadedAndThePageGetsTheAnswer() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        File photo = new File(home.getCacheDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        TakePictureHelper.RefreshFunc = "refreshHead";
        home.takeSuccess(new TResult(new TImage(photo.getPath())));
        AppServerRule.await(() -> String.valueOf(shadowOf((WebView) home.findViewById(R.id.homeWebView)).getLastEvaluatedJavascript())
                .matches("javascript:refreshHead\\('\\{\"isSuccess\":\"true\".*fileUploadForPad\\?file.*"));
    }
}
