/*
 * Contract for fragments that receive key presses forwarded by their activity.
 */
package day.cloudy.apps.darkcharge.activities;

import android.view.KeyEvent;

public interface KeyDownListener {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
