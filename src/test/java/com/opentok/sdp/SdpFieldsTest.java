/*
 * Tests SDP parsing and writing: the t= and z= fields, a session description with one audio media
 * section, and the SDPParseException raised for malformed input. Each valid case is parsed and
 * written back, and toString must reproduce the input.
 */
package com.opentok.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.opentok.sdp.util.ZoneAdjustment;

import org.junit.Test;

public class SdpFieldsTest {

  @Test
  public void timeFieldIsParsedAndWrittenBack() throws Exception {
    // Times are NTP seconds, and getNTP turns the parsed start time back into the same number.
    Time time = Time.parse("t=3034423619 3042462419");
    assertEquals("t=3034423619 3042462419", time.toString());
    assertEquals(3034423619L, Time.getNTP(time.getStartTime()));
    assertEquals("t=0 0", Time.parse("t=0 0").toString());
  }

  @Test
  public void malformedTimeFieldIsRefused() {
    // Refused in turn: a leading zero, a trailing space, an 11-digit number, a negative time, a
    // missing stop time and a z= field.
    for (String field : new String[] { "t=01 0", "t=1 2 ", "t=12345678901 0", "t=-1 0", "t=1", "z=1 2" }) {
      try {
        Time.parse(field);
        fail(field);
      } catch (SDPParseException expected) {
      }
    }
  }

  @Test
  public void timeZoneFieldIsParsedAndWrittenBackInTimeOrder() throws Exception {
    TimeZone zone = TimeZone.parse("z=2882844526 -1h 2898848070 0 2914848070 1d");
    // By default typed offsets are written in seconds, -1h as -3600 and 1d as 86400; with typed
    // time on, they come back in their units.
    assertEquals("z=2882844526 -3600 2898848070 0 2914848070 86400", zone.toString());
    zone.setTypedTime(true);
    assertEquals("z=2882844526 -1h 2898848070 0 2914848070 1d", zone.toString());
  }

  @Test
  public void malformedTimeZoneFieldIsRefused() {
    // Refused in turn: no adjustments, a time without an offset, an odd count, a non-numeric time,
    // an unknown unit, a negative time and a t= field.
    for (String field : new String[] { "z=", "z=2882844526", "z=1 1h 2", "z=a 1h", "z=1 1x", "z=-5 0", "t=1 1h" }) {
      try {
        TimeZone.parse(field);
        fail(field);
      } catch (SDPParseException expected) {
      }
    }
  }

  @Test
  public void anAdjustmentAddedByDateOrByValueHasOneKey() throws Exception {
    TimeZone zone = new TimeZone(new ZoneAdjustment(3000000000L, 3600));
    // Adding at the same NTP time through a date replaces the offset instead of adding a second
    // entry, so one 2h adjustment remains.
    zone.addZoneAdjustment(Time.getDateFromNtp(3000000000L), 7200);
    assertEquals("z=3000000000 2h", zone.toString());
  }

  @Test
  public void sessionDescriptionIsParsedWithItsMediaAndWrittenBack() throws Exception {
    String sdp = "v=0\r\n" + "o=OpenTok 0 0 IN IP4 127.0.0.1\r\n" + "s=danger\r\n"
        + "c=IN IP4 media.example.com\r\n" + "t=0 0\r\n" + "a=range:npt=now\r\n"
        + "m=audio 8088 RTP/AVP 96\r\n" + "a=rtpmap:96 speex/16000/1\r\n" + "a=ptime:20\r\n"
        + "a=fmtp:96 mode=\"5\"\r\n";
    SessionDescription description = SDPFactory.parseSessionDescription(sdp);
    assertEquals(sdp, description.toString());
    // The range attribute is found at session level, but the media section does not inherit it,
    // and the fmtp value keeps its quotes.
    assertEquals("npt=now", description.getAttribute("range").getValue());
    MediaDescription audio = description.getMediaDescriptions().get(0);
    assertEquals("96 mode=\"5\"", audio.getAttribute("fmtp").getValue());
    assertNull(audio.getAttribute("range"));

    try {
      SDPFactory.parseSessionDescription("v=0\r\nnot a field\r\n");
      fail();
    } catch (SDPParseException expected) {
    }
  }
}
