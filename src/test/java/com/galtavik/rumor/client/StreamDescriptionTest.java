/*
 * Checks that StreamDescription keeps the stream id as given and parses the creation time into a
 * Long, falling back to 0 for text that is not a number and for null.
 */
package com.galtavik.rumor.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StreamDescriptionTest {

  @Test
  public void creationTimeIsParsedAndAnUnparsableOneIsZero() {
    StreamDescription stream = new StreamDescription("1234", "1370000000000");
    assertEquals("1234", stream.getStreamId());
    assertEquals(Long.valueOf(1370000000000L), stream.getCreationTime());
    assertEquals(Long.valueOf(0L), new StreamDescription("1234", "soon").getCreationTime());
    assertEquals(Long.valueOf(0L), new StreamDescription("1234", null).getCreationTime());
  }
}
