package com.lanrero.framework.adapter;

import com.lanrero.framework.listener.SimpleTextWatcher;

/**
 * The empty TextWatcher under the name EditWorksView uses: subclasses override only the callbacks
 * they need.
 */
public abstract class AdapterTextWatcher extends SimpleTextWatcher {
}
