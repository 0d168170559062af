package mivono.android.navigationsystem;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the PCM sound the engine hands over (guidance beeps and prompts) through an AudioTrack.
 * A new sound stops the one playing when it preempts, or when the one playing may not continue.
 */
final class SoundPlayer {
	private final NavigationSystem navigationSystem;
	private AudioTrack track;
	private boolean trackMayContinue;
	private int trackFrames;

	SoundPlayer(NavigationSystem navigationSystem) {
		this.navigationSystem = navigationSystem;
	}

	synchronized void playAudio(byte[] audioData, float volume, int sampleRate, int channels, int encoding, boolean preempt, boolean allowContinue) {
		if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && track.getPlaybackHeadPosition() < trackFrames && !preempt && trackMayContinue) {
			return;
		}
		stop();
		final int channelMask = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask, encoding, audioData.length, AudioTrack.MODE_STATIC);
		track.write(audioData, 0, audioData.length);
		track.setVolume(volume);
		trackMayContinue = allowContinue;
		final int bytesPerSample = encoding == AudioFormat.ENCODING_PCM_8BIT ? 1 : encoding == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2;
		trackFrames = audioData.length / (bytesPerSample * (channels == 2 ? 2 : 1));
		track.play();
	}

	synchronized void destroy() {
		stop();
	}

	private void stop() {
		if (track != null) {
			track.stop();
			track.release();
			track = null;
		}
	}
}
