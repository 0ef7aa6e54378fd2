/*
 * Maps a zxing Result to a DecodedBarcodeResult that holds one drawable id. ResultParser parses
 * the text, and the type it reports selects the icon.
 */
package com.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.mivolia.qrcodescanner.R;

/**
 * Parses a scanned text with zxing's ResultParser and gives the icon of its type.
 */
public final class ResultHandlerFactory {

    /**
     * A private constructor, so no instance can be made and only the static method is used.
     */
    private ResultHandlerFactory() {
    }

    public static DecodedBarcodeResult makeResultHandler(Activity activity, Result rawResult) {
        switch (ResultParser.parseResult(rawResult).getType()) {
            case URI:
                return new DecodedBarcodeResult(R.drawable.ic_type_url);
            case EMAIL_ADDRESS:
                return new DecodedBarcodeResult(R.drawable.ic_type_email);
            case TEL:
                return new DecodedBarcodeResult(R.drawable.ic_type_phone);
            case SMS:
                return new DecodedBarcodeResult(R.drawable.ic_type_sms);
            case GEO:
                return new DecodedBarcodeResult(R.drawable.ic_type_geo);
            case WIFI:
                return new DecodedBarcodeResult(R.drawable.ic_type_wifi);
            case ADDRESSBOOK:
                return new DecodedBarcodeResult(R.drawable.ic_type_contact);
            case CALENDAR:
                return new DecodedBarcodeResult(R.drawable.ic_type_event);
            // Product codes and book numbers share one icon. Which of the two ResultParser reports
            // does not matter here.
            case PRODUCT:
            case ISBN:
                return new DecodedBarcodeResult(R.drawable.ic_type_product);
            // Any type not listed above, plain text among them, gets the text icon.
            default:
                return new DecodedBarcodeResult(R.drawable.ic_type_text);
        }
    }
}
