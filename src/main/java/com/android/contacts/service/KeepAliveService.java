/*
 * Service that takes all of its behavior from BaseKeepAliveService and adds nothing.
 */
package com.android.contacts.service;

import com.shared.common.util.BaseKeepAliveService;

public class KeepAliveService extends BaseKeepAliveService {}
