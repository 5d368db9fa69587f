/*
 * Three constant arrays of attribute ids, each kept in ascending order; the id 2130903216 appears
 * in both ATTRS_FIRST and ATTRS_SECOND.
 */
package com.welnolix.background.remover;

/**
 * Styleable attribute arrays.
 */
public final class Styleables {
    public static final int[] ATTRS_FIRST = {2130903131, 2130903216,
        2130903451, 2130903662};
    
    public static final int[] ATTRS_SECOND = {2130903130, 2130903149,
            2130903216, 2130903707, 2130903796, 2130903797,
            2130903904, 2130903915};

    public static final int[] ATTRS_THIRD = {2130903752, 2130903753};
}
