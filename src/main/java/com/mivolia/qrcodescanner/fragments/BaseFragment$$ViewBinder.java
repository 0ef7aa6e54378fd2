/*
 * Connects BaseFragment's toolbar and tvTitle fields to layout views for ButterKnife. bind looks
 * up each id as optional, so a layout that lacks one leaves that field null. unbind sets both
 * fields back to null.
 */
package com.mivolia.qrcodescanner.fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mivolia.qrcodescanner.R;

public class BaseFragment$$ViewBinder<T extends BaseFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findOptionalView(source, R.id.toolbar, null);
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        //noinspection ConstantConditions
        view = finder.findOptionalView(source, R.id.toolbar_tv_title, null);
        target.tvTitle = finder.castView(view, R.id.toolbar_tv_title, "field 'tvTitle'");
    }

    @Override
    public void unbind(T target) {
        target.toolbar = null;
        target.tvTitle = null;
    }
}
