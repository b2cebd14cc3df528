/*
 * Bridges action strings from the hybrid web layer to voice features: recording and speech
 * recognition through AudioUtil and AIUIUtils, audio playback through the MyVoiceHelper queue and
 * MyVoiceService, and schedule and preview calls passed on to HomeActivity. execute returns a
 * string result, and any exception in an action becomes "false". A voicePlay request tries three
 * sources in turn. First, TTSUtils can turn the text into JSON holding a path, url and service.
 * Failing that, the text is decoded as Base64 audio, and otherwise it is fetched from the server's
 * TTS endpoint. Every branch ends in playSound, which queues MyMediaItems and starts the service
 * only if nothing is playing. startRecord must run before stopRecord or stopRecordAndBase64 read
 * the PCM file.
 */
package com.seltavik.plugins;

import android.Manifest;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.util.SharedPreferencesUtil;
import cn.teltevex.abi.view.ChangeUserDialog;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;

import com.seltavik.audio.MyMediaItem;
import com.seltavik.voice.utils.AIUIUtils;
import com.seltavik.voice.utils.AudioUtil;
import com.seltavik.voice.utils.TTSUtils;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音
 */
public class VoicePlugin extends AFPlugin {

    private String TAG = VoicePlugin.class.getSimpleName();

    @Override
    public String execute(String action, final String args, CallbackManager callbackManager) {
        String result = "true";
        Log.i(TAG, "execute action: " + action + "  args:" + args);
        try {
            switch (action) {
                case "startRecord":
                    MyVoiceHelper.getInstance().clearMedias();
                    result = startRecord();
                    break;
                case "stopRecord":
                    result = stopRecord();
                    break;
                case "stopRecordAndBase64":
                    AudioUtil.getInstance().stopRecord();
                    result = AudioUtil.file2Base64(AudioUtil.getInstance().getPcmFile());
                    // The substring start is clamped at 0, so a 12-character result is logged
                    // whole and does not throw. A 500-character one logs characters 480 to 499.
                    Log.i(TAG, "stopRecordAndBase64 result length: " + result.length() + "--last20-" + result.substring(Math.max(0, result.length() - 20)));
                    break;
                case "voicePlay":


                    final VoicePlugin plugin = this;
                    ((HomeActivity) engine.getActivity()).getRxPermissions()
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                        // The permission callback starts the playback thread whether or not the
                        // permission was granted. The work runs off the calling thread because
                        // voicePlay may write files and make an HTTP request.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                voicePlay(args);
                            }
                        }).start();
                        // On denial, the dialog's commit button sends the user to the app's
                        // settings screen through gotoAppInfoAct.
                        if (granted) {
                            // 已经获取权限
                        } else {
                            // 未获取权限
                            ChangeUserDialog dialog = new ChangeUserDialog(plugin.engine.getActivity());
                            dialog.setBtnCommit("去设置");
                            dialog.setMessage("权限拒绝，请前往APP应用设置中打开【读写手机存储】权限");
                            dialog.setCallbackManager(new ChangeUserDialog.DialogCallback() {
                                @Override
                                public void success() {
                                    ABIApplication.getInstance().gotoAppInfoAct();
                                }
                            });
                        }
                    });

                    break;
                case "stopPlay":
                    MyVoiceHelper.getInstance().clearMedias();
                    Intent intent = new Intent(ABIApplication.applicationContext, MyVoiceService.class);
                    // The queue is cleared in both branches. For "pause", it is refilled with the
                    // single local PATH_PAUSE item and the service is started. Any other argument,
                    // including null, stops the service.
                    if ("pause".equals(args)) {
                        MyMediaItem myMediaItem = new MyMediaItem( System.currentTimeMillis() +"" );
                        myMediaItem.setMediaUrl(ABIApplication.PATH_PAUSE);
                        MyVoiceHelper.getInstance().addMedia(myMediaItem);
                        intent.putExtra(MyVoiceService.STATUS, MyVoiceService.START);
                        ABIApplication.getInstance().startService(intent);
                    } else {
                        ABIApplication.applicationContext.stopService(intent);
                    }
                    break;
                case "pausePlay":
                    MyVoiceHelper.getInstance().pausePlay();
                    break;
                case "createSchedule":
                    result = createSchedule(args);
                    break;
                case "cancelSchedule":
                    result = cancelSchedule(args);
                    break;
                case "initPreview":
                    result = initPreview(args);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.i(TAG, "execute error: " + e.getMessage());
            e.printStackTrace();
            result = "false";
        }
        Log.i(TAG, "execute result: " + result);
        return result;
    }

    /**
     * Returns "false" in every case, because permission and recording finish later on the UI
     * thread. A successful start is reported to the web side by calling the JS function
     * "voiceInput" with an empty argument.
     */
    private String startRecord() {
        if (engine == null) {

            Logger.getLogger().e("--->engine为空");
            return "false";
        }
        engine.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((HomeActivity)engine.getActivity()).getRxPermissions()
                        .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                    // If the permissions are granted but AudioUtil.startRecord returns false, the
                    // same settings dialog is shown as for a denial.
                    if (granted) {
                        // 已经获取权限

                        if (AudioUtil.getInstance().startRecord()) {
                            ((HomeActivity)engine.getActivity()).callJSFunc("voiceInput", "");
                        }else{
                            ChangeUserDialog dialog = new ChangeUserDialog(engine.getActivity());
                            dialog.setBtnCommit("去设置");
                            dialog.setMessage("权限拒绝，请前往APP应用设置中打开【麦克风】和【存储】权限");
                            dialog.setCallbackManager(new ChangeUserDialog.DialogCallback() {
                                @Override
                                public void success() {
                                    ABIApplication.getInstance().gotoAppInfoAct();
                                }
                            });
                        }

                    } else {
                        // 未获取权限
                        ChangeUserDialog dialog = new ChangeUserDialog(engine.getActivity());
                        dialog.setBtnCommit("去设置");
                        dialog.setMessage("权限拒绝，请前往APP应用设置中打开【麦克风】和【存储】权限");
                        dialog.setCallbackManager(new ChangeUserDialog.DialogCallback() {
                            @Override
                            public void success() {
                                ABIApplication.getInstance().gotoAppInfoAct();
                            }
                        });

                    }
                });
            }
        });
        return "false";
    }

    /**
     * Stops the recorder and sends the PCM file to AIUIUtils.processNLP. Returns "" when engine is
     * null. If processNLP throws, "false" is returned, as for any action that fails.
     */
    private String stopRecord() {
        if (engine == null) {
            Log.i(TAG, "stopRecord: --->engine为空");
            return "";
        }
        String pcmFilePathString = "";
        AudioUtil.getInstance().stopRecord();
        // The PCM path is read after stopRecord, and both this action and stopRecordAndBase64 use
        // AudioUtil's single shared file.
        pcmFilePathString = AudioUtil.getInstance().getPcmFile();
        try {
            return AIUIUtils.processNLP(pcmFilePathString);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return "false";
    }

    /**
     * Expects args to be JSON with a "textOrObject" field and returns "" on every path, since its
     * effect is playback only. Null or empty args return at once without playing anything.
     */
    final String voicePlay(String args) {
        Log.i(TAG, "private voicePlay: " + args);
        if (args == null || args.isEmpty()) {
            return "";
        }
        try {


            JSONObject jsonObject = JSONObject.parseObject(args);
            String txt = jsonObject.getString("textOrObject");
            try {
                String result = TTSUtils.parse(txt);
                Log.i(TAG, "voicePlay voiceJson: " + result);
                // A null parse result means TTSUtils produced nothing local, so the whole args
                // JSON is sent to the server TTS instead.
                if(result == null){
                    voiceTTS(args);
                    return "";
                }
                try {
                    JSONObject json = JSONObject.parseObject(result);
                    String path = json.getString("path");

                    String musicURL = json.getString("url");
                    String xfService = json.getString("service");

                    playSound(path, musicURL, xfService);
                }catch (Exception e){
                    Log.i(TAG, "voicePlay url error: " + e.getMessage());
                    MyVoiceHelper.getInstance().restartPlay();
                }


            } catch (Exception e) {

                // Reached only when TTSUtils.parse throws. A 1500-character string takes the
                // Base64 branch even when isBase64 is false, because the length test alone is
                // enough.
                try {
                    // Long or Base64 text is treated as encoded audio
                    if(txt.length()>1000||AudioUtil.isBase64(txt)) {
                        File voiceDirFile = new File(ABIApplication.PATH_ROOT_VOICE);
                        if (!voiceDirFile.exists()) {
                            voiceDirFile.mkdirs();
                        }
                        // Each decode gets a new file named by the current milliseconds. The
                        // decoded bytes are written as they are, with no format check.
                        File voiceFromBase64 = new File(voiceDirFile.getAbsolutePath() + "/" + System.currentTimeMillis() + ".wav");
                        if (!voiceFromBase64.exists()) {
                            voiceFromBase64.createNewFile();
                        }
                        byte[] bytes = Base64.decode(txt, Base64.DEFAULT);
                        FileOutputStream output = new FileOutputStream(voiceFromBase64);
                        try {
                            output.write(bytes);
                            output.flush();
                        } finally {
                            output.close();
                        }
                        playSound(voiceFromBase64.getPath(), null, null);
                    }else{
                        voiceTTS(args);
                    }
                }catch (Exception ee){
                    // The rethrown exception, such as a Base64.decode failure on bad input,
                    // reaches the outer catch, which only logs it.
                    throw ee;
                }

            }


        } catch (Exception e) {
            Log.i(TAG, "voicePlay error: " + e.getMessage());
        }
        return "";
    }

    /**
     * Services in this list keep needCallJS at its default, any other non-null service sets it to
     * true, and a null service never sets it. For example, "weather" leaves it unset and "music"
     * sets it.
     */
    private void playSound(String path ,String musicURL, String xfService){
        List<String> skillAarray = new ArrayList<>();
        skillAarray.add("joke");
        skillAarray.add("translation");
        skillAarray.add("weather");
        skillAarray.add("datetime");
        skillAarray.add("calc");
        skillAarray.add("idiom");
        skillAarray.add("poetry");
        skillAarray.add("KLLI3.skipNumber");
        skillAarray.add("RUYIAI.RuyiIdiomGame");
        skillAarray.add("AIUI.Riddle");
        Log.i(TAG, "voicePlay xfService: " + xfService);
        Log.i(TAG, "voicePlay musicURL: " +musicURL);
        Log.i(TAG, "voicePlay path: " +path);
        // With a remote URL, the remote item is appended first and then an optional local item.
        // Without one, a single local item is inserted at the top of the queue.
        if(musicURL != null && !musicURL.isEmpty()) {
            MyMediaItem myMediaItem = new MyMediaItem(System.currentTimeMillis()+"");
            myMediaItem.setMediaUrl(musicURL);
            myMediaItem.setLocalMedia(false);
            myMediaItem.setService(xfService);
            if(xfService != null && !skillAarray.contains(xfService)) {
                myMediaItem.setNeedCallJS(true);
            }
            MyVoiceHelper.getInstance().addMedia(myMediaItem);

            if(path != null && !path.isEmpty()) {
                // Both ids come from the current milliseconds and may be equal, so endSuffix is
                // appended to keep the local item's id different.
                MyMediaItem myMediaItem1 = new MyMediaItem(System.currentTimeMillis() + MyVoiceHelper.endSuffix);
                myMediaItem1.setMediaUrl(path);
                myMediaItem1.setLocalMedia(true);
                myMediaItem1.setService(xfService);
                if(xfService != null && !skillAarray.contains(xfService))  {
                    myMediaItem1.setNeedCallJS(true);
                }
                MyVoiceHelper.getInstance().addMedia(myMediaItem1);
            }
        }else{
            MyMediaItem myMediaItem = new MyMediaItem(System.currentTimeMillis() + MyVoiceHelper.endSuffix);
            // path can be "" here, because voiceTTS calls playSound with an empty path when its
            // request fails.
            myMediaItem.setMediaUrl(path);
            myMediaItem.setLocalMedia(true);
            myMediaItem.setService(xfService);
            if(xfService != null && !skillAarray.contains(xfService))  {
                myMediaItem.setNeedCallJS(true);
            }
            MyVoiceHelper.getInstance().insertTopMedia(myMediaItem);
        }

        Log.i(TAG, "playSound isMediaPlaying: " + MyVoiceService.isMediaPlaying());
        // If a file is already playing, the new items are only queued and the service is not
        // started again.
        if(!MyVoiceService.isMediaPlaying()){
            // 开始播放
            Intent intent = new Intent(ABIApplication.applicationContext, MyVoiceService.class);
            intent.putExtra(MyVoiceService.STATUS, MyVoiceService.START);
            ABIApplication.getInstance().startService(intent);
        }
    }

    private String createSchedule(String args) {
        // Needs a non-null engine. A non-HomeActivity activity throws ClassCastException, which
        // execute turns into "false", and a null activity returns null.
        HomeActivity hap = (HomeActivity) engine.getActivity();
        if (hap != null) {
            return hap.createSchedule(args);
        }
        return null;
    }

    private String cancelSchedule(String args) {
        HomeActivity hap = (HomeActivity) engine.getActivity();
        if (hap != null) {
            return hap.cancelSchedule(args);
        }
        return null;
    }

    /**
     * Returns "" when engine is null, when the activity is not a HomeActivity, or when it is null.
     */
    private String initPreview(String args) {
        if (engine == null) {
            Logger.getLogger().e("--->engine为空");
            return "";
        }
        if(engine.getActivity() instanceof HomeActivity) {
            HomeActivity hap = (HomeActivity) engine.getActivity();
            if (hap != null) {
                return hap.initPreview(args);
            }
        }else{
            Logger.getLogger().e("initPreview：engine.getActivity() not instanceof HomeActivity");
        }
        return "";
    }

    /**
     * Sends args as the request body to baseUrl plus "/voice/tts" with a Wd-Token header. It
     * streams the response to a timestamped .mp3 file in PATH_ROOT_VOICE and plays it with the
     * service named in args. setDoOutput(true) makes an HTTP connection send a POST.
     */
    private void voiceTTS(String args){
        PrintWriter out = null;
        InputStream in = null;
        try {
            JSONObject json = JSONObject.parseObject(args);
            String xfService = json.getString("service");
            try {
                String url = ABIApplication.baseUrl + "/voice/tts";
                // The base URL is rewritten before the request: the first matching rule wins, so a
                // URL containing "9220" is never checked for the "seltavik" segments.
                if(url.contains("9220")){
                    url = url.replace("9220", "8220");
                }else if (url.contains("9230")){
                    url= url.replace("9230", "8230");
                }else if(url.contains("seltavik")) {
                    // "tob" is tested before "toc", and only the exact text "user_tob" or
                    // "user_toc" is replaced. A URL containing "tob" but not "user_tob" is left
                    // unchanged.
                    if (url.contains("tob")) {
                        url = url.replace("user_tob", "gotolearn_tob");
                    } else if (url.contains("toc")) {
                        url = url.replace("user_toc", "gotolearn_toc");
                    }
                }
                Log.i(TAG, "voiceTTS url: " + url);
                // An empty token is sent when none is stored, because "" is the default.
                String token = SharedPreferencesUtil.getData(SharedPreferencesUtil.TOKEN_KEY, "").toString();
                URL realUrl = new URL(url);
                URLConnection conn = realUrl.openConnection();

                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Wd-Token", token);
                conn.setDoOutput(true);
                conn.setDoInput(true);

                out = new PrintWriter(conn.getOutputStream());
                out.write(args);
                out.flush();
                Log.i(TAG, "voiceTTS http con ok: " );
                in = conn.getInputStream();
                File voiceDirFile = new File(ABIApplication.PATH_ROOT_VOICE);
                if (!voiceDirFile.exists()) {
                    Log.i(TAG, "voiceTTS voice dir not found: " );
                    voiceDirFile.mkdirs();
                }
                File mp3File = new File(voiceDirFile.getAbsolutePath() + "/" + System.currentTimeMillis()+".mp3");
                Log.i(TAG, "voiceTTS mp3 file path: " + mp3File.getAbsolutePath() );
                FileOutputStream output = new FileOutputStream(mp3File);
                // The body is copied in 10 KB chunks until read returns -1. available() is only
                // logged and does not limit the read.
                byte[] buffer = new byte[1024*10] ;

                Log.i(TAG, "voiceTTS read : " + in.available() );
                int size=0;
                try {
                    while ((size = in.read(buffer)) != -1) {
                        output.write(buffer, 0, size);
                    }
                } finally {
                    output.close();
                }

                playSound(mp3File.getPath(), null, xfService);
            } catch (Exception e) {
                Log.i(TAG, "voiceTTS http error: " + e.getMessage());
                // Any failure in the request or the file write still calls playSound, with an
                // empty path and the parsed service.
                playSound("", null, xfService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // The request streams are closed here for every outcome, while the mp3 output stream
            // is closed in its own inner finally.
            try{
                if(out!=null){
                    out.close();
                }
                if(in!=null){
                    in.close();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
                Log.i(TAG, "voiceTTS http finally error: " + ex.getMessage());
            }
        }
    }

}
