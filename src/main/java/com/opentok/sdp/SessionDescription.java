package com.opentok.sdp;

import java.util.ArrayList;
import java.util.List;

/**
 * A session description (RFC 4566): the session-level fields in their order, then the media
 * descriptions.
 */
public class SessionDescription {

  protected List<Field> fields = new ArrayList<Field>();
  protected List<MediaDescription> mediaDescriptions = new ArrayList<MediaDescription>();

  public void addField(Field field)
  {
    fields.add(field);
  }

  public List<Field> getFields()
  {
    return fields;
  }

  public void addMediaDescription(MediaDescription mediaDescription)
  {
    mediaDescriptions.add(mediaDescription);
  }

  public List<MediaDescription> getMediaDescriptions()
  {
    return mediaDescriptions;
  }

  /**
   * Returns the first session-level attribute with the given name, or null.
   *
   * @param name the attribute name, without "a="
   */
  public Attribute getAttribute(String name)
  {
    return findAttribute(fields, name);
  }

  static Attribute findAttribute(List<Field> fields, String name)
  {
    for (Field field : fields)
    {
      if (field instanceof Attribute && ((Attribute) field).getName().equals(name))
      {
        return (Attribute) field;
      }
    }
    return null;
  }

  /**
   * Returns the description as SDP text, one field a line, each line ending with CRLF.
   */
  @Override
  public String toString()
  {
    StringBuilder result = new StringBuilder();
    for (Field field : fields)
    {
      result.append(field).append("\r\n");
    }
    for (MediaDescription mediaDescription : mediaDescriptions)
    {
      result.append(mediaDescription);
    }
    return result.toString();
  }
}
