/*
 * Base for full-screen pages: subclasses name a layout in initLayout, and onCreateView inflates it
 * and then calls init, initView and initEvent in that order. The getView helpers search that
 * inflated tree and can attach a click listener, a tag, or add the view to a list; subclasses pass
 * this to route clicks into their own onClick. setUnusualStatus switches a shared status area
 * between empty, error and normal states.
 */
package com.valvito.threeinone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.ACache;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Must be set by initLayout, because onCreateView inflates it immediately afterward.
     */
    protected int layoutId;
    protected View inflaterView;
    protected FragmentChangeCallback iCallback;
    protected Context context;
    protected ACache aCache;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        aCache = ACache.get(context);
        // A page the system restores is built by its no-argument constructor; its host is the
        // callback the other constructor is given.
        if (iCallback == null && context instanceof FragmentChangeCallback) {
            iCallback = (FragmentChangeCallback) context;
        }
    }

    protected abstract void initLayout();

    protected abstract void initView();

    protected abstract void initEvent();

    protected void init() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initLayout();
        inflaterView = inflater.inflate(layoutId, null);
        // initView comes after inflation because every getView call reads inflaterView; calling it
        // earlier would fail on a null tree.
        init();
        initView();
        initEvent();
        return inflaterView;
    }

    protected <T extends View> T getView(int id) {
        return getView(id, null, null, null);
    }

    protected <T extends View> T getView(int id, View.OnClickListener onClickListener) {
        return getView(id, onClickListener, null, null);
    }

    protected <T extends View> T getView(int id, ArrayList<? super T> views) {
        return getView(id, null, null, views);
    }

    protected <T extends View> T getView(int id, View.OnClickListener onClickListener, Object tag, ArrayList<? super T> views) {
        // Unchecked cast: the caller's target type decides T, so an id naming a different view
        // type fails with ClassCastException where the result is assigned.
        T t = (T) inflaterView.findViewById(id);
        // A listener or tag requires the id to exist in the layout, because t is used directly.
        if (onClickListener != null) {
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
     * Expects the layout to contain all five status views. Status 2 hides the normal view and
     * empty image and shows the error image, refresh button and text; 1 shows only the empty image
     * and text; any other value restores the normal view. Refresh button clicks come to this
     * fragment's onClick.
     */
    public void setUnusualStatus(int status) {
        ImageView imgUnusual = getView(R.id.img_unusual);
        View viewNormal = getView(R.id.view_normal);
        ImageView imgEmpty = getView(R.id.img_empty);
        TextView tvStatus = getView(R.id.tv_status);
        TextView btnRefresh = getView(R.id.btn_refresh, this);
        try {
            if (status == 1) {
                imgUnusual.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.GONE);
                viewNormal.setVisibility(View.GONE);
                imgEmpty.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(SyroraApplication.getStringResources(R.string.unusul_status1));
            } else if (status == 2) {
                viewNormal.setVisibility(View.GONE);
                imgUnusual.setVisibility(View.VISIBLE);
                btnRefresh.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
                imgEmpty.setVisibility(View.GONE);
                tvStatus.setText(SyroraApplication.getStringResources(R.string.unusul_status2));
            } else {
                viewNormal.setVisibility(View.VISIBLE);
                imgEmpty.setVisibility(View.GONE);
                imgUnusual.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.GONE);
                tvStatus.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
