/*
 * Records microphone audio into a file from the moment the screen opens, and shows the elapsed
 * time as mm:ss. onCreate builds the file path, starts the MediaRecorder and then starts a
 * once-a-second timer on a main-thread Handler. The record button stops recording and returns the
 * file path as the activity result. onPause stops recording and the timer, so leaving the screen
 * ends the take. mFileName is static, so it is shared by every instance of the activity.
 */
package cn.teltevex.afframework.component;

import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.teltevex.afframework.R;
import cn.teltevex.aflibraries.components.AFActivity;
import cn.teltevex.aflibraries.utils.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecordActivity extends AFActivity implements View.OnClickListener {

    private static final String LOG_TAG = "AudioRecordTest";

    private static String mFileName;
    private MediaRecorder mRecorder = null;
    private Button btnRecord;
    private Handler mTimerHandler;
    private Runnable mTimerRunnable;
    private TextView tvTimer;
    private long mStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and the fullscreen flags are set before super.onCreate and
        // setContentView, because window features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.color.af_color_primary);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.recorde_audio);
        }
        btnRecord = (Button) findViewById(R.id.btn_record);
        btnRecord.setOnClickListener(this);
        tvTimer = (TextView) findViewById(R.id.tv_timer);
        // The path must exist before startRecording, because the recorder's output file is set
        // from mFileName.
        mFileName = FileUtil.createMediaFilePath(FileUtil.getPackageAudioPath(this), "audio");
        startRecording();
        // setupTimer must run before the post below, because it creates mTimerRunnable and sets
        // the start time the runnable measures from.
        setupTimer();
        mTimerHandler = new Handler();
        // Removing any earlier callbacks first keeps a single timer chain running, so the label is
        // not updated twice a second.
        mTimerHandler.removeCallbacks(mTimerRunnable);
        mTimerHandler.post(mTimerRunnable);
    }

    private void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder needs this order: source, then output format, then output file and
        // encoder, then prepare and start.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            finish();
            return;
        }
        mRecorder.start();
    }

    private void stopRecording() {
        // stop() throws a RuntimeException when no valid audio was captured, for example when it
        // is stopped right after start. It is caught so that release still runs.
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "stop() failed");
        }
        mRecorder.release();
        mRecorder = null;
    }

    private void setupTimer() {
        mStartTime = System.currentTimeMillis();
        mTimerRunnable = new Runnable() {
            @Override
            public void run() {
                // Worked case: 125,400 ms gives 125 s, which is 2 min and 5 s, shown as "02:05".
                // Minutes are not capped, so 3,700 s shows "61:40".
                long millis = System.currentTimeMillis() - mStartTime;
                int seconds = (int) (millis / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                tvTimer.setText(String.format("%02d:%02d", minutes, seconds));
                // The runnable re-posts itself each second until onPause removes it.
                mTimerHandler.postDelayed(this, 1000);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_record) {
            // After a pause the recording has already been stopped and kept.
            if (mRecorder != null) {
                stopRecording();
            }
            finishWithResult();
        }
    }

    private static Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    private static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "12study");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e("12study", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_" + timeStamp + ".jpg");

        Log.i("---getOutputMediaFile: ", mediaFile.toString());

        return mediaFile;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRecorder != null) {
            stopRecording();
        }
        mTimerHandler.removeCallbacks(mTimerRunnable);
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // The raw file path is returned as the intent's data for the caller to read.
        data.setData(Uri.parse(mFileName));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing here sets no result, so the caller gets the activity's default canceled
            // result. The recording is still stopped in onPause.
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
