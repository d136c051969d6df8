/*
 * Fills the screen with a VideoView that plays the path in the "videoUrl" extra with media
 * controls. It sets looping on the MediaPlayer once the player is prepared.
 */
package com.cysanex.views;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the local video file in the "videoUrl" extra, looping when the "videoloop" extra is "yes".
 */
public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The constant comes first, so a missing extra gives false and not an exception.
		final boolean isLooping = "yes".equals(getIntent().getStringExtra("videoloop"));
		
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		// Looping is set here because the MediaPlayer is only handed over once it is prepared.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setLooping(isLooping);
			}
		});
		videoView.setVideoPath(getIntent().getStringExtra("videoUrl"));
		// start can be called before preparation ends; the video plays once it is ready.
		videoView.start();
	}
}
