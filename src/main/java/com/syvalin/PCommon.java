/*
 * Declares an empty public class with no fields or methods.
 */
package com.syvalin;

public class PCommon {
}
