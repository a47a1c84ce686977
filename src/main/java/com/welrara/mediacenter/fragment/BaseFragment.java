/*
 * Inflates the layout a subclass names in getLayoutRes and has xUtils fill its @ViewInject fields
 * from that view, so those fields are set once onCreateView returns.
 */
package com.welrara.mediacenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        View view = inflater.inflate(getLayoutRes(), container, false);
        x.view().inject(this, view);
        return view;
    }
    public abstract int getLayoutRes();
}
