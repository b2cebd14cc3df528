package cn.teltevex.wificonfig.util;

/**
 * 计算距离
 */
public class RssiUtil {
    private static final double A_Value = 60;//rssi=abs(60):一米时
    private static final double n_Value = 2.5;//信号传播常量
    /**
     * Estimates distance from RSSI with a log-distance model. For example, -85 gives
     * 10^((85-60)/25) = 10.
     */
    public static double getDistance(int rssi) {
        rssi= Math.abs(rssi);
       return Math.pow(10,(rssi-A_Value)/(10*n_Value));
    }
}
