package com.opentok.media;

import com.opentok.media.speex.SpeexNativeCodec;

/**
 * An audio renderer that expects Speex data, and puts the PCM data locally.
 */

public abstract class AudioRenderer implements EncodedFrameListener {

    /**
     * Shared instance returned by defaultAudioRenderer; it is assigned at most once.
     */
    private static AudioRenderer defaultRenderer = null;

	/**
	 * Returns an audio renderer with the correct sink configured (depending on
	 * environment)
	 * @return
	 */
	public static synchronized AudioRenderer defaultAudioRenderer() {
		// The method is synchronized, so concurrent first calls create a single renderer and later
		// calls get the cached one.
		if (defaultRenderer == null) {
			Class<?> androidRenderer = null;
			try {
				androidRenderer = Class.forName("android.AudioTrack");
			} catch (ClassNotFoundException e) {
				System.out.println("Can't find android rendering context. Will use javax.");
			}
			
			// Only the javax renderer is created here. When the Android class loads, nothing is
			// assigned and null is returned on this and every later call.
			if (androidRenderer == null) {
				defaultRenderer = new JreAudioRenderer();
			}
		}
		return defaultRenderer;
	}

    /**
     * Start the renderer.
     */
    public abstract void start();

    /**
     * Use a codec instance for this renderer.
     */
    public abstract void setCodec(SpeexNativeCodec speexNativeCodec);

    /**
     * Stop the renderer.
     */
    public abstract void stop();

    /**
     * Requests audio renderer to release resources its using. Callers must
     * assume that an AudioRenderer is not usuable after this method is called.
     */
    public abstract void release();

    /**
     * Configure inputs to this audio renderer to be some configuration.
     * 
     * @param sampleSizeBits
     *            PCM Sample Size in bits
     * @param samplingRate
     *            Sampling rate in Hertz
     * @param numberOfChannels
     *            Number of channels of audio
     */
    public abstract void configureInputFormat(int sampleSizeBits,
            int samplingRate, int numberOfChannels);

}
