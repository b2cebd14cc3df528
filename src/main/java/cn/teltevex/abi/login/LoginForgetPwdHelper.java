/*
 * Watches the code input and the two password inputs of a reset form with one shared TextWatcher.
 * After every edit it tells a listener whether all three trimmed fields are non-empty.
 * setInputStatusListener gives each form its own helper holding its views and listener, which the
 * form's watcher reads, so nothing static keeps a closed form reachable.
 */
package cn.teltevex.abi.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

public class LoginForgetPwdHelper {

  private EditText mEdtCode, mEdtPwd1, mEdtPwd2;
  private static String TAG = "LoginForgetPwdHelper";
  private View mBtnOk;
  private ResetPwdShowListener mListener;

  /**
   * @param edtCode 验证码输入框
   * @param edtPwd1 密码输入框
   * @param edtPwd2 再次输入密码输入框
   * @param btnOk 重置密码按钮
   * @param listener 输入内容改变监听
   */
  public static void setInputStatusListener(EditText edtCode, EditText edtPwd1, EditText edtPwd2, View btnOk, ResetPwdShowListener listener) {
    LoginForgetPwdHelper helper = new LoginForgetPwdHelper();
    helper.mEdtCode = edtCode;
    helper.mEdtPwd1 = edtPwd1;
    helper.mEdtPwd2 = edtPwd2;
    helper.mBtnOk = btnOk;
    helper.mListener = listener;

    // One watcher serves all three fields, since afterTextChanged re-reads every field rather than
    // only the edited one.
    MyWatcher mWatcher = helper.new MyWatcher();

    //设置文本变化监听
    edtCode.addTextChangedListener(mWatcher);
    edtPwd1.addTextChangedListener(mWatcher);
    edtPwd2.addTextChangedListener(mWatcher);
  }

  public class MyWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      Log.i(TAG, "beforeTextChanged: ");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      Log.i(TAG, "onTextChanged: ");
    }

    @Override
    public void afterTextChanged(Editable s) {
      Log.i(TAG, "afterTextChanged: ");
      String code = mEdtCode.getText().toString().trim();
      String pwd1 = mEdtPwd1.getText().toString().trim();
      String pwd2 = mEdtPwd2.getText().toString().trim();

      if (mListener != null) {
        // Every edit first hides the error through the listener, so a stale message does not
        // outlive the input that caused it.
        mListener.onShowError(false);
      }

      // Whitespace-only input counts as empty after trim. The else branch leaves mBtnOk untouched
      // and relies on the listener to disable it.
      if (!code.isEmpty() && !pwd1.isEmpty() && !pwd2.isEmpty()) {
        if (mListener != null) {
          mListener.onShowButton(true);
        }
        mBtnOk.setEnabled(true);

      } else {
        if (mListener != null) {
          mListener.onShowButton(false);
        }
      }
    }
  }

  public interface ResetPwdShowListener {
    void onShowButton(boolean show);

    void onShowError(boolean show);
  }
}
