package com.ning.app.zxing.decoding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ning.app.zxing.MipcaActivityCapture;
import com.ning.app.zxing.camera.CameraManager;
import com.ning.app.zxing.camera.PlanarYUVLuminanceSource;

import java.util.Hashtable;

/**
 * Handler that decodes camera preview frames on the looper it is bound to, then reports back to
 * the capture activity's handler.
 */
final class DecodeHandler extends Handler {

	private static final String TAG = DecodeHandler.class.getSimpleName();

	private final MipcaActivityCapture activity;
	private final MultiFormatReader multiFormatReader;

	/**
	 * 消息，开始扫描扫码
	 */
	public static final int LAUNCH_PRODUCT_QUERY = 1007;

	/**
	 * 消息，退出
	 */
	public static final int QUIT = 1008;

	DecodeHandler(MipcaActivityCapture activity, Hashtable<DecodeHintType, Object> hints) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		// Message codes other than LAUNCH_PRODUCT_QUERY and QUIT are ignored.
		switch (message.what) {
		case LAUNCH_PRODUCT_QUERY:
			byte[] data = (byte[]) message.obj;
			int width = message.arg1;
			int height = message.arg2;
			
			decode(data, width, height);
			break;
		case QUIT:
			// Stops the looper of the thread running this handler, so no later messages are
			// handled.
			Looper.myLooper().quit();
			break;
		}
	}

	/**
	 * Decode the data within the viewfinder rectangle, and time how long it took. For efficiency,
	 * reuse the same reader objects from one decode to the next.
	 * 
	 * @param data
	 *            The YUV preview frame.
	 * @param width
	 *            The width of the preview frame.
	 * @param height
	 *            The height of the preview frame.
	 */
	private void decode(byte[] data, int width, int height) {

		long start = System.currentTimeMillis();
		// Rotates the frame 90 degrees clockwise. A pixel at (x, y) moves to row x, column height
		// - y - 1. For a 4x2 frame, (0, 0) lands at index 1.
		byte[] rotatedData = new byte[data.length];
        // Only the first width * height bytes, the luminance plane, are rotated. Any chroma bytes
        // after them stay zero in the copy.
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
                rotatedData[x * height + height - y - 1] = data[x + y * width];
        }

        int tmp = width; // Here we are swapping the dimensions of the rotated frame
        width = height;
        height = tmp;

        Result rawResult = null;
		// The rotated buffer must be paired with the swapped dimensions, otherwise rows would be
		// read with the wrong stride.
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotatedData, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// A frame with no barcode throws ReaderException, which leaves rawResult null.
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// continue
		} finally {
			// Resets reader state after every attempt, hit or miss, because the same reader is
			// reused for the next frame.
			multiFormatReader.reset();
		}

		 if (rawResult != null) {
		 long end = System.currentTimeMillis();
		 Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n" +
		 rawResult.toString());
		 // 1003 carries the Result plus a greyscale crop under "barcode_bitmap". 1004 signals a
		 // miss, so the activity can request another frame.
		 Message message = Message.obtain(activity.getHandler(),
		 1003, rawResult);
		 Bundle bundle = new Bundle();
	     bundle.putParcelable("barcode_bitmap", source.renderCroppedGreyscaleBitmap());
		 message.setData(bundle);
		 message.sendToTarget();
		 } else {
		 Message message = Message.obtain(activity.getHandler(),
		 1004);
		 message.sendToTarget();
		 }
	}

}
