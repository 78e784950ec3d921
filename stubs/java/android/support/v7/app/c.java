// Stand-in for the support library's AppCompatActivity (shortened name c), over android.app.Activity.
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class c extends Activity {
    public void a(Toolbar toolbar) { setActionBar(toolbar); }
    public void setSupportActionBar(Toolbar toolbar) { setActionBar(toolbar); }
    public a g() { return new a(getActionBar()); }
    public a getSupportActionBar() { return g(); }
    public FragmentManager f() { return getFragmentManager(); }
}
