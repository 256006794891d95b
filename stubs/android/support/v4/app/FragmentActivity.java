package android.support.v4.app;

import android.app.Activity;

/** Empty stand-in for the support library's FragmentActivity, only so that Glide 3.7.0's with(...) overloads compile. */
public class FragmentActivity extends Activity {
}
