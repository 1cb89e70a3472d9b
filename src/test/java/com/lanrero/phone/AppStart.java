package com.lanrero.phone;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README, `bash run`): the app from its launcher, App -> LaunchActivity -> MainActivity,
 * against the backend stand-in; prints the texts of the screen it reaches and saves a screenshot.
 * Not a test (surefire's patterns skip the name): run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void fromLauncher() throws Exception {
        Intent launch = launcherIntent();
        Activity launcher = start(LaunchActivity.class, launch);
        System.out.println("launcher: " + launcher.getClass().getName());
        if (latestDialog() != null && latestDialog().isShowing()) {
            System.out.println("privacy dialog: " + texts(latestDialog().getWindow().getDecorView()));
            click(latestDialog().getWindow().getDecorView(), "同意并使用");
        }
        answerPermissions(launcher, true);
        Intent main = nextStarted();
        assertNotNull("LaunchActivity did not go on to MainActivity", main);
        MainActivity activity = start(MainActivity.class, main);
        settle(3000);
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        File png = new File(System.getProperty("screens.dir", "target/screens"), "main.png");
        screenshot(root, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
