/*
 * A started, unbound Android service that plays MyVoiceHelper's queue. Commands arrive as an
 * intent extra: START plays the last queued item, PAUSE saves the position into the queue, and
 * RESTART resumes the paused player. When a clip completes or fails, it is popped, its page
 * notification is scheduled, and the new last item is played, until the queue is empty or an item
 * with a null URL stops the chain. The player and isPlaying are static, so they are shared across
 * service instances and read by MyVoiceHelper.
 */
package com.seltavik.plugins;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.teltevex.abi.util.CommonUtil;

import com.seltavik.audio.MyMediaItem;

public class MyVoiceService extends Service {
    private String TAG = MyVoiceService.class.getSimpleName();
    /**
     * Shared by every instance. When playback completes it is released and set to null, so the
     * next playMusic creates a new one.
     */
    private static MediaPlayer mediaPlayer;
    public static String STATUS = "status";
    public static String START = "start";
    public static String PAUSE = "pause";
    public static String RESTART = "restart";
    /**
     * Set true before preparation finishes, so it also covers a clip that is still loading.
     */
    public static boolean isPlaying = false;
    /**
     * The item currently loaded. pausePlayMusic stores the paused position on it.
     */
    private MyMediaItem myMediaItem;
    /**
     * Checked when preparation finishes. A pause that arrives while the clip is still preparing
     * clears it, so the clip does not start.
     */
    private boolean needPlay = false;

    public MyVoiceService() {

    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: ");
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                String cmd = bundle.getString(STATUS);
                Log.i(TAG, "onStartCommand STATUS: " + cmd);
                if (START.equals(cmd)) {
                    needPlay = true;
                    convertMP3(MyVoiceHelper.getInstance().getLastMedia());
                } else if (PAUSE.equals(cmd)) {
                    pausePlayMusic();
                } else if (RESTART.equals(cmd)) {
                    restartPlayMusic();
                }


            }
        }
        // The system does not recreate the service with a null intent after killing it. A missing
        // or unknown status does nothing.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 播放音频
     */
    private void convertMP3(MyMediaItem mediaItem) {
        // An empty queue or a null URL only logs. Nothing is popped, so the chain stops and the
        // queue keeps that item.
        if (null == mediaItem || mediaItem.getMediaUrl() == null) {
            Log.i(TAG, "playMusic source is empty ");
        } else {
            playMusic(mediaItem);
        }
    }

    private void playMusic(final MyMediaItem mediaItem) {
        try {
            if (!mediaItem.getMediaUrl().isEmpty()) {
                myMediaItem = mediaItem;
                Log.i(TAG, "playMusic: " + myMediaItem.getMediaUrl());
                needPlay = true;
                isPlaying = true;
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                Log.i(TAG, "playMusic mediaPlayer hashCode: " + mediaPlayer.hashCode());
                // The player may be reused from an earlier clip, so it is reset to its idle state
                // before setDataSource is allowed.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mediaItem.getMediaUrl());
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.i(TAG, "playMusic onPrepared: ");
                        // Resumes at startPosition. For example, a clip paused at 42000 ms plays
                        // again from 42 s.
                        if (!mediaPlayer.isPlaying() && needPlay) {
                            Log.i(TAG, "onPrepared start: " + mediaItem.getStartPosition());
                            mediaPlayer.seekTo(mediaItem.getStartPosition());
                            mediaPlayer.start();
                            isPlaying = true;
                        }
                    }
                });
                if (mediaItem.isNeedCallJS()) {
                    Log.i(TAG, "playMusic need call js : " + mediaItem.isNeedCallJS());
                    Intent intentAdd = new Intent(CommonUtil.ACTION_CALLJS);
                    intentAdd.putExtra("function", "overwriteMusicNote");
                    intentAdd.putExtra("service", mediaItem.getService());
                    sendBroadcast(intentAdd);
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.i(TAG, "onCompletion: ");
                        // The player is released and nulled before the next item plays, and
                        // playMusic then builds a new player.
                        mediaPlayer.release();
                        mediaPlayer = null;
                        isPlaying = false;
                        playNext(mediaItem);
                    }
                });
            } else {
                // An empty URL ends at once, as a played item does.
                playNext(mediaItem);
            }
        } catch (Exception e) {
            // Any failure, such as a bad source, is handled like a finished clip, so the queue
            // still advances.
            Log.i(TAG, "playMusic error: " + e.getMessage());
            isPlaying = false;
            playNext(mediaItem);
        }

    }

    /**
     * The item is over: the service follow-up runs, so the page gets its stop notice, the item
     * leaves the queue and the next one plays.
     */
    private void playNext(MyMediaItem mediaItem) {
        // The notice is scheduled before the pop, while this item's service is still at hand.
        judgeService(mediaItem);
        // 播放完成后移除当前媒体，继续播放队列中的上一个
        if (MyVoiceHelper.getInstance().removeLastMedia()) {
            // After the pop, the new last item is the one queued before it, so playback works
            // backwards through the queue.
            convertMP3(MyVoiceHelper.getInstance().getLastMedia());
        }
    }

    private void judgeService(MyMediaItem mediaItem) {
        Log.i(TAG, "judgeService: ");
        String service = mediaItem.getService();
        if (null != service) {
            final String service2 = service;
            // Uses the current thread's looper. The stop notice reaches the page 10 seconds after
            // the item ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "run: " + service2);
                    // Services beginning with "poem", or equal to speech_synthesis, get
                    // stopPlayPoetry; reverseText gets stopText; any other service sends nothing.
                    if (service2.startsWith("poem") || "speech_synthesis".equals(service2)) {
                        Intent intent = new Intent(CommonUtil.ACTION_CALLJS);
                        intent.putExtra("function", "stopPlayPoetry");
                        intent.putExtra("service", "");
                        sendBroadcast(intent);
                    } else if ("reverseText".equals(service2)) {
                        Intent intent1 = new Intent(CommonUtil.ACTION_CALLJS);
                        intent1.putExtra("function", "stopText");
                        intent1.putExtra("service", "");
                        sendBroadcast(intent1);
                    }
                }
            }, 10000);
        }
    }

    private void pausePlayMusic() {
        Log.i(TAG, "pausePlayMusic: ");
        // Both flags are cleared even when no player is running, which also keeps a pending
        // preparation from starting.
        needPlay = false;
        isPlaying = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            int currentPosition = mediaPlayer.getCurrentPosition(); //当前播放位置，毫秒为单位
            Log.i(TAG, "pausePlayMusic current position: " + currentPosition + " " + mediaPlayer.getDuration());
            // The position is written into the queue, so a later START seeks to it.
            myMediaItem.setStartPosition(currentPosition);
            //音频状态存储
            MyVoiceHelper.getInstance().replaceMedia(myMediaItem);
        }
    }

    private void restartPlayMusic() {
        // Does nothing after completion, because the player is then null. If start throws,
        // isPlaying is set back to false.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            Log.i(TAG, "restartPlayMusic mediaPlayer hashCode: " + mediaPlayer.hashCode());
            needPlay = true;
            isPlaying = true;
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                isPlaying = false;
            }
        }
    }

    public static boolean isMediaPlaying() {
        // The flag alone counts as playing, so this is true while a clip is still preparing.
        if (isPlaying) {
            return true;
        }
        return null != mediaPlayer && mediaPlayer.isPlaying();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //释放mediaPlayer
        Log.i(TAG, "onDestroy: ");
        // The flags are reset only when a player exists; otherwise they keep their last values.
        if (mediaPlayer != null) {
            Log.i(TAG, "onDestroy mediaPlayer hashCode: " + mediaPlayer.hashCode());
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            needPlay = false;
            isPlaying = false;
        }
    }


}
