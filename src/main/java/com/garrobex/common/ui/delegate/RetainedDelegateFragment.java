/*
 * Keeps an int id that survives recreation of the fragment and passes it to the provider each time
 * a delegate is requested. The id is random at construction, is written to the saved state, and is
 * replaced from that state in onCreate, so it holds its final value only after onCreate.
 */
package com.garrobex.common.ui.delegate;

import android.os.Bundle;

import java.util.UUID;

/**
 * Retained DelegateFragment
 */
public class RetainedDelegateFragment<T extends Delegate> extends DelegateFragment<RetainedDelegateFragment.DelegateProvider> {
  public interface DelegateProvider {
    public Delegate createDelegate(int uniqueId);
  }

  private int uniqueId = -1;

  public RetainedDelegateFragment() {
    super(DelegateProvider.class);
    // The hash of a random UUID is not guaranteed unique and may be negative.
    uniqueId = UUID.randomUUID().hashCode();
  }

  @SuppressWarnings("unchecked")
  public T getDelegate() {
    // The provider is asked again on every call. A null result becomes a NullPointerException,
    // which SearchFragment.onCreateView catches.
    final T retval = (T) getDelegateProvider().createDelegate(uniqueId);
    if (retval == null) throw new NullPointerException("DelegateProvider fails to return a valid Delegate!");
    return retval;
  }

  public int getUniqueId() {
    return uniqueId;
  }

  @Override
  public void onSaveInstanceState(final Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putInt("uuid", uniqueId);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      // Replaces the constructor's random id with the saved one, so the restored fragment asks the
      // provider with the same id as before.
      uniqueId = savedInstanceState.getInt("uuid");
    }
  }

}
