/*
 * Shows a single no-network dialog built by reflection from the class given to setDialogClass,
 * using the current activity from ActivityInfoUtil. There is no counting: each show replaces any
 * previous dialog, and dismiss closes it at once.
 */
package cn.teltevex.aflibraries.network.netcheck;

import android.app.Dialog;
import android.content.Context;

import cn.teltevex.aflibraries.utils.ActivityInfoUtil;
import cn.teltevex.aflibraries.utils.Logger;

import java.lang.reflect.Constructor;

/**
 * 封装网络异常时，加载dialog的显示和隐藏；只是一个单纯的dialog封装而已
 */

public class NoneNetworkDialogManager {

    private static NoneNetworkDialogManager instance;

    private Dialog dialog = null;

    private Class dialogClass = null;

    public static NoneNetworkDialogManager getInstance(){
        if (instance == null){
            synchronized (NoneNetworkDialogManager.class){
                instance = new NoneNetworkDialogManager();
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

        // Any earlier dialog is dismissed first, so repeated calls leave only the newest one on
        // screen.
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        //无需判断isShowing(),每次都重置dialog, 不过HttpRequestDialog不受此规则影响
        try{
            // If there is no current activity or it is finishing, dialog stays null and nothing
            // appears.
            if (ActivityInfoUtil.getInstance().getCurrentActivity() == null
                    || ActivityInfoUtil.getInstance().getCurrentActivity().isFinishing()){
            }else{
                // Requires a constructor taking one Context; failures are printed, not thrown.
                Constructor constructor = dialogClass.getDeclaredConstructor(new Class[]{Context.class});
                dialog = (Dialog) constructor.newInstance(ActivityInfoUtil.getInstance().getCurrentActivity());
                dialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void dismiss(){
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

}
