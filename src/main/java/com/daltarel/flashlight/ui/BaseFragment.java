/*
 * Base for the app's fragments. onCreate calls initFromArguments, then onCreateView builds the
 * view with createContentView and hands it to onViewCreated before returning it, so subclasses
 * read their arguments before any view work. The one-argument onViewCreated is a separate abstract
 * hook that overloads the framework's two-argument method.
 */
package com.daltarel.flashlight.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen's fragment: reads its arguments when created, then builds and sets up its view.
 */
public abstract class BaseFragment extends Fragment {

    /** Whether the screen shows an ad banner; none does. */
    protected boolean needsAdBanner() {
        return false;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onViewCreated(View rootView);

    protected abstract void initFromArguments();

    /**
     * True when the fragment took the back press.
     */
    public boolean handleBackPressed() {
        // Returning false lets the activity handle the back press; subclasses override this to
        // take it.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFromArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(inflater, container, savedInstanceState);
        onViewCreated(view);
        return view;
    }
}
