package com.opentok.sdp.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RFC 4566 typed times: a number of seconds, optionally followed by a unit, d (days), h (hours),
 * m (minutes) or s (seconds). "2h" is 7200 and "-1m" is -60.
 */
public class TypedTime {

  private final static Pattern typedTimePattern = Pattern.compile("(-?\\d+)([dhms]?)");

  private final static char[] UNITS = { 'd', 'h', 'm' };
  private final static long[] UNIT_SECONDS = { 86400L, 3600L, 60L };

  private TypedTime()
  {
  }

  /**
   * Returns the number of seconds of a typed time.
   *
   * @param typedTime a typed time, e.g. "2h", "-1m" or "7200"
   * @return the time in seconds
   * @throws IllegalArgumentException if the string isn't a typed time
   */
  public static long getTime(String typedTime)
  {
    Matcher matcher = typedTimePattern.matcher(typedTime);
    if (!matcher.matches())
    {
      throw new IllegalArgumentException("The string \"" + typedTime + "\" isn't a typed time");
    }
    long value = Long.parseLong(matcher.group(1));
    for (int i = 0; i < UNITS.length; i++)
    {
      if (matcher.group(2).indexOf(UNITS[i]) == 0)
      {
        return value * UNIT_SECONDS[i];
      }
    }
    return value;
  }

  /**
   * Returns a number of seconds as a typed time, in the largest unit that divides it evenly
   * (7200 gives "2h", 90 gives "90", 0 gives "0").
   *
   * @param seconds the time in seconds
   * @return the typed time
   */
  public static String toString(long seconds)
  {
    if (seconds != 0)
    {
      for (int i = 0; i < UNITS.length; i++)
      {
        if (seconds % UNIT_SECONDS[i] == 0)
        {
          return (seconds / UNIT_SECONDS[i]) + String.valueOf(UNITS[i]);
        }
      }
    }
    return String.valueOf(seconds);
  }
}
