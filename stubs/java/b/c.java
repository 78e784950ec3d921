// Stand-in for Okio's Buffer under its shortened name c; a bare type for b/e.java.
package b;

public class c {
}
