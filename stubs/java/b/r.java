// Stand-in for Okio's Source under its shortened name r; a bare type for b/e.java.
package b;

public interface r extends java.io.Closeable {
}
