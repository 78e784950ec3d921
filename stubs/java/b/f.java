// Stand-in for Okio's ByteString under its shortened name f; a bare type for b/e.java.
package b;

public class f {
}
