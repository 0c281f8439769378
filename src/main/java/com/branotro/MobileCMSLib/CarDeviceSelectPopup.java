/*
 * A PopupWindow subclass that only passes its content view, size and focus flag on to PopupWindow.
 */
package com.branotro.MobileCMSLib;

import android.view.View;
import android.widget.PopupWindow;

public class CarDeviceSelectPopup extends PopupWindow {

	public CarDeviceSelectPopup(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
	}

}
