package com.prinobex.music.control;

import android.net.Uri;

/** The music service's remote interface, which MusicService returns from onBind. */
interface IMusicService {
	void processStopRequest();
	void processPlayPauseRequest();
	void processPlayNowRequest();
	void processPlayPrevRequest();
	void setPosition(int position);
	int getPosition();
	String getCurDisplayStr();
	Uri getAlbumUri();
	String getCurTitle();
	String getCurArtist();
	int getState();
	void setRepeat(int repeat);
}
