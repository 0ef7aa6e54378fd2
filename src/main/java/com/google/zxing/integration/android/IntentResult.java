/*
 * Holds one scan's fields, all fixed at construction except the scan time, which a caller adds
 * afterwards through setTimestamp. Only contents, format, image path and time have getters, so the
 * raw bytes, orientation and error-correction level can be read only through toString.
 */
package com.google.zxing.integration.android;

/**
 * The project's own copy, in place of the library's class of this name: one scan result, read
 * from the result Intent, with the time it was scanned at.
 */
public final class IntentResult {

    private final String contents;
    private final String formatName;
    private final byte[] rawBytes;
    private final Integer orientation;
    private final String errorCorrectionLevel;
    private final String barcodeImagePath;
    /**
     * Neither final nor a constructor argument, so it reads 0 until setTimestamp is called.
     */
    private long timestamp;

    public IntentResult(String contents, String formatName, byte[] rawBytes, Integer orientation,
                        String errorCorrectionLevel, String barcodeImagePath) {
        this.contents = contents;
        this.formatName = formatName;
        this.rawBytes = rawBytes;
        this.orientation = orientation;
        this.errorCorrectionLevel = errorCorrectionLevel;
        this.barcodeImagePath = barcodeImagePath;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }

    public String getBarcodeImagePath() {
        return barcodeImagePath;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Prints only the length of the raw bytes, with 0 for null: a 3-byte array shows as "raw
        // bytes: 3". Null strings and a null orientation print as the word null.
        return "Format: " + formatName + ", contents: " + contents + ", raw bytes: "
                + (rawBytes == null ? 0 : rawBytes.length) + ", orientation: " + orientation
                + ", EC level: " + errorCorrectionLevel + ", image: " + barcodeImagePath
                + ", time: " + timestamp;
    }
}
