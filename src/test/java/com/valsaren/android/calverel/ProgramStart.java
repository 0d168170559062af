/*
 * Runs the app from its launcher and records what each screen shows, without asserting anything.
 * It installs the manifest's content providers and launches the first launcher activity the
 * package manager returns. For each screen it idles the main looper for two seconds, prints the
 * visible texts and saves a PNG of the window, then follows the next explicit activity the app
 * started, up to MAX_SCREENS. Services started along the way are printed, and at the end every
 * opened activity is paused, stopped and destroyed in the order it was opened.
 */
package com.valsaren.android.calverel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: plays the host. Launches the manifest's launcher activity, lets the main looper run, follows each activity
 * the program starts, and for each screen prints its visible texts and writes target/screens/N-Name.png.
 * Not part of the test run; see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
    /**
     * Ends the walk after eight screens, even if each screen keeps starting another.
     */
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // The installer sets the folder of the app's native libraries; here the stand-ins are built there.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        installProviders(app);
        // Frames come at the display's pace as the clock moves, not back to back: the launcher's
        // splash screen holds back every frame until the launcher is gone.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Only the first matching launcher activity is used.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        if (launchers.isEmpty()) {
            System.out.println("no launcher activity in the manifest");
            return;
        }
        intent.setComponent(new ComponentName(app, launchers.get(0).activityInfo.name));
        List<ActivityController<?>> open = new ArrayList<>();
        // The loop ends when a screen starts no explicit activity, when MAX_SCREENS is passed, or
        // when the next class cannot be loaded.
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            // An intent without a component prints as the intent itself; such a name fails
            // Class.forName and ends the walk.
            String name = intent.getComponent() == null ? String.valueOf(intent) : intent.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("screen " + screen + ": " + name + " is not built yet");
                break;
            }
            // setup() takes the activity through create, start, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            open.add(controller);
            // Two seconds of main-looper time lets delayed posts run before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Activity activity = controller.get();
            System.out.println("screen " + screen + ": " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            for (String text : texts) System.out.println("  | " + text);
            writePng(root, new File("target/screens/" + screen + "-" + type.getSimpleName() + ".png"));
            // Intents with no component are skipped, so only explicit activity starts are
            // followed.
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && next.getComponent() == null) next = shadowOf(app).getNextStartedActivity();
            // Drains every started service, so each screen's output lists only the services
            // started since the last one.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
                System.out.println("  started service " + service.getComponent());
            intent = next;
        }
        // Controllers stay open until the end, so earlier activities are still alive while later
        // ones run.
        for (ActivityController<?> controller : open) controller.pause().stop().destroy();
    }

    /** The system creates the manifest's content providers when the process starts; Robolectric leaves that to the host. */
    private static void installProviders(Application app) throws Exception {
        // providers is null when the manifest declares none.
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) return;
        for (ProviderInfo provider : providers)
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
    }

    /**
     * Walks depth-first in child order; a view that is not VISIBLE is skipped together with all
     * its children.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    private static void writePng(View root, File out) throws Exception {
        // createBitmap rejects a zero width or height, so a window that was never laid out gives
        // no picture.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            System.out.println("  (nothing laid out, no picture)");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/screens relative to the working directory on first use.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless; the quality of 100 is ignored for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  picture: " + out);
    }
}
