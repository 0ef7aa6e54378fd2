/*
 * Base for the app's fragments. On attach it keeps the context, casts it to MainActivity when it
 * is an Activity, and opens a SessionManager on it, which subclasses use for stored flags. toolbar
 * and tvTitle are optional view fields that ButterKnife fills.
 */
package com.mivolia.qrcodescanner.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.mivolia.qrcodescanner.R;
import com.mivolia.qrcodescanner.activity.MainActivity;
import com.mivolia.qrcodescanner.utils.SessionManager;

public class BaseFragment extends Fragment {

    @Nullable
    @Bind(R.id.toolbar)
    protected Toolbar toolbar;
    @Nullable
    @Bind(R.id.toolbar_tv_title)
    protected TextView tvTitle;

    public View mainView;
    public Context mContext;
    public MainActivity mActivity;
    public SessionManager session;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (MainActivity) context;
        }
        mContext = context;
        session = new SessionManager(mContext);
    }

    /**
     * Returns false here; History overrides this method but keeps the same answer.
     */
    public boolean onBackPressed() {
        return false;
    }

}
