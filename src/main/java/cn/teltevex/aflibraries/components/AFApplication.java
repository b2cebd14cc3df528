/*
 * Application base that, on create, stores itself in static fields, installs the crash handler,
 * and enables Stetho for the test server only. It then starts listener classes named in asset XML
 * files, registers a network-change receiver, and puts an app-private so directory first in the
 * class loader's native library list. The static fields are set first because listener loading
 * reads assets through applicationContext, and ActivityListener registers on the static
 * application. Each listener class needs a public no-argument constructor and a public
 * appCreated() method.
 */
package cn.teltevex.aflibraries.components;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.teltevex.aflibraries.exception.AFCrashHandler;
import cn.teltevex.aflibraries.utils.Logger;

import com.facebook.stetho.Stetho;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dom4j.Element;
import org.dom4j.io.DOMReader;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class AFApplication extends Application{

    public static AFApplication application;
    public static Context applicationContext;
    /** 已废弃*/
    @Deprecated
    public static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast requires the manifest to declare this class or a subclass as the application;
        // otherwise it throws ClassCastException.
        application = (AFApplication) getApplicationContext();
        applicationContext = getApplicationContext();
        // 初始化捕获错误处理类
        initCrash();
        initStetho();
        // 注册监听器
        initAppRegister();
        initNetworkConnect();
        createNewNativeDir();
    }

    private void initCrash(){
        AFCrashHandler crashHandler = AFCrashHandler.getInstance();
        crashHandler.init(applicationContext);
    }

    private void initStetho(){
        try {
            // Stetho starts only when the manifest meta-data ServerName equals "test". Missing
            // meta-data is logged, and any other value does nothing.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if(ai != null && ai.metaData != null){
                String serverName = ai.metaData.getString("ServerName");
                if(serverName !=null && serverName.equals("test")){
                    Stetho.initialize(
                            Stetho.newInitializerBuilder(this)
                                    .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                                    .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                                    .build());
                }
            }else{
                Logger.getLogger().e("需要在AndroidManifest.xml中配置ServerName meta数据");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getLogger().e("需要在AndroidManifest.xml中配置ServerName meta数据");
        }
    }

    /**
     * application相关监听
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initAppRegister(){
        ArrayList<String> list = new ArrayList<String>();
        // Names from applicationlistener.xml come first, then those under ApplicationListener in
        // config_appframe.xml. Duplicates are not removed, so a class listed in both files is
        // created and called twice.
        getApplicationListener(list);
        getAFApplicationListener(list);
        for(int i=0;i<list.size();i++){
            try {
                // Reflection errors are caught for each entry, so a missing class or method skips
                // only that entry. An exception thrown inside appCreated arrives wrapped in
                // InvocationTargetException and is printed the same way.
                Class<?> c = Class.forName(list.get(i));
                Object o = c.newInstance();
                Method m = c.getMethod("appCreated");
                m.invoke(o);
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException |
                    InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    private void getApplicationListener(ArrayList<String> list){
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // A missing or malformed asset is caught and printed, leaving the list unchanged.
            org.w3c.dom.Document document = db.parse(applicationContext.getAssets().open("applicationlistener.xml"));
            org.dom4j.Document doc = new DOMReader().read(document);
            Element element = doc.getRootElement();
            List<Element> ss = element.elements("Listener-Class");
            if(ss != null && ss.size() >0){
                for(int i=0;i<ss.size();i++){
                    Element e = ss.get(i);
                    list.add(e.getTextTrim());
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }
    }

    private void getAFApplicationListener(ArrayList<String> list) {
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = db.parse(applicationContext.getAssets().open("config_appframe.xml"));
            org.dom4j.Document doc = new DOMReader().read(document);
            // In config_appframe.xml the names sit under an ApplicationListener element; without
            // that element nothing is added.
            Element element = doc.getRootElement().element("ApplicationListener");
            if (element == null) {
                return;
            }
            List<Element> ss = element.elements("Listener-Class");
            for (int i = 0; i < ss.size(); i++) {
                Element e = ss.get(i);
                list.add(e.getTextTrim());
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册网络状态改变接受器
     */
    private void initNetworkConnect(){
        IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        networkIntentFilter.addAction("android.net.wifi.STATE_CHANGE");
        networkIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        NetworkConnectChangedReceiver networkConnectChangedReceiver =
                new NetworkConnectChangedReceiver();
        // Registered on the application context with no matching unregister, so the receiver stays
        // for the whole process.
        registerReceiver(networkConnectChangedReceiver, networkIntentFilter);
    }


    /**
     * 添加外部so动态库到环境变量中
     */
    private void createNewNativeDir(){
        try{
            Logger.getLogger().d("添加外部so环境变量："
                    +applicationContext.getFilesDir().getAbsoluteFile()+"/so");

            // Reads the hidden pathList field of BaseDexClassLoader through reflection. It then
            // rebuilds nativeLibraryDirectories with files/so at the front, e.g. [A, B] becomes
            // [files/so, A, B]. Before Android M the field is a File[], copied into an array one
            // element longer; from M on it is an ArrayList, cloned, prepended and set back. Any
            // failure, such as a missing field or a failed cast, is logged and startup continues.
            PathClassLoader pathClassLoader = (PathClassLoader) applicationContext.getClassLoader();
            Class cls = Class.forName("dalvik.system.BaseDexClassLoader");
            Field pathListField = cls.getDeclaredField("pathList");
            pathListField.setAccessible(true);
            Object obj = pathListField.get(pathClassLoader);

            Field nativeLibraryDirectoriesField = null;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                nativeLibraryDirectoriesField = obj.getClass().getDeclaredField("nativeLibraryDirectories");
                nativeLibraryDirectoriesField.setAccessible(true);
                File[] files = (File[]) nativeLibraryDirectoriesField.get(obj);
                Object newObj = Array.newInstance(File.class, files.length + 1);
                Array.set(newObj, 0, new File(applicationContext.getFilesDir().getAbsoluteFile()+"/so"));
                for (int i = 1; i < files.length + 1; i++) {
                    Array.set(newObj, i, files[i - 1]);
                }
                nativeLibraryDirectoriesField.set(obj, newObj);
            }else{
                nativeLibraryDirectoriesField = obj.getClass().getDeclaredField("nativeLibraryDirectories");
                nativeLibraryDirectoriesField.setAccessible(true);
                ArrayList<File> files = (ArrayList<File>) nativeLibraryDirectoriesField.get(obj);
                ArrayList<File> newFiles = (ArrayList<File>) files.clone();
                newFiles.add(0, new File(applicationContext.getFilesDir().getAbsoluteFile()+"/so"));
                nativeLibraryDirectoriesField.set(obj, newFiles);
            }

        } catch (Exception e) {
            Logger.getLogger().e("添加so外部环境变量失败："+e.getMessage());
        }
    }
}
