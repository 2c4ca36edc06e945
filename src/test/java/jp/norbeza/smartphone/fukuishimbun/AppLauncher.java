package jp.norbeza.smartphone.fukuishimbun;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.kochinews.smartphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README), not a test: surefire runs it only when named, e.g.
 * mvn -B -ntp test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dmail=M -Dpassword=P
 * NewsServerListener has started the news-server stand-in on 127.0.0.1 and pointed the settings at
 * it. The app starts from its launcher; each activity it starts is followed; each screen's class
 * and shown texts are printed and its picture saved under target/screens/. The mail and password
 * are typed into the login form when it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private int shots = 0;

    @Test
    public void run() throws IOException {
        String mail = System.getProperty("mail");
        Activity screen = AppDriver.launch();
        while (true) {
            if (mail != null && screen.findViewById(R.id.input_email) != null) {
                show(screen);
                AppDriver.submitLogin(screen, mail, System.getProperty("password", ""), true);
                mail = null;
            }
            boolean started = AppDriver.idleUntil(10000, AppDriver::hasStarted);
            show(screen);
            if (!started) return;
            screen = AppDriver.next();
        }
    }

    private void show(Activity screen) throws IOException {
        String name = String.format("%02d-%s", ++shots, screen.getClass().getSimpleName());
        System.out.println("[" + name + "] " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private static void print(View root, String name) throws IOException {
        for (String text : AppDriver.textsOf(root)) {
            System.out.println("    " + text.replace("\n", "\n    "));
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file);
    }
}
