package com.galvanor.wrongnote.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: keeps the host activity, then asks the subclass for its view and,
 * once the view exists, for its listeners.
 */
public abstract class EphoneBaseFragment extends Fragment {
    protected Activity hostActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hostActivity = getActivity();
        View view = createView();
        initListeners();
        return view;
    }

    protected abstract View createView();

    protected void initListeners() {
    }
}
