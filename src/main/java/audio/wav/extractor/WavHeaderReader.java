package audio.wav.extractor;

import android.media.AudioFormat;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads a RIFF/WAVE header: "RIFF", size, "WAVE", then chunks of id (4 bytes), little-endian size
 * (4 bytes) and data padded to an even length. The "fmt " chunk gives the sample format, the "data"
 * chunk holds the samples.
 */
final class WavHeaderReader {

    private static final int TYPE_PCM = 1;
    private static final int TYPE_FLOAT = 3;
    private static final int TYPE_EXTENSIBLE = 0xFFFE;

    private WavHeaderReader() {
    }

    /**
     * Peeks (consumes nothing) from the read position, which must be the start of the file, up to
     * the "fmt " chunk. Returns null when the input is not a WAV file of PCM samples.
     */
    static WavHeader readHeader(ExtractorInput input) throws IOException, InterruptedException {
        input.resetPeekPosition();
        // 26 bytes hold the 16-byte fmt body plus the 10 extensible bytes peeked at offsets
        // 16..25.
        byte[] bytes = new byte[26];
        // The 12-byte RIFF header: "RIFF", a size that is not read, then "WAVE".
        input.peekFully(bytes, 0, 12);
        if (!id(bytes, 0).equals("RIFF") || !id(bytes, 8).equals("WAVE")) {
            return null;
        }
        input.peekFully(bytes, 0, 8);
        // The only way out is finding "fmt "; input without one ends in peekFully's end-of-input
        // failure.
        while (!id(bytes, 0).equals("fmt ")) {
            // The chunk's 8-byte header is already peeked, so only its padded body is skipped.
            input.advancePeekPosition((int) paddedSize(bytes));
            input.peekFully(bytes, 0, 8);
        }
        // Taken before bytes is overwritten by the fmt body.
        long fmtSize = paddedSize(bytes);
        // Layout: type at 0-1, channels 2-3, sample rate 4-7, byte rate 8-11 (not read), block
        // align 12-13, bits per sample 14-15.
        input.peekFully(bytes, 0, 16);
        int type = readShort(bytes, 0);
        int channels = readShort(bytes, 2);
        int sampleRate = (int) readInt(bytes, 4);
        int blockAlign = readShort(bytes, 12);
        int bits = readShort(bytes, 14);
        // A shorter extensible chunk keeps TYPE_EXTENSIBLE, which is then treated as integer PCM.
        if (type == TYPE_EXTENSIBLE && fmtSize >= 26) {
            // The real type is the start of the sub-format GUID, 24 bytes into the chunk.
            input.peekFully(bytes, 16, 10);
            type = readShort(bytes, 24);
        }
        int encoding = AudioFormat.ENCODING_INVALID;
        if (type == TYPE_PCM || type == TYPE_EXTENSIBLE) {
            encoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : bits == 16 ? AudioFormat.ENCODING_PCM_16BIT
                    : bits == 24 ? AudioFormat.ENCODING_PCM_24BIT_PACKED : bits == 32 ? AudioFormat.ENCODING_PCM_32BIT
                    : AudioFormat.ENCODING_INVALID;
        } else if (type == TYPE_FLOAT && bits == 32) {
            encoding = AudioFormat.ENCODING_PCM_FLOAT;
        }
        // Block align must equal whole bytes for all channels, for example 2 channels * 16 bits /
        // 8 = 4. Together with the zero and rate checks this keeps WavHeader's divisions defined;
        // a rate of 2^31 or more turns negative in the cast and is rejected.
        if (encoding == AudioFormat.ENCODING_INVALID || sampleRate <= 0 || blockAlign == 0
                || blockAlign != channels * bits / 8) {
            return null;
        }
        return new WavHeader(channels, sampleRate, blockAlign, encoding);
    }

    /**
     * Skips from the start of the file to the first sample of the "data" chunk and records the
     * chunk's start and size in the header.
     */
    static void skipToData(ExtractorInput input, WavHeader header) throws IOException, InterruptedException {
        // Drops what readHeader peeked. From here bytes are consumed, not peeked.
        input.resetPeekPosition();
        // The RIFF header is skipped unchecked; readHeader must already have accepted this input.
        input.skipFully(12);
        byte[] chunk = new byte[8];
        input.peekFully(chunk, 0, 8);
        while (!id(chunk, 0).equals("data")) {
            // Skips whole chunks, fmt included: the 8-byte header plus the padded body.
            input.skipFully(8 + (int) paddedSize(chunk));
            input.peekFully(chunk, 0, 8);
        }
        input.skipFully(8);
        // The position is now the first sample. The size is the unpadded, unsigned chunk size, so
        // bytes FF FF FF FF read as 4294967295, not -1.
        header.setDataBounds(input.getPosition(), readInt(chunk, 4));
    }

    private static String id(byte[] bytes, int offset) {
        return new String(bytes, offset, 4, StandardCharsets.US_ASCII);
    }

    /** The size of the chunk whose 8-byte header is at the start of bytes, padded to even. */
    private static long paddedSize(byte[] chunkHeader) {
        long size = readInt(chunkHeader, 4);
        // For example 11 becomes 12, and 12 stays 12.
        return size + (size & 1);
    }

    private static int readShort(byte[] bytes, int offset) {
        // Little-endian and unsigned (0..65535); for example bytes 0x10 0x00 give 16.
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8;
    }

    private static long readInt(byte[] bytes, int offset) {
        // Unsigned 32-bit in a long, so sizes of 2 GB and over stay positive.
        return readShort(bytes, offset) | (long) readShort(bytes, offset + 2) << 16;
    }
}
