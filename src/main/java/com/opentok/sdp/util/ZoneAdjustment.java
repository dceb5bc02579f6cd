package com.opentok.sdp.util;

import com.opentok.sdp.SDPException;
import com.opentok.sdp.Time;

import java.io.Serializable;
import java.util.Date;

/**
 * A holder for an adjustment in a Time Zone.
 *
 */
public class ZoneAdjustment implements Cloneable, Serializable {

  private static final long serialVersionUID = -5613785303341511624L;

  protected long time;
  protected long offset;

  /**
   * Default Constructor.
   */
  protected ZoneAdjustment()
  {
  }

  /**
   * Constructs a ZoneAdjustment instance from a Date and offset long.
   *
   * @param time the time from which this adjustment is to take effect
   * @param offset the number of seconds to add or subtract
   * @throws SDPException if the time is null or its NTP value is negative
   */
  public ZoneAdjustment(Date time, long offset) throws SDPException
  {
    // getNTP returns -1 for null, which setTime rejects. A null Date therefore throws
    // SDPException.
    setTime(Time.getNTP(time));
    this.offset = offset;
  }

  /**
   * Constructs a ZoneAdjustment instance from a time long and
   * offset long.
   *
   * @param time the NTP time from which this adjustment is to take effect
   * @param offset the number of seconds to add or subtract
   * @throws SDPException if the time is negative
   */
  public ZoneAdjustment(long time, long offset) throws SDPException
  {
    setTime(time);
    // The offset has no range check, and negative values are allowed.
    this.offset = offset;
  }

  /**
   * Clones this object.
   * @return a clone of this object
   */
  @Override
  public Object clone()
  {
    // The protected constructor does no validation. The fields are copied from an instance that
    // was already checked.
    ZoneAdjustment adjustment = new ZoneAdjustment();
    adjustment.time = time;
    adjustment.offset = offset;
    return adjustment;
  }

  /**
   * Returns the offset specified by this ZoneAdjustment.
   *
   * @return the offset
   */
  public long getOffset()
  {
    return offset;
  }

  /**
   * Returns the time as an NTP value this ZoneAdjustment is to
   * take effect.
   *
   * @return the adjustment time
   */
  public long getTime()
  {
    return time;
  }

  /**
   * Sets the offset for this ZoneAdjustment. Can be either
   * positive or negative.
   *
   * @param offset the offset to set
   */
  public void setOffset(long offset)
  {
    this.offset = offset;
  }

  /**
   * Sets the time in NTP format this ZoneAdjustment is to take
   * effect.
   *
   * @param time the time to set
   * @throws SDPException if the time is negative
   */
  public void setTime(long time) throws SDPException
  {
    // Zero is accepted; only negative times are refused.
    if (time < 0)
    {
      throw new SDPException("Adjustment time must be > 0");
    }
    this.time = time;
  }

  /**
   * Returns a textual representation of Time Zone Adjustment
   * in the form <code>time offset</code> where time is an NTP as long
   * and offset is in seconds.
   *
   * @return text representation of this adjustment
   */
  @Override
  public String toString()
  {
    // Always prints the offset in plain seconds. TimeZone chooses between typed and plain output
    // itself.
    return time + " " + offset;
  }
}
