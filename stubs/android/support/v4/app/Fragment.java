// Stand-in for the support library's Fragment: the framework's Fragment under the names that the app calls.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Extends the framework's Fragment, unlike the support library's Fragment, which does not.
 */
public class Fragment extends android.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    // onCreateView
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    // onActivityCreated
    public void d(Bundle savedInstanceState) {
    }

    // getActivity
    public Activity l() {
        return getActivity();
    }

    // getResources
    public Resources m() {
        return getResources();
    }

    // startActivity
    public void a(Intent intent) {
        startActivity(intent);
    }
}
