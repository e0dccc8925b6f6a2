/*
 * Records microphone audio into a new file under a fixed directory and plays back the last
 * recording, all through static state shared by every caller. startRecording picks a random file
 * name, saves that path in preferences under class_voice, creates the folder and starts a
 * MediaRecorder; stopRecording stops and frees it. playRecording replays the stored path with the
 * one MediaPlayer, which only startRecording creates, so a recording must have been started in
 * this process first.
 */
package com.galvanor.wrongnote.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class AudioRecord {
	private static final String TAG = "AudioRecord ";
	// 用于播放音频组件
	private static MediaPlayer player = null;
	private static int duration = 0;
	private static int position = 0;

	public static void startRecording(Context context) {
		if (player == null) {
			player = new MediaPlayer();
		}
		// A random UUID name gives each recording its own file, so earlier ones stay on disk.
		FILE_PATH = RECORD_DIR + UUID.randomUUID().toString() + FILE_SUFFIX;
		SpUtils.putString(context, CLASS_VOICE_KEY, FILE_PATH);
		String sDStateString = Environment.getExternalStorageState();
		// An unmounted card is only logged, and recording still goes ahead.
		if (!sDStateString.equals(Environment.MEDIA_MOUNTED)) {
			LogUtils.logInfo(TAG, "SD Card is not mounted," + "It is  "
					+ sDStateString + ".");
		}
		File path = new File(FILE_PATH);
		// 使用getParentFile() 来获得包含此抽象路径名的父路径名的抽象路径名：
		File parentDir = path.getParentFile();
		if (!parentDir.exists()) {
			if (!parentDir.mkdirs()) {
				parentDir.mkdirs();
				LogUtils.logInfo(TAG, "Path to file could not be created");
			}
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		recorder.setOutputFile(FILE_PATH);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		try {
			recorder.prepare();
		} catch (IOException e) {
			// If prepare fails, the recorder is freed and nulled, so a later stopRecording does
			// nothing.
			LogUtils.logError(TAG, "prepare() failed");
			recorder.release();
			recorder = null;
			return;
		}
		recorder.start();
	}

	/**
	 * 停止录音
	 */
	public static void stopRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				LogUtils.logError(TAG, "stop() failed: nothing was recorded");
			}
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 播放录音
	 */
	public static void playRecording() {
		try {
			player.reset();
			player.setDataSource(FILE_PATH);
			player.prepare();
			player.start();
			duration = player.getDuration();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 停止播放
	 */
	public static void stopPlaying() {
		if (player != null) {
			player.stop();
		}
	}

	/**
	 * 记录当前播放位置
	 */
	public static void refreshPosition() {
		position = player.getCurrentPosition();
	}

	

	// 保存当前音频文件路径
	private static String FILE_PATH = null;
	private static final String RECORD_DIR = "/sdcard/interaction/Record/";
	private static final String FILE_SUFFIX = ".amr";
	private static final String CLASS_VOICE_KEY = "class_voice";
	private static final String IS_OUT_KEY = "isOut";
	private static MediaRecorder recorder = null;

}
