package com.opentok.sdp.util;

import com.opentok.sdp.SDPException;

import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/**
 * Represents a network address, either an IP address or a fully
 * qualified domain name.
 */
public class Address implements Cloneable, Serializable
{
  private static final String FQDN = "FQDN";

  /** IN address type. */
  public static final String IN = "IN";

  /** IP4 address. */
  public static final String IP4 = "IP4";

  /** IP6 address. */
  public static final String IP6 = "IP6";

  private static final long serialVersionUID = -3442566371424669052L;

  // Fully Qualified Domain Name: labels that start with a letter and end with a word character,
  // joined by dots. No nested quantifiers, so a name that fails is refused in linear time.
  private static final Pattern fqdnPattern = 
      Pattern.compile("[a-zA-Z]([\\w-]*[\\w])?(\\.[a-zA-Z]([\\w-]*[\\w])?)*");

  protected String address;
  protected String addressType;

  /**
   * Default constructor. Creates this object with the current hosts
   * IP address. If this can't be obtained then the address is left
   * <code>null</code>.
   */
  protected Address()
  {
    // If the lookup fails, address and addressType stay null.
    try
    {
      setAddress(java.net.InetAddress.getLocalHost().getHostAddress());
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Constructs an Address instance from an IP address or a 
   * FQDN. FQDN format is defined
   * by {@link #isFQDN(java.lang.String) isFQDN()}.
   *
   * @param address the IP address to use
   * @throws SDPException if address is not a valid IP address
   */
  public Address(String address) throws SDPException
  {
    if (address == null)
    {
      throw new SDPException("Invalid host name");
    }
    setAddress(address);
  }


  /**
   * Returns <code>true</code> if a FQDN address is of a valid format.
   *
   * @param address the address to check
   * @return true if a valid FQDN false otherwise
   */
  public static boolean isFQDN(String address)
  {
    return fqdnPattern.matcher(address).matches();
  }

  /**
   * Clones this address.
   * @return a cloned address
   */
  @Override
  public Object clone()
  {
    // new Address() performs a local host lookup first; both fields are then overwritten.
    Address host = new Address();
    host.addressType = addressType;
    host.address = new String(address);

    return host;
  }

  /**
   * Compares for equality.
   * @param object the object to compare to
   * @return true if equal, false otherwise
   */
  @Override
  public boolean equals(Object object)
  {
    boolean result;

    if (!(object instanceof Address))
    {
      result = false;
    }
    else
    {
      Address otherHost = (Address)object;
      // Compares only the address text, ignoring case. The address type is not compared.
      result = otherHost.address.equalsIgnoreCase(address);
    }

    return result;
  }

  /**
   * Gets the address.
   *
   * @return the address
   */
  public String getAddress()
  {
    return address;
  }

  /**
   * Gets the address type.
   *
   * @return the address type.
   */
  public String getAddressType()
  {
    return addressType;
  }

  /**
   * Returns true if this address is a FQDN.
   * @return true this object contains a FQDN, false otherwise
   */
  public boolean isFQDN()
  {
    return isFQDN(address);
  }

  /**
   * Returns true if this address is an IP address.
   * @return true this object contains an IP address, false otherwise.
   */
  public boolean isIPAddress()
  {
    return !isFQDN();
  }

  /**
   * Sets the address.
   *
   * @param address
   *          the address to set
   */
  public void setAddress(String address) throws SDPException
  {
    if (isFQDN(address))
    {
      // A FQDN is reported with the IP4 address type
      this.address = address;
      addressType = Address.IP4;
    }
    else
    {
      // It's either IP4 or IP6
      try
      {
        // A literal IPv4 or IPv6 string is parsed without a lookup. Other names that missed the
        // FQDN pattern may be resolved through DNS. The string is stored as given, not in its
        // resolved form.
        InetAddress ip = InetAddress.getByName(address);
        addressType = (ip instanceof Inet4Address) ? IP4 : IP6;
        this.address = address;
      }
      catch (UnknownHostException ex)
      {
        // On failure, the previous address and type are kept.
        throw new SDPException("Not IP4 or IP6 address: " + address);
      }
    }
  }

  @Override
  public String toString()
  {
    return addressType + " " + address;
  }
}
