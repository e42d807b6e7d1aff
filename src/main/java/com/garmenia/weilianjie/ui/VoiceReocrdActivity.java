/*
 * Records a voice clip into a new .amr file in the voice cache directory, then hands its path and
 * its length in seconds back to the screen that launched it. A single record button has three
 * roles. It starts recording while no path exists, stops a running recording, and otherwise
 * finishes the screen with the result. While recording, a Timer counts seconds and stops the
 * recording itself at the limit, and the back, re-record and play controls stay disabled. A
 * checkbox plays or stops the clip through one reused MediaPlayer.
 */
package com.garmenia.weilianjie.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.util.FileCacheUtil;
import com.normelor.base.util.FileHelper;
import com.normelor.base.util.ToastUtil;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.garmenia.weilianjie.utils.DialogUtil;
import com.garmenia.weilianjie.utils.voice.SoundMeter;
import com.garmenia.weilianjie.views.statusbar.StatusBarUtil;
import com.dianxun.linkv.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceReocrdActivity extends BaseCommonAcitivty {

    /**
     * Extra keys under which the result intent carries the file path (String) and the recorded
     * length in seconds (int).
     */
    public static final String VOICE_PATH = "path";
    public static final String VOICE_LENGTH = "length";
    /**
     * Tick count at which recording stops itself. The first tick fires at once and sets length to
     * 1, so the 60th tick comes about 59 seconds after the start, and the label shows at most
     * 59''.
     */
    private final int MAX_VOICE_LENGTH = 60;// 录音最大时长
    private Button btn_back;
    private Button btn_voice_again;
    private Button btn_voice_record;
    private CheckBox btn_voice_play;
    private TextView tv_time;

    /**
     * Null until the first startRecord. Once it is set, a tap on the record button while idle
     * returns this path instead of recording again.
     */
    private String voicePath;
    private MediaPlayer mediaPlayer;
    private SoundMeter soundMeter;// 录音
    /**
     * Incremented on the timer thread, reset to 0 on each start, and returned as VOICE_LENGTH.
     */
    private int length = 0;// 录音长度
    private Timer timer;
    private boolean isRecording = false;// 是否正在录音

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, which reads this flag to decide whether to wrap the layout
        // with a toolbar. With it false, toolbar stays null and initTitleView skips it.
        setShowToolBar(false);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_voice_record);
        initTitleView();
        initView();
    }

    @Override
    protected void setStatusBar() {
        // The base setContentView calls this because tinting is on by default there. It makes the
        // status bar fully transparent over the layout_offsite view instead of filling it with the
        // primary color.
        StatusBarUtil.setTranslucentForImageView(this, 0, (LinearLayout)findViewById(R.id.layout_offsite));

    }

    /**
     * Starts this screen for a result. The caller reads VOICE_PATH and VOICE_LENGTH from the
     * returned intent under the given request code.
     */
    public static void IntentTo(Activity ctx, int requestCode) {
        Intent intent = new Intent(ctx, VoiceReocrdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_voice_again = (Button) findViewById(R.id.btn_voice_again);
        btn_voice_record = (Button) findViewById(R.id.btn_voice_record);
        btn_voice_play = (CheckBox) findViewById(R.id.btn_voice_play);
        tv_time = (TextView) findViewById(R.id.tv_time);
        btn_back.setOnClickListener(this);
        btn_voice_again.setOnClickListener(this);
        btn_voice_play.setOnClickListener(this);
        btn_voice_record.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("录音");
        }
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_voice_again:
                // After confirmation, playback stops and a new take replaces voicePath, so only
                // the newest clip is returned.
                DialogUtil.showConfirmDialog(this, "确定重录？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopPlay();
                        startRecord();
                    }
                });
                break;
            case R.id.btn_voice_record:
                if (isRecording) {
                    stopRecord();
                } else {
                    if (TextUtils.isEmpty(voicePath)) {
                        startRecord();
                    } else {
                        // Reuses the launching intent as the result, adding the path and length
                        // before finishing with RESULT_OK.
                        Intent intent = getIntent();
                        intent.putExtra(VOICE_PATH, voicePath);
                        intent.putExtra(VOICE_LENGTH, length);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            case R.id.btn_voice_play:
                if (btn_voice_play.isChecked()) {
                    playMusic();
                } else {
                    stopPlay();
                }
                break;
        }
    }

    private void startRecord() {
        if (soundMeter == null) {
            soundMeter = new SoundMeter();
        }
        voicePath = FileCacheUtil.getInstance().getVoiceCacheDir() + System.currentTimeMillis() + ".amr";


        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        File file = new File(voicePath);

        // Recording proceeds only if the file exists or can be created. Otherwise a toast is shown
        // and no timer or recorder is started.
        if (file.exists() || FileHelper.createFile(voicePath)) {
            // Cancelling any earlier timer keeps a single one ticking, so length never advances
            // twice per second.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            length = 0;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    length = length + 1;
                    // Views may only be touched on the main thread, so the label update and the
                    // stop at the limit are posted there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // 达到最大时长自动停止录音
                            if (length < MAX_VOICE_LENGTH) {
                                tv_time.setText(length + "''");
                            } else {
                                stopRecord();
                            }
                        }
                    });

                }
            }, 0, 1000);
            isRecording = true;
            soundMeter.start(voicePath);
            // These controls stay disabled until stopRecord, so the file is not played or replaced
            // mid-recording.
            btn_back.setEnabled(false);
            btn_voice_again.setEnabled(false);
            btn_voice_play.setEnabled(false);
            btn_voice_record.setBackgroundResource(R.drawable.voice_record_ok);
            btn_voice_record.setText("录音中..");
        } else {
            ToastUtil.toasts(getApplicationContext(), "创建音频文件失败");
        }
    }

    /**
     * Called by the record button and by the timer at the limit. Afterwards the record button
     * shows the save label, and the next tap returns the result.
     */
    private void stopRecord() {
        isRecording = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (soundMeter != null) {
            soundMeter.stop();
        }
        btn_back.setEnabled(true);
        btn_voice_again.setEnabled(true);
        btn_voice_play.setEnabled(true);
        btn_voice_record.setEnabled(true);
        btn_voice_record.setText("保存");
        btn_voice_record.setBackgroundResource(R.drawable.voice_record_ok);
    }

    private void playMusic() {
        if (TextUtils.isEmpty(voicePath)) {
            ToastUtil.toasts(getApplicationContext(), "没有音频文件");
            return;
        }

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // reset returns the reused player to its idle state, which setDataSource requires.
            // prepare then loads the file synchronously before start.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(voicePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                    // Unchecks the checkbox when playback ends, so its state follows the player.
                    btn_voice_play.toggle();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            btn_voice_play.setChecked(false);
            ToastUtil.toasts(getApplicationContext(), "播放失败");
        }
    }

    public void stopPlay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // && binds tighter than ||, so this reads (BACK and recording) or (HOME and recording).
        // Returning true consumes the key, so it cannot leave the screen mid-recording.
        if (keyCode == KeyEvent.KEYCODE_BACK && isRecording || keyCode == KeyEvent.KEYCODE_HOME && isRecording) {
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback and recording are stopped, and the player and the timer released, when the
        // screen is destroyed.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (soundMeter != null) {
            soundMeter.stop();
            soundMeter = null;
        }
        mediaPlayer = null;
    }

}
