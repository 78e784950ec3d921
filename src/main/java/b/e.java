/*
 * Declares an interface that extends okio's Source with added methods returning an okio Buffer, a
 * String, a boolean, primitives, byte arrays and a ByteString, or taking a byte, a long count or a
 * byte array. It fixes only signatures and the checked exceptions callers must handle; behaviour
 * comes from the implementing classes.
 */
package b;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.internal.http2.StreamResetException;
import okio.Buffer;
import okio.ByteString;
import okio.Source;

public interface e
  extends Source
{
  /**
   * Takes no arguments and declares no checked exceptions, so callers can use it outside a try
   * block.
   */
  public abstract Buffer c();
  
  public abstract boolean e()
    throws StreamResetException, EOFException, InterruptedIOException, ProtocolException;
  
  public abstract long a(byte value)
    throws StreamResetException, EOFException, InterruptedIOException, ProtocolException;
  
  /**
   * Every method except c() and o() declares the same four checked exceptions. Callers must handle
   * StreamResetException, EOFException, InterruptedIOException and ProtocolException on each call.
   */
  public abstract byte g()
    throws StreamResetException, EOFException, InterruptedIOException, ProtocolException;
  
  /**
   * Overloads g(): this form takes a long count and returns a byte array instead of a single byte.
   */
  public abstract byte[] g(long byteCount)
    throws StreamResetException, EOFException, InterruptedIOException, ProtocolException;
  
  public abstract byte[] p()
    throws StreamResetException, EOFException, InterruptedIOException, ProtocolException;
  
  public abstract int i()
    throws StreamResetException, EOFException, InterruptedIOException, ProtocolException;
  
  public abstract int k()
    throws StreamResetException, EOFException, InterruptedIOException, ProtocolException;
  
  public abstract long l()
    throws StreamResetException, EOFException, InterruptedIOException, ProtocolException;

  public abstract short h()
    throws StreamResetException, EOFException, InterruptedIOException, ProtocolException;
  
  public abstract short j()
    throws StreamResetException, EOFException, InterruptedIOException, ProtocolException;

  /**
   * Overloads a with a long parameter; a(byte) returns a long, while this form and a(byte[])
   * return nothing.
   */
  public abstract void a(long byteCount)
    throws StreamResetException, EOFException, InterruptedIOException, ProtocolException;

  public abstract void h(long byteCount)
    throws StreamResetException, EOFException, InterruptedIOException, ProtocolException;
  
  public abstract void a(byte[] sink)
    throws StreamResetException, EOFException, InterruptedIOException, ProtocolException;
  
  /**
   * Like g(long), takes a long count, but returns an immutable okio ByteString rather than a
   * mutable array.
   */
  public abstract ByteString c(long byteCount)
    throws StreamResetException, EOFException, InterruptedIOException, ProtocolException;

  /**
   * Like c(), declares no checked exceptions.
   */
  public abstract String o();
}
