/*
 * Fragment for a network-check screen with two buttons. Retry starts SplashActivity and finishes
 * the host activity, so the user goes back through the splash flow; Exit only finishes the host
 * activity.
 */
package com.bradalio.radio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bradalio.radio.R;

public class InformationFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_information, container, false);

        Button btRetry = view.findViewById(R.id.buttonRetryCheckNetwork);
        btRetry.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        });

        Button btExit = view.findViewById(R.id.buttonExitCheckNetwork);
        btExit.setOnClickListener(v -> getActivity().finish());

        return view;
    }
}
