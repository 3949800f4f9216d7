// Stand-in for the Android support library v4 (the served version lacks the permission calls):
// hands on to the framework's own Fragment.
package android.support.v4.app;

/**
 * Unlike the support library's own Fragment, this is the framework Fragment.
 */
public class Fragment extends android.app.Fragment {
}
