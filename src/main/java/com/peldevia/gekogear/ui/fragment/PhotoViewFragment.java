/*
 * Displays one image in a zoomable PhotoView bound by ButterKnife, loaded by Glide from the path
 * that newInstance puts in the arguments. The host context gets a callback on each tap when it
 * implements OnFragmentInteractionListener. That reference lives from onAttach to onDetach, and
 * the view binding from onCreateView to onDestroyView.
 */
package com.peldevia.gekogear.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.peldevia.gekogear.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows one photo file, zoomable; a tap on it tells the activity (which goes back).
 */
public class PhotoViewFragment extends Fragment {
    private static final String ARG_PATH = "path";

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }

    PhotoView mPhotoView;

    private OnFragmentInteractionListener mListener;
    private Unbinder mUnbinder;

    public static PhotoViewFragment newInstance(String path) {
        PhotoViewFragment fragment = new PhotoViewFragment();
        Bundle args = new Bundle();
        // Kept in the arguments Bundle, which the framework restores when it recreates the
        // fragment, so onCreateView finds the path then too.
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts without the interface are accepted; taps then do nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_photo_view, container, false);
        // Sets mPhotoView, so it must come before the listener and Glide use it.
        mUnbinder = ButterKnife.bind(this, root);
        mPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (mListener != null) {
                    mListener.onFragmentInteraction();
                }
            }
        });
        Glide.with(this).load(getArguments().getString(ARG_PATH)).into(mPhotoView);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references bound in onCreateView once the view is gone.
        mUnbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
