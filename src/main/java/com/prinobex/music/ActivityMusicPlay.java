/*
 * Shows the now-playing screen and forwards button taps and seek-bar drags to the music service
 * through its IMusicService proxy. onStart starts and binds the service, and the connection
 * callback stores the proxy here and in the SmartBT application object, then fills in title,
 * artist and album art. An ON_PREPARED broadcast refreshes that info when a track becomes ready.
 * While the activity is started, an Updater runnable reposts itself on the handler to copy
 * position, duration and play state into the labels, seek bar and play/pause button. onStop
 * unbinds the service and cancels the pending Updater post.
 */
package com.prinobex.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinobex.music.control.IMusicService;
import com.lorvomex.smartbt.SmartBT;
import com.myreman.reman.R;

import java.io.IOException;
import java.io.InputStream;

public class ActivityMusicPlay extends Activity{
	protected static final String TAG = "MusicPlayerTabWidget";
	private static final boolean D = true;
	/**
	 * Same PlayList.instance singleton that FragmentMusic fills, so the track chosen there is what
	 * getCurrent() returns here.
	 */
	public static PlayList playList = PlayList.instance;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected, so every caller checks
	 * it before use.
	 */
	private IMusicService mService = null;
	MusicService.Repeat mRepeat = MusicService.Repeat.off;
	private int removePos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(D) Utils.log(TAG, "OnCreate(), unbind Music service.");
	
		setContentView(R.layout.activity_music_play);
      
		// Listen for broadcasts from the music service.
		IntentFilter ift = new IntentFilter();
		// Registered in onCreate and unregistered in onDestroy, so prepared notifications also
		// arrive while the activity is stopped.
		ift.addAction(MusicService.ACTION_ON_PREPARED);
		registerReceiver(mReceiver, ift);
		
		//返回上一壶面
		View.OnClickListener onBack = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		//改变播放模式
		View.OnClickListener onRepeat = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeRepeat();
			}
		};
		
		//修改播放暂停按钮
		View.OnClickListener onPlayPause = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that come before the connection callback has run are ignored rather than
				// queued.
				if(mService != null){
					try {
						mService.processPlayPauseRequest();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		//播放下一首歌
		View.OnClickListener onNext = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mService != null){
					try {
						mService.processPlayNowRequest();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		//播放上一首歌
		View.OnClickListener onPrev = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mService != null){
					try {
						mService.processPlayPrevRequest();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		//初始化播放模式为随机
		mRepeat.setRepeat(0);
		
        //更改播放模式按钮
        Button btnRepeat = (Button)findViewById(R.id.btn_shuffle);
        btnRepeat.setBackgroundResource(R.drawable.button_player_shuffle);
        btnRepeat.setOnClickListener(onRepeat);
        
        //播放下一首歌
        View btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(onNext);

        //播放上一首歌
        View btnPrev = findViewById(R.id.btn_prev);
        btnPrev.setOnClickListener(onPrev);
        
        //修改播放暂停按钮
        View btnPlayPause1 = findViewById(R.id.playingIcon);
        // Both the album icon and the play/pause button toggle playback.
        btnPlayPause1.setOnClickListener(onPlayPause);
        View btnPlayPause2 = findViewById(R.id.playPauseIcon);
        btnPlayPause2.setOnClickListener(onPlayPause);
        
        //返回上一壶面
        View btnBack = findViewById(R.id.rl_back);
        btnBack.setOnClickListener(onBack);
        //显示播放列表
        View btnList = findViewById(R.id.btn_list);
        // Reuses onBack, so the list button closes this screen the same way the back button does.
        btnList.setOnClickListener(onBack);	

        //更改播放进度
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags by the user seek, because the Updater calls setProgress every 300 ms
				// and would otherwise send the service its own position back.
				if(fromUser)
			        if (mService != null)
						try {
							// Progress uses the same units as AudioFile.getDuration(), because the
							// Updater sets the bar's max to that duration.
							mService.setPosition(progress);
						} catch (RemoteException e) {
							e.printStackTrace();
						}					
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
			}        		        	
		};
		SeekBar playingSeekBar = (SeekBar)findViewById(R.id.playingSeekBar);
		playingSeekBar.setOnSeekBarChangeListener(listener);
	}  
	@Override
	protected void onStart() {
		super.onStart();
		if(D) Utils.log(TAG, "OnStart(), unbind Music service.");
		Intent musicService = new Intent(this, MusicService.class);
		// Starting the service before binding keeps it running after onStop unbinds it.
		startService(musicService);
		bindService(musicService, mConnection, Context.BIND_AUTO_CREATE);
		// On the first start mService is still null, so this does nothing; onServiceConnected
		// makes the same call once the proxy arrives.
		updatePlayingInfo();
		// First tick comes after 100 ms; after that, each run schedules the next one 300 ms later.
		updateHandler.postDelayed(new Updater(), 100);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(D) Utils.log(TAG, "OnStop(), unbind Music service.");	
		if (mConnection != null)
			unbindService(mConnection);
		// Passing null removes every pending post on this handler, which ends the Updater loop
		// because each run only schedules its own successor.
		updateHandler.removeCallbacksAndMessages(null);
	}
	
	protected void updatePlayingInfo() {
		if(mService != null){
			try {
				String info = mService.getCurDisplayStr();
			    Uri img = mService.getAlbumUri();
			    String name = mService.getCurTitle();
			    String artist = mService.getCurArtist();
			    // The display string is used only as a null check inside updateMusicInfo; the
			    // artist, title and album art are what get shown.
			    updateMusicInfo(info, name, artist, img);	    
			    
			    TextView textView = (TextView) findViewById(R.id.tv_back);
			    textView.setText(name);

			} catch (RemoteException e) {
				e.printStackTrace();
			}				
		}
	}
	
	//同步更新播放进度
	private Handler updateHandler = new Handler();
	/**
	 * Runs on the handler's thread and looks up the views on each tick.
	 */
	private class Updater implements Runnable{
		public void run() {
			TextView timePlayed = (TextView)findViewById(R.id.playingTime); 
			TextView totalTime = (TextView)findViewById(R.id.totalTime);
			SeekBar seekBar = (SeekBar)findViewById(R.id.playingSeekBar);
			Button playPause = (Button)findViewById(R.id.playPauseIcon);
				
			if(playList.getCurrent() != null && mService != null){
				int time, duration;
				try {
					// If the call fails, the method returns before reposting, so updates stop
					// until the next onStart schedules a new Updater.
					time = mService.getPosition();
				} catch (RemoteException e) {
					e.printStackTrace();
					return;
				}
				// Duration comes from the playlist's metadata, not the service; the total label
				// and the seek bar's max both use it.
				duration = (int)playList.getCurrent().getDuration();
				
				timePlayed.setText(AudioFile.formatDuration(time));
				totalTime.setText(AudioFile.formatDuration(duration));		
				seekBar.setMax(duration);
				seekBar.setProgress(time);
				
				try {
					mMusicState = mService.getState();
				} catch (RemoteException e) {
					e.printStackTrace();
					return;
				}
				
				// getState returns an ordinal: Stopped or Paused shows button_player_stop,
				// Preparing or Playing shows button_player_play, and any other state leaves the
				// drawable as it was.
				if((mMusicState == MusicService.State.Stopped.ordinal()) || (mMusicState == MusicService.State.Paused.ordinal())){
					playPause.setBackgroundResource(R.drawable.button_player_stop);
				}
				else if((mMusicState == MusicService.State.Preparing.ordinal()) || (mMusicState == MusicService.State.Playing.ordinal()))
					playPause.setBackgroundResource(R.drawable.button_player_play);				
			}
			else{
				// With no current track, or before the service is bound, the times read 00:00 and the
				// bar is emptied.
				timePlayed.setText("00:00");
				totalTime.setText("00:00");		
				seekBar.setMax(0);
				seekBar.setProgress(0);
				playPause.setBackgroundResource(R.drawable.button_player_stop);				
			}
			updateHandler.postDelayed(this, 300);
		}
	}
	/**
	 * Last state ordinal read by the Updater; it starts as Paused.
	 */
	int mMusicState = MusicService.State.Paused.ordinal();

	/**
	 * Passes the album as the info argument, so a track with a null album shows the placeholder
	 * text instead of its metadata.
	 */
	public void changeFile(AudioFile selected) {		
		if(selected != null){
			updateMusicInfo(selected.getAlbum(), selected.getTitle(), 
					selected.getArtist(), selected.getImageUri());
		}
	}
	
    /**
     * The info argument only picks the branch. When it is non-null, the art is loaded from img and
     * the artist and title are shown. When it is null, both texts become placeholders and the icon
     * keeps its previous image.
     */
    private void updateMusicInfo(String info, String name, String artist, Uri img){
        ImageView playingIcon = (ImageView)findViewById(R.id.playingIcon);
        TextView playingInfo = (TextView)findViewById(R.id.playingInfo); 
        TextView playingName = (TextView)findViewById(R.id.playingName);
        if(info != null){
			InputStream in;
			try {
				in = getContentResolver().openInputStream(img);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
		        playingIcon.setImageBitmap(bitmap);				
			} catch (IOException e) {
				Log.i(TAG, "bitmap error: " + e.toString());
				playingIcon.setImageResource(R.drawable.player_img_default);
			}
	        playingInfo.setText(artist);
	        playingName.setText(name);
        }else{
	        playingInfo.setText("unkown");
	        playingName.setText("unkown");        	
        }
	}
	
	//音乐service连接监听
	private ServiceConnection mConnection = new ServiceConnection(){
        // Called when the connection is made.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // asInterface wraps the binder in the generated proxy; copying it into SmartBT lets
            // other parts of the app reach the same service.
            mService = IMusicService.Stub.asInterface(service);
            ((SmartBT)getApplicationContext()).mService = mService;
            updatePlayingInfo();            
        }

        // Called when the connection for the service has crashed
	    @Override
	    public void onServiceDisconnected(ComponentName className) {
		    if(D) Utils.log(TAG, "onService disconnected." );   
		    // Clearing both references turns the click and seek listeners into no-ops until the
		    // service is bound again.
		    mService = null;
		    ((SmartBT)getApplicationContext()).mService = null;
		}
	};	

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
    	    if(D) Utils.log(TAG, "Broadcast: "  + intent.getAction());

    		// The filter holds only this action, but the check keeps other actions out if the
    		// filter is ever widened.
    		if(MusicService.ACTION_ON_PREPARED.equals(intent.getAction()))
    			updatePlayingInfo();
        }
    };
    
    //横竖屏切换时重新更新播放页面
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Redraws from the playlist's current entry rather than from the service, so it works even
		// while unbound; a null current track leaves the views unchanged.
		changeFile(PlayList.instance.getCurrent());
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(D) Utils.log(TAG, "OnDestroy(), unbind Music service.");
        // Balances registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
    }
    
    /**
     * Cycles the mode 0 to 1 to 2 and back to 0, with shuffle, single and loop icons. For example,
     * at 2 a tap sets 0, shows shuffle and sends 0 to the service. An unknown value changes
     * nothing locally but is still sent.
     */
    private void changeRepeat(){
        Button btnRepeat = (Button)findViewById(R.id.btn_shuffle);
    	switch(mRepeat.getRepeat()){
    	case 0:
    		mRepeat.setRepeat(1);
    		btnRepeat.setBackgroundResource(R.drawable.button_player_single);
    		break;
    	case 1:
    		mRepeat.setRepeat(2);
    		btnRepeat.setBackgroundResource(R.drawable.button_player_loop);
    		break;
    	case 2:
    		mRepeat.setRepeat(0);
    		btnRepeat.setBackgroundResource(R.drawable.button_player_shuffle);
    		break;
    	default:
            break;    	
    	}
        
        // When the service is unbound, only the local mode and the icon change and the service is
        // not told.
        if (mService != null)
			try {
				mService.setRepeat(mRepeat.getRepeat());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    }
}
