/*
 * Feeds a list of saved QR records into a list view, one row per record. getView reuses recycled
 * rows through a ViewHolder kept in the view's tag, shades rows whose record is selected, and
 * shows the content with its age as relative time. The icon comes from wrapping the stored text in
 * a zxing Result and asking ResultHandlerFactory for a handler. The adapter keeps the caller's
 * list rather than a copy, so changes to that list appear on the next redraw.
 */
package com.mivolia.qrcodescanner;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.mivolia.qrcodescanner.model.QR;
import com.mivolia.qrcodescanner.utils.Time;
import com.result.DecodedBarcodeResult;
import com.result.ResultHandlerFactory;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    ArrayList<QR> historylist = new ArrayList<>();
    ViewHolder holder;
    QR qr = new QR();
    Activity act;

    /*
    *
    * Initialize the inflater through the constructor.
    * */
    public HistoryAdapter(Activity activity, Context context, ArrayList<QR> historyList) {

        act = activity;
        mContext = context;
        // Holds the caller's list itself, so both sides see the same entries.
        this.historylist = historyList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return historylist.size();
    }

    @Override
    public Object getItem(int i) {
        return historylist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means no recycled row exists yet, so one is inflated and its views
        // are looked up once.
        if (convertView == null) {
            holder = new ViewHolder();

            // Passing false lets the parent supply layout parameters without attaching the row,
            // which the list does itself.
            convertView = mInflater.inflate(R.layout.history, parent, false);
            holder.ivType = (ImageView) convertView.findViewById(R.id.ivhistory);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvhistory);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tvhistorytime);
            holder.llmain = (LinearLayout) convertView.findViewById(R.id.llmain);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The shared qr field is overwritten for the row being drawn on every call.
        qr = historylist.get(position);

        // Each branch sets a color, so a recycled row never keeps a previous record's highlight.
        if (qr.isSelected()) {
            holder.llmain.setBackgroundColor(ContextCompat.getColor(mContext, R.color.about));
        } else {
            holder.llmain.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        }

        // Only the text is stored, so the Result carries no raw bytes, points or format, and the
        // row's type is judged from the content alone.
        Result result = new Result(qr.getQr_content(), null, null, null, 0);
        DecodedBarcodeResult finalResult = ResultHandlerFactory.makeResultHandler(act, result);

        holder.tvTitle.setText(qr.getQr_content());
        holder.tvDescription.setText(Time.getTimeAgo(qr.getQr_date(), mContext));
        // The icon resource is chosen by the handler made for this content.
        holder.ivType.setImageResource(finalResult.getType_image_recourceid());

        return convertView;
    }

    QR getProduct(int position) {
        return ((QR) getItem(position));
    }

    /**
     * Filters on the isChecked field, which is separate from the isSelected flag that drives row
     * color.
     */
    ArrayList<QR> getisChecked() {
        ArrayList<QR> isChecked = new ArrayList<>();
        for (QR p : historylist) {
            if (p.isChecked)
                isChecked.add(p);
        }
        return isChecked;
    }

    public class ViewHolder {
        ImageView ivType;
        TextView tvTitle, tvDescription;
        LinearLayout llmain;
        AppCompatCheckBox checkBox;
    }

}
