/*
 * Shows two sliders and two preset grids for lamp colour temperature and brightness, and turns
 * each user action into a three-byte command passed to SmartBT.commandsendBytes for framing and
 * sending. Sliders send their value only when the finger is lifted. The grids hold five presets
 * split three and two. A tap moves the colour-temperature slider to a matching spot and sends the
 * preset number 1 to 5.
 */
package com.lorvomex.smartbt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;

import com.myreman.reman.R;

/**
 * Fragment for color temperature and brightness
 */
public class FragmentWarm extends Fragment {

	/**
	 * Labels for the first grid; index i pairs with colours1[i], and tapping it sends preset i+1.
	 */
	private int names1[]= {
			R.string.ct1,
			R.string.ct2,
			R.string.ct3,
	};
	
	private int colours1[] = {
	        0xffffffff,
	        0xffe5e5fe,
	        0xfffcd856,
	};
	
	private int names2[]= {
			R.string.ct4,
			R.string.ct5,
	};
	
	private int colours2[] = {
	        0xfff29c27,
	        0xffee8026,
	};
	
	private SmartBT app;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_warm, container, false);
        
        // The cast relies on SmartBT being the app's Application class; any other class throws
        // ClassCastException here.
        app = (SmartBT)getActivity().getApplicationContext();
        
        // color temperature
        // cool warm
        SeekBar sb_cool_warm = (SeekBar)v.findViewById(R.id.sb_warm);
        sb_cool_warm.setMax(255);
        sb_cool_warm.setProgress(128);
        
        sb_cool_warm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    		
    		@Override
    		public void onStopTrackingTouch(SeekBar seekBar) {
    			// Sending only on release gives one command per drag, not one per progress step;
    			// any change also marks the lamp on in the shared state.
    			app.Lamp_on_off = true;
    	        byte h = (byte) SmartBTCommand.COMMAND_HI(2055);
    	   	 	byte l = (byte) SmartBTCommand.COMMAND_LO(2055);
    	   	 	// Progress above 127 wraps to a negative byte with the same bits: 200 becomes -56,
    	   	 	// sent as 0xC8.
    	   	 	byte c = (byte) seekBar.getProgress();  		   	 	
    	   	 	byte b[] = {h,l,c};
    	        app.commandsendBytes(b);
    		}

    		@Override
    		public void onStartTrackingTouch(SeekBar seekBar) {}

    		@Override
    		public void onProgressChanged(SeekBar seekBar, int progress,
    				boolean fromUser) {
    		}
    	});
        
        // brightness
        SeekBar sb_lumin = (SeekBar)v.findViewById(R.id.sb_lumin);
        sb_lumin.setMax(255);
        // Starts from app.bright (120 by default); changes are sent but not written back to
        // app.bright.
        sb_lumin.setProgress(app.bright);
        
        sb_lumin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    		
    		@Override
    		public void onStopTrackingTouch(SeekBar seekBar) {
    			app.Lamp_on_off = true;
    	        byte h = (byte) SmartBTCommand.COMMAND_HI(2056);
    	   	 	byte l = (byte) SmartBTCommand.COMMAND_LO(2056);
    	   	 	byte c = (byte) seekBar.getProgress();  		   	 	
    	   	 	byte b[] = {h,l,c};
    	        app.commandsendBytes(b);
    		}

    		@Override
    		public void onStartTrackingTouch(SeekBar seekBar) {}

    		@Override
    		public void onProgressChanged(SeekBar seekBar, int progress,
    				boolean fromUser) {
    		}
    	});
        GridView gridView = (GridView)v.findViewById(R.id.gv_color_temp1);
        AdapterGridColorTemp adapter = new AdapterGridColorTemp(getActivity(), names1, colours1);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// setProgress does not fire onStopTrackingTouch, so moving the slider here sends
				// no 2055 command; only the preset command below goes out.
				SeekBar sb_cool_warm = (SeekBar)getActivity().findViewById(R.id.sb_warm);			
				// Positions 0, 1 and 2 map to slider values 0, 0x55 (85) and 0x80 (128).
				if( position==0 ) sb_cool_warm.setProgress(0);
				else if( position==1 ) sb_cool_warm.setProgress(0x55);
				else if( position==2 ) sb_cool_warm.setProgress(0x80);
				
				app.Lamp_on_off = true;
				byte h = (byte) SmartBTCommand.COMMAND_HI(2057);
		        byte l = (byte) SmartBTCommand.COMMAND_LO(2057);
		        byte c = (byte)(position+1);
		           		   	 	
		        byte b[] = {h,l,c};
		        app.commandsendBytes(b);
			}        	
        });
        
        GridView gridView1 = (GridView)v.findViewById(R.id.gv_color_temp2);
        AdapterGridColorTemp adapter1 = new AdapterGridColorTemp(getActivity(), names2, colours2);
        gridView1.setAdapter(adapter1);
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				SeekBar sb_cool_warm = (SeekBar)getActivity().findViewById(R.id.sb_warm);			
				if( position==0 ) sb_cool_warm.setProgress(0xaa);
				else if( position==1 ) sb_cool_warm.setProgress(0xff);
				
				app.Lamp_on_off = true;
				byte h = (byte) SmartBTCommand.COMMAND_HI(2057);
		        byte l = (byte) SmartBTCommand.COMMAND_LO(2057);
		        // Offset 4 continues after the first grid's 1 to 3, so this grid sends 4 or 5; its
		        // slider values 0xaa and 0xff finish the climb to 255.
		        byte c = (byte)(position+4);
		           		   	 	
		        byte b[] = {h,l,c};
		        app.commandsendBytes(b);
			}        	
        });
        
        return v;
    }
}
