/*
 * Holds a version-check response: a success flag, an error code and message, and a nested Data
 * block with the latest version, update notes, package address and the force-upgrade switch.
 * Neither class declares setters or constructor arguments, so the fields can only be filled by
 * code that writes them directly.
 */
package cn.teltevex.afframework.upgrade;

/**
 * update/getVersionInfo的返回数据
 */
public class AppUpgradeEntity {
    private boolean succflag;
    private int errcode;
    private String errmsg;
    private Data data;

    public boolean getSuccflag() {
        return succflag;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /** 最新版本号 */
        private String latestVersion;
        /** 升级内容 */
        private String updateContent;
        /** 升级包地址，不以http开头时为DownloadFileServer下的路径 */
        private String updateAddress;
        /** 是否强制升级 */
        private boolean forceUpgrade;

        public String getLatestVersion() {
            return latestVersion;
        }

        public String getUpdateContent() {
            return updateContent;
        }

        public String getUpdateAddress() {
            return updateAddress;
        }

        public boolean isForceUpgrade() {
            return forceUpgrade;
        }
    }
}
