// Stand-in for ExoPlayer 2.x's Format (API 2.0-2.4, not served).
// The description of an audio track that an extractor hands to its TrackOutput; it only holds values.
package com.google.android.exoplayer2;

import java.util.List;

public final class Format {
    public final String id;
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int maxInputSize;
    public final int channelCount;
    public final int sampleRate;
    public final int pcmEncoding;
    public final List<byte[]> initializationData;
    public final int selectionFlags;
    public final String language;

    private Format(String id, String sampleMimeType, String codecs, int bitrate, int maxInputSize,
                   int channelCount, int sampleRate, int pcmEncoding, List<byte[]> initializationData,
                   int selectionFlags, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.maxInputSize = maxInputSize;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.pcmEncoding = pcmEncoding;
        this.initializationData = initializationData;
        this.selectionFlags = selectionFlags;
        this.language = language;
    }

    /** drmInitData: DRM is not supported here, callers pass null. */
    public static Format createAudioSampleFormat(String id, String sampleMimeType, String codecs,
                                                 int bitrate, int maxInputSize, int channelCount,
                                                 int sampleRate, int pcmEncoding,
                                                 List<byte[]> initializationData, Object drmInitData,
                                                 int selectionFlags, String language) {
        // The drmInitData argument is dropped here, while ExoPlayer's Format keeps it as a
        // DrmInitData field and also carries video and text fields this stub lacks.
        return new Format(id, sampleMimeType, codecs, bitrate, maxInputSize, channelCount, sampleRate,
                pcmEncoding, initializationData, selectionFlags, language);
    }
}
