/*
 * Fills each song row from the AudioFile at that position, reusing the recycled row view when the
 * list supplies one. Because getView is overridden, the text view id passed to the ArrayAdapter
 * constructor is not used for binding. The three ids given at construction pick which views are
 * filled.
 */
package com.prinobex.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.myreman.reman.R;

import java.util.List;

/**
 * Song rows: an icon, the title and the artist.
 */
public class MusicListAdapter extends ArrayAdapter<AudioFile> {
	private final int resource;
	private final int iconId;
	private final int nameId;
	private final int artistId;

	public MusicListAdapter(Context context, int resource, int textViewResourceId,
			List<AudioFile> files, int iconId, int nameId, int artistId) {
		super(context, resource, textViewResourceId, files);
		this.resource = resource;
		this.iconId = iconId;
		this.nameId = nameId;
		this.artistId = artistId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(resource, parent, false);
		AudioFile file = getItem(position);
		((ImageView) v.findViewById(iconId)).setImageResource(R.drawable.player_img_default);
		((TextView) v.findViewById(nameId)).setText(file.getTitle());
		((TextView) v.findViewById(artistId)).setText(file.getArtist());
		return v;
	}
}
