/*
 * Plays a video file, whose path comes from the launching intent, on a SurfaceView, with a seek
 * bar that shows elapsed and total time in whole seconds. Each time the surface is created, init
 * builds a new MediaPlayer and prepares it asynchronously. onPrepared records the duration and
 * seeks to any saved position, and the seek-complete callback then taps the play button to start
 * playback. Once frames render, a single-thread executor polls the position each second while
 * isUpdateBar is set and posts message 1 so the main-thread handler moves the bar. The shared lock
 * keeps that poll thread away from the player during seeks and release.
 */
package com.cmcc.nqweather;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.view.MySeekBar;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener{

	private MediaPlayer mPlayer;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	private String mSourcePath = "";
	
	private ImageView imgPlay;
	private ImageView imgExit;
	private MySeekBar mBar;
	/**
	 * Duration in whole seconds, set in onPrepared and 0 until then.
	 */
	private int totalTime = 0;
	/**
	 * Position in whole seconds. It is volatile because the poll thread writes it while the main
	 * thread reads and resets it.
	 */
	private volatile int currentTime = 0;
	private Handler mH;
	
	/**
	 * Gates both the poll loop and the handler's bar updates. Pause, completion, exit, stop and
	 * destroy all clear it.
	 */
	private volatile boolean isUpdateBar; 
	/**
	 * Serialises use of mPlayer between the poll thread and the main thread's seek and release.
	 */
	private ReentrantLock lock = new ReentrantLock();
	
	private ExecutorService executor;
	/**
	 * Created at the first rendering start and resubmitted on each later resume.
	 */
	private Runnable pollTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		mSourcePath = getIntent().getStringExtra("source_path");
		// seek_pos is taken as seconds, because onPrepared multiplies it by 1000 for seekTo.
		currentTime = getIntent().getIntExtra("seek_pos", 0);
		
		LogUtil.d("video source_path", mSourcePath);
		
		mH = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				// Progress tick from the poll thread. Times are shown as minutes and seconds,
				// e.g. 7 gives "00:07" and 75 gives "01:15".
				case 1:
					if (isUpdateBar) {
					
						mBar.setCurrentTimeString(String.format(Locale.US, "%02d:%02d", currentTime / 60, currentTime % 60));
						
						// For example, 30 of 120 seconds puts the bar at 0.25.
						mBar.updatePositionFromPercent(currentTime*1.0f/(totalTime*1.0f));
					}
					break;
				// Playback finished, so the bar goes back to the start and dragging is blocked
				// until play is pressed again.
				case 2:
					isUpdateBar = false;
					currentTime = 0;
					imgPlay.setImageResource(R.drawable.icon_play);
					mBar.updatePositionFromPercent(0.0f);
					mBar.enableDragOrTap(false);
					mBar.setCurrentTimeString("00:00");
					break;
				}
			}
		};
		executor = Executors.newSingleThreadExecutor();
		initView();
	}
	
	
	private void initView() {
		mSurfaceView = (SurfaceView) findViewById(R.id.main_display);
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mHolder = holder;
				// Each new surface gets a freshly built player, and init releases any previous one
				// first.
				init();
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				mHolder = holder;
			}
		});
		
		mBar = (MySeekBar) findViewById(R.id.pb_video);
		mBar.setOnGestureCompleteListener(new MySeekBar.OnGestureCompleteListener() {
			
			@Override
			public void onGestureComplete(float progress) {
				
				if (mPlayer != null && mPlayer.isPlaying()) {
					lock.lock();
					// Maps the bar fraction to seconds, one past the truncated value. For a 200000
					// ms video at 0.5, 200000*0.5/1000+1 gives 101, so the seek goes to 101000 ms.
					currentTime = (int)(mPlayer.getDuration()*progress/1000+1);
					// Pausing here lets the performClick in onSeekComplete take the start branch
					// of onClick and resume playback.
					mPlayer.pause();
					mPlayer.seekTo(currentTime*1000);
					lock.unlock();
					mBar.setCurrentTimeString(String.format(Locale.US, "%02d:%02d", currentTime / 60, currentTime % 60));
				}
			}
		});
		imgPlay = (ImageView) findViewById(R.id.img_play_or_pause);
		imgExit = (ImageView) findViewById(R.id.img_exit);
		imgExit.setOnClickListener(this);
	}
	
	private void init() {
		
		try {
			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer = new MediaPlayer();
			mPlayer.setSurface(mHolder.getSurface());
			mPlayer.setDataSource(mSourcePath);
			mPlayer.setLooping(false);
			mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					
					if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
						// Poll the playback position once a second while playing
						executor.execute(pollTask = new Runnable() {
							
							@Override
							public void run() {
								
								// The loop ends when isUpdateBar goes false. The check is repeated
								// under the lock so a player released in onDestroy is never
								// queried.
								while(isUpdateBar) {
									lock.lock();
									if (!isUpdateBar || mPlayer == null) {
										lock.unlock();
										break;
									}
									currentTime = mPlayer.getCurrentPosition()/1000;
									lock.unlock();
									// The position is only stored here, and the bar itself is
									// updated through message 1 on the main thread.
									mH.sendEmptyMessage(1);
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								
							}
						});
						
					}
					return true;
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					LogUtil.e("onError", "what:" + what + "，extra:" + extra);
					return true;
				}
			});
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The play button is wired only once the player is prepared, so taps before
					// that do nothing.
					imgPlay.setOnClickListener(VideoPlayActivity.this);
					totalTime = mp.getDuration()/1000;
					// With a saved position, seek there and let the seek-complete callback start
					// playback. With none, playback waits for a tap.
					if (currentTime > 0) {
						mBar.updatePositionFromPercent(currentTime*1.0f/(totalTime*1.0f));
						mBar.setCurrentTimeString(String.format(Locale.US, "%02d:%02d", currentTime / 60, currentTime % 60));
						mp.seekTo(currentTime*1000);
					}
					
					mBar.setTotalTimeString(String.format(Locale.US, "%02d:%02d", totalTime / 60, totalTime % 60));
					
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Pins the bar to the end, and message 2 then resets it to zero on the main
					// thread.
					currentTime = totalTime;
					mBar.updatePositionFromPercent(1.0f);
					mBar.setCurrentTimeString(String.format(Locale.US, "%02d:%02d", totalTime / 60, totalTime % 60));
					mH.sendEmptyMessage(2);
				}
			});
			mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					// Acts as a tap. After a seek the player is paused or not yet started, so this
					// starts it.
					imgPlay.performClick();
				}
			});
			
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.img_play_or_pause:
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					isUpdateBar = false;
					mPlayer.pause();
					imgPlay.setImageResource(R.drawable.icon_play);
				} else {
					// The flag is set before start so that the resubmitted pollTask keeps looping.
					mBar.enableDragOrTap(true);
					imgPlay.setImageResource(R.drawable.icon_pause);
					isUpdateBar = true;
					mPlayer.start();
					if (pollTask != null) {
						executor.execute(pollTask);
					}
				}
					
			}
			break;
		case R.id.img_exit:
			isUpdateBar = false;
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mPlayer != null && mPlayer.isPlaying()) {
			isUpdateBar = false;
			mPlayer.stop();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts the poll thread before the player is released.
		executor.shutdownNow();
		if (mPlayer != null) {
			// Held so the poll thread cannot read the position between release and the null
			// assignment.
			lock.lock();
			isUpdateBar = false;
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
			lock.unlock();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
