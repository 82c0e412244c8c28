/*
 * Content provider that takes all of its behavior from BaseKeepAliveProvider and adds nothing.
 */
package com.android.contacts.provider;

import com.shared.common.util.BaseKeepAliveProvider;

public class KeepAliveProvider extends BaseKeepAliveProvider {}
