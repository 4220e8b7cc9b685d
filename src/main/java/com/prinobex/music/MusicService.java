/*
 * Plays songs from the shared PlayList.instance and serves play, pause, seek and now-playing
 * queries to bound clients through an IMusicService binder. Each play call releases the current
 * MediaPlayer and builds a new one that prepares asynchronously. onPrepared starts it and
 * broadcasts ACTION_ON_PREPARED, and onCompletion picks the next song by the playlist's repeat
 * mode. The state field guards every use of player, which is null while Stopped.
 */
package com.prinobex.music;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.prinobex.music.control.IMusicService;

import java.io.IOException;

/**
 * Plays PlayList.instance with a MediaPlayer and answers the player screens through
 * IMusicService.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String TAG = "MusicService";
	public static final String ACTION_ON_PREPARED = "com.prinobex.music.ACTION_ON_PREPARED";

	/**
	 * getState returns the ordinal, so clients read Stopped as 0, Preparing as 1, Playing as 2 and
	 * Paused as 3. Reordering these values changes what clients see.
	 */
	public enum State { Stopped, Preparing, Playing, Paused }

	/** The repeat mode, kept in the playlist: 0 shuffle, 1 single, 2 loop. */
	public enum Repeat {
		off;

		public void setRepeat(int repeat) {
			PlayList.instance.setRepeat(repeat);
		}

		public int getRepeat() {
			return PlayList.instance.getRepeat();
		}
	}

	private final PlayList playList = PlayList.instance;
	private MediaPlayer player;
	private State state = State.Stopped;

	@Override
	public void onCreate() {
		super.onCreate();
		playList.service = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stop();
		playList.service = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void play(AudioFile file) {
		// Stopping first releases any earlier player, so at most one MediaPlayer is held; a null
		// file therefore leaves the service Stopped.
		stop();
		if (file == null) return;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(getApplicationContext(), file.getUri());
			// The state is Preparing until onPrepared, so a play/pause request in that window does
			// nothing.
			state = State.Preparing;
			player.prepareAsync();
		} catch (IOException e) {
			Utils.log(TAG, "cannot play " + file.getUri() + ": " + e);
			stop();
		}
	}

	private void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		state = State.Stopped;
	}

	private void playNext() {
		// Loop mode (2) takes the loop-aware next file; any other mode takes nextFile.
		play(playList.getRepeat() == 2 ? playList.nextLoopFile() : playList.nextFile());
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		state = State.Playing;
		mp.start();
		sendBroadcast(new Intent(ACTION_ON_PREPARED));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		switch (playList.getRepeat()) {
		case 0:
			play(playList.randomFile());
			break;
		case 1:
			play(playList.getCurrent());
			break;
		default:
			play(playList.nextLoopFile());
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Utils.log(TAG, "player error " + what + "/" + extra);
		stop();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion and start another song.
		return true;
	}

	private final IMusicService.Stub binder = new IMusicService.Stub() {
		@Override
		public void processStopRequest() {
			stop();
		}

		@Override
		public void processPlayPauseRequest() {
			if (state == State.Playing) {
				player.pause();
				state = State.Paused;
			} else if (state == State.Paused) {
				player.start();
				state = State.Playing;
			} else if (state == State.Stopped) {
				// From Stopped no player remains to resume, so the next song is started instead.
				playNext();
			}
		}

		@Override
		public void processPlayNowRequest() {
			playNext();
		}

		@Override
		public void processPlayPrevRequest() {
			play(playList.getRepeat() == 2 ? playList.prevLoopFile() : playList.prevFile());
		}

		@Override
		public void setPosition(int position) {
			// Only Playing and Paused guarantee a prepared, non-null player. In any other state a
			// seek is dropped and the position reads as 0.
			if (state == State.Playing || state == State.Paused) player.seekTo(position);
		}

		@Override
		public int getPosition() {
			return state == State.Playing || state == State.Paused ? player.getCurrentPosition() : 0;
		}

		@Override
		public String getCurDisplayStr() {
			AudioFile file = playList.getCurrent();
			return file == null ? null : file.getArtist() + " - " + file.getTitle();
		}

		@Override
		public Uri getAlbumUri() {
			AudioFile file = playList.getCurrent();
			return file == null ? null : file.getImageUri();
		}

		@Override
		public String getCurTitle() {
			AudioFile file = playList.getCurrent();
			return file == null ? null : file.getTitle();
		}

		@Override
		public String getCurArtist() {
			AudioFile file = playList.getCurrent();
			return file == null ? null : file.getArtist();
		}

		@Override
		public int getState() {
			return state.ordinal();
		}

		@Override
		public void setRepeat(int repeat) {
			playList.setRepeat(repeat);
		}
	};
}
