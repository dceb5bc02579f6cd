package com.opentok.sdp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents an a= field of a session description message: either a property attribute
 * (<code>a=&lt;name&gt;</code>) or a value attribute (<code>a=&lt;name&gt;:&lt;value&gt;</code>).
 * <p>
 * For <code>a=fmtp:97 packetization-mode=1</code> the name is "fmtp" and the value is
 * "97 packetization-mode=1".
 */
public class Attribute implements Field {

  private static final long serialVersionUID = 6630286574219462917L;

  /**
   * The name is a token (no white space, no ':'); the value, if any, follows the first ':'.
   */
  private final static Pattern fieldPattern = Pattern.compile("a=([^\\s:]+)(?::(.*))?");

  protected String name;
  protected String value;

  /**
   * @param name the attribute name
   * @param value the attribute value, or null for a property attribute
   */
  public Attribute(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  /**
   * Returns the Attribute represented by an "a=" line.
   *
   * @param field the string to parse
   * @return a constructed Attribute
   * @throws SDPParseException if the string isn't an attribute field
   */
  public static Attribute parse(String field) throws SDPParseException
  {
    Matcher matcher = fieldPattern.matcher(field);
    if (!matcher.matches())
    {
      throw new SDPParseException("The string \"" + field + "\" isn't a valid attribute field");
    }
    return new Attribute(matcher.group(1), matcher.group(2));
  }

  public String getName()
  {
    return name;
  }

  /**
   * @return the value after the ':', or null for a property attribute
   */
  public String getValue()
  {
    return value;
  }

  @Override
  public char getType()
  {
    return 'a';
  }

  @Override
  public String toString()
  {
    return getType() + "=" + name + (value == null ? "" : ":" + value);
  }
}
