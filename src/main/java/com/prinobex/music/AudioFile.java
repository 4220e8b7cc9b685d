/*
 * Holds one media-store song's fields and derives two URIs from them: the content URI from the row
 * id and the album-art URI from the album id. Equality and hashing both go through getUri, so two
 * instances with the same id count as the same song whatever their other fields hold.
 */
package com.prinobex.music;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A song from the phone's media store. Two files are equal when their URIs are.
 */
public class AudioFile {
	private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

	private final long id;
	private final String artist;
	private final String album;
	private final long albumId;
	private final int track;
	private final String title;
	private final long duration;

	public AudioFile(long id, String artist, String album, long albumId, int track, String title,
			long duration) {
		this.id = id;
		this.artist = artist;
		this.album = album;
		this.albumId = albumId;
		this.track = track;
		this.title = title;
		this.duration = duration;
	}

	public Uri getUri() {
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
	}

	public Uri getImageUri() {
		return ContentUris.withAppendedId(ALBUM_ART, albumId);
	}

	public long getDuration() {
		return duration;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	/** A time in milliseconds as "mm:ss". */
	public static String formatDuration(int ms) {
		// Integer division drops the leftover milliseconds, and minutes are never wrapped into
		// hours. So 125000 ms gives "02:05", 3725000 ms gives "62:05", and 999 ms gives "00:00".
		int seconds = ms / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AudioFile && getUri().equals(((AudioFile) o).getUri());
	}

	@Override
	public int hashCode() {
		return getUri().hashCode();
	}

	@Override
	public String toString() {
		return title;
	}
}
