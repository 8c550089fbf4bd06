package com.norrivik.smartzone;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: runs the app from its launcher activity the way the host does,
 * against the API stand-in, and shows what the screen holds once it settles.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity top = host.start();
            System.out.println("Resumed: " + top.getClass().getName());
            System.out.println("Texts: " + host.texts());
            host.screenshot(new File("target/screen.png"));
            System.out.println("Screen: target/screen.png");
        } finally {
            host.stop();
        }
    }
}
