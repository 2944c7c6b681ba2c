package com.peldevia.gekogear.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the pages that inflate getFragmentView(), bind it in bindRootView and then set up in
 * initFragment.
 */
public abstract class SBaseFragment extends Fragment {

    public abstract int getFragmentView();

    public abstract void bindRootView(View root);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getFragmentView(), container, false);
        bindRootView(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFragment();
    }

    protected void initFragment() {
    }
}
