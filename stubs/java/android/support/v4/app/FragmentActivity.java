// Stand-in for the support library's FragmentActivity (not served by Maven Central): Glide 3 names
// this type in its signatures and instanceof checks; nothing in the app extends it.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
