/*
 * A plain record of one scan, filled through setters one field at a time. It is Serializable so
 * that it can travel in a fragment's argument Bundle.
 */
package com.mivolia.qrcodescanner.model;

import java.io.Serializable;

/**
 * One scan: its text, barcode format, time in milliseconds and image path. Passed to Detail as
 * the "qrmodel" argument.
 */
public class QR implements Serializable {

    private String qr_content;
    private String qr_format;
    /**
     * Milliseconds, since Detail passes it straight to new Date.
     */
    private long qr_date;
    private String qr_image;
    private boolean selected;
    /**
     * A public field with no accessor, separate from selected. Like every other field here it is
     * serialized with the object.
     */
    public boolean isChecked;

    public String getQr_content() {
        return qr_content;
    }

    public void setQr_content(String qr_content) {
        this.qr_content = qr_content;
    }

    public String getQr_format() {
        return qr_format;
    }

    public void setQr_format(String qr_format) {
        this.qr_format = qr_format;
    }

    public long getQr_date() {
        return qr_date;
    }

    public void setQr_date(long qr_date) {
        this.qr_date = qr_date;
    }

    public String getQr_image() {
        return qr_image;
    }

    public void setQr_image(String qr_image) {
        this.qr_image = qr_image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
