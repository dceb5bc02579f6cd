package com.opentok.sdp;

/**
 * Thrown when a session description, or one of its fields, is given an invalid value.
 */
public class SDPException extends Exception {

  private static final long serialVersionUID = 4378406284612218543L;

  public SDPException(String message)
  {
    super(message);
  }

  public SDPException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
