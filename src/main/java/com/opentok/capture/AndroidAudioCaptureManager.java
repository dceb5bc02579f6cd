/*
 * Captures microphone audio as 16 kHz mono 16-bit PCM from the voice-communication source, encodes
 * it in 20 ms frames and hands each encoded frame to an EncodedFrameListener. The constructor
 * opens the recorder and, on API 16 and later, attaches whichever echo-cancel and noise-suppress
 * effects the device offers. start enables those effects, begins recording and schedules
 * CombinedCaptureEncoderWorker on a single named thread, which reads, encodes and delivers one
 * frame per tick. The listener must be set before start, and stop or release ends the ticks by
 * shutting the executor down.
 */
package com.opentok.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

import com.opentok.media.Codec;
import com.opentok.media.EncodedFrameListener;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * android.media.audiofx Some elements are +16. When running on an earlier SDK,
 * we want the application to continue to work albeit without the fancy
 * features.
 *
 */
public class AndroidAudioCaptureManager {

	private static Logger logger = LoggerFactory
			.getLogger("opentok-audio-capture");

	private ScheduledExecutorService audioExecutor;
	private AudioRecord audioCapture;
	private Codec<short[], byte[], ?, ?> audioCodec;
	/**
	 * Full 320-short frames from SampleCapturer, taken in order by EncoderWorker.
	 */
	private LinkedBlockingQueue<short[]> sampleQueue = new LinkedBlockingQueue<short[]>();
	private EncoderWorker encoderWorker;
	/**
	 * Pool of spare sample arrays that getSampleBuffer draws from before it allocates a new one.
	 */
	private ConcurrentLinkedQueue<short[]> recycledSampleQueue = new ConcurrentLinkedQueue<short[]>();
	private EncodedFrameListener frameListener;
	private LinkedList<AudioEffect> effectChain;
	private CombinedCaptureEncoderWorker combinedWorker;
	private SampleCapturer sampleCapturer;

	public AndroidAudioCaptureManager(Codec<short[], byte[], ?, ?> codec) {
		// Minimum size in bytes the platform accepts for 16 kHz mono 16-bit capture, passed
		// straight on as the recorder's buffer size.
		int aMinSizeInBytes = AudioRecord.getMinBufferSize(16000,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		audioCapture = new AudioRecord(
				MediaRecorder.AudioSource.VOICE_COMMUNICATION, 16000,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, aMinSizeInBytes);

		effectChain = new LinkedList<AudioEffect>();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Each effect binds to this recorder's audio session id, so it works only on this
			// recorder's input, and it is not switched on until start.
			if (AcousticEchoCanceler.isAvailable()) {
				effectChain.add(AcousticEchoCanceler.create(audioCapture
						.getAudioSessionId()));
			}
			if (NoiseSuppressor.isAvailable()) {
				effectChain.add(NoiseSuppressor.create(audioCapture
						.getAudioSessionId()));
			}
		}

		audioCodec = codec;
	}

	public void release() {
		stop();

		if (audioCapture != null) {
			audioCapture.release();
			audioCapture = null;
		}

		audioExecutor = null;
	}

	public void stop() {
		// Checking the state first lets stop run even when recording never began.
		if (audioCapture.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			audioCapture.stop();
		}

		// No executor before the first start.
		if (audioExecutor != null) {
			// shutdownNow interrupts the capture thread and cancels the repeating tick.
			audioExecutor.shutdownNow();
		}
	}

	public void start() {
		for (AudioEffect effect : effectChain) {
			logger.info(String.format("enabling audio effect %s",
					effect.getDescriptor().name));
			effect.setEnabled(true);
		}

		// A shut-down executor accepts no new tasks, so a fresh one-thread executor is made after
		// stop, which lets start follow stop.
		if (audioExecutor == null || audioExecutor.isShutdown()) {
			audioExecutor = Executors.newScheduledThreadPool(1,
					new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							return new Thread(r, "opentok-audio-capture");
						}
					});
		}

		audioCapture.startRecording();
		
		combinedWorker = new CombinedCaptureEncoderWorker();
		// With a one-microsecond delay the ticks run almost back to back, so the pace is set by
		// how long each read takes.
		audioExecutor.scheduleWithFixedDelay(combinedWorker, 1, 1, TimeUnit.MICROSECONDS);
	}

	/**
	 * Reads frames in a loop and queues only full ones; after a short read it waits 20 ms before
	 * trying again.
	 */
	private class SampleCapturer implements Runnable {
		public boolean running;
		public SampleCapturer() {
			running = true;
		}
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted() && running) {
				short[] sampleData = getSampleBuffer();

				long start = System.currentTimeMillis();
				// 320 shorts at 16,000 samples per second is 20 ms of audio.
				int shortsRead = audioCapture.read(sampleData, 0, 320);

				if (320 == shortsRead) {
					sampleQueue.offer(sampleData);
				} else {
					logger.warn("bleh");
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Thread.sleep clears the interrupt flag when it throws, so running must
						// be cleared here or the loop would carry on.
						running = false;
					}
				}
			}
		}
	}

	/**
	 * takes captured frames of 320 shorts from the sample queue, encodes them
	 * and passes the encoded frames to the frame listener
	 * 
	 */
	private class EncoderWorker implements Runnable {
		public boolean running;

		public EncoderWorker() {
			running = true;
		}

		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted() && running) {
				try {
					// Waits at most one second for a frame, so the loop checks its interrupt flag
					// and running at least that often.
					short[] sampleData = sampleQueue.poll(1, TimeUnit.SECONDS);
					long start = System.currentTimeMillis();
					audioCodec.offerEncoder(sampleData);
					byte[] encodedFrame = audioCodec.pollEncoder();
					frameListener.onFrameReceived(new EncodedFrameListener.EncodedFrame(
							encodedFrame, 0, encodedFrame.length));
				} catch (InterruptedException e) {
					e.printStackTrace();
					running = false;
				}
			}
		}
	}
	
	/**
	 * One tick of the scheduled path: reads a 320-short frame, encodes it, delivers it to the
	 * listener, then hands the encoded array back to the codec.
	 */
	private class CombinedCaptureEncoderWorker implements Runnable {
		@Override
		public void run() {
			try {
				short[] sampleData = getSampleBuffer();
				long start = System.currentTimeMillis();
				int shortsRead = audioCapture.read(sampleData, 0, 320);
				long end = System.currentTimeMillis();
				audioCodec.offerEncoder(sampleData);
				byte[] encodedFrame = audioCodec.pollEncoder();
				frameListener.onFrameReceived(new EncodedFrameListener.EncodedFrame(
						encodedFrame, 0, encodedFrame.length));
				// The encoded array goes back to the codec as soon as the listener returns.
				audioCodec.recycleEncoderOutput(encodedFrame);
			} catch (Exception e) {
				// Catching every exception keeps the periodic task alive, since an exception
				// escaping run would stop all later ticks.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reuses a pooled array when one is queued, otherwise allocates a new 320-short array.
	 */
	private short[] getSampleBuffer() {
		short[] buffer = recycledSampleQueue.poll();

		if (buffer == null) {
			buffer = new short[320];
		}

		return buffer;
	}

	public void setEncodedFrameListener(EncodedFrameListener frameListener) {
		this.frameListener = frameListener;
	}
}
