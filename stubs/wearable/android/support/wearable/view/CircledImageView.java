/* Stand-in for the Wear support library (stubs/wearable, see README), which is not served: only what the watch app calls. */
package android.support.wearable.view;

import android.content.Context;
import android.widget.ImageView;

public class CircledImageView extends ImageView {
    public CircledImageView(Context context) {
        super(context);
    }
}
