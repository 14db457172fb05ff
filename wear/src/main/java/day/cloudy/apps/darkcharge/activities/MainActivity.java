package day.cloudy.apps.darkcharge.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import day.cloudy.apps.darkcharge.R;
import day.cloudy.apps.darkcharge.fragments.BlackoutHomeFragment;
import day.cloudy.apps.darkcharge.fragments.OpenOnPhoneFragment;

/**
 * The watch app's start: the home list, and the open-on-phone screen as a second page to swipe to.
 * Key presses go to the page shown.
 */
public class MainActivity extends WearableActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    private KeyDownListener mShownPage;

    public static void start(Context context) {
        Log.d(TAG, "start: ");
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because this is called with a service's context, not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A page restored with the activity is reused, not added again.
                FragmentManager fragmentManager = getFragmentManager();
                String tag = "page" + position;
                Fragment page = fragmentManager.findFragmentByTag(tag);
                if (page == null) {
                    page = position == 0 ? new BlackoutHomeFragment() : new OpenOnPhoneFragment();
                    fragmentManager.beginTransaction().add(container.getId(), page, tag).commitNow();
                }
                return page;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return ((Fragment) object).getView() == view;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                mShownPage = (KeyDownListener) object;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page shown gets the first chance; unhandled keys fall through to the default handling.
        return (mShownPage != null && mShownPage.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }
}
