/*
 * Builds the about screen by inflating its layout, showing the app's version name and passing a
 * fixed list of credit entries to an auto-scrolling scroll view once that view has been laid out.
 * Tapping the blend view acts as a back press on the host activity, and pausing the fragment stops
 * the scrolling.
 */
package com.vellavan.prestige.app.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.views.AutoScrollableScrollView;
import com.vellavan.prestige.app.views.CreditsElement;

import java.util.ArrayList;

public class AboutFragment extends Fragment implements View.OnTouchListener {

    private View blend;
    private AutoScrollableScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.about_dialog, container, false);

        scrollView = (AutoScrollableScrollView) rootView.findViewById(R.id.about_scrollview);
        TextView version = (TextView) rootView.findViewById(R.id.about_version);
        // The label reads "version " plus the package's version name, or "version ???" if the
        // package lookup fails.
        version.setText("version " + getAppBuildName(getActivity()));
        blend = rootView.findViewById(R.id.about_blend);

        // Declared final so the anonymous layout listener below can capture the list.
        final ArrayList<CreditsElement> creditsElements = new ArrayList<>();
        creditsElements.add(new CreditsElement(getActivity(), "GSON", "Google Inc.", "Apache License 2.0"));
        creditsElements.add(new CreditsElement(getActivity(), "Otto", "Square, Inc.", "Apache License 2.0"));
        creditsElements.add(new CreditsElement(getActivity(), "Universal Image Loader", "Peter Hollis", "Apache License 2.0"));
        creditsElements.add(new CreditsElement(getActivity(), "Joda Time Android", "Mark Fenwick", "Apache License 2.0"));
        creditsElements.add(new CreditsElement(getActivity(), "Circle Indicator", "nodeuser", "Apache License 2.0"));
        creditsElements.add(new CreditsElement(getActivity(), "Material Dialogs", "Owen Carter Bright", "The MIT License"));
        creditsElements.add(new CreditsElement(getActivity(), "Http Request", "Leo Marsh", "The MIT License"));

        // Credits are added once the scroll view has been laid out
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires on every layout pass, so the listener removes itself first;
                // otherwise each relayout would add the credits again.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.addElements(creditsElements);
            }
        });

        blend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets a tap on the blend close the screen the same way the back button does.
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    /**
     * Looks up this app's own package info with flags 0 and returns its versionName.
     */
    public static String getAppBuildName(Context context) {
        String appBuild;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appBuild = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup names the app's own package, and any NameNotFoundException is turned into
            // this placeholder instead of being thrown.
            appBuild = "???";
        }

        return appBuild;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch event this listener receives.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the automatic scroll so it does not keep running while the fragment is paused.
        scrollView.stopScroll();
    }
}
