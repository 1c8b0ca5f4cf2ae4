package com.adobe.symposium2017;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): does the host's part of starting the app under Robolectric.
 * Robolectric has already created {@link MainApplication} from the manifest; this starts the
 * content server stand-in, launches the launcher activity (or the intent given by the system
 * properties {@code start.component}, {@code start.action}, {@code start.data} and
 * {@code start.extras} as {@code key=value;key=value}), runs the main looper and the background
 * work until the screen settles, prints the view tree with its texts and writes
 * {@code target/screen.png}. The system property {@code start.qualifiers} gives Robolectric's
 * resource qualifiers (a flavour: {@code mcc999}, {@code mcc998}) before the app is created. Run it
 * with {@code mvn test -Dtest=AppLauncher}.
 */
@RunWith(AppLauncher.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Robolectric's runner with the qualifiers of {@code start.qualifiers}, as a test's
     * {@code @Config(qualifiers = ...)} would give them.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(GlobalConfigProvider.class,
                    () -> new Config.Builder().setQualifiers(System.getProperty("start.qualifiers", "")).build()).build());
        }
    }

    @Test
    public void launch() throws Exception {
        ContentServer server = ContentServer.start();
        try {
            Activity activity = start(intent());
            print(activity.getWindow().getDecorView(), "");
            screenshot(activity.getWindow().getDecorView(), new File("target/screen.png"));
        } finally {
            server.stop();
        }
    }

    private static Intent intent() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent;
        if (System.getProperty("start.action") == null && System.getProperty("start.component") == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        }
        if (System.getProperty("start.component") != null) {
            intent.setComponent(new ComponentName(context, System.getProperty("start.component")));
        }
        if (System.getProperty("start.data") != null) {
            intent.setData(Uri.parse(System.getProperty("start.data")));
        }
        String extras = System.getProperty("start.extras", "");
        for (String pair : extras.split(";")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                intent.putExtra(pair.substring(0, split), pair.substring(split + 1));
            }
        }
        if (intent.getComponent() == null) {
            intent.setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            intent.setComponent(new ComponentName(context, info.activityInfo.name));
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // A launcher alias starts its target activity.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.targetActivity != null ? info.targetActivity : info.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle(controller.get());
        return controller.get();
    }

    /**
     * Runs the main looper while background work posts to it, until the view tree has not changed
     * for two seconds (or the time given by {@code start.seconds} is up).
     */
    private static void settle(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 30);
        String last = "";
        long stableSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - stableSince < 2000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            StringBuilder tree = new StringBuilder();
            describe(activity.getWindow().getDecorView(), "", tree);
            if (!tree.toString().equals(last)) {
                last = tree.toString();
                stableSince = System.currentTimeMillis();
            }
        }
    }

    private static void print(View view, String indent) {
        StringBuilder tree = new StringBuilder();
        describe(view, indent, tree);
        System.out.print(tree);
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    private static void screenshot(View root, File file) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
