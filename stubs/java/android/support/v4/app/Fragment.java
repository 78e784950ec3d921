// Stand-in for the support library's Fragment under its real name; everything comes from h.
package android.support.v4.app;

public class Fragment extends h {
}
