// Stand-in for the support library: the app's other name for its Fragment.
package android.support.v4.app;

public class g extends Fragment {
}
