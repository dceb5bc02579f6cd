/*
 * Publishes through a PublisherFixture for about 3 s of streaming while feeding the camera a
 * generated picture every 30 ms. It then disconnects and prints what the RTSP media server
 * recorded: the announced URL and SDP, the tracks set up, whether TEARDOWN arrived, and the first
 * three packets of each channel parsed as RTP or RTCP. It asserts nothing, so missing data shows
 * in the output rather than as a failure.
 */
package com.opentok.impl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.opentok.rtp.RtcpSenderReport;
import com.opentok.rtp.RtpDataPacket;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.mediaserver.RtspMediaServer;

/**
 * README example (mvn -B -q test -Dtest=PublishExample): a PublisherImpl publishes the camera and
 * the microphone of a PublisherFixture (-Dtracks=audio or -Dtracks=video for one of them) to the
 * RTSP media server stand-in for 3 s, then disconnects; prints what the stand-in received, and the
 * client events of the logging service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublishExample {

    @Test
    public void publish() throws Exception {
        PublisherFixture run = new PublisherFixture();
        run.setUp();
        // Defaults to both tracks; contains() is used, so any value naming audio or video turns
        // that track on.
        String tracks = System.getProperty("tracks", "audio,video");
        run.publisher.setPublishAudio(tracks.contains("audio"));
        run.publisher.setPublishVideo(tracks.contains("video"));
        run.publisher.connect();
        long streamingSince = 0;
        // Runs until 3000 ms after streaming started; while streamingSince is 0, pictures keep
        // coming as the publisher connects.
        for (int n = 0; streamingSince == 0 || System.currentTimeMillis() - streamingSince < 3000; n++) {
            // The picture changes with n, so consecutive encoded frames differ.
            shadowOf(run.camera).invokePreviewCallback(PublisherFixture.picture(n));
            Thread.sleep(30);
            // Checked after the sleep, so the 3 s count from the first pass that sees the started
            // latch at 0.
            if (streamingSince == 0 && run.started.getCount() == 0) {
                streamingSince = System.currentTimeMillis();
            }
        }
        run.publisher.disconnect();
        // Waits at most 5 s for the disconnect callback; the result is not checked.
        run.disconnected.await(5, TimeUnit.SECONDS);

        // Only the first announced stream is printed.
        RtspMediaServer.Stream stream = run.mediaServer.getStreams().get(0);
        System.out.println("media server stand-in on port " + run.mediaServer.getPort() + ": ANNOUNCE " + stream.url);
        System.out.print(stream.sdp);
        System.out.println("SETUP " + stream.setUpTracks + ", RECORD, TEARDOWN " + (stream.tornDown ? "received" : "missing"));
        for (Map.Entry<Integer, List<byte[]>> channel : stream.packets.entrySet()) {
            List<byte[]> packets = channel.getValue();
            System.out.println("channel " + channel.getKey() + ": " + packets.size() + " packets");
            for (byte[] bytes : packets.subList(0, Math.min(3, packets.size()))) {
                // Even channel numbers are parsed as RTP data and odd ones as RTCP sender reports.
                if (channel.getKey() % 2 == 0) {
                    RtpDataPacket packet = new RtpDataPacket();
                    packet.readFrom(ByteBuffer.wrap(bytes));
                    System.out.println(String.format("  RTP PT %d SN %d TS %d M %d, %d payload bytes", packet.getPT(),
                            (int) packet.getSN(), packet.getTS(), packet.getM(), packet.getPayloadLength()));
                } else {
                    RtcpSenderReport report = new RtcpSenderReport(0);
                    report.readFrom(ByteBuffer.wrap(bytes));
                    System.out.println(String.format("  RTCP SR SSRC %08x NTP %016x RTP TS %d", report.getSsrc(),
                            report.getNtpTimestamp(), report.getRtpTimestamp()));
                }
            }
        }
        for (Map<String, String> event : run.loggingService.clientEvents) {
            System.out.println("client event " + event.get("action") + " of stream " + event.get("stream_id"));
        }
        run.tearDown();
    }
}
