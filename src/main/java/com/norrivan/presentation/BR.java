/*
 * Integer ids for binding variables, matched by setVariable and convertBrIdToString.
 */
package com.norrivan.presentation;

public class BR {
    public static final int _all = 0;
    public static final int viewModel = 1;
}
