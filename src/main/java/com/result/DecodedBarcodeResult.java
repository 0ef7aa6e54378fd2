package com.result;

/**
 * What the history and detail screens show of a decoded text beside the text itself: the icon of
 * its type.
 */
public class DecodedBarcodeResult {

    private int type_image_recourceid;

    public DecodedBarcodeResult(int type_image_recourceid) {
        this.type_image_recourceid = type_image_recourceid;
    }

    public int getType_image_recourceid() {
        return type_image_recourceid;
    }
}
