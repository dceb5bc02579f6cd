package com.opentok.sdp;

/**
 * Thrown when the text of a session description, or of one of its fields, cannot be parsed.
 */
public class SDPParseException extends SDPException {

  private static final long serialVersionUID = -2210763384721069254L;

  public SDPParseException(String message)
  {
    super(message);
  }

  public SDPParseException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
