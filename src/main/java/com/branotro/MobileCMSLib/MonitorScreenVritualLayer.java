/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.branotro.MobileCMSLib;

public class MonitorScreenVritualLayer {
}
