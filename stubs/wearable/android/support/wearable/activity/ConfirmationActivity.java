/* Stand-in for the Wear support library (stubs/wearable, see README), which is not served: only what the watch app calls. */
package android.support.wearable.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** Shows its message for a moment, then finishes. */
public class ConfirmationActivity extends Activity {
    public static final String EXTRA_ANIMATION_TYPE = "android.support.wearable.activity.extra.ANIMATION_TYPE";
    public static final String EXTRA_MESSAGE = "android.support.wearable.activity.extra.MESSAGE";
    public static final int OPEN_ON_PHONE_ANIMATION = 2;

    private static final long DURATION_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(getIntent().getStringExtra(EXTRA_MESSAGE));
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.WHITE);
        message.setBackgroundColor(Color.BLACK);
        setContentView(message);
        message.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, DURATION_MILLIS);
    }
}
