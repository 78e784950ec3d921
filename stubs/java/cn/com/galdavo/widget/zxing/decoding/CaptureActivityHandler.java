// Stand-in for the maker's capture handler (zxing capture): decodes the camera stand-in's frames with zxing core on the main looper and hands a result to the screen.
package cn.com.galdavo.widget.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import cn.com.galdavo.widget.zxing.CaptureBaseActivity;
import cn.com.galdavo.widget.zxing.camera.CameraManager;

public final class CaptureActivityHandler extends Handler {
    private static final int DECODE = 1;
    private static final long FRAME_INTERVAL_MS = 500;
    private final CaptureBaseActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();

    /** Null formats or charset mean zxing's defaults. Decodes the first frame at once, later ones a frame interval apart. */
    public CaptureActivityHandler(CaptureBaseActivity activity, Vector<BarcodeFormat> formats, String charset) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (formats != null) hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (charset != null) hints.put(DecodeHintType.CHARACTER_SET, charset);
        reader.setHints(hints);
        activity.drawViewfinder();
        sendEmptyMessage(DECODE);
    }

    /** A frame with no code asks for the next one; a decoded frame stops decoding until restartPreviewAndDecode. */
    @Override
    public void handleMessage(Message msg) {
        Bitmap frame = CameraManager.get().takeFrame();
        Result result = frame == null ? null : decode(frame);
        if (result == null) sendEmptyMessageDelayed(DECODE, FRAME_INTERVAL_MS);
        else activity.handleDecode(result, frame);
    }

    private Result decode(Bitmap frame) {
        int width = frame.getWidth(), height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** Decodes again from the camera's next frame. */
    public void restartPreviewAndDecode() {
        removeMessages(DECODE);
        activity.drawViewfinder();
        sendEmptyMessageDelayed(DECODE, FRAME_INTERVAL_MS);
    }

    public void quitSynchronously() {
        removeMessages(DECODE);
    }
}
