/*
 * A fragment returns true from onBackPressed when it used the press.
 */
package com.obbedex.services.core;

public interface FragmentBackHandler {
    boolean onBackPressed();
}
