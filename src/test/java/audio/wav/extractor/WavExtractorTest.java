package audio.wav.extractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.AudioFormat;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** WavExtractor parses a WAV file (stereo 16-bit PCM at 8 kHz, 1000 frames) the way a player drives an extractor. */
@RunWith(RobolectricTestRunner.class)
public class WavExtractorTest {

    /** The input hands out at most 1001 bytes per read, so frames arrive split. */
    private static final class Input implements ExtractorInput {
        final byte[] data;
        int position;
        int peek;

        Input(byte[] data) {
            this.data = data;
        }

        public int read(byte[] target, int offset, int length) {
            if (position == data.length) return -1;
            int n = Math.min(Math.min(length, 1001), data.length - position);
            System.arraycopy(data, position, target, offset, n);
            peek = position += n;
            return n;
        }

        public void skipFully(int length) throws EOFException {
            if (position + length > data.length) throw new EOFException();
            peek = position += length;
        }

        public void peekFully(byte[] target, int offset, int length) throws EOFException {
            advancePeekPosition(length);
            System.arraycopy(data, peek - length, target, offset, length);
        }

        public void advancePeekPosition(int length) throws EOFException {
            if (peek + length > data.length) throw new EOFException();
            peek += length;
        }

        public void resetPeekPosition() {
            peek = position;
        }

        public long getPosition() {
            return position;
        }
    }

    private static final class Output implements ExtractorOutput, TrackOutput {
        Format format;
        SeekMap seekMap;
        boolean tracksEnded;
        final ByteArrayOutputStream appended = new ByteArrayOutputStream();
        final ByteArrayOutputStream samples = new ByteArrayOutputStream();
        int sampleCount;

        public TrackOutput track(int trackId) {
            return this;
        }

        public void endTracks() {
            tracksEnded = true;
        }

        public void seekMap(SeekMap seekMap) {
            this.seekMap = seekMap;
        }

        public void format(Format format) {
            this.format = format;
        }

        public int sampleData(ExtractorInput input, int length, boolean allowEndOfInput) throws java.io.IOException, InterruptedException {
            byte[] bytes = new byte[length];
            int n = input.read(bytes, 0, length);
            if (n > 0) appended.write(bytes, 0, n);
            return n;
        }

        public void sampleMetadata(long timeUs, int flags, int size, int offset, byte[] encryptionKey) {
            byte[] all = appended.toByteArray();
            // each sample starts where the previous one ended: 250 frames of 4 bytes take 31250 us
            assertEquals(samples.size() / 4 * 1000000L / 8000, timeUs);
            assertEquals(0, size % 4);
            samples.write(all, all.length - offset - size, size);
            sampleCount++;
        }
    }

    private static byte[] wav(byte[] pcm) {
        ByteBuffer b = ByteBuffer.allocate(56 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(48 + pcm.length).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(8000).putInt(32000).putShort((short) 4).putShort((short) 16);
        // an odd-sized chunk before the samples, padded to even
        b.put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(3).put(new byte[]{'a', 'b', 'c', 0});
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length).put(pcm);
        return b.array();
    }

    @Test
    public void parsesFormatDurationSeekMapAndSamples() throws Exception {
        byte[] pcm = new byte[4000];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i % 251);
        Input input = new Input(wav(pcm));
        Extractor extractor = WavExtractor.FACTORY.createExtractors()[0];

        assertTrue(extractor.sniff(input));
        assertEquals(0, input.getPosition());
        input.resetPeekPosition();
        Output output = new Output();
        extractor.init(output);
        assertTrue(output.tracksEnded);
        int result;
        do {
            result = extractor.read(input, new PositionHolder());
        } while (result == 0);
        assertEquals(-1, result);

        assertEquals("audio/raw", output.format.sampleMimeType);
        assertEquals(2, output.format.channelCount);
        assertEquals(8000, output.format.sampleRate);
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, output.format.pcmEncoding);
        assertEquals(256000, output.format.bitrate);

        assertTrue(output.seekMap.isSeekable());
        assertEquals(125000, output.seekMap.getDurationUs());
        assertEquals(56 + 2000, output.seekMap.getPositionForTimeUs(62500));
        assertEquals(56 + 4000 - 4, output.seekMap.getPositionForTimeUs(10000000));

        assertArrayEquals(pcm, output.samples.toByteArray());
        assertTrue(output.sampleCount > 1);
    }

    @Test
    public void refusesWhatIsNotAWavFile() throws Exception {
        byte[] mp3 = Arrays.copyOf("ID3\u0004\u0000\u0000\u0000\u0000\u0000\u0000".getBytes(StandardCharsets.US_ASCII), 64);
        byte[] avi = wav(new byte[16]);
        System.arraycopy("AVI ".getBytes(StandardCharsets.US_ASCII), 0, avi, 8, 4);
        byte[] float16 = wav(new byte[16]);
        float16[20] = 3; // IEEE float, but 16 bits per sample
        for (byte[] bytes : new byte[][]{mp3, avi, float16}) {
            assertFalse(new WavExtractor().sniff(new Input(bytes)));
            WavExtractor extractor = new WavExtractor();
            extractor.init(new Output());
            try {
                extractor.read(new Input(bytes), new PositionHolder());
                fail();
            } catch (ParserException expected) {
            }
        }
    }
}
