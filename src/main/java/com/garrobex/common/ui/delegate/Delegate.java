package com.garrobex.common.ui.delegate;

/**
 * What a host hands a {@link DelegateFragment} to act for it: a controller of the fragment.
 */
public interface Delegate {
}
