/*
 * Error whose stack trace lists the frames in the static natSt first, followed by the Java frames.
 */
package com.velvevel.talk.crashhandler;

public class NativeError extends Error
{
  private static final long serialVersionUID = 1L;
  static StackTraceElement[] natSt = new StackTraceElement[0];

  public NativeError(String message, int tid)
  {
      super(message + " in thread " + tid);
  }

  @Override
  public Throwable fillInStackTrace()
  {
      super.fillInStackTrace();
      StackTraceElement[] javaSt = getStackTrace();
      // The size is one less than both arrays together because Java frame 0 is skipped; 3 native
      // and 5 Java frames give 7 entries.
      StackTraceElement[] st = new StackTraceElement[natSt.length + javaSt.length - 1];
      int nativei = 0;
      int i = 0;
      for (; nativei < natSt.length; nativei++, i++)
          st[i] = natSt[nativei];
      for (int y = 1; y < javaSt.length; y++, i++)
          st[i] = javaSt[y];
      setStackTrace(st);
      return this;
  }
}
