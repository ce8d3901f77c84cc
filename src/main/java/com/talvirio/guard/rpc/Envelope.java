/*
 * Holds one RPC message: a request carries a method name and parameters, and a reply carries the
 * same method with a result or an error. JabberRPC serializes it to XML.
 */
package com.talvirio.guard.rpc;

public class Envelope {
  public String method;
  public Object[] parameters;
  public Object   result;
  public Error    error;

  public Envelope() {
  }

  public Envelope(String method) {
    this.method = method;
  }

  public Envelope(String method, Object[] parameters) {
    this.method     = method;
    this.parameters = parameters;
  }

  public Envelope(String method, Object result) {
    this.method = method;
    this.result = result;
  }

  public Envelope(String method, Error error) {
    this.method = method;
    this.error  = error;
  }

  /**
   * Builds a reply stub that carries only the request's method name, leaving result and error for
   * the caller to fill.
   */
  public static Envelope createResultEnvelope(Envelope request) {
    return new Envelope(request.method);
  }
}
