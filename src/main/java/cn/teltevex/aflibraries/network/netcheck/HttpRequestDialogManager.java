/*
 * Shows one shared loading dialog while overlapping network requests run, counting nested show
 * calls so that only the last dismiss closes it. setDialogClass must be called first; show then
 * builds the dialog by reflection on the current activity from ActivityInfoUtil. dismiss acts 300
 * ms later on the main thread, either decrementing count or, when count is 1, closing the dialog.
 */
package cn.teltevex.aflibraries.network.netcheck;

import android.app.Dialog;
import android.content.Context;

import cn.teltevex.aflibraries.utils.ActivityInfoUtil;
import cn.teltevex.aflibraries.utils.Logger;

import java.lang.reflect.Constructor;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 封装网络请求时加载dialog的显示和隐藏；当多条请求并行时，将dialog显示和取消都交由此处理
 */

public class HttpRequestDialogManager {

    private static HttpRequestDialogManager instance;

    private Dialog dialog = null;

    private Class dialogClass = null;

    //计数标记，count>1时dismiss只减少计数，不消失dialog；
    private int count = 1;

    public static HttpRequestDialogManager getInstance(){
        if (instance == null){
            synchronized (HttpRequestDialogManager.class){
                instance = new HttpRequestDialogManager();
            }
        }
        return instance;
    }

    public void setDialogClass(Class dialogClass){
        this.dialogClass = dialogClass;
    }

    public boolean hasDialog(){
        return dialogClass != null;
    }

    public void show(){
        if(!hasDialog()){
            Logger.getLogger().e("dialog为空，请先设置dialog类");
            return;
        }
        //dialog正显示时只增加计数，未显示时则重置dialog
        if (dialog != null){
            // A dialog that exists but is no longer showing is discarded and rebuilt, and count is
            // left as it is.
            if (dialog.isShowing()){
                count++;
            }else{
                dialog.dismiss();
                dialog = null;
            }
        }

        if (dialog == null){
            try{
                // With no current activity, or one that is finishing, nothing is shown and dialog
                // stays null, so a later dismiss has nothing to close.
                if (ActivityInfoUtil.getInstance().getCurrentActivity() == null
                        || ActivityInfoUtil.getInstance().getCurrentActivity().isFinishing()){

                }else{
                    // The dialog class needs a constructor taking a single Context; any reflection
                    // failure is printed and no dialog appears.
                    Constructor constructor = dialogClass.getDeclaredConstructor(new Class[]{Context.class});
                    dialog = (Dialog) constructor.newInstance(ActivityInfoUtil.getInstance().getCurrentActivity());
                    dialog.show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void dismiss(){
        //延时300毫秒后再处理dialog的消失
        Observable.timer(300, TimeUnit.MILLISECONDS, Schedulers.trampoline())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Example: two overlapping requests call show twice, so count is 2; the
                        // first dismiss drops it to 1 and the second closes the dialog.
                        if (count > 1){
                            count--;
                        }else{
                            if (dialog != null){
                                dialog.dismiss();
                                dialog = null;
                            }
                        }
                    }
                });
    }

}
