/*
 * Lists the device's music tracks and, when one is tapped, makes it the next playlist item, asks
 * MusicService to play and opens ActivityMusicPlay. onCreateView scans MediaStore, merges new
 * tracks into the shared PlayList by URI and makes this fragment the list's frontEnd. onStart
 * starts and binds the service, and the connection callback keeps the IMusicService proxy here and
 * in the SmartBT application object. onStop unbinds the service.
 */
package com.prinobex.music;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prinobex.music.control.IMusicService;
import com.lorvomex.smartbt.SmartBT;
import com.myreman.reman.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentMusic extends Fragment{
	protected static final String TAG = "MusicPlayerTabWidget";
	private static final boolean D = true;
	public static PlayList playList = PlayList.instance;
	private IMusicService mService = null;
	private SmartBT app;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_music, container, false);
		playList.frontEnd = this;
		
		// Load file list into the list view
		List<AudioFile> fileList = scanFiles();
		// Matches tracks by URI, so tracks already in the playlist keep their place and new ones
		// are appended; with A,B present and a scan of B,C the playlist becomes A,B,C.
		for(AudioFile af1 : fileList)
			{
			boolean has = false;
			for(AudioFile af : playList.files){
				if(af1.getUri().equals(af.getUri())){
					has = true;
					break;
				}
			}
			if(has == false)
				playList.files.add(af1);			
		}
		// The adapter shows the scanned list rather than playList.files, so list positions are not
		// playlist indexes; the click handler maps one to the other with indexOf.
		final MusicListAdapter fileListAdapter = new MusicListAdapter(this.getActivity(), 
				R.layout.list_item_music, R.id.tv_name, fileList, R.id.icon, R.id.tv_name, R.id.tv_artist);
		ListView fileListView = (ListView)v.findViewById(R.id.fileListView);

		fileListView.setTextFilterEnabled(true);
    	fileListView.setAdapter(fileListAdapter);
		// Perform an action when a file is clicked in the list - start playing the file
    	fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {       
            	AudioFile file = fileListAdapter.getItem(position);
            	// indexOf matches with AudioFile.equals, while the merge above compares URIs.
            	int idx = playList.files.indexOf(file);
            	if(idx == -1){
            		playList.files.add(0, file);
            		// Inserting at 0 shifts every existing playlist index up by one.
            		playList.setNextItem(0);
            	}else
            		playList.setNextItem(idx);
            	// If the service is not bound yet, no play request is sent, but the next item is
            	// still set and the player screen still opens.
            	if(mService != null)
					try {
						mService.processPlayNowRequest();
					} catch (RemoteException e) {
						e.printStackTrace();
					}

    			Intent i = new Intent(getActivity(), ActivityMusicPlay.class);
    			startActivity(i);            	
              }
        });			
		return v;
	}
	
	//音乐service连接监听
	private ServiceConnection mConnection = new ServiceConnection(){
        // Called when the connection is made.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // Same hand-off as in ActivityMusicPlay, so whichever screen connects last sets the
            // shared proxy.
            mService = IMusicService.Stub.asInterface(service);
			((SmartBT)getActivity().getApplicationContext()).mService = mService;
            updatePlayingInfo();            
        }

        // Called when the connection for the service has crashed
	    @Override
	    public void onServiceDisconnected(ComponentName className) {
		    if(D) Utils.log(TAG, "onService disconnected." );   
		    mService = null;
			((SmartBT)getActivity().getApplicationContext()).mService = mService;                   
		}
	};	
	
	@Override
	public void onStart() {
		super.onStart();
		if(D) Utils.log(TAG, "OnStart(), unbind Music service.");
		Intent musicService = new Intent(getActivity(), MusicService.class);
		// Starting the service before binding keeps it alive after onStop unbinds.
		getActivity().startService(musicService);
		getActivity().bindService(musicService, mConnection, Context.BIND_AUTO_CREATE);
		// Has no effect until the connection callback has set mService.
		updatePlayingInfo();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(D) Utils.log(TAG, "OnStop(), unbind Music service.");	
		// Pairs with the bind in onStart.
		if (mConnection != null)
			getActivity().unbindService(mConnection);	        
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(D) Utils.log(TAG, "OnDestroy(), unbind Music service.");
    }
  
    
	// scan music file from android's database
	private List<AudioFile> scanFiles(){
		// Create a list to hold file information
		List<AudioFile> files = new ArrayList<AudioFile>();
		// Get the ContentResolver we can use to find the music files
		ContentResolver contentResolver = getActivity().getBaseContext().getContentResolver();
		// Specify the columns we want
		String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, 
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DURATION};
		// Get only music files
		String clause = "IS_MUSIC";
		// Get a cursor over the rows we want
		String sort = "Artist, Album, Track, Title";
		// The selection "IS_MUSIC" keeps rows whose is_music column is nonzero, and the rows are
		// sorted by artist, album, track and title; a null cursor gives an empty list.
		Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, clause, null, sort);
		if(cursor == null){
			return files;
		}
		// Loop over the cursor
		while(cursor.moveToNext()){
			// Add each row as a File to the file list
			AudioFile curFile = new AudioFile(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
					cursor.getLong(3), cursor.getInt(4), cursor.getString(5), cursor.getLong(6));
			// The cursor indexes follow the order of the columns array: 0 id, 1 artist, 2 album, 3
			// album id, 4 track, 5 title, 6 duration.
			files.add(curFile);
		}
		cursor.close();
		return files;
	}
	
	protected void updatePlayingInfo() {
		if(mService != null){
			try {
				mService.getCurDisplayStr();
			    mService.getAlbumUri();
			} catch (RemoteException e) {
				e.printStackTrace();
			}				
		}
	}
	
	public void changeFile(AudioFile selected) {		
	}
}
