/*
 * Launches the app through Host.launch, then prints the reached activity's class and title, the
 * adapter's row count, each laid-out row's title and detail, and the version label. It ends by
 * drawing the window's decor view into an ARGB bitmap and writing it as PNG.
 */
package com.velledex.EVMobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branotro.MobileCMSLib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start: launches the app as Android does, with Robolectric as the host, prints the screen it
 * reached with its rows and the app version, and writes a screenshot (target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Activity list = Host.launch();
        System.out.println("Screen: " + list.getClass().getSimpleName() + " \"" + list.getTitle() + "\"");
        ListView rows = list.findViewById(android.R.id.list);
        System.out.println("Rows: " + rows.getAdapter().getCount());
        // The adapter count can exceed the laid-out children, so only rows that have views are
        // printed.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.device_list_title)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.device_list_detail)).getText());
        }
        System.out.println("App version: " + ((TextView) list.findViewById(R.id.id_app_version)).getText());
        System.out.println("Screenshot: " + screenshot(list, "target/screenshot.png"));
    }

    public static String screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }
}
