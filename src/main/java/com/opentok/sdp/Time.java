package com.opentok.sdp;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a t= field of a session description message.
 * <p>
 * A session description contains one or more time
 * descriptions ("t=" and "r=" lines). The
 * "t=" line specifies the start and stop times for a session.
 * Multiple "t=" lines may be used if a session is active at multiple
 * irregularly spaced times; each additional "t=" line specifies
 * an additional period of time for which the session will be
 * active. If the session is active at regular times, an "r="
 * line should be used instead. A session
 * description containing multiple "t=" lines is used for
 * non-contiguous sessions. This is different from a time
 * repeat, for which a single start/stop time is given along
 * with a repeat time that specifies the gap between sessions.
 * <p>
 * A Time field with the start and stop times set to 0
 * corresponds to "t=0 0", and indicates
 * that the session is unbounded.
 *
 */
public class Time implements Field {

  /**
   * The fixed NTP constant is 2208988800L (70 years).
   */
  public static final long NTP_CONSTANT = 2208988800L;

  private static final long serialVersionUID = -4529219101991941664L;
  /**
   * Each value is 0 or one to ten digits with no leading zero, joined by exactly one space. Groups
   * 1 and 4 hold start and stop. Ten digits is at most 9999999999, so Long.parseLong cannot
   * overflow.
   */
  private final static Pattern fieldPattern = Pattern.compile("(([1-9](\\d){0,9})|0) (([1-9](\\d){0,9})|0)");
  /**
   * Unlike fieldPattern, this rejects "0" itself, so isValidNTP("0") is false.
   */
  private final static Pattern ntpPattern = Pattern.compile("[1-9](\\d){0,9}");

  protected long start;
  protected long stop;

  
  /**
   * Default constructor. Sets both the start and stop NTP values to 0 (i.e. unbounded session). 
   */
  public Time() {
    setZero();
  }

  /**
   * Constructor that sets start and stop times using Date objects.
   *
   * @param start the start time
   * @param stop the stop time
   * @throws SDPException if an invalid time is passed in
   */
  public Time(Date start, Date stop) throws SDPException {
    setStartTime(start);
    setStopTime(stop);
  }

  /**
   * Constructor that sets start and stop times using NTP times.
   * @param start start time as an NTP value
   * @param stop stop time as an NTP value
   * @throws SDPException if the start or stop are negative
   */
  public Time(long start, long stop) throws SDPException {
    setStartTime(start);
    setStopTime(stop);
  }

  /**
   * Converts and returns an NTP value to a Date.
   *
   * @param ntpTime the NTP value to convert
   * @return the converted Date
   */
  public static Date getDateFromNtp(long ntpTime) {
    // Converts NTP seconds to Java epoch milliseconds. For example, 2208988800 gives Date(0), and
    // 0 gives a date before 1970.
    return new Date((ntpTime - NTP_CONSTANT) * 1000);
  }

  /**
   * Returns a Date as an NTP value.
   * <p>
   * Converts a Date object to an NTP value. This method will return -1
   * if passed a null value.
   */
  public static long getNTP(Date date)
  {
    long result;

    // The -1 result for null is below the range the setters accept, so passing it on to a long
    // setter throws.
    if (date == null)
      result = -1L;
    else
      result = (date.getTime() / 1000L) + NTP_CONSTANT;

    return result;
  }

  /**
   * Returns <code>true</code> if this is a valid NTP. To be
   * valid, the value must be positive and must not begin with 0.
   * 
   * @param input
   *          the string to check
   */
  public static boolean isValidNTP(String input)
  {
    return ntpPattern.matcher(input).matches();
  }

  /**
   *
   * Returns a Time constructed from a String. A valid time field is
   * a text value in the form "t=\d+ \d+.
   * <p>
   * For instance.
   * <code>t=1234567 0</code>
   * @param field the string to parse
   * @return a constructed Time object
   * @throws SDPParseException
   */
  public static Time parse(String field) throws SDPParseException
  {
    Time t = null;

    if (!field.startsWith("t="))
    {
      throw new SDPParseException("The string \"" + field
          + "\" isn't a time field");
    }

    // Validate the string.
    Matcher matcher = fieldPattern.matcher(field.substring(2));
    if (!matcher.matches())
    {
      throw new SDPParseException("The string \"" + field 
          + "\" isn't a valid time field");
    }

    // Now try to get it.
    try
    {
      // A minus sign cannot pass the pattern. Any SDPException from the setters is wrapped as a
      // parse error.
      t = new Time(Long.parseLong(matcher.group(1)),
          Long.parseLong(matcher.group(4)));
    }
    catch (SDPException ex)
    {
      throw new SDPParseException("The string \"" + field 
          + "\" isn't a valid time field",
          ex);
    }

    return t;
  }

  /**
   * Clones this time field.
   * @return A clone of this time field.
   */
  @Override
  public Object clone()
  {
    // Copies the fields directly without the setters. They already passed validation on this
    // instance.
    Time field = new Time();
    field.start = start;
    field.stop = stop;
    return field;
  }

  /**
   * Returns the start time as a Date.
   *
   * @return the start time
   */
  public Date getStartTime()
  {
    return getDateFromNtp(start);
  }

  /**
   * Returns the stop time as a Date
   *
   * @return the stop time
   */
  public Date getStopTime()
  {
    return getDateFromNtp(stop);
  }

  /**
   * Returns the character 't', as defined in
   * {@link Field#getType() Field.getType()}
   */
  @Override
  public char getType()
  {
    return 't';
  }

  /**
   * If the start and stop times for this Time object have a value
   * of 0 this method returns <code>true</code>. This indicates a session is 
   * unbounded. See the description of {@link #setZero() setZero()} for more
   * information.
   * 
   * @return <code>true</code> if session start and stop times are 0
   */
  public boolean isZero()
  {
    return (stop == 0) && (start == 0);
  }

  /**
   * Sets the start time using a Date object.
   *
   * @param start the start time
   * @throws SDPException if the start time is null or its NTP value is negative
   */
  public void setStartTime(Date start) throws SDPException
  {
    if (start == null)
    {
      throw new SDPException("The start time cannot be null");
    }
    // A Date before the NTP epoch gives a negative NTP value and is rejected by the long setter.
    setStartTime(getNTP(start));
  }

  /**
   * Sets the start time using an NTP value.
   *
   * @param start the start time
   * @throws SDPException if the start time is negative
   */
  public void setStartTime(long start) throws SDPException
  {
    // Nothing checks that stop is after start. Only negative values are refused.
    if (start < 0)
    {
      throw new SDPException("The session start time cannot be negative");
    }
    this.start = start;
  }

  /**
   * Sets the stop time using a Date object.
   *
   * @param stop the stop time
   * @throws SDPException if the stop time is null or its NTP value is negative
   */
  public void setStopTime(Date stop) throws SDPException
  {
    if (stop == null)
    {
      throw new SDPException("The stop time cannot be null");
    }
    setStopTime(getNTP(stop));
  }

  /**
   * Sets the stop time using an NTP value.
   *
   * @param stop the stop time
   * @throws SDPException if the stop time is negative
   */
  public void setStopTime(long stop) throws SDPException
  {
    if (stop < 0)
    {
      throw new SDPException("The session stop time cannot be negative");
    }
    this.stop = stop;
  }

  /**
   * Sets both the start and stop times to 0 indicating an
   * unbounded session.
   */
  public void setZero()
  {
    start = 0;
    stop = 0;
  }

  /**
   * Returns a text representation of the time field.
   * The field is represented as <code>t=start stop</code>.
   */
  @Override
  public String toString()
  {
    // char + "=" is string concatenation, so this starts the output with "t=". Example output:
    // "t=1234567 0".
    StringBuffer result = new StringBuffer(getType() + "=");

    result.append(start);
    result.append(" ");
    result.append(stop);

    return result.toString();
  }
}
