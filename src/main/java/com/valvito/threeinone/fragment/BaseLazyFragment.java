/*
 * Base for pages built lazily by the shizhefei LazyFragment library. onCreateViewLazy sets the
 * layout named in initLayout as content, then calls init, initView and initEvent in that order,
 * and getView searches it with the library's findViewById. Unlike BaseFragment, onAttach stores
 * only the context and an ACache, so iCallback stays null unless a subclass assigns it.
 * setUnusualStatus reads its strings from the activity's resources and does no exception handling.
 */
package com.valvito.threeinone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.ACache;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.shizhefei.fragment.LazyFragment;

import java.util.ArrayList;

public abstract class BaseLazyFragment extends LazyFragment implements View.OnClickListener {
    protected int layoutId;
    protected FragmentChangeCallback iCallback;
    protected Context context;
    protected ACache aCache;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        aCache = ACache.get(context);
    }

    protected abstract void initLayout();

    protected abstract void initView();

    protected abstract void initEvent();

    protected void init() {

    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // Called by LazyFragment when it builds the view; initView must follow setContentView,
        // since getView searches that content.
        super.onCreateViewLazy(savedInstanceState);
        initLayout();
        setContentView(layoutId);
        init();
        initView();
        initEvent();
    }

    protected <T extends View> T getView(int id) {
        return getView(id, null, null, null);
    }

    protected <T extends View> T getView(int id, View.OnClickListener onClickListener) {
        return getView(id, onClickListener, null, null);
    }

    /**
     * The list is typed ArrayList<T>, so it must hold the found view's own type rather than a
     * supertype as in BaseFragment.
     */
    protected <T extends View> T getView(int id, ArrayList<T> views) {
        return getView(id, null, null, views);
    }

    protected <T extends View> T getView(int id, View.OnClickListener onClickListener, Object tag, ArrayList<T> views) {
        T t = (T) findViewById(id);
        // A missing id skips the listener instead of failing here.
        if (t != null && onClickListener != null) {
            t.setOnClickListener(onClickListener);
        }
        if (tag != null) {
            t.setTag(tag);
        }
        if (views != null) {
            views.add(t);
        }
        return t;
    }

    /**
     * Same three states as BaseFragment: 1 is the empty view, 2 the error view with refresh, and
     * any other value the normal view.
     */
    public void setUnusualStatus(int status) {
        ImageView imgUnusual = getView(R.id.img_unusual);
        View viewNormal = getView(R.id.view_normal);
        ImageView imgEmpty = getView(R.id.img_empty);
        TextView tvStatus = getView(R.id.tv_status);
        TextView btnRefresh = getView(R.id.btn_refresh, this);
        if (status == 1) {
            imgUnusual.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.GONE);
            viewNormal.setVisibility(View.GONE);
            imgEmpty.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.VISIBLE);
            // Needs an attached activity, since the string comes from getActivity().
            tvStatus.setText(getActivity().getResources().getString(R.string.unusul_status1));
        } else if (status == 2) {
            viewNormal.setVisibility(View.GONE);
            imgUnusual.setVisibility(View.VISIBLE);
            btnRefresh.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.VISIBLE);
            imgEmpty.setVisibility(View.GONE);
            tvStatus.setText(getActivity().getResources().getString(R.string.unusul_status2));
        } else {
            viewNormal.setVisibility(View.VISIBLE);
            imgEmpty.setVisibility(View.GONE);
            imgUnusual.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
        }
    }
}
