/*
 * Stand-in for the camera barcode scanner view of an outside library that is served nowhere under
 * its (obfuscated) name. There is no camera here: the view keeps its result handler and whether
 * scanning runs, and a text held in front of it (deliver) is handed on as a QR code result.
 */
package b.a.a.b;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class a_2 extends FrameLayout {

    /** Receives the scanned result. */
    public interface a_3 {
        void a(Result result);
    }

    private a_3 handler;
    private boolean scanning;

    public a_2(Context context) {
        super(context);
    }

    public void setResultHandler(a_3 handler) {
        this.handler = handler;
    }

    /** Starts scanning. */
    public void a() {
        scanning = true;
    }

    /** Stops scanning. */
    public void b() {
        scanning = false;
    }

    /** Scans again after a result, handing the next one to the given handler. */
    public void a(a_3 handler) {
        this.handler = handler;
        scanning = true;
    }

    /** A code read by the camera: handed to the handler once while scanning runs. */
    public boolean deliver(String text) {
        if (!scanning || handler == null) {
            return false;
        }
        scanning = false;
        handler.a(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return true;
    }
}
