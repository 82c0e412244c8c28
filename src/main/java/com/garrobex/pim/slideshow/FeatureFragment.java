/*
 * Stores five parallel resource id lists in the fragment arguments. When the view is created, it
 * expands each feature's ids through Slideshow.buildSlideResources, joins the results per kind,
 * and builds a slideshow from them inside the inflated layout. A SlideController then links the
 * pager to the Skip and Next buttons. Callers reach it through getSlideController only after
 * onCreateView has run.
 */
package com.garrobex.pim.slideshow;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.contacts.R;
import com.garrobex.ui.slideshow.Slideshow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the slides of a list of features with Skip and Next buttons. Each feature gives a layout,
 * background, image, title and subtitle resource (0 for none), each a single resource, an array
 * or a theme attribute, as {@link Slideshow#buildSlideResources} takes them. A kind of resource
 * is given for every feature or for none, or the slideshow refuses the lists.
 */
public class FeatureFragment extends Fragment {

    /**
     * Argument keys in the order of newInstance's parameters, of Slideshow.buildSlideResources'
     * arguments and of the lists it returns, so an index i means the same kind of resource
     * everywhere.
     */
    private static final String[] ARG_KEYS =
            {"layouts", "backgrounds", "images", "titles", "subtitles"};

    /** Drives the slideshow; null until the view is created. */
    private SlideController slideController;

    /**
     * Creates a fragment for the given features; the five lists are parallel, one entry a feature.
     */
    public static FeatureFragment newInstance(final ArrayList<Integer> layouts,
                                              final ArrayList<Integer> backgrounds,
                                              final ArrayList<Integer> images,
                                              final ArrayList<Integer> titles,
                                              final ArrayList<Integer> subtitles) {
        final List<ArrayList<Integer>> lists =
                Arrays.asList(layouts, backgrounds, images, titles, subtitles);
        final Bundle args = new Bundle();

        // Arguments survive the fragment being recreated, so the lists are read back from them in
        // onCreateView instead of being kept in fields.
        for (int i = 0; i < ARG_KEYS.length; i++) {
            args.putIntegerArrayList(ARG_KEYS[i], lists.get(i));
        }
        final FeatureFragment fragment = new FeatureFragment();

        fragment.setArguments(args);
        return fragment;
    }

    public SlideController getSlideController() {
        return slideController;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.slideshow_feature_fragment, container, false);
        final Slideshow slideshow = new FeatureSlideshow(getContext(), buildSlideResources());

        // A view's state is saved and restored only when the view has an id, so the slideshow made
        // in code gets one before it is added.
        slideshow.setId(R.id.slideshow_pager);
        ((ViewGroup) root.findViewById(R.id.slideshow_container)).addView(slideshow,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        slideController = new SlideController(slideshow, root.findViewById(R.id.slideshow_skip),
                root.findViewById(R.id.slideshow_next));
        // Sets the buttons for the first slide: with a single slide, Next already reads Done and
        // Skip is hidden.
        slideController.refresh();
        return root;
    }

    /** @return The layout, background, image, title and subtitle lists of all the features' slides. */
    private List<List<Integer>> buildSlideResources() {
        final Bundle args = getArguments();
        final List<List<Integer>> slideResources = new ArrayList<>();

        for (final String key : ARG_KEYS) {
            slideResources.add(new ArrayList<Integer>());
        }
        // The feature count comes from the layouts list, so each of the other four lists needs at
        // least as many entries.
        final int numFeatures = args.getIntegerArrayList(ARG_KEYS[0]).size();

        for (int feature = 0; feature < numFeatures; feature++) {
            final int[] ids = new int[ARG_KEYS.length];

            for (int i = 0; i < ARG_KEYS.length; i++) {
                ids[i] = args.getIntegerArrayList(ARG_KEYS[i]).get(feature);
            }
            final List<List<Integer>> featureResources = Slideshow.buildSlideResources(
                    getContext(), ids[0], ids[1], ids[2], ids[3], ids[4]);

            for (int i = 0; i < ARG_KEYS.length; i++) {
                // Joins the lists per kind. If the first feature yields three entries in each list
                // and the second yields two, each combined list holds five, with the first
                // feature's entries first.
                slideResources.get(i).addAll(featureResources.get(i));
            }
        }
        return slideResources;
    }

    /** A slideshow made in code from resource lists. */
    private static final class FeatureSlideshow extends Slideshow {
        FeatureSlideshow(final Context context, final List<List<Integer>> slideResources) {
            // Attributes are null because the view is made in code; the resource lists are handed
            // over right after.
            super(context, null);
            resolveInitialResources(slideResources);
        }
    }
}
