// Stand-in for the maker's QR capture base screen (zxing capture): the calls the capture handler makes on the screen.
package cn.com.galdavo.widget.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

import cn.com.galdavo.widget.zxing.view.ViewfinderView;

public abstract class CaptureBaseActivity extends Activity {
    public abstract void handleDecode(Result rawResult, Bitmap barcode);

    public abstract Handler getHandler();

    public abstract void drawViewfinder();

    public abstract ViewfinderView getViewfinderView();
}
