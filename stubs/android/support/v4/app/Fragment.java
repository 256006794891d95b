package android.support.v4.app;

/** Empty stand-in for the support library's Fragment, only so that Glide 3.7.0's with(...) overloads compile. */
public class Fragment {
}
