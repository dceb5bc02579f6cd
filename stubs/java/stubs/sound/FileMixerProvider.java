/*
 * Stand-in for an audio output device, which this machine does not have. A Java Sound mixer
 * provider (registered in stubs/resources/META-INF/services) whose one mixer gives SourceDataLines
 * that write the PCM bytes they are given to a file: the path in the system property
 * "stubs.sound.file", by default sound-line.pcm under java.io.tmpdir. Each open starts the file
 * anew. PlaySound and the JRE audio renderer play into it.
 */
package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class FileMixerProvider extends MixerProvider {

    private static final FileMixer MIXER = new FileMixer();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { MIXER.getMixerInfo() };
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(MIXER.getMixerInfo())) {
            return MIXER;
        }
        throw new IllegalArgumentException("no such mixer: " + info);
    }
}
