// Stand-in for the maker's camera driver (zxing capture; the camera is a device): its frame is the image file named by the system property purifier.camera.image.
package cn.com.galdavo.widget.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    public static final String IMAGE_PROPERTY = "purifier.camera.image";
    private static CameraManager instance;
    private boolean open;

    public static void init(Context context) {
        if (instance == null) instance = new CameraManager();
    }

    public static CameraManager get() { return instance; }

    public void openDriver(SurfaceHolder holder) throws IOException { open = true; }

    public void closeDriver() { open = false; }

    /** The image file has no flash to switch. */
    public void openTorch() { }

    public void closeTorch() { }

    /** The frame the camera sees now; null while closed, or when no readable image is named. */
    public Bitmap takeFrame() {
        String path = System.getProperty(IMAGE_PROPERTY);
        return open && path != null ? BitmapFactory.decodeFile(path) : null;
    }
}
