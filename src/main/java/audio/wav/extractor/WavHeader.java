package audio.wav.extractor;

/**
 * The sample format of a WAV file (its "fmt " chunk) and where its "data" chunk lies. Converts
 * between media times and byte positions in the data.
 */
final class WavHeader {

    private final int channels;
    private final int sampleRate;
    private final int blockAlign;
    private final int encoding;
    /**
     * 0 until setDataBounds; hasDataStartPosition relies on that.
     */
    private long dataStartPosition;
    private long dataSize;

    WavHeader(int channels, int sampleRate, int blockAlign, int encoding) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.blockAlign = blockAlign;
        this.encoding = encoding;
    }

    void setDataBounds(long dataStartPosition, long dataSize) {
        this.dataStartPosition = dataStartPosition;
        this.dataSize = dataSize;
    }

    /** The data never starts at byte 0 (the RIFF header comes first), so 0 means not yet known. */
    boolean hasDataStartPosition() {
        return dataStartPosition != 0;
    }

    int getChannels() {
        return channels;
    }

    int getSampleRate() {
        return sampleRate;
    }

    /** Bytes per frame: one sample of every channel. */
    int getBlockAlign() {
        return blockAlign;
    }

    /** The PCM encoding, as an {@link android.media.AudioFormat} ENCODING_PCM_* constant. */
    int getEncoding() {
        return encoding;
    }

    /** Bits per second. */
    int getBitrate() {
        // For example 44100 Hz with blockAlign 4 (16-bit stereo) gives 44100 * 4 * 8 = 1411200.
        return sampleRate * blockAlign * 8;
    }

    long getDurationUs() {
        // Whole frames first, so a trailing partial frame is dropped. For example 176402 bytes / 4
        // = 44100 frames, and 44100 * 1000000 / 44100 = 1000000 us.
        return dataSize / blockAlign * 1000000L / sampleRate;
    }

    /** The time of the frame at this byte position of the input. */
    long getTimeUs(long position) {
        // A position inside a frame rounds down to that frame's start. For example start 44,
        // position 88244 gives 22050 frames, which is 500000 us at 44100 Hz.
        return (position - dataStartPosition) / blockAlign * 1000000L / sampleRate;
    }

    /** The byte position of the frame playing at timeUs, kept within the data. */
    long getBytePosition(long timeUs) {
        // For example 500000 us at 44100 Hz is 22050 frames, and with blockAlign 4 that is 88200
        // bytes.
        long offset = timeUs * sampleRate / 1000000L * blockAlign;
        // Clamped to the start of the last whole frame, for example at most 176396 for 176400
        // bytes; if dataSize is under one frame the result is dataStartPosition.
        return dataStartPosition + Math.max(0, Math.min(offset, dataSize - blockAlign));
    }
}
