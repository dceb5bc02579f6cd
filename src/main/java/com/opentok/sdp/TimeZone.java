package com.opentok.sdp;

import com.opentok.sdp.util.TypedTime;
import com.opentok.sdp.util.ZoneAdjustment;

import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;

/**
 * Represents a z= field of a session description message.
 * <p>
 *     To schedule a repeated session that spans a time zone
 *     change, the "z" field may be used. A simple
 *     example of this is a session that is to be held at 10am
 *     local time on a specific day in a specific time
 *     zone every week throughout daylight savings time.
 * <p>
 *     Since a z= field contains the time adjustment details the
 *     start and end NTP times set using a {@link Time Time}
 *     field must respect the zone adjustments.
 *
 */
public class TimeZone implements Field {

  private final static long serialVersionUID = -87926730273093503L;

  protected boolean isTyped;
  /**
   * Keyed by a Date built from the adjustment time, so a second adjustment at the same key
   * replaces the first. toString prints the adjustments in time order.
   */
  protected Hashtable adjustments = new Hashtable(3);

  /**
   * Default constructor.
   */
  protected TimeZone()
  {
  }

  /**
   * Constructs a TimeZone instance.
   *
   * @param time the time of the shift
   * @param offset the time shift
   * @throws SDPException if parameters are invalid
   */
  public TimeZone(Date time, long offset) throws SDPException
  {
    this(new ZoneAdjustment(time, offset));
  }

  /**
   * Constructs a TimeZone instance with one adjustment.
   *
   * @param adjustment a ZoneAdjustment instance
   */
  public TimeZone(ZoneAdjustment adjustment)
  {
    this();

    addZoneAdjustment(adjustment);
    // Instances built through this constructor print typed offsets. parse leaves isTyped false, so
    // its output prints offsets in seconds.
    this.isTyped = true;
  }

  /**
   * Returns the TimeZone represented by the passed in String.
   * A valid timezone field is defined as:<br>
   * <code>z=&lt;timezone specification&gt;</code><br>
   * where &lt;timezone specification&gt; will be in the form:<br>
   * <code>time offset time offset ...</code><br>
   * where the <code>time</code> is a Long and the <code>offset</code>
   * is a String.<br>
   * <p>
   * This method performs no verification on the times. It may return
   * a TimeZone object that has time out of order, with the same
   * time values, with an offset for the same time, etc.
   * Neither does the returned TimeZone object respect the time
   * values specified in the Time field.
   * <p>
   *     For example, if the Time field
   *     defines start and stop times of
   *     <code>t=1234567 1234568</code>, the method will still
   *     parse a field like <code>z=1 -1m</code>.
   * <p>
   *     To read more details on the time offset see
   *     {@link com.opentok.sdp.util.TypedTime TypedTime}.
   *
   * @param field the string to parse
   * @return a constructed TimeZone instance
   * @throws SDPParseException
   */
  public static TimeZone parse(String field) throws SDPParseException
  {
    if (!field.startsWith("z="))
    {
      throw new SDPParseException("The string \"" 
          + field 
          + "\" isn't a timezone field");
    }

    // Break it into tokens
    String[] values = field.substring(2).split(" ");

    // Values must come in time/offset pairs, at least one pair. For example, "z=1 -1m" gives two
    // tokens.
    if ((values.length < 2) || ((values.length % 2) != 0))
    {
      throw new SDPParseException("The string \"" 
          + field
           + "\" isn't a valid timezone field");
    }
    TimeZone z = new TimeZone();
    for (int i = 0; i < values.length; i += 2)
    {
      try
      {
        // Any failure is rethrown as a parse error, including a bad number or a negative time
        // rejected by ZoneAdjustment. Adjustments added before the failure are discarded with z.
        z.addZoneAdjustment(new ZoneAdjustment(
            Long.parseLong(values[i]),
            TypedTime.getTime(values[i + 1])));
      }
      catch (Exception ex)
      {
        throw new SDPParseException("The string \"" 
            + field
            + "\" isn't a valid timezone field",
            ex);
      }
    }
    return z;
  }

  /**
   * Adds a new ZoneAdjustment to the current TimeZone.
   *
   * @param time the time the adjustment is to be made
   * @param offset the adjustment value
   */
  public void addZoneAdjustment(Date time, long offset) throws SDPException
  {
    addZoneAdjustment(new ZoneAdjustment(time, offset));
  }


  /**
   * Adds a new ZoneAdjustment to the current TimeZone.
   *
   * @param adjustment the ZoneAdjustment to add
   */
  public void addZoneAdjustment(ZoneAdjustment adjustment)
  {
    // Uses the adjustment's NTP time as the key, so re-adding the same time overwrites the earlier
    // entry.
    adjustments.put(new Date(adjustment.getTime()), adjustment);
  }

  /**
   * Clones the current TimeZone object.
   * @return A cloned TimeZone
   */
  @Override
  public Object clone()
  {
    TimeZone field = new TimeZone();
    field.isTyped = this.isTyped;
    // Hashtable.clone is shallow, so the clone shares the same ZoneAdjustment objects as this
    // instance.
    field.adjustments = (Hashtable) adjustments.clone();
    return field;
  }

  /**
   * Returns the character 'z', as defined in
   * {@link Field#getType() Field.getType()}
   */
  @Override
  public char getType()
  {
    return 'z';
  }

  /**
   * Returns <code>true</code> if the offset value is to
   * be interpreted as a typed time value (i.e. 15m), false otherwise.
   * See {@link com.opentok.sdp.util.TypedTime TypedTime}
   * for details.
   *
   * @return <code>true</code> if the TimeZone is a typed zone
   */
  public boolean isTypedTime()
  {
    return isTyped;
  }

  /**
   * Sets the typed time flag. If this is set to true then the
   * TimeZone is expressed in offset form, as previously described
   * (i.e. <code>z=123456 2h 654321 0</code>).
   * <p>
   *  If this flag is set to false,
   * then all periods are expressed in seconds
   * (i.e. <code>z=123456 7200 654321 0</code>).
   *
   * @param typedTime <code>true</code> if the time is typed
   */
  public void setTypedTime(boolean typedTime)
  {
    this.isTyped = typedTime;
  }

  /**
   * Returns a text representation of the timezone field.
   */
  @Override
  public String toString()
  {
    StringBuffer result = new StringBuffer(getType() + "=");
    ZoneAdjustment adj;
    Enumeration values = Collections.enumeration(new TreeMap(adjustments).values());

    while (values.hasMoreElements())
    {
      adj = (ZoneAdjustment)values.nextElement();
      result.append(adj.getTime()).append(" ");
      if (isTyped)
      {
        result.append(TypedTime.toString(adj.getOffset())).append(" ");
      }
      else
      {
        result.append(adj.getOffset()).append(" ");
      }
    }

    // Drops the trailing space after the last offset. With no adjustments, it removes the "="
    // instead.
    result.deleteCharAt(result.length() - 1);

    return result.toString();
  }
}
