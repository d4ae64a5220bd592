/*
 * Base fragment that keeps the inflater, container and host BaseActivity from onCreateView, so
 * subclasses can inflate with inflateLayout and look up views in rootView. A subclass's
 * onCreateView must call super first, because inflateLayout uses the stored inflater and
 * container.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    protected ViewGroup container;
    protected View rootView;
    protected LayoutInflater layoutInflater;
    protected BaseActivity activity;

    /**
     * Keeps the inflater and container for inflateLayout. rootView stays null until inflateLayout
     * runs, and findViewById and getRootView depend on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws ClassCastException if the host activity is not a BaseActivity.
        activity = (BaseActivity)getActivity();

        layoutInflater = inflater;
        this.container = container;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * activity is null until onCreateView has run.
     */
    public boolean isActivityDestroyed() {
        return activity.isDestroyed();
    }

    public void inflateLayout(int id) {
        // attachToRoot false only borrows layout params from container. The view appears only once
        // an onCreateView override returns it.
        rootView = layoutInflater.inflate(id, container, false);
    }

}
