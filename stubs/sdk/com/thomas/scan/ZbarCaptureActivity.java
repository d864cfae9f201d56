// Stand-in for the camera QR scanner (a device): a plain activity; its "result" extra is given as the camera would.
package com.thomas.scan;

import android.app.Activity;

public class ZbarCaptureActivity extends Activity {
}
