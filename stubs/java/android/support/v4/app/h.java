// Stand-in for the support library's Fragment (shortened name h), written over android.app.Fragment.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class h extends android.app.Fragment {
    public void b(Bundle args) { setArguments(args); }
    public Bundle c() { return getArguments(); }
    public Context e() { return getContext(); }
    public Activity g() { return getActivity(); }
    public Resources h() { return getResources(); }
    public boolean n() { return isAdded(); }
    public String a(int resId) { return getString(resId); }
    public void a(Intent intent) { startActivity(intent); }
    public void a(Intent intent, int requestCode) { startActivityForResult(intent, requestCode); }
    public void a(String[] permissions, int requestCode) { requestPermissions(permissions, requestCode); }
    public boolean a(String permission) { return shouldShowRequestPermissionRationale(permission); }

    // Hooks the app overrides, called from the framework callbacks below.
    public View a(LayoutInflater inflater, ViewGroup container, Bundle state) { return null; }
    public void f(Bundle state) {}
    public void a(Context context) {}
    public void q() {}
    public void r() {}
    public void v() {}
    public void x() {}
    public void a(int requestCode, int resultCode, Intent data) {}
    public void a(int requestCode, String[] permissions, int[] results) {}
    public void c(boolean visible) { super.setUserVisibleHint(visible); }

    @Override public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) { return a(i, c, b); }
    @Override public void onCreate(Bundle b) { super.onCreate(b); f(b); }
    @Override public void onAttach(Context ctx) { super.onAttach(ctx); a(ctx); }
    @Override public void onStart() { super.onStart(); q(); }
    @Override public void onResume() { super.onResume(); r(); }
    @Override public void onDestroy() { super.onDestroy(); v(); }
    @Override public void onDetach() { super.onDetach(); x(); }
    @Override public void onActivityResult(int req, int res, Intent data) { a(req, res, data); }
    @Override public void onRequestPermissionsResult(int req, String[] p, int[] r) { a(req, p, r); }
}
