/*
 * Four monitor screen layout constants, Full through FourByFour, in declaration order.
 */
package com.branotro.MobileCMSLib;

public enum MonitorScreenLayout {
	Full,
	TwoByTwo,
	ThreeByThree,
	FourByFour
};
