package com.norveno.tefmo.amps.HelpdeskActivity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The "My Desk" tab of the call-log screens, shown in the same frame as MyCallFragment. Its
 * content is not defined anywhere, so it shows an empty view.
 */
public class DeskFragment extends Fragment {

    public DeskFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A bare FrameLayout on the inflater's context. It is not added to container, because the
        // fragment manager attaches the returned view itself.
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Marks the activities that host this fragment. It has no methods, and the host is not
     * required to implement it.
     */
    public interface DeskListener {
    }
}
