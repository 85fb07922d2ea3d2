// Stand-in for the support library's FragmentActivity: an Activity that hands out its fragment manager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper every call; the library keeps one manager.
        return new FragmentManager(getFragmentManager());
    }
}
