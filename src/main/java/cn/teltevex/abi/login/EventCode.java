/*
 * Integer codes for EventLogin; BaseLoginActivity acts only on 2 (finish) and 3 (close login).
 */
package cn.teltevex.abi.login;

public class EventCode {
    public static final int CODE_PHONE = 1;//更换手机号
    public static final int CODE_FINISH = 2;//finish当前的页面
    public static final int CODE_CLOSE_LOGIN = 3;//登录成功关闭登录页面返回首页
    public static final int CODE_CLOSE_REGISTER_NAME = 4;//注册成功跳转姓名页面后关闭注册页面
    public static final int CODE_RETURN_USERNAME = 5;//返回到注册页面修改昵称
}
