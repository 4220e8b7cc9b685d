/*
 * Robolectric tests of the music tab, the player activity and MusicService together. A fake
 * media-store provider answers any query with the rows in songs, and each song's length is
 * registered with ShadowMediaPlayer. The app's bindService hands back the same service the test
 * holds, so the test reads the state the player changes. Time-driven playback and the player's
 * polling advance only through idleFor.
 */
package com.prinobex.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvomex.smartbt.LampTestBase;
import com.myreman.reman.R;
import com.prinobex.music.control.IMusicService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MusicTest extends LampTestBase {
	/**
	 * Static because Robolectric creates the provider itself; this list is how its query reaches
	 * the rows a test adds.
	 */
	static final List<Object[]> songs = new ArrayList<Object[]>();
	private IMusicService service;
	private ActivityMusicPlay player;
	private ActivityController<ActivityMusicPlay> playerController;

	/** The phone's media store: answers the song query with the rows in songs. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Ignores URI, selection and sort and returns every row. MatrixCursor.addRow throws unless
		 * a row has one value per projection column, so addSong's seven values must match the
		 * columns the app asks for.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] song : songs) cursor.addRow(song);
			return cursor;
		}

		@Override
		public boolean onCreate() { return true; }

		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUpMusic() {
		// PlayList.instance is static and outlives each test, so its files are emptied here.
		songs.clear();
		PlayList.instance.files.clear();
		PlayList.instance.nextFile();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		service = IMusicService.Stub.asInterface(Robolectric.setupService(MusicService.class).onBind(null));
		// Any bindService to MusicService now receives the binder of the service set up above.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				service.asBinder());
	}

	/**
	 * ShadowMediaPlayer needs media info for a source before it can play it. Here the info gives
	 * the length in ms and no preparation delay.
	 */
	private void addSong(long id, String artist, String title, int duration) {
		songs.add(new Object[] { id, artist, "Album", 7L, (int) id, title, (long) duration });
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, new AudioFile(id, artist, "Album", 7, 1, title, duration).getUri()),
				new ShadowMediaPlayer.MediaInfo(duration, 0));
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/**
	 * Moves the paused main looper's clock forward, running every message that falls due in that
	 * span.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** From the app's start: music tab, tap song at position, the player opens. */
	private ListView openMusicAndPlay(int position) {
		start();
		view(R.id.tab_music).performClick();
		idle();
		ListView list = view(R.id.fileListView);
		// A negative position skips the tap, as for an empty list.
		if (position >= 0) {
			list.performItemClick(null, position, position);
			idle();
		}
		// Robolectric records the started activity without launching it, so the player is built
		// here.
		playerController = Robolectric.buildActivity(ActivityMusicPlay.class).setup();
		player = playerController.get();
		idleFor(100);
		return list;
	}

	private void threeSongs() {
		addSong(1, "Ann", "First", 180000);
		addSong(2, "Bob", "Second", 200000);
		addSong(3, "Cy", "Third", 240000);
	}

	@Test
	public void musicTabListsSongsAndTapPlaysInPlayer() throws Exception {
		threeSongs();
		ListView list = openMusicAndPlay(1);
		assertEquals(3, list.getAdapter().getCount());
		TextView artist = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_artist);
		assertEquals("Cy", artist.getText().toString());
		assertEquals(ActivityMusicPlay.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MusicService.State.Playing.ordinal(), service.getState());
		assertEquals("Second", text(R.id.playingName));
		assertEquals("Bob", text(R.id.playingInfo));
		// Second lasts 200000 ms, which is 3 min 20 s, shown as 03:20.
		assertEquals("03:20", text(R.id.totalTime));
	}

	@Test
	public void playerControlsFollowTheServiceAndLoopWraps() throws Exception {
		threeSongs();
		openMusicAndPlay(1);
		player.findViewById(R.id.btn_next).performClick();
		idle();
		assertEquals("Third", service.getCurTitle());
		player.findViewById(R.id.btn_prev).performClick();
		idle();
		assertEquals("Second", service.getCurTitle());
		player.findViewById(R.id.playPauseIcon).performClick();
		assertEquals(MusicService.State.Paused.ordinal(), service.getState());
		player.findViewById(R.id.playPauseIcon).performClick();
		assertEquals(MusicService.State.Playing.ordinal(), service.getState());
		SeekBar seek = (SeekBar) player.findViewById(R.id.playingSeekBar);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 5000, true);
		idle();
		assertEquals(5000, service.getPosition());

		// Each shuffle tap steps the repeat mode through 0, 1 and 2 and back, so five taps end on
		// mode 2.
		int[] modes = { 1, 2, 0, 1, 2 };
		for (int mode : modes) {
			player.findViewById(R.id.btn_shuffle).performClick();
			assertEquals(mode, PlayList.instance.getRepeat());
		}
		// Second was moved to 5000 ms, so its 200000 ms length runs out in this span and Third
		// plays. Third's 240000 ms then ends, and in mode 2 playback wraps to First.
		idleFor(200000);
		idle();
		assertEquals("Third", service.getCurTitle());
		idleFor(240000);
		idle();
		assertEquals("First", service.getCurTitle());
	}

	@Test
	public void playerPollsOnlyWhileStartedAndWaitsForTheService() throws Exception {
		threeSongs();
		openMusicAndPlay(0);
		// While the player is stopped, 5 s pass and the time stays 00:00. After start, a tick
		// within 400 ms shows the 00:05 that playback reached.
		playerController.pause().stop();
		idleFor(5000);
		assertEquals("00:00", text(R.id.playingTime));
		playerController.start();
		idleFor(400);
		assertEquals("00:05", text(R.id.playingTime));

		// The first tick comes before the service is bound.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, MusicService.class));
		// The new player cannot bind, so its ticks run with no service and must leave 00:00
		// without throwing.
		player = Robolectric.buildActivity(ActivityMusicPlay.class).setup().get();
		idleFor(400);
		assertEquals("00:00", text(R.id.playingTime));
	}

	@Test
	public void closingMainScreenStopsTheMusic() throws Exception {
		threeSongs();
		openMusicAndPlay(0);
		assertEquals(MusicService.State.Playing.ordinal(), service.getState());
		// Destroying the main activity alone stops playback, while the player activity is still
		// alive.
		controller.pause().stop().destroy();
		assertEquals(MusicService.State.Stopped.ordinal(), service.getState());
	}

	@Test
	public void noSongsGiveAnEmptyListAndAZeroPlayer() {
		ListView list = openMusicAndPlay(-1);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("00:00", text(R.id.playingTime));
		assertEquals("00:00", text(R.id.totalTime));
	}
}
