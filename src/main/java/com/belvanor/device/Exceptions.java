/*
 * Rethrows any throwable unwrapped through an erased generic cast, so toRuntime never returns.
 */
package com.belvanor.device;

@SuppressWarnings("unused")
public class Exceptions
{
  public static RuntimeException toRuntime(Throwable t)
  {
    sneakyThrow(t);
    return null;
  }

  public static <T extends Throwable> T sneakyThrow(Throwable e) throws T
  {
    throw (T)e;
  }
}
