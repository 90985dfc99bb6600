/*
 * Lets the user film a video of at most 30 seconds with the device camera and returns the saved
 * file path to the caller through setResult. Once the surface exists, startCamera opens a camera
 * and starts the preview. The play button then calls startRecorder, which hands the camera to a
 * MediaRecorder and starts a once-per-second countdown task. stopRecorder ends a take from the
 * button, from the countdown or from the recorder's duration limit. The fields state, is_start,
 * miao, camera and mMediaRecorder are shared by all these paths, and onStop releases the camera
 * that onResume reopens.
 */
package com.cmcc.nqweather;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.nqweather.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class VideoCameraActivity extends BaseActivity implements OnClickListener{
	private MediaRecorder mMediaRecorder;
	private TextView mtv_finish,mtv_fen,mtv_miao;
	private ImageView miv_play;
	private SurfaceHolder mholder;
	private SurfaceView mSurfaceView;
	private int state;
	/**
	 * Values of state: PREVIEWING while only the preview runs, RECORDING during a take, and
	 * POST_RECORDING after stopRecorder, when the finish button returns the file instead of just
	 * closing.
	 */
	private final int PREVIEWING = 0,RECORDING = 1,POST_RECORDING = 2;
	/**
	 * is_start keeps the countdown task rescheduling itself, and frontorback is true while the
	 * front camera is open. isfrist becomes false only in onStop after the camera is released,
	 * which lets onResume reopen it; surfaceDestroyed sets it back to true.
	 */
	private Boolean is_start = false,frontorback = false,isfrist = true;
	/**
	 * miao is the seconds left in the take, starting at 30; fen and miao_time are its minute and
	 * second parts shown on screen.
	 */
	private int fen,miao = 30,miao_time;
	private Handler handlerui = new Handler();
	/**
	 * 重新拍摄按钮。
	 */
	private TextView tvRetake;
	/**
	 * 视频保存到本地文件夹。
	 */
	private File mRecVedioFile,mRecVedioDir;


	private Parameters parameters;
	/**
	 * 视频文件名称。
	 */
	private String VideoName;

	/**
	 * Result codes for the caller: 4 when recording failed, and 5 with the saved path in the
	 * saveVideoPath extra.
	 */
	public static final int TO_BACK_WEBVIEW_WRONG = 4;
	public static final int TO_BACK_WEBVIEW = 5;

	/**
	 * 0 selects the back camera and 1 the front camera. It also chooses the orientation hint and
	 * the camera that surfaceCreated and onResume reopen.
	 */
	private int CameraPosition = 0;
	private Camera camera;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resume_video_camera);
		initview();
	}


	@SuppressLint("InlinedApi")
	private void initview() {
		miv_play = (ImageView) findViewById(R.id.vstart);
		mtv_finish = (TextView) findViewById(R.id.vsfinish);
		tvRetake = (TextView) findViewById(R.id.tv_retake);
		mtv_fen = (TextView) findViewById(R.id.fen);
		mtv_miao = (TextView) findViewById(R.id.miao);
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview_demo);
		mholder = mSurfaceView.getHolder();
		mholder.setKeepScreenOn(true);
		mholder.addCallback(callback);
		mtv_finish.setOnClickListener(finishthisCamera);
		tvRetake.setOnClickListener(this);
		miv_play.setOnClickListener(startorstop);
		// Stays disabled until startCamera's finally block finds an open camera.
		miv_play.setEnabled(false);

		//设置本视频文件的位置。
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			mRecVedioDir = new File(Environment.getExternalStorageDirectory().getPath()+"/nqweather/video/");
		} else {
			mRecVedioDir = new File("/data/data/"+getPackageName()+"/video/");
		}
		if(!mRecVedioDir.exists()){
			mRecVedioDir.mkdirs();
		}

	}

	private OnClickListener startorstop = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Starts a take from preview or after a finished take, and stops the take while
			// recording. The button is disabled at once and re-enabled by startRecorder a second
			// later, so a fast second tap cannot stop a recorder that has barely started.
			if (state == POST_RECORDING||state==PREVIEWING) {
				is_start = true;
				miv_play.setEnabled(false);
				startRecorder();
			} else if (state == RECORDING) {
				is_start = false;
				stopRecorder(false);
			}
		}
	};
	/**
	 * 切换前后摄像头。
	 */
	private OnClickListener changetheCamera = new OnClickListener() {

		@Override
		public void onClick(View v) {
			changetozheFront();
		}
	};
	/**
	 * 根据当前状态 继续下一个动作请求。
	 */
	private OnClickListener finishthisCamera = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (state == PREVIEWING||state == RECORDING) {//录制中，或者预览中，点击退出当前页面。
				is_start = false;
				// Only a recorder in RECORDING is stopped before release. The camera is released
				// too, so it is not held after finish.
				if (mMediaRecorder != null) {
					if (state == RECORDING) {
						mMediaRecorder.stop();
					}
					mMediaRecorder.release();
					mMediaRecorder = null;
				}
				if (camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
				}
				finish();
			}else if(state==POST_RECORDING){//录制完成后的按钮，直接返回给网页
				backtowebview();
			}
		}
	};


	/**
	 * 结束拍摄，返回视频路径。
	 */
	protected void backtowebview(){
		// Uses mRecVedioFile, which startRecorder assigns for each take.
		Intent intent = new Intent();
		String saveVideoPath = mRecVedioFile.getAbsolutePath();
		intent.putExtra("saveVideoPath",saveVideoPath);
		setResult(TO_BACK_WEBVIEW, intent);
		finish();
	}
	/**
	 * Ends a take and switches the UI to review mode, with the retake button and a finish button
	 * labelled for using the video. state becomes POST_RECORDING even when no recorder was active.
	 */
	private void stopRecorder(boolean is_return_webview) {
		tvRetake.setVisibility(View.VISIBLE);
		mtv_finish.setText("使用视频");
		miv_play.setVisibility(View.GONE);
		if (mMediaRecorder != null) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
			// Resets the display to 00:30 and miao to 30, so the next take gets a full countdown.
			mtv_fen.setText(format(0));
			mtv_miao.setText(format(30));
			miao = 30;
			if (is_return_webview) {
				backtowebview();
			}
		}
		state = 2;
	}

	/**
	 * 开始录制。
	 */
	private void startRecorder() {
		tvRetake.setVisibility(View.GONE);
		mtv_finish.setText("退出");
		miv_play.setVisibility(View.VISIBLE);
		// A recorder left over from an earlier take is reset and reused. One released by
		// stopRecorder is null and is built again.
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
		} else {
			mMediaRecorder.reset();
		}
		// The camera must be unlocked before setCamera so that MediaRecorder can take control of
		// it.
		camera.unlock();
		mMediaRecorder.setCamera(camera);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// The orientation hint is written into the output file: 90 degrees for the back camera and
		// 270 for the front camera.
		if (CameraPosition==0) {
			mMediaRecorder.setOrientationHint(90);
		}else{
			mMediaRecorder.setOrientationHint(270);
		}

		// Starts from the device's 480p profile but forces MP4 output with H.264 video.
		CamcorderProfile cProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
		cProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
		cProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
		mMediaRecorder.setProfile(cProfile);
		// 30000 ms caps the take at 30 seconds; reaching the cap fires
		// MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, which the listener below handles.
		mMediaRecorder.setMaxDuration(30000);
		//文件保存的位置
		VideoName = "Video"+System.currentTimeMillis()+".mp4";
		mRecVedioFile = new File(mRecVedioDir,VideoName);
		mMediaRecorder.setOutputFile(mRecVedioFile.getAbsolutePath());
		mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					is_start = false;
					state = POST_RECORDING;
					stopRecorder(false);
				}
			}
		});
		mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				// stop throws RuntimeException when the recorder holds no valid data. The
				// exception is caught so the recorder is still reset and released.
				try {
					mMediaRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
				is_start = false;
				handlerui.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(VideoCameraActivity.this, "发生错误，停止录制",
								Toast.LENGTH_LONG).show();
					}
				});
				// Closes the screen with result code 4 and no path.
				setResult(TO_BACK_WEBVIEW_WRONG);
				finish();
			}
		});
		try {
			mMediaRecorder.prepare();
			// The countdown is posted before start, but it runs only after this click handler
			// returns. If prepare or start throws, the catch can therefore still cancel it, and
			// the activity falls back to PREVIEWING.
			handler.postDelayed(task, 0);
			state = RECORDING;
			mMediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			is_start = false;
			handler.removeCallbacks(task);
			mMediaRecorder.release();
			mMediaRecorder = null;
			state = PREVIEWING;
		}

		// Ends the one-second lockout that the click handler set on the play button.
		handlerui.postDelayed(new Runnable() {
			@Override
			public void run() {
				miv_play.setEnabled(true);
			}
		},1000);
	}

	private Handler handler = new Handler();
	/**
	 * 录制倒计时，每秒刷新一次。
	 */
	private Runnable task = new Runnable() {
		public void run() {
			// Each tick reschedules itself first and then shows miao. Starting at 30, the ticks at
			// 0 through 29 seconds show 00:30 down to 00:01. After the last tick miao is 0 and the
			// take stops, just before the recorder's 30-second limit.
			if (is_start) {
				handler.postDelayed(this, 1000);
				fen = miao / 60;
				miao_time = miao % 60;
				mtv_fen.setText(format(fen));
				mtv_miao.setText(format(miao_time));
				miao = miao - 1;
				if (miao == 0) {
					// Clearing is_start makes the next run, which is already posted, return
					// without touching the display.
					is_start = false;
					stopRecorder(false);
				}
			}
		}
	};

	/**
	 * Pads one-digit numbers with a leading zero for the mm:ss display: 5 becomes 05, and 30 stays
	 * 30.
	 */
	public String format(int i) {
		String s = i + "";
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}

	private Callback callback = new Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Keeps the live holder for setPreviewDisplay and opens the camera that CameraPosition
			// selects.
			mholder = holder;
			startCamera(CameraPosition);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// With isfrist true, a later onResume does not reopen the camera; the next
			// surfaceCreated does that instead.
			isfrist = true;
			if (is_start && mMediaRecorder != null) {
				is_start = false;
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
				miao = 30;
			}
			if (mMediaRecorder != null) {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
	};

	/**
	 * 初始化相机。
	 */
	@SuppressLint("NewApi")
	private void initCamera() {
		// Continuous video focus is set only for the back camera. Both cameras get the display
		// rotation before setParameters applies the changes.
		if (!frontorback) {
			parameters = camera.getParameters();
			parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			setDispaly(parameters, camera);// 当屏幕旋转时视频画面同步旋转
			camera.setParameters(parameters);
		} else {
			parameters = camera.getParameters();
			setDispaly(parameters, camera);
			camera.setParameters(parameters);
		}
	}

	private void setDispaly(Parameters parameters, Camera camera) {
		// Build.VERSION.SDK is the API level as a string. From API 8 the preview is rotated 90
		// degrees with setDisplayOrientation; older levels only set the rotation parameter.
		if (Integer.parseInt(Build.VERSION.SDK)>=8) {
			setDisplayOrientation(camera, 90);
		}
		else{
			parameters.setRotation(90);
		}
	}
	private void setDisplayOrientation(Camera camera, int angle){
		Method downPolymorphic;
		try

		{
			// The method is looked up by reflection. Any failure is logged and the preview keeps
			// its current orientation.
			downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", int.class);
			if (downPolymorphic != null)
				downPolymorphic.invoke(camera, angle);
		} catch (Exception e1) {
			LogUtil.e("Came_e","图像出错");
		}
	}

	public void changetozheFront() {
		// Releases the open camera and opens the one facing the other way, flipping frontorback
		// and CameraPosition. getNumberOfCameras needs API 9, so on older levels this only
		// releases the camera.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (Build.VERSION.SDK_INT >= 9) {
			if (!frontorback) {
				for (int camIdx = 0, cameraCount = Camera.getNumberOfCameras(); camIdx < cameraCount; camIdx++) {
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					Camera.getCameraInfo(camIdx, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						camera = Camera.open(camIdx);
						frontorback = true;
						this.CameraPosition = 1;
					}
				}
			} else {
				for (int camIdx = 0, cameraCount = Camera.getNumberOfCameras(); camIdx < cameraCount; camIdx++) {
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					Camera.getCameraInfo(camIdx, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						camera = Camera.open(camIdx);
						frontorback = false;
						this.CameraPosition = 0;
					}
				}
			}
			try {
				camera.setPreviewDisplay(mholder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			initCamera();
		}
	}

	@Override
	protected void onStop() {
		// A take still running when the activity stops is ended and its countdown reset. The
		// camera is then released and isfrist cleared, so that onResume reopens it.
		if (is_start && mMediaRecorder != null) {
			is_start = false;
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
			miao = 30;
		}
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			isfrist = false;
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Reopens the camera only after onStop has released it, and only if a surface holder is
		// already known.
		if (isfrist == false) {
			if (camera == null&&mholder!=null) {
				startCamera(CameraPosition);
			}
		}
		super.onResume();
	}

	private void startCamera(int position) {
		try {
			// Checks each camera and opens one that faces the requested way; the back-camera loop
			// stops at the first match.
			if (position ==1) {
				for (int camIdx = 0, cameraCount = Camera.getNumberOfCameras(); camIdx < cameraCount; camIdx++) {
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					Camera.getCameraInfo(camIdx, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						camera = Camera.open(camIdx);
						frontorback = true;
						this.CameraPosition = 1;
					}
				}
			} else if(position==0){
				for (int camIdx = 0, cameraCount = Camera.getNumberOfCameras(); camIdx < cameraCount; camIdx++) {
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					Camera.getCameraInfo(camIdx, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						camera = Camera.open(camIdx);
						frontorback = false;
						this.CameraPosition = 0;
						break;
					}
				}
			}
			// Any exception while opening or configuring is printed and skips the remaining steps,
			// but the finally block still updates the play button.
			camera.setPreviewDisplay(mholder);
			initCamera();
			state = PREVIEWING;
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The button is enabled only when a camera was opened.
			handlerui.post(new Runnable() {
				@Override
				public void run() {
					miv_play.setEnabled(camera != null);
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.tv_retake:
				// Retake deletes the previous take's file before recording a new one.
				// startRecorder then sets state again, either to RECORDING on success or to
				// PREVIEWING on failure.
				if(mRecVedioFile!=null){
					if(mRecVedioFile.exists()){
						mRecVedioFile.delete();
					}
				}
				state = RECORDING;//重新拍摄按钮。
				is_start = true;
				startRecorder();
				break;
			default:
				break;
		}
	}
}
