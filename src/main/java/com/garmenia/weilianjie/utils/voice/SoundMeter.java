/*
 * Records from the microphone into an AMR narrowband file; start and stop are meant to be paired,
 * and a second start while recording is ignored.
 */
package com.garmenia.weilianjie.utils.voice;

import android.media.MediaRecorder;

/**
 * 录音，输出amr文件
 */
public class SoundMeter {

    private MediaRecorder mRecorder;

    public void start(String path) {
        if (mRecorder != null) {
            return;
        }
        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source, format, encoder and output file set in this order before
        // prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(path);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Released and cleared on failure so that a later start can try again.
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void stop() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // 录音时间太短时stop会抛异常，文件作废
            e.printStackTrace();
        }
        mRecorder.release();
        mRecorder = null;
    }
}
