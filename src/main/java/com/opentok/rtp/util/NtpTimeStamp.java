package com.opentok.rtp.util;

/**
 * A 64-bit NTP timestamp (RFC 3550 section 4): seconds since 1 January 1900 in the high 32 bits,
 * the fraction of a second in the low 32 bits.
 */
public class NtpTimeStamp {

    /** Seconds from 1900 to the Unix epoch, 1970. */
    private static final long NTP_EPOCH_OFFSET = 2208988800L;

    private final long ntpValue;

    public NtpTimeStamp(long ntpValue) {
        this.ntpValue = ntpValue;
    }

    public static NtpTimeStamp getCurrentTime() {
        long millis = System.currentTimeMillis();
        long seconds = millis / 1000 + NTP_EPOCH_OFFSET;
        long fraction = ((millis % 1000) << 32) / 1000;
        return new NtpTimeStamp((seconds << 32) | fraction);
    }

    public long ntpValue() {
        return ntpValue;
    }
}
