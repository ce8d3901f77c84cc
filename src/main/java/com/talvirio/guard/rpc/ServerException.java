package com.talvirio.guard.rpc;

/**
 * An error the guard server answers in place of a result; the client hands on its code.
 */
public class ServerException extends Exception {
  private int errCode;

  /**
   * Only the server's code is kept, with no message or cause.
   */
  public ServerException(int errCode) {
    this.errCode = errCode;
  }

  public int getErrCode() {
    return errCode;
  }
}
