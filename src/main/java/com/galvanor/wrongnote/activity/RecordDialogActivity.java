/*
 * Runs a dialog-style screen that records one voice clip of at most 90 seconds and hands its path
 * back to the caller. Recording starts in initRecordVoice, either at once when RECORD_AUDIO is
 * already held or after the user agrees and the system grants it; refusing closes the screen. A
 * Timer ticks once a second and counts recLen down on the UI thread. The stop button, or the count
 * running out, calls stopPlayVoice, which swaps the stop button for play, re-record and submit.
 * upLoadFile and loadFileProcess post a file through FileTransferImpl and read the JSON reply.
 */
package com.galvanor.wrongnote.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galvanor.wrongnote.R;
import com.galvanor.wrongnote.bean.UpFileBean;
import com.galvanor.wrongnote.dao.daoImpl.FileTransferImpl;
import com.galvanor.wrongnote.util.AudioRecord;
import com.galvanor.wrongnote.util.FunctionUtils;
import com.galvanor.wrongnote.util.LogUtils;
import com.galvanor.wrongnote.util.PermissionUtils;
import com.galvanor.wrongnote.util.SpUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RecordDialogActivity extends Activity implements
                                            ActivityCompat.OnRequestPermissionsResultCallback {
    private Button mBtnVoice, mBtnPlayVoice, mBtnReVoice, mBtnOk, mBtnCancel,mBtnStopPlay;
    private static final int VOICE_OK = 0x80000000;
    private TextView mTvTime;
    /**
     * Seconds left in the countdown, set back to 90 whenever recording is stopped, restarted or
     * cancelled.
     */
    private int recLen = 90;
    /**
     * timer and task stay null until initRecordVoice runs, which is why every cancel below checks
     * both first.
     */
    private Timer timer = null;
    private VoiceTimerTask task;
    private ImageView mIvLine;
    private static final int PER_RECORD_STORAGE = 4;
    private String[] permissionArr = {Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recorddialog);

        //权限检测
        boolean isPermission = PermissionUtils.hasPermission(this,Manifest.permission.RECORD_AUDIO);
        LogUtils.logDebug("RecordDialogActivity","- isPermission -"+isPermission);
        // The dialog does not block. initView runs straight after it; recording starts once the
        // permission is granted.
        if(!isPermission){
            // The agree button sends the request with PER_RECORD_STORAGE, so the answer comes back
            // to onRequestPermissionsResult under that code.
            showPerDialog(permissionArr,PER_RECORD_STORAGE,getString(R.string.per_text_record));
        }

        initView();

        if (isPermission) {
            initRecordVoice();
        }
        viewClickEvent();
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. The negative button (agree)
     * sends the request and the positive button (refuse) closes the activity.
     */
    private void showPerDialog(final String[] perStr, final int type, String message) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.per_title))
                .setMessage(message)
                .setNegativeButton(getString(R.string.per_agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.requestPermission(RecordDialogActivity.this,perStr,type);
                    }
                }).setCancelable(false).setPositiveButton(getString(R.string.per_refuse), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RecordDialogActivity.this.finish();
            }
        })
                .create().show();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mBtnVoice = (Button) findViewById(R.id.btn_voice);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnPlayVoice = (Button) findViewById(R.id.btn_play_voice);
        mBtnReVoice = (Button) findViewById(R.id.btn_re_voice);
        mTvTime = (TextView) findViewById(R.id.tv_show_time);
        mIvLine = (ImageView) findViewById(R.id.iv_line);
        mBtnStopPlay = (Button) findViewById(R.id.btn_stop_play);

        // Play, re-record and submit stay disabled until stopPlayVoice turns them on, so none of
        // them can act while recording is still running.
        mBtnPlayVoice.setEnabled(false);
        mBtnReVoice.setEnabled(false);
        mBtnOk.setEnabled(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case PER_RECORD_STORAGE:
                // Only one permission is requested, so only its first result is read. A grant
                // starts recording, and a denial closes the screen just as refusing the dialog
                // does.
                if(grantResults.length>0&& grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    LogUtils.logDebug("RecordDialogActivity","onRequestPermissionsResult - PER_WRITE_CODE - success");
                    initRecordVoice();
                }else{
                    finish();
                    LogUtils.logDebug("RecordDialogActivity","onRequestPermissionsResult - PER_WRITE_CODE - failure");
                }
                break;
        }
    }

    /**
     * 初始化录音
     */
    private void initRecordVoice() {

        //语音计时器
        task = new VoiceTimerTask();
        // A new Timer and task are made each time because a cancelled Timer or TimerTask cannot be
        // scheduled again, and re-recording cancels both before calling here. The first tick comes
        // after one second, then one every second.
        timer = new Timer();
        timer.scheduleAtFixedRate(task,1000,1000);

        AudioRecord.startRecording(this);
    }

    /**
     * 停止录音 和 语音播放
     */
    private void stopPlayVoice() {
        // Called both by the stop button and when the countdown runs out, so both routes leave the
        // same buttons on screen.
        AudioRecord.stopRecording();
        AudioRecord.stopPlaying();
        //录音停止后 设置按钮显示隐藏
        mTvTime.setVisibility(View.GONE);
        //当按下录音后 录音按钮就要隐藏
        mBtnVoice.setVisibility(View.GONE);
        mBtnPlayVoice.setVisibility(View.VISIBLE);
        mBtnReVoice.setVisibility(View.VISIBLE);
        mBtnOk.setVisibility(View.VISIBLE);

        mBtnPlayVoice.setEnabled(true);
        mBtnReVoice.setEnabled(true);
        mBtnOk.setEnabled(true);
    }
    /**
     * view的点击事件
     */
    private void viewClickEvent() {

        //停止录音
        mBtnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the timer first stops any further tick from changing recLen or the
                // time text after the stop.
                if (timer!=null&&task!=null){
                    task.cancel();
                    timer.cancel();
                }
                recLen = 90;
                //当按下录音后 录音按钮就要隐藏
                mIvLine.setVisibility(View.VISIBLE);
                mTvTime.setVisibility(View.GONE);

                stopPlayVoice();
            }
        });

        //播放
        mBtnPlayVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioRecord.playRecording();
            }
        });


        //重录
        mBtnReVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is reset before initRecordVoice, so the new timer's first tick shows
                // 01:29 again. The text colour goes back to black because it may have turned red
                // at 10.
                recLen = 90;
                if (timer!=null&&task!=null){
                    task.cancel();
                    timer.cancel();
                }
                //重新录制时必须得初始化
                initRecordVoice();
                mIvLine.setVisibility(View.GONE);
                mTvTime.setVisibility(View.VISIBLE);
                mTvTime.setTextColor(Color.BLACK);
                mBtnVoice.setVisibility(View.VISIBLE);
                mBtnPlayVoice.setVisibility(View.GONE);
                mBtnReVoice.setVisibility(View.GONE);
                mBtnOk.setVisibility(View.GONE);
                mBtnPlayVoice.setEnabled(false);
                mBtnReVoice.setEnabled(false);
                mBtnOk.setEnabled(false);
            }
        });

        //提交
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (timer!=null&&task!=null){
                    task.cancel();
                    timer.cancel();
                }
                // Only playback is stopped here, because this button is enabled only by
                // stopPlayVoice, which has already stopped recording.
                AudioRecord.stopPlaying();
                LogUtils.logDebug("lyz", "提交语音");
                Intent intent = new Intent();
                // The path is read through SpUtils under class_voice, with an empty string when
                // nothing is stored. It goes back under url_key, the same key the drawing screen
                // uses.
                String filePath = SpUtils.getString(RecordDialogActivity.this,"class_voice","");
                LogUtils.logDebug("lyz", "filePath-------"+filePath);
                intent.putExtra("url_key",filePath);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        //退出
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer!=null&&task!=null){
                    task.cancel();
                    timer.cancel();
                }
                // No result is set, so the caller receives RESULT_CANCELED.
                AudioRecord.stopRecording();
                recLen = 90;
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void upLoadFile(final String filePath, String upType, String objId,String objType) {
        // The request is built by FileTransferImpl and run on its shared CLIENT. enqueue returns
        // at once, and the callbacks arrive off the UI thread.
        final Request uploadRequest = new FileTransferImpl().buildUploadRequest(this,filePath, upType, objId,objType);
        Call upLoadFileCall = FileTransferImpl.CLIENT.newCall(uploadRequest);
        upLoadFileCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Toasts must be shown on the UI thread, hence runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RecordDialogActivity.this, getString(R.string.get_network_failure), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread, since reading it is network work
                // and can happen only once. Only the finished string is passed to the UI thread.
                final String json = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadFileProcess(json);
                    }
                });
            }
        });
    }

    private void loadFileProcess(String json) {
        // A code of 1 marks success, and the returned id and url go to
        // FunctionUtils.buildIdUrlJson. Any other code shows the upload-failed toast.
        UpFileBean upFileBean = JSON.parseObject(json, UpFileBean.class);
        if (upFileBean.getCode() == 1) {
            String url = upFileBean.getUrl();
            FunctionUtils.buildIdUrlJson(upFileBean.getId(), url);
            String msg = upFileBean.getMsg();

        } else {
            Toast.makeText(this, getString(R.string.failed_to_upload_file), Toast.LENGTH_SHORT).show();
        }
    }

    private class VoiceTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask.run executes on the Timer's own thread, so the count and the views are
            // changed through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Worked values: the first tick makes 89, shown as "01:29". 65 shows "01:05",
                    // 60 "01:00", 59 "00:59" and 9 "00:09". The text turns red at 10.
                    recLen--;
                    if (recLen==10){
                        mTvTime.setTextColor(Color.RED);
                    }
                    if (recLen>=60){
                        String sec = String.format("%02d", recLen-60);
                        mTvTime.setText("01:" + sec);
                    }else{
                        mTvTime.setText(String.format("00:%02d", recLen));
                    }

                    // The countdown ends on the 91st tick, when recLen reaches -1, and ticks no more.
                    if(recLen<0){
                        // Cancels the shared timer field. stopPlayVoice then stops recording and
                        // shows the playback buttons just as the stop button does.
                        timer.cancel();
                        mTvTime.setVisibility(View.GONE);
                        stopPlayVoice();
                    }
                }
            });
        }
    }

}
