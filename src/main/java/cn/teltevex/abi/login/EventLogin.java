package cn.teltevex.abi.login;

/**
 * Posted on EventBus between the sign-in screens: a result code and its value (e.g. a phone
 * number to fill in).
 */
public class EventLogin {
    private final int result_code;
    private final String result_val;

    public EventLogin(int result_code, String result_val) {
        this.result_code = result_code;
        this.result_val = result_val;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_val() {
        return result_val;
    }
}
