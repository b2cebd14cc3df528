/*
 * Holds constants for request outcomes (SUCCESS 1, FAILED 0), the network error message and
 * relative paths for file upload and the user account endpoints. Only the three status fields are
 * final, so the path strings are public statics that any code can reassign.
 */
package cn.teltevex.abi.util;

public class HttpURLUtil {
    //请求成功
    public final static int SUCCESS = 1;
    //请求失败
    public final static int FAILED = 0;
    //网络请求出错
    public final static String ERROR_NETWORK = "网络请求失败";
    //-------------------------文 件 上 传-----------------
    public static String fileUploadForPad = "/user/fileUploadForPad";
    //-------------------------用 户 系 统-----------------
    public static String changeUserPhone = "/user/changeUserPhone";
    public static String saveUserPhone = "/user/saveUserPhone";
    //查询用户
    public static String searchUserByName = "/user/searchUserByName";
    public static String cellphoneIsBinded = "/user/cellphoneIsBinded";
    public static String cellphoneExist = "/user/cellphoneExist";
    public static String validateCellphone = "/user/validateCellphone";
    public static String amendPasswordByLoginName = "/user/amendPasswordByLoginName";
    public static String resetPasswordByUserId = "/user/resetPasswordByUserId";
    //第三方登录
    public static String thirdLogin = "/user/login/thirdlogin";
    public static String saveUserByName = "/user/saveUserByName";
    //发送验证码 传递手机号
    public static String sendCellphoneVcode = "/user/sendCellphoneVcode";
    //验证验证码 传递验证码
    public static String validateCellphoneCode = "/user/validateCellphoneCode";
    //绑定第三方信息
    public static String thirdPartyBind = "/user/thirdPartyBind";
    //判断第三方信息
    public static String thirdPartyExist = "/user/thirdPartyExist";
    //登陆
    public static String login = "/user/login/auth";
    public static String userLog = "/user/log";

    public static String resetpassword = "/user/resetpassword";
    //创建第三方用户
    public static String createUserByThird = "/user/login/createUserByThird";
    //注册推送token
    public static String registerUMToken = "/user/registerUMToken";
    //根据token登陆
    public static String verifySession = "/user/verifySession";
    public static String initToken = "/user/initToken";
    public static String getSecretIssue = "/user/getSecretIssue";
    /**
     * Unlike the other paths, this one has no leading slash and names a static HTML page rather
     * than a user endpoint.
     */
    public static String protocol = "static/userAgreement.html";

}
