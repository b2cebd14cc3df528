package cn.teltevex.abi.login;

import java.io.Serializable;

/**
 * A QQ or WeChat account that signed in but is bound to no user yet: what the bind screens send
 * to createUserByThird. It travels in the "third" extra.
 */
public class ThirdUser implements Serializable {
    private String nickname;
    private String openid;
    private String unionId;
    private String platformType;
    private String registersource;
    private String sex;
    private String yhtx;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getPlatformType() {
        return platformType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public String getRegistersource() {
        return registersource;
    }

    public void setRegistersource(String registersource) {
        this.registersource = registersource;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getYhtx() {
        return yhtx;
    }

    public void setYhtx(String yhtx) {
        this.yhtx = yhtx;
    }
}
