/*
 * Reads a QR from the fragment's arguments and fills the detail layout with its content, its
 * format and its date. The date is qr_date in milliseconds, in the default locale's date-time
 * format. The type icon comes from wrapping the content in a zxing Result and passing that to
 * ResultHandlerFactory.
 */
package com.mivolia.qrcodescanner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.mivolia.qrcodescanner.R;
import com.mivolia.qrcodescanner.model.QR;
import com.result.ResultHandlerFactory;

import java.text.DateFormat;
import java.util.Date;

/**
 * One scan, read from the "qrmodel" argument: its text, format, time and type icon.
 */
public class Detail extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.detail, container, false);
        // The arguments must hold a QR under "qrmodel". With none, qr is null and the lines below
        // throw.
        QR qr = (QR) getArguments().getSerializable("qrmodel");
        // Only the text decides the icon, so this Result has no raw bytes, no points, no format
        // and a timestamp of 0.
        Result result = new Result(qr.getQr_content(), null, null, null, 0);

        ((TextView) mainView.findViewById(R.id.tv_detail_content)).setText(qr.getQr_content());
        ((TextView) mainView.findViewById(R.id.tv_detail_format)).setText(qr.getQr_format());
        ((TextView) mainView.findViewById(R.id.tv_detail_time))
                .setText(DateFormat.getDateTimeInstance().format(new Date(qr.getQr_date())));
        ((ImageView) mainView.findViewById(R.id.iv_detail_type)).setImageResource(
                ResultHandlerFactory.makeResultHandler(mActivity, result).getType_image_recourceid());
        return mainView;
    }
}
