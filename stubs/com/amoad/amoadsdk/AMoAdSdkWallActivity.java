// Stand-in for the AMoAd SDK's app-promotion wall, which is not part of this project:
// a plain activity that shows no ads.
package com.amoad.amoadsdk;

import android.app.Activity;

public class AMoAdSdkWallActivity extends Activity {
}
