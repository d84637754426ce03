/*
 * Launches MainActivity under Robolectric with the local site running. Each further START_URI
 * entry is fed to the running activity as a new intent. The decor view is then drawn to
 * target/start.png, and the web view's URL and every visible non-empty text are printed. Four
 * seconds of looper time follow the launch and each intent so that pages can load.
 */
package com.garlaro.filetour;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start command (start.sh): MainActivity launched under Robolectric, optionally with the deep links in START_URI, one after another; saves a PNG of the window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        App.site();
        // Splitting an empty or blank variable gives one empty string, which selects a plain
        // ACTION_MAIN launch. For example, "a b" launches with a and then sends b.
        String[] uris = System.getenv().getOrDefault("START_URI", "").trim().split("\\s+");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (!uris[0].isEmpty()) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uris[0]));
        ActivityController<MainActivity> controller = App.start(intent, true);
        App.run(4000);
        for (int i = 1; i < uris.length; i++) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uris[i])));
            App.run(4000);
        }
        MainActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes the
        // canvas hold real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("screen: " + png);
        // findMain returns null when no QMainLayout is in the tree, and the cast call then throws.
        System.out.println("web page: " + ((QMainLayout) findMain(root)).m_webView.getUrl());
        printTexts(root);
    }

    private static View findMain(View v) {
        if (v instanceof QMainLayout) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = findMain(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    private static void printTexts(View v) {
        // Hidden branches are skipped whole, because isShown is false for any view under a hidden
        // ancestor.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("text: " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }
}
