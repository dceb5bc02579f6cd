/*
 * Tests Address. IPv4, IPv6 and host-name strings are written with their address type, and a host
 * name counts as an FQDN and not an IP address. An unclosed bracket is refused, and isFQDN must
 * reject bad names within a 2-second limit.
 */
package com.opentok.sdp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.opentok.sdp.SDPException;

import org.junit.Test;

public class AddressTest {

  @Test
  public void addressesOfEachKind() throws Exception {
    Address ip4 = new Address("192.168.1.10");
    assertEquals("IP4 192.168.1.10", ip4.toString());
    assertTrue(ip4.isIPAddress());

    assertEquals("IP6 2001:db8::1", new Address("2001:db8::1").toString());

    Address name = new Address("media.example.com");
    assertEquals("IP4 media.example.com", name.toString());
    assertTrue(name.isFQDN());
    assertFalse(name.isIPAddress());
  }

  @Test
  public void anInvalidAddressIsRefused() {
    try {
      new Address("[::1");
      fail();
    } catch (SDPException expected) {
    }
  }

  @Test(timeout = 2000)
  public void aNameThatIsNoFqdnIsRefusedQuickly() {
    // Refused in turn: a 43-character label with '!', an all-numeric middle label and a label
    // ending in a hyphen.
    assertFalse(Address.isFQDN("abcdefghijklmnopqrstuvwxyzabcdefghijklmnop!"));
    assertFalse(Address.isFQDN("abcdefghijklmnopq.1.example.com"));
    assertFalse(Address.isFQDN("host-.example.com"));
  }
}
