/*
 * Shows the stored scan history as a list. The user can open one entry in a Detail fragment, mark
 * several entries for deletion, or clear the whole history after a confirmation. historyList, the
 * adapter and isInSelectionMode are shared by the click listeners and the menu handler. Each
 * toggle flips a QR's selected flag in historyList, then tells the adapter to redraw. Opening an
 * entry goes through showads, which may show an interstitial first; in that case the Detail push
 * happens in the ad's close listener.
 */
package com.mivolia.qrcodescanner.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mivolia.qrcodescanner.DatabaseHelper;
import com.mivolia.qrcodescanner.HistoryAdapter;
import com.mivolia.qrcodescanner.R;
import com.mivolia.qrcodescanner.model.QR;

import java.util.ArrayList;

public class History extends BaseFragment {

    View mainView;
    DatabaseHelper databaseHelper;
    /**
     * setValues and the delete path replace this list with databaseHelper.getData(), so each of
     * them builds a new adapter. clearAll empties the list in place and only notifies the existing
     * adapter.
     */
    ArrayList<QR> historyList = new ArrayList<>();
    HistoryAdapter adapter;


    ListView lvHistory;
    TextView tvNoRecords;
    /**
     * True while at least one row is marked. It decides whether a tap toggles a row or opens it,
     * and whether the menu item deletes the marked rows or offers to clear everything.
     */
    boolean isInSelectionMode = false;
    private AdView mAdView;
    InterstitialAd mInterstitialAd;
    /**
     * A long click toggles the row's selection. Selection mode holds while any row is selected and
     * ends when none is.
     */
    AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {
        // The mode is recomputed from the count after every toggle. With two rows marked,
        // long-clicking one leaves one marked and the mode on; long-clicking the last marked row
        // turns the mode off. Returning true consumes the long click, so no normal click follows
        // it.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (historyList.get(position).isSelected()) {
                historyList.get(position).setSelected(false);
            } else {
                historyList.get(position).setSelected(true);
            }
            if (getSelectedCount() > 0) {
                startSelectionMode();
            } else {
                closeSelectionMode();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In selection mode a tap only toggles the row. It can end the mode when the last mark
            // is cleared, but it never starts the mode; only a long click does that.
            if (isInSelectionMode) {
                if (historyList.get(position).isSelected()) {
                    historyList.get(position).setSelected(false);

                } else {
                    historyList.get(position).setSelected(true);
                }
                if (getSelectedCount() == 0) {
                    closeSelectionMode();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {

                // Outside selection mode, the tapped QR is handed to Detail as the serializable
                // "qrmodel" argument.
                QR mQr = historyList.get(position);

                Bundle b_detail = new Bundle();
                b_detail.putSerializable("qrmodel", mQr);

                final Detail detailFragment = new Detail();
                detailFragment.setArguments(b_detail);
                // If the ad is ready, showads shows it and the listener below pushes Detail when
                // it closes; otherwise showads pushes Detail at once.
                showads(mActivity.mCurrent, detailFragment, 1, true);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                        // A shown interstitial is used up, so the next one is requested before
                        // moving on to Detail.
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        mActivity.pushFragments(mActivity.mCurrent, detailFragment, 1, true);
                    }
                });

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so view lookup, ad setup, binding and the
        // DatabaseHelper happen only once. setValues, the menu and the toolbar are redone on every
        // call, so the list is reread each time the view is shown.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.history_fragment, container, false);
            lvHistory = (ListView) mainView.findViewById(R.id.fragment_history_lv_history);
            tvNoRecords = (TextView) mainView.findViewById(R.id.fragment_history_tv_no_record_found);
            MobileAds.initialize(mActivity.getApplicationContext(), getString(R.string.appid));
            mAdView = (AdView) mainView.findViewById(R.id.adViewhis);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            mInterstitialAd = new InterstitialAd(mActivity);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());


            // Fills the inherited toolbar and tvTitle, which setUpToolbar uses below.
            ButterKnife.bind(this, mainView);
            databaseHelper = new DatabaseHelper(mActivity);
        }

        setValues();
        setHasOptionsMenu(true);
        setUpToolbar();
        return mainView;
    }

    private void setUpToolbar() {
        mActivity.setSupportActionBar(toolbar);
        mActivity.getSupportActionBar().show();
        // The title goes into tvTitle rather than the action bar. That is why the bar's own title
        // is turned off below, and the home button gets a menu icon that opens the drawer.
        tvTitle.setText(R.string.nav_history);
        ActionBar ab = mActivity.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mActivity.openDrawer();
                break;
            case R.id.menu_history:
                // Outside selection mode, the item offers to clear all history, and only when
                // there is something to clear. Inside selection mode, it deletes just the marked
                // rows.
                if (!isInSelectionMode) {
                    if (historyList.size() > 0) showConfirmationForClearAllHistory();
                } else {
                    for (QR model : historyList) {
                        if (model.isSelected()) {
                            // Rows are identified to deleteRecord by their content text, not by
                            // position.
                            databaseHelper.deleteRecord(model.getQr_content());
                        }
                    }
                    // A fresh read replaces the list object, so the adapter is rebuilt at the end
                    // rather than notified.
                    historyList = databaseHelper.getData();
                    closeSelectionMode();
                    if (historyList.size() > 0) {
                        lvHistory.setVisibility(View.VISIBLE);
                        tvNoRecords.setVisibility(View.GONE);
                    } else {
                        lvHistory.setVisibility(View.GONE);
                        tvNoRecords.setVisibility(View.VISIBLE);
                    }
                    adapter = new HistoryAdapter(mActivity, mContext, historyList);
                    lvHistory.setAdapter(adapter);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empties the database and the shared list in place, so notifying the existing adapter is
     * enough. The list is then hidden and the empty message shown.
     */
    private void clearAll() {
        databaseHelper.ClearData();
        lvHistory.setVisibility(View.GONE);
        tvNoRecords.setVisibility(View.VISIBLE);
        tvNoRecords.setText("No Records");
        historyList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    private void setValues() {
        // The list is reread from the database on every call. With an empty result the list is
        // hidden and neither click listener is attached, so rows get listeners only from a call
        // that finds records.
        if (databaseHelper != null) historyList = databaseHelper.getData();
        if (historyList.size() > 0) {
            lvHistory.setVisibility(View.VISIBLE);
            tvNoRecords.setVisibility(View.GONE);
            adapter = new HistoryAdapter(mActivity, mContext, historyList);
            lvHistory.setAdapter(adapter);
            lvHistory.setOnItemClickListener(onItemClickListener);
            lvHistory.setOnItemLongClickListener(onItemLongClick);
        } else {
            lvHistory.setVisibility(View.GONE);
            tvNoRecords.setVisibility(View.VISIBLE);
            tvNoRecords.setText("No Records");
        }
    }

    /**
     * Counts marked rows in one full pass; rows marked true, false, true give 2.
     */
    private int getSelectedCount() {
        int count = 0;
        for (QR model : historyList) {
            if (model.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets the flag that the listeners and the menu read, and colors the toolbar.
     */
    private void startSelectionMode() {
        isInSelectionMode = true;
        toolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_theme));
    }

    /**
     * Clears the flag, so taps open entries again and the menu item goes back to clear-all.
     */
    private void closeSelectionMode() {
        isInSelectionMode = false;
        toolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_theme));
    }

    /**
     * The dialog cannot be cancelled, so it closes only through Yes, which clears everything, or
     * No.
     */
    private void showConfirmationForClearAllHistory() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

        // set title
        alertDialogBuilder.setTitle(getString(R.string.app_name));

        // set dialog message
        alertDialogBuilder
                .setMessage("Clear History")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearAll();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onPause() {
        // The banner is paused before the superclass pause, resumed after the superclass resume
        // and destroyed with the fragment. Each step is skipped while no banner exists.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * If the interstitial has finished loading, it is shown and the caller's close listener pushes
     * the fragment later. Otherwise the fragment is pushed at once on the activity's current tab
     * with the values 1 and true.
     */
    public void showads(String tabId, Fragment fragment, int shouldAnimate, boolean shouldAdd) {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            mActivity.pushFragments(mActivity.mCurrent, fragment, 1, true);
        }
    }

}
