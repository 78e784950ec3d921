package b;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

public interface e
  extends r
{
  public abstract c c();
  
  public abstract boolean e()
    throws a.a.e.o, EOFException, InterruptedIOException, ProtocolException;
  
  /**
   * a(byte) returns long while a(long) and a(byte[]) return void. An int argument widens to long
   * but never narrows to byte, so a(5) calls a(long) and a((byte) 5) is needed to reach a(byte).
   */
  public abstract long a(byte value)
    throws a.a.e.o, EOFException, InterruptedIOException, ProtocolException;
  
  /**
   * Every method except c() and o() declares the same four checked exceptions. Callers must handle
   * a.a.e.o, EOFException, InterruptedIOException and ProtocolException on each call.
   */
  public abstract byte g()
    throws a.a.e.o, EOFException, InterruptedIOException, ProtocolException;
  
  public abstract byte[] g(long byteCount)
    throws a.a.e.o, EOFException, InterruptedIOException, ProtocolException;
  
  public abstract byte[] p()
    throws a.a.e.o, EOFException, InterruptedIOException, ProtocolException;
  
  public abstract int i()
    throws a.a.e.o, EOFException, InterruptedIOException, ProtocolException;
  
  public abstract int k()
    throws a.a.e.o, EOFException, InterruptedIOException, ProtocolException;
  
  public abstract long l()
    throws a.a.e.o, EOFException, InterruptedIOException, ProtocolException;

  public abstract short h()
    throws a.a.e.o, EOFException, InterruptedIOException, ProtocolException;
  
  public abstract short j()
    throws a.a.e.o, EOFException, InterruptedIOException, ProtocolException;

  public abstract void a(long byteCount)
    throws a.a.e.o, EOFException, InterruptedIOException, ProtocolException;

  public abstract void h(long byteCount)
    throws a.a.e.o, EOFException, InterruptedIOException, ProtocolException;
  
  public abstract void a(byte[] sink)
    throws a.a.e.o, EOFException, InterruptedIOException, ProtocolException;
  
  public abstract f c(long byteCount)
    throws a.a.e.o, EOFException, InterruptedIOException, ProtocolException;

  public abstract String o();
}
