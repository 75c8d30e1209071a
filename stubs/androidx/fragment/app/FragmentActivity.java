// Stand-in for androidx.fragment's FragmentActivity (not served here): empty; AndPermission's
// code names it, and the app's activities are plain platform activities.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
