// Stand-in for the support library's AppCompatActivity, over android.app.Activity.
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
    public void setSupportActionBar(Toolbar toolbar) { setActionBar(toolbar); }
    /**
     * Each call wraps a fresh object and never gives null, unlike AppCompatActivity, which gives
     * null when there is no action bar.
     */
    public ActionBar getSupportActionBar() { return new ActionBar(getActionBar()); }
    public FragmentManager getSupportFragmentManager() { return getFragmentManager(); }
}
