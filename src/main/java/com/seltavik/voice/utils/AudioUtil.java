/*
 * startRecord stops any running recording, opens the output file and starts an AudioRecord. It
 * hands both to a thread that copies microphone buffers into the file while isRecording holds.
 * stopRecord clears that flag and joins the thread, so the file is closed before the recorder is
 * stopped and released. Both methods are synchronized on the one instance, so a start and a stop
 * never interleave.
 */
package com.seltavik.voice.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Base64;
import android.util.Log;

import cn.teltevex.abi.ABIApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Records the microphone to a PCM file in the voice folder, in the form speech understanding
 * (AIUIUtils) takes: 16 kHz, mono, 16-bit. Each recording replaces the last one.
 */
public class AudioUtil {
    private static final String TAG = "AudioUtil";
    private static final int SAMPLE_RATE = 16000;
    private static AudioUtil instance;
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * Volatile so the writer thread sees the false that stopRecord sets from another thread.
     */
    private volatile boolean isRecording = false;

    public static synchronized AudioUtil getInstance() {
        if (instance == null) {
            instance = new AudioUtil();
        }
        return instance;
    }

    /**
     * False when the microphone or the file can't be opened (a permission is missing).
     */
    public synchronized boolean startRecord() {
        // Stopping first keeps an older thread from writing into the file that the next lines
        // truncate.
        stopRecord();
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final FileOutputStream output;
        try {
            // If the folder can't be made, the FileOutputStream below throws and false is
            // returned.
            new File(ABIApplication.PATH_ROOT_VOICE).mkdirs();
            output = new FileOutputStream(getPcmFile());
        } catch (IOException e) {
            Log.i(TAG, "startRecord file error: " + e.getMessage());
            return false;
        }
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // startRecording would throw on an uninitialized recorder, so it is only tried on an
        // initialized one; the state check below catches both kinds of failure.
        if (record.getState() == AudioRecord.STATE_INITIALIZED) {
            record.startRecording();
        }
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            Log.i(TAG, "startRecord: microphone not available");
            // Release and close, so a failed start holds neither the microphone nor the file,
            // which is left empty.
            record.release();
            try {
                output.close();
            } catch (IOException e) {
                Log.i(TAG, "startRecord close error: " + e.getMessage());
            }
            return false;
        }
        // The fields are set only after a successful start, so stopRecord always finds a thread to
        // join when isRecording is true.
        audioRecord = record;
        isRecording = true;
        final byte[] buffer = new byte[bufferSize];
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isRecording) {
                        int size = record.read(buffer, 0, buffer.length);
                        // Only positive counts are written; a zero or negative error code is
                        // skipped, and the loop reads again while recording.
                        if (size > 0) {
                            output.write(buffer, 0, size);
                        }
                    }
                } catch (IOException e) {
                    Log.i(TAG, "record write error: " + e.getMessage());
                } finally {
                    try {
                        output.close();
                    } catch (IOException e) {
                        Log.i(TAG, "record close error: " + e.getMessage());
                    }
                }
            }
        });
        recordThread.start();
        return true;
    }

    /**
     * Waits for the file to be complete. Does nothing when no recording runs.
     */
    public synchronized void stopRecord() {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        try {
            // The flag is checked only between reads, so stopping can wait up to one buffer of
            // audio: at 32000 bytes a second, a 1280-byte buffer would be 40 ms.
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
    }

    public String getPcmFile() {
        return ABIApplication.PATH_ROOT_VOICE + "/record.pcm";
    }

    public static String file2Base64(String path) throws IOException {
        InputStream input = new FileInputStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        int size;
        while ((size = input.read(buffer)) != -1) {
            bytes.write(buffer, 0, size);
        }
        input.close();
        // NO_WRAP gives a single line; one second of recording, 32000 bytes, becomes 42668
        // characters.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Whole Base64 text: groups of four characters of its alphabet, the last one padded with "=".
     */
    public static boolean isBase64(String text) {
        // Null and empty give false; "abcd" and "ab==" pass, while "abc" and "a===" fail, and so
        // does any space or line break.
        return text != null && !text.isEmpty()
                && text.matches("([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?");
    }
}
