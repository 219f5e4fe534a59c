/*
 * Launches MainActivity with its full lifecycle, then walks the window's view tree depth first and
 * prints the text of every visible TextView in layout order.
 */
package com.mivazo.ichat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app on its host here, Robolectric: the app is built from its manifest, SinchService is
 * bound as Android binds it (IChatTest), MainActivity is launched and the texts on the screen are
 * printed. Not a test; run it with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends IChatTest {
    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        cho(() -> true);
        System.out.println("== " + main.getClass().getSimpleName());
        in(main.getWindow().getDecorView());
    }

    static void in(View v) {
        // A view that is not VISIBLE cuts off its whole subtree, so text inside a hidden container
        // is never printed, even if the children are visible.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts extend TextView, so their text is printed too.
        if (v instanceof TextView) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                in(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
