package com.opentok.sdp;

import java.io.Serializable;

/**
 * A field (one "&lt;type&gt;=&lt;value&gt;" line) of a session description message.
 */
public interface Field extends Cloneable, Serializable {

  /**
   * Returns the type character of this field, the letter before the "=" (e.g. 't' for a
   * time field).
   *
   * @return the type character
   */
  char getType();
}
