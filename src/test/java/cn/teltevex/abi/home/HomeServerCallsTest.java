/*
 * Checks two calls that HomeActivity makes to the app server. AppServerRule is the outer rule and
 * HomeScreenRule has order 1, so the server is ready before the screen launches. One test pushes
 * the stored push token for a signed-in user; the other uploads a taken photo, whose answer
 * reaches the page as a script.
 */
package cn.teltevex.abi.home;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import cn.teltevex.abi.AppServerRule;
import cn.teltevex.abi.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class HomeServerCallsTest {
    @Rule
    public AppServerRule rule = new AppServerRule();
    @Rule(order = 1)
    public final HomeScreenRule home = new HomeScreenRule();

    @Test
    public void signingInRegistersThePushTokenWithTheAppServer() throws Exception {
        String token = rule.signUp("xiaohong");
        SharedPreferencesUtil.saveData(home.get(), SharedPreferencesUtil.TOKEN_PUSH, "push-1");
        home.get().userInfoCallback(token);
        // The result is polled through AppServerRule.await rather than asserted once, because
        // userInfoCallback can return before the push token has reached the server.
        AppServerRule.await(() -> "push-1".equals(rule.server.pushToken(token)));
    }

    @Test
    public void aTakenPhotoIsUploadedAndThePageGetsTheAnswer() throws Exception {
        File photo = new File(home.get().getCacheDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // RefreshFunc names the page function that gets the upload answer. The pattern below
        // expects refreshHead to be called with a JSON answer whose isSuccess is "true" and which
        // names fileUploadForPad.
        TakePictureHelper.RefreshFunc = "refreshHead";
        home.get().takeSuccess(new TResult(new TImage(photo.getPath())));
        AppServerRule.await(() -> String.valueOf(home.pageCall())
                .matches("javascript:refreshHead\\('\\{\"isSuccess\":\"true\".*fileUploadForPad\\?file.*"));
    }
}
