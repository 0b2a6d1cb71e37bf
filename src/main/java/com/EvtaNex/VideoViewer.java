/*
 * Plays a video full screen, with standard playback controls, from the ECBirdingChecklist/photos
 * folder on external storage, using the file name passed in the "videofilename" intent extra.
 */
package com.EvtaNex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoViewer extends Activity {
	
	VideoView fullvideo;
	String videoname;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // Window features must be requested before setContentView, or the call throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoviewer);
		fullvideo =(VideoView)findViewById(R.id.fullvideo);
		fullvideo.setMediaController(new MediaController(this));
		videoname = getIntent().getStringExtra("videofilename");
		String file = Environment.getExternalStorageDirectory().toString()
				+ "/ECBirdingChecklist/photos/" + videoname;
		fullvideo.setVideoPath(file);
		fullvideo.start();

	}
	
}
