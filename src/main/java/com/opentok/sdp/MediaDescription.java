package com.opentok.sdp;

import java.util.ArrayList;
import java.util.List;

/**
 * One media section of a session description: its m= line and the fields (b=, c=, a=, ...)
 * that follow it up to the next m= line.
 */
public class MediaDescription {

  protected String media;
  protected List<Field> fields = new ArrayList<Field>();

  /**
   * @param media the value of the m= line, e.g. "audio 8088 RTP/AVP 96"
   */
  public MediaDescription(String media)
  {
    this.media = media;
  }

  public void addField(Field field)
  {
    fields.add(field);
  }

  public List<Field> getFields()
  {
    return fields;
  }

  /**
   * Returns the first attribute of this media section with the given name, or null.
   *
   * @param name the attribute name, without "a=" (e.g. "fmtp")
   */
  public Attribute getAttribute(String name)
  {
    return SessionDescription.findAttribute(fields, name);
  }

  /**
   * Returns the m= line and the fields of this section, each ending with CRLF.
   */
  @Override
  public String toString()
  {
    StringBuilder result = new StringBuilder("m=").append(media).append("\r\n");
    for (Field field : fields)
    {
      result.append(field).append("\r\n");
    }
    return result.toString();
  }
}
