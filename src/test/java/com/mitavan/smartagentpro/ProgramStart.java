package com.mitavan.smartagentpro;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.mitavan.smartagentpro.activities.StartActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandIns;

/**
 * The program's start (README): opens the manifest's launcher activity under Robolectric, with the
 * stand-in servers running, and goes through what a first start shows, as a user would: the EULA,
 * the device choice and the login with the user and password given as -Dstart.user and
 * -Dstart.password. At each step it writes what the window shows, as text and as a PNG, into
 * target/start/. The licence stand-in refuses every login, so the start ends at the app's refusal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    private static final File OUT = new File("target/start");

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        // Android runs the manifest's FirebaseInitProvider when the process starts; Robolectric
        // creates providers only on first use, so the start does it here.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        write(activity, "1-eula");

        Dialog eula = ShadowDialog.getLatestDialog();
        ((CheckBox) eula.findViewById(R.id.EULAcheckBoxAgree)).setChecked(true);
        eula.findViewById(R.id.buttonEULAaccept).performClick();
        write(activity, "2-device-choice");

        ShadowDialog.getLatestDialog().findViewById(R.id.smartphone_relativeLayout).performClick();
        write(activity, "3-login");

        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.editText_userid)).setText(System.getProperty("start.user", "user"));
        ((EditText) login.findViewById(R.id.editText_password)).setText(System.getProperty("start.password", "password"));
        login.findViewById(R.id.button_loginOk).performClick();

        // The login runs on a background thread, under a progress dialog, and answers on the main
        // looper with a dialog of its own.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && (ShadowDialog.getLatestDialog() == login
                || ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        write(activity, "4-login-answer");
    }

    /** Writes the texts of the activity and of its showing dialog, and one PNG of both. */
    private static void write(Activity activity, String name) throws IOException {
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;

        StringBuilder texts = new StringBuilder();
        collectTexts(window, texts);
        if (dialogView != null) {
            texts.append("--- dialog ---\n");
            collectTexts(dialogView, texts);
        }
        Files.write(new File(OUT, name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));

        int width = 480;
        int height = 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(window, canvas, width, height, 0);
        if (dialogView != null) {
            canvas.drawColor(0x66000000);
            draw(dialogView, canvas, width - 40, height - 80, 20);
        }
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: " + name + "\n" + texts);
    }

    private static void draw(View view, Canvas canvas, int width, int height, int inset) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        canvas.save();
        canvas.translate(inset, inset + (inset == 0 ? 0 : (height - view.getMeasuredHeight()) / 2f));
        view.draw(canvas);
        canvas.restore();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
