/*
 * Reads a WAV stream for the ExoPlayer extraction pipeline, exposing one raw-audio track and
 * acting as its own seek map. The first read parses the header and publishes the track format,
 * then skips to the data chunk and registers this object as the seek map. Later reads pull up to
 * 32 KiB of payload and emit it as samples made only of whole frames. getDurationUs and
 * getPositionForTimeUs use the header that read parses.
 */
package audio.wav.extractor;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;

import java.io.IOException;

/**
 * Facilitates the extraction of data from the WAV container format.
 */
public final class WavExtractor implements Extractor, SeekMap {

    /**
     * Factory for {@link WavExtractor} instances.
     */
    public static final ExtractorsFactory FACTORY = new ExtractorsFactory() {
        @Override
        public Extractor[] createExtractors() {
            return new Extractor[]{new WavExtractor()};
        }
    };

    private ExtractorOutput output;
    private TrackOutput trackOutput;
    private WavHeader header;
    /**
     * Bytes in one frame across all channels, taken from the header's block align; samples are cut
     * on this boundary.
     */
    private int bytesPerFrame;
    /**
     * Bytes appended to the track but not yet committed by sampleMetadata; after each read fewer
     * than one frame's worth remain.
     */
    private int bufferedBytes;

    @Override
    public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
        return WavHeaderReader.readHeader(input) != null;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public long getPositionForTimeUs(long timeUs) {
        return header.getBytePosition(timeUs);
    }

    @Override
    public void init(ExtractorOutput output) {
        this.output = output;
        // A single track with id 0 is declared and endTracks is called at once, since no other
        // track is exposed.
        this.trackOutput = output.track(0);
        this.header = null;
        output.endTracks();
    }

    @Override
    public void seek(long position, long timeUs) {
        // Resetting the pending count drops the bytes appended but not committed before the jump.
        bufferedBytes = 0;
    }

    @Override
    public void release() {
        // Do nothing
    }

    @Override
    public long getDurationUs() {
        return header.getDurationUs();
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException {
        if (header == null) {
            header = WavHeaderReader.readHeader(input);
            if (header == null) {
                // Should only happen if the media wasn't sniffed.
                throw new ParserException("Unsupported or unrecognized wav header.");
            }
            // The format takes bitrate, channel count, sample rate and encoding from the header,
            // with a 32 KiB maximum input size that matches the read limit below.
            Format format = Format.createAudioSampleFormat(null, "audio/raw", null,
                    header.getBitrate(), 32 * 1024, header.getChannels(), header.getSampleRate(),
                    header.getEncoding(), null, null, 0, null);
            trackOutput.format(format);
            bytesPerFrame = header.getBlockAlign();
        }
        // The skip to the data chunk happens until its start position is recorded, and the seek
        // map is published only after that.
        if (!header.hasDataStartPosition()) {
            WavHeaderReader.skipToData(input, header);
            output.seekMap(this);
        }
        // Requests at most 32 KiB minus the pending bytes, so one sample never exceeds the
        // declared maximum; -1 means the input has ended.
        int bytesAppended = trackOutput.sampleData(input, 32 * 1024 - bufferedBytes, true);
        if (bytesAppended != -1) {
            bufferedBytes += bytesAppended;
        }
        // Append extracted chunks to tracks.
        int bufferedFrames = bufferedBytes / bytesPerFrame;
        // Only whole frames are committed, e.g. with 4-byte frames and 10 pending bytes, 8 bytes
        // form two frames and 2 are carried over.
        if (bufferedFrames > 0) {
            // The sample time comes from the byte where the pending data began, which is the
            // current position minus the pending bytes.
            long timeUs = header.getTimeUs(input.getPosition() - bufferedBytes);
            int size = bufferedFrames * bytesPerFrame;
            bufferedBytes -= size;
            // Flag 1 marks a key frame, and the offset tells the track that the last bufferedBytes
            // appended belong to the next sample.
            trackOutput.sampleMetadata(timeUs, 1, size, bufferedBytes, null);
        }
        // Returning -1 ends extraction, while 0 asks the caller to call read again.
        return bytesAppended == -1 ? -1 : 0;
    }

}
