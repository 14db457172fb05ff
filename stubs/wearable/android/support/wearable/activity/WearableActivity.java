/* Stand-in for the Wear support library (stubs/wearable, see README), which is not served: only what the watch app calls. */
package android.support.wearable.activity;

import android.app.Activity;

public class WearableActivity extends Activity {
}
