// Stand-in for androidx.fragment's Fragment (not served here): empty; AndPermission's method
// signatures name it, and the app never makes one.
package androidx.fragment.app;

public class Fragment {
}
