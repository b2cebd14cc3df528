/*
 * RuntimeException for a missing network that logs its message as a network error when
 * constructed.
 */
package cn.teltevex.aflibraries.network.netcheck;

import cn.teltevex.aflibraries.utils.Logger;

/**
 * 无网络异常封装，抛出需要此异常
 */

public class NoneNetworkException extends RuntimeException{

    public NoneNetworkException(String errorMessage){
        super(errorMessage);
        Logger.getLogger().e("网络错误："+errorMessage);
    }

}
