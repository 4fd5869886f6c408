/*
 * Scans QR codes from the camera preview, one frame at a time. The camera opens once the surface
 * exists and the activity is resumed, and it then asks for a single preview frame. onPreviewFrame
 * posts that frame to a background decode thread, which answers the main-thread handler with
 * success or failure. A failure requests the next one-shot frame, so at most one frame is decoded
 * at a time, and a success ends the screen through handleDecode. onPause releases the camera and
 * onDestroy stops the decode thread.
 */
package com.NormeLio.browser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.NormeLio.browser.utils.TLog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

/**
 * 扫描二维码：相机预览的每一帧在解码线程里用ZXing识别。
 * 网址以结果码90和extra "result"交回MainActivity（请求码0）；其他文字交给ZxingResultActivity（"qrcode_result"）。
 */
@SuppressLint("HandlerLeak")
public class ZxingCaptureActivity extends RootActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = ZxingCaptureActivity.class.getSimpleName();

	// MainActivity.onActivityResult 认的结果码
	public static final int RESULT_URL = 90;

	/**
	 * DECODE is sent to decodeHandler on the decode thread; the other two codes go back to handler
	 * on the main thread.
	 */
	private static final int DECODE = 0;
	private static final int DECODE_SUCCEEDED = 1;
	private static final int DECODE_FAILED = 2;

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume opens the camera only while
	 * it is true, because setPreviewDisplay needs a live surface.
	 */
	private boolean hasSurface = false;
	private HandlerThread decodeThread;
	private Handler decodeHandler;

	// 主线程：解码成功处理结果，失败取下一帧
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DECODE_SUCCEEDED:
				handleDecode((String) msg.obj);
				break;
			case DECODE_FAILED:
				requestPreviewFrame();
				break;
			}
		}
	};

	@Override
	public int getContentViewId() {
		return R.layout.activity_zxing_capture;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBack();
		setTitle(R.string.scr_zxing_title);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.zxing_capture_preview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// The push-buffers type was needed for camera preview surfaces on old platforms; newer
		// ones ignore it.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		// Frames are decoded on this thread so ZXing work stays off the main thread, and results
		// return through handler.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
					if (text != null) {
						handler.obtainMessage(DECODE_SUCCEEDED, text).sendToTarget();
					} else {
						handler.sendEmptyMessage(DECODE_FAILED);
					}
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On a first start the surface usually does not exist yet, in which case surfaceCreated
		// opens the camera instead.
		if (hasSurface) {
			openCamera(surfaceHolder);
		}
	}

	@Override
	protected void onPause() {
		// Releasing here frees the camera while the screen is paused; onResume reopens it if the
		// surface is still there.
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	private void openCamera(SurfaceHolder holder) {
		// Prevents a second open when both surfaceCreated and onResume reach this method.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			TLog.e(TAG, "open camera: " + e);
			// Releases a camera that opened but failed at setPreviewDisplay, so the null check
			// below handles it as a failed open.
			closeCamera();
		}
		if (camera == null) {
			Toast.makeText(this, getString(R.string.scr_zxing_camera_error), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// 竖屏显示预览；二维码识别不受方向影响，帧数据不用转
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		camera.startPreview();
		// Starts the decode loop by asking for the first one-shot frame.
		requestPreviewFrame();
	}

	private void closeCamera() {
		if (camera != null) {
			// Removes any pending one-shot callback so no frame arrives for a camera that is being
			// released.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	// 一次取一帧，解码完（失败）再取下一帧
	private void requestPreviewFrame() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Width and height travel in arg1 and arg2, and the frame buffer travels in obj.
		decodeHandler.obtainMessage(DECODE, size.width, size.height, data).sendToTarget();
	}

	/**
	 * 识别一帧预览（NV21，Y平面在前）中的二维码
	 * @return 二维码的文字，没有识别出来返回null
	 */
	public String decode(byte[] data, int width, int height) {
		// The luminance window is the whole frame, starting at offset 0 and reading the leading Y
		// plane; false means the image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// ReaderException covers the not-found, checksum and format failures, and each of them
			// counts as no code in this frame.
			return new QRCodeReader().decode(bitmap).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * 网址交回浏览器打开，其他文字在结果界面显示
	 */
	public void handleDecode(String result) {
		TLog.i(TAG, "qrcode: " + result);
		// Only http and https URLs are returned to the caller; any other text, including other
		// schemes, goes to the result screen.
		if (URLUtil.isNetworkUrl(result)) {
			Intent data = new Intent();
			data.putExtra("result", result);
			setResult(RESULT_URL, data);
		} else {
			Intent intent = new Intent(this, ZxingResultActivity.class);
			intent.putExtra("qrcode_result", result);
			startActivity(intent);
		}
		// Both branches finish, so the caller resumes; in the URL branch it also receives the
		// result code and data set above.
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Ignores repeated creation callbacks while a surface is already recorded.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
