/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * FoxCircuit is one end of a two-way byte stream between the ends of a
 * session.  Messages and raw bytes share the stream of each direction,
 * in the order written; nothing is read ahead.
 */
public class FoxCircuit
{
  /** Make the two ends of a circuit: [opener's end, peer's end]. */
  public static FoxCircuit[] pair(String command)
  {
    Pipe a = new Pipe(), b = new Pipe();
    return new FoxCircuit[] { new FoxCircuit(command, b, a.out), new FoxCircuit(command, a, b.out) };
  }

  private FoxCircuit(String command, InputStream in, OutputStream out)
  {
    this.command = command.intern();
    this.in = in;
    this.out = out;
  }

  public InputStream getInputStream() { return in; }

  public OutputStream getOutputStream() { return out; }

  /** Read the next message, past the blanks that XML text may leave; EOFException once the peer has closed. */
  public FoxMessage readMessage()
    throws IOException
  {
    int b;
    while ((b = in.read()) == ' ' || b == '\n' || b == '\r' || b == '\t') { }
    if (b < 0) throw new EOFException("Circuit closed");
    if (b != 'M') throw new IOException("Not a message");
    return FoxMessage.decode(new DataInputStream(in));
  }

  /** Write a message, marked so readMessage finds it past blanks. */
  public void writeMessage(FoxMessage m)
    throws IOException
  {
    out.write('M');
    m.encode(new DataOutputStream(out));
  }

  public void flush()
    throws IOException
  {
    out.flush();
  }

  /** Close both directions: the peer reads the end, and what it still writes is dropped. */
  public void close()
  {
    try { out.close(); in.close(); }
    catch (IOException e) { }
  }

  /** The interned command the circuit was opened with. */
  public final String command;
  private final InputStream in;
  private final OutputStream out;

////////////////////////////////////////////////////////////////
// Pipe
////////////////////////////////////////////////////////////////

  /** An unbounded in-memory pipe; the writer never blocks. */
  private static final class Pipe
    extends InputStream
  {
    public synchronized int read()
      throws IOException
    {
      try { while (pos == count && !eof && !closed) wait(); }
      catch (InterruptedException e) { throw new InterruptedIOException(); }
      return pos == count ? -1 : data[pos++] & 0xff;
    }

    public synchronized void close()
    {
      closed = true;
      pos = count;
      notifyAll();
    }

    synchronized void put(int b)
    {
      if (closed) return;
      if (count == data.length)
      {
        byte[] d = pos > data.length / 2 ? data : new byte[data.length * 2];
        System.arraycopy(data, pos, d, 0, count - pos);
        count -= pos;
        pos = 0;
        data = d;
      }
      data[count++] = (byte)b;
      notifyAll();
    }

    synchronized void end()
    {
      eof = true;
      notifyAll();
    }

    final OutputStream out = new OutputStream()
    {
      public void write(int b) { put(b); }

      public void close() { end(); }
    };

    private byte[] data = new byte[1024];
    private int pos;
    private int count;
    private boolean eof;
    private boolean closed;
  }
}
