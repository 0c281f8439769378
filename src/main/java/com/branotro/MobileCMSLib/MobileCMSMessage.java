/*
 * Declares an empty class that has no fields or methods.
 */
package com.branotro.MobileCMSLib;

public class MobileCMSMessage {
}
