/*
 * Plays one voice clip at a time through a single MediaPlayer and marks the TextView that started
 * it. start always stops whatever is playing first. stop both releases the player and puts the
 * saved text back, so it is the one cleanup path for completion, errors and toggling.
 */
package com.garmenia.weilianjie.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.normelor.base.util.ToastUtil;

/**
 * 播放语音（本地路径或网址）。播放时点击的TextView显示“播放中...”，
 * 播完或停止后恢复原来的文字；再点同一个TextView则停止播放。
 */
public class VoicePlayUtil {

    private static VoicePlayUtil instance;

    private Context context;
    private MediaPlayer mediaPlayer;
    private TextView anchor;
    private CharSequence anchorText;

    private VoicePlayUtil(Context context) {
        // Keeps the application context, because the singleton outlives the screen that first
        // asked for it.
        this.context = context.getApplicationContext();
    }

    public static VoicePlayUtil getInstance(Context context) {
        if (instance == null) {
            instance = new VoicePlayUtil(context);
        }
        return instance;
    }

    public void start(TextView view, String path) {
        // Read before stop, which clears anchor, so a second tap on the playing view only stops
        // playback.
        boolean playing = view == anchor;
        stop();
        if (playing) {
            return;
        }
        anchor = view;
        anchorText = view.getText();
        view.setText("播放中...");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true below marks the error as handled, so MediaPlayer does not also
                // call the completion listener.
                stop();
                ToastUtil.toasts(context, "播放失败");
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            // Preparing is asynchronous, and playback starts in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
            ToastUtil.toasts(context, "播放失败");
        }
    }

    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (anchor != null) {
            anchor.setText(anchorText);
            anchor = null;
        }
    }

    public void destory() {
        stop();
    }
}
