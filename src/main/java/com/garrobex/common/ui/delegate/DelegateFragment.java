/*
 * Finds the object that acts for a fragment. It checks the parent fragment, the target fragment
 * and the activity, in that order, against a class given at construction.
 */
package com.garrobex.common.ui.delegate;

import android.app.Fragment;

/**
 * A fragment that gets its delegate from a provider of type P: its parent fragment, its target
 * fragment or its activity, the first of them that is one.
 */
public class DelegateFragment<P> extends Fragment {
    private final Class<P> providerClass;

    public DelegateFragment(Class<P> providerClass) {
        this.providerClass = providerClass;
    }

    public P getDelegateProvider() {
        // A parent fragment of type P wins over a target fragment or activity that is also one.
        // Null hosts fail isInstance and are skipped.
        for (Object host : new Object[] {getParentFragment(), getTargetFragment(), getActivity()}) {
            if (providerClass.isInstance(host)) {
                return providerClass.cast(host);
            }
        }
        // Thrown when no host is a P, for example before the fragment is attached and with no
        // target set.
        throw new IllegalStateException(getClass().getSimpleName() + " has no "
                + providerClass.getSimpleName());
    }
}
