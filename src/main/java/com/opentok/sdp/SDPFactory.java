package com.opentok.sdp;

import java.util.regex.Pattern;

/**
 * Builds session descriptions from their text form (RFC 4566).
 */
public class SDPFactory {

  /**
   * A field is one lower-case type letter, "=", and a value.
   */
  private final static Pattern linePattern = Pattern.compile("[a-z]=.*");

  private SDPFactory()
  {
  }

  /**
   * Parses SDP text into a SessionDescription. Lines end with CRLF (a bare LF is accepted too).
   * Every field after an m= line belongs to that media description. t=, z= and a= lines are
   * parsed into {@link Time}, {@link TimeZone} and {@link Attribute} fields; the others are
   * kept as they are.
   *
   * @param sdp the text to parse
   * @return the session description
   * @throws SDPParseException if a line isn't a valid field
   */
  public static SessionDescription parseSessionDescription(String sdp) throws SDPParseException
  {
    SessionDescription description = new SessionDescription();
    MediaDescription media = null;

    for (String line : sdp.split("\r?\n"))
    {
      if (!linePattern.matcher(line).matches())
      {
        throw new SDPParseException("The string \"" + line + "\" isn't an SDP field");
      }

      Field field;
      switch (line.charAt(0))
      {
      case 'm':
        media = new MediaDescription(line.substring(2));
        description.addMediaDescription(media);
        continue;
      case 't':
        field = Time.parse(line);
        break;
      case 'z':
        field = TimeZone.parse(line);
        break;
      case 'a':
        field = Attribute.parse(line);
        break;
      default:
        field = new TextField(line.charAt(0), line.substring(2));
        break;
      }

      if (media == null)
      {
        description.addField(field);
      }
      else
      {
        media.addField(field);
      }
    }
    return description;
  }

  /**
   * A field kept as its type and text value (v=, o=, s=, c=, b=, ...).
   */
  static class TextField implements Field {

    private static final long serialVersionUID = 2917040046203519630L;

    private final char type;
    private final String value;

    TextField(char type, String value)
    {
      this.type = type;
      this.value = value;
    }

    @Override
    public char getType()
    {
      return type;
    }

    @Override
    public String toString()
    {
      return type + "=" + value;
    }
  }
}
