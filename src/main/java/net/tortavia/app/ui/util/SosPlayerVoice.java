package net.tortavia.app.ui.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 求助语音播放：playUrl 准备一段语音（本地路径或网址），play 播放，stop 停止并释放
 */
public class SosPlayerVoice {

	private MediaPlayer mediaPlayer;

	/**
	 * 准备播放该语音；准备失败时不播放
	 */
	public void playUrl(String url) {
		stop();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void play() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 已准备语音的时长（毫秒），没有语音时为 0
	 */
	public int getVoiceTime() {
		return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
	}
}
