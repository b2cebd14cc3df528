/*
 * Adds upload start and progress callbacks to the generic callback base.
 */
package cn.teltevex.afframework;

import cn.teltevex.base.CallbackBase;

/**
 * 上传回调的接口
 *
 */
public interface AFCallback<T> extends CallbackBase<T> {
    void onStart(String s);
    void onProcess(int process);
}
