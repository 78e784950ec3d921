// Stand-in for OkHttp's StreamResetException under its shortened name o; a bare type for b/e.java.
package a.a.e;

public class o extends java.io.IOException {
    public o(String message) { super(message); }
}
