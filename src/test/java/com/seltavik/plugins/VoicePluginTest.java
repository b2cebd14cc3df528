/*
 * Drives VoicePlugin through the main page's bridge in HomeActivity, against the local server
 * AppServerRule starts. It covers recording, spoken and decoded playback, pause and resume, the
 * stop clip and reminders. serve picks up each command the plugin sends to MyVoiceService and
 * delivers it by hand, and players are watched through their shadows. AudioUtil, MyVoiceHelper and
 * MyVoiceService keep static state beyond a test, so close resets it after each one.
 */
package com.seltavik.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.seltavik.voice.utils.AudioUtil;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.AppServerRule;
import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.home.HomeScreenRule;

@RunWith(RobolectricTestRunner.class)
public class VoicePluginTest {
    @Rule
    public AppServerRule rule = new AppServerRule();
    /**
     * Every MediaPlayer created during a test, in creation order; the last one is the player in
     * use.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<HomeActivity> controller;
    private ServiceController<MyVoiceService> service;
    private Application app;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The speaker: every clip lasts a second and is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Players are created inside the service, so capturing each shadow at creation is how
        // tests reach them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // A zero duration runs what the launch posted without moving the clock.
        idle(Duration.ZERO);
    }

    @After
    public void close() {
        // The order matters: recording, service, queue and the isPlaying flag are reset before the
        // activity is destroyed, so nothing carries into the next test.
        AudioUtil.getInstance().stopRecord();
        if (service != null) {
            service.destroy();
        }
        MyVoiceHelper.getInstance().clearMedias();
        MyVoiceService.isPlaying = false;
        controller.pause().stop().destroy();
    }

    private String call(String action, String data) {
        // Every call uses callback id cb, and the returned string is the plugin's synchronous
        // answer.
        return HomeScreenRule.exec(controller.get(), "VoicePlugin", action, data, "cb");
    }

    private String page() {
        // Idling first lets posted scripts reach the web view before the last one is read.
        idle(Duration.ZERO);
        return HomeScreenRule.page(controller.get()).getLastEvaluatedJavascript();
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Hands MyVoiceService the next command sent to it (from a worker thread too) and gives the player now in use. */
    private ShadowMediaPlayer serve() throws InterruptedException {
        Intent intent = null;
        // Polls 500 times at 20 ms, about 10 s, because the command may be sent from a worker
        // thread. Intents for other services are consumed and dropped.
        for (int i = 0; i < 500 && intent == null; i++) {
            intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                Thread.sleep(20);
            } else if (!MyVoiceService.class.getName().equals(intent.getComponent().getClassName())) {
                intent = null;
            }
        }
        assertNotNull(intent);
        // The first command creates the service, and later ones reuse it with the new intent, so
        // its state carries across commands.
        service = service == null ? Robolectric.buildService(MyVoiceService.class, intent).create() : service.withIntent(intent);
        service.startCommand(0, 1);
        idle(Duration.ZERO);
        return players.isEmpty() ? null : players.get(players.size() - 1);
    }

    private static void awaitQueue(int size) throws InterruptedException {
        // Sleeps without idling the looper, because the queue changes off the main thread; the
        // wait is capped near 10 s.
        for (int i = 0; i < 500 && MyVoiceHelper.getInstance().getListMedia().size() != size; i++) {
            Thread.sleep(20);
        }
        assertEquals(size, MyVoiceHelper.getInstance().getListMedia().size());
    }

    private static void assertPlaying(ShadowMediaPlayer player, String path) {
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void aRecordingIsHandedBackAsBase64() throws Exception {
        // A microphone that hears three bytes, then nothing.
        final int[] left = {3};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Each byte written is the count before decrementing, giving 3, 2, 1, and once
                // left reaches 0 every read returns 0.
                int read = Math.min(size, left[0]);
                for (int i = 0; i < read; i++) {
                    buffer[offset + i] = (byte) left[0]--;
                }
                return read;
            }
        });
        assertEquals("false", call("startRecord", ""));
        assertEquals("javascript:voiceInput('')", page());
        File pcm = new File(AudioUtil.getInstance().getPcmFile());
        // Recording runs off the main thread, so the test waits up to about 5 s for all three
        // bytes to reach the pcm file.
        for (int i = 0; i < 500 && pcm.length() < 3; i++) {
            Thread.sleep(10);
        }
        // Shorter than 20 characters: the log line no longer turns it into "false".
        assertEquals(Base64.encodeToString(new byte[]{3, 2, 1}, Base64.NO_WRAP), call("stopRecordAndBase64", ""));

        // a recording that can't be sent to be understood fails, with no made-up result
        assertTrue(pcm.delete());
        assertEquals("false", call("stopRecord", ""));
    }

    @Test
    public void aSkillResultPlaysItsMediaAndThePageHearsOfItsStartAndEnd() throws Exception {
        String url = rule.server.url() + "/poem.mp3";
        // The skill result carries a media url, so that url itself is what the player must be
        // playing.
        call("voicePlay", "{\"textOrObject\":{\"service\":\"poem\",\"data\":{\"result\":[{\"url\":\"" + url + "\"}]}},\"service\":\"poem\"}");
        assertPlaying(serve(), url);
        assertEquals("javascript:overwriteMusicNote('poem')", page());
        // The media info provider makes every clip 1000 ms long, so one second of looper time ends
        // it.
        idle(Duration.ofSeconds(1));
        assertFalse(MyVoiceService.isMediaPlaying());
        idle(Duration.ofSeconds(10));
        assertEquals("javascript:stopPlayPoetry('')", page());
    }

    @Test
    public void textIsSpokenByTheServerAndBase64AudioIsDecoded_inTheOrderAsked() throws Exception {
        // a text the server refuses: the page hears that it stopped, and the next text is spoken
        call("voicePlay", "{\"textOrObject\":\"\",\"service\":\"reverseText\"}");
        serve();
        idle(Duration.ofSeconds(10));
        assertEquals("javascript:stopText('')", page());
        call("voicePlay", "{\"textOrObject\":\"你好\"}");
        ShadowMediaPlayer player = serve();
        // The spoken text is saved as a file, and its path is the queue's last media url.
        String spoken = MyVoiceHelper.getInstance().getLastMedia().getMediaUrl();
        assertPlaying(player, spoken);
        // Read as ISO-8859-1, the first four bytes must be RIFF, showing the server's audio answer
        // was written out.
        assertEquals("RIFF", new String(Files.readAllBytes(new File(spoken).toPath()), "ISO-8859-1").substring(0, 4));

        byte[] clip = {'R', 'I', 'F', 'F', 0, 0, 0, 0};
        call("voicePlay", "{\"textOrObject\":\"" + Base64.encodeToString(clip, Base64.NO_WRAP) + "\"}");
        // Two entries: the spoken clip still playing and the decoded one behind it.
        awaitQueue(2);
        // One second finishes the spoken clip, so the next player starts on the decoded file.
        idle(Duration.ofSeconds(1));
        String decoded = MyVoiceHelper.getInstance().getLastMedia().getMediaUrl();
        assertPlaying(players.get(players.size() - 1), decoded);
        assertArrayEquals(clip, Files.readAllBytes(new File(decoded).toPath()));
        assertFalse("a played clip is deleted", new File(spoken).exists());
    }

    @Test
    public void aPausedClipGoesOnWhereItStoppedBeforeTheNextOne() throws Exception {
        String first = "{\"textOrObject\":\"" + Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP) + "\"}";
        call("voicePlay", first);
        ShadowMediaPlayer player = serve();
        String paused = MyVoiceHelper.getInstance().getLastMedia().getMediaUrl();
        // 400 ms of looper time moves the player's position to 400 before the pause.
        idle(Duration.ofMillis(400));
        call("pausePlay", "");
        // Pausing also goes through the service, and the player in use is left paused.
        assertEquals(ShadowMediaPlayer.State.PAUSED, serve().getState());

        call("voicePlay", "{\"textOrObject\":\"" + Base64.encodeToString(new byte[]{4, 5, 6}, Base64.NO_WRAP) + "\"}");
        // The new clip waits: the player resumes the paused file from 400 ms instead.
        player = serve();
        assertPlaying(player, paused);
        assertEquals(400, player.getCurrentPositionRaw());
    }

    @Test
    public void stopPlayPlaysThePauseClipCopiedAtStartOrStopsThePlayer() throws Exception {
        try (InputStream asset = app.getAssets().open("pause.mp3")) {
            // available() is taken as the asset's full length, and the read count check confirms
            // every byte came in one read.
            byte[] bytes = new byte[asset.available()];
            assertEquals(bytes.length, asset.read(bytes));
            assertArrayEquals(bytes, Files.readAllBytes(new File(ABIApplication.PATH_PAUSE).toPath()));
        }
        // The argument pause plays the copied clip, while an empty argument stops MyVoiceService
        // instead.
        call("stopPlay", "pause");
        assertPlaying(serve(), ABIApplication.PATH_PAUSE);
        call("stopPlay", "");
        assertEquals(MyVoiceService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void remindersAreKeptUntilCancelledOrDue() throws Exception {
        String lesson = "{\"id\":\"1\",\"time\":\"2030-01-01 08:00:00\",\"content\":\"上课\"}";
        assertEquals("true", call("createSchedule", lesson));
        assertEquals("true", call("createSchedule", "{\"id\":\"2\",\"time\":\"2030-01-02 08:00:00\",\"content\":\"预习\"}"));
        assertEquals("false", call("createSchedule", "{\"id\":\"3\",\"time\":\"tomorrow\"}"));
        assertEquals(2, JSON.parseArray(call("initPreview", "")).size());

        assertEquals("true", call("cancelSchedule", "2"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The expected trigger is the reminder's time parsed with the same pattern in the default
        // time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-01-01 08:00:00").getTime(), alarm.getTriggerAtMs());
        // Firing hands the reminder's JSON unchanged to the page's onScheduleAlarm and drops it
        // from what initPreview lists.
        alarms.fireAlarm(alarm);
        assertEquals("javascript:onScheduleAlarm('" + lesson + "')", page());
        assertEquals("[]", call("initPreview", ""));
    }
}
