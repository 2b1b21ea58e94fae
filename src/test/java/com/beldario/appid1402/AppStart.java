package com.beldario.appid1402;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.beldario.appid1402.invitation.NotificationSettingsActivity;
import com.octo.android.robospice.SpiceService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The start command (README "Start"): the app's first start on a clean device, with Robolectric as the
 * host. Starts the stand-in server, launches the launcher activity and follows every activity the app
 * starts; for each it prints the name and the visible texts and writes target/screens/N-Name.png. The
 * host's part: downloads, started services, bound RoboSpice services, the looper and the clock. The
 * user's part: accept what a dialog offers, and go on from the notification settings.
 * Not part of the test run (pom.xml excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    final Application app = RuntimeEnvironment.getApplication();
    final File screens = new File("target/screens");
    /**
     * Counts the screens shown so far; it numbers the printed screens and the picture files.
     */
    int shown;

    @Test
    public void start() throws Exception {
        // The server, the download host and the bound services must be in place before the first
        // activity starts.
        StubServer.start();
        DownloadHost.install(app);
        bindSpiceServices();
        screens.mkdirs();
        // Old pictures are removed so the numbering in target/screens matches this run only.
        for (File old : screens.listFiles()) {
            old.delete();
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() creates, starts and resumes the screen, as a launch on a device does.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            intent = follow(screen.get());
            // A screen stays alive behind the next one, like a back stack, unless it is finishing
            // or the next intent clears the top.
            if (screen.get().isFinishing() || (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                screen.pause().stop().destroy();
            }
        }
    }

    /** Runs one screen until it starts the next one; shows it once it waits or leaves. */
    private Intent follow(Activity activity) throws Exception {
        boolean isShown = false;
        Dialog answered = null;
        // Up to 50 rounds of 100 ms on the looper plus 100 ms of real time, about 5 s, before the
        // screen counts as waiting for the user.
        for (int i = 1; i <= 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real time lets background threads and HTTP calls to StubServer make progress.
            Thread.sleep(100);
            DownloadHost.completeAll(app);
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                runService(service);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is looked at; answered keeps the same dialog from being
            // captured and clicked twice.
            if (dialog != null && dialog != answered && dialog.isShowing()) {
                show(activity, dialog);
                isShown = true;
                answered = dialog;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the user reads it first
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (next != null) {
                // A screen already captured with its dialog is not pictured again.
                if (!isShown) {
                    show(activity, null);
                }
                return next;
            }
        }
        // the screen waits for the user
        show(activity, null);
        // NotificationSettingsActivity waits for the user, so its next button is pressed here; any
        // other waiting screen ends the run with null.
        if (activity instanceof NotificationSettingsActivity) {
            activity.findViewById(R.id.invitation_next_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(app).getNextStartedActivity();
        }
        return null;
    }

    /** Prints the screen's name and visible texts and writes its picture, with the dialog on top. */
    private void show(Activity activity, Dialog dialog) throws Exception {
        shown++;
        System.out.println("== " + shown + " " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View box = dialog.getWindow().getDecorView();
            System.out.println("  -- dialog");
            printTexts(box);
            // Centres the dialog on the screen picture, e.g. a 280×200 box on a 320×480 screen is
            // drawn from (20, 140).
            canvas.translate((root.getWidth() - box.getWidth()) / 2f, (root.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        File png = new File(screens, shown + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png);
    }

    private static void printTexts(View view) {
        // A hidden view and everything under it is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Checkboxes and switches are marked with their state, e.g. "[x] Notifications".
            String mark = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println("  " + mark + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs a started IntentService (Robolectric lists bound services among the started ones too). */
    private void runService(Intent intent) throws Exception {
        ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
        // An intent no service resolves to maps to Object and is skipped; bound RoboSpice services
        // listed here are not IntentServices and are skipped too.
        Class<?> type = resolved == null ? Object.class : Class.forName(resolved.serviceInfo.name);
        if (IntentService.class.isAssignableFrom(type)) {
            Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
        }
    }

    /** The app's RoboSpice services (from the manifest), ready for its bindService calls. */
    private void bindSpiceServices() throws Exception {
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<?> type = Class.forName(info.name);
            if (SpiceService.class.isAssignableFrom(type)) {
                try {
                    // A service that throws while starting is reported and skipped, so the others
                    // are still bound.
                    Service service = Robolectric.setupService(type.asSubclass(Service.class));
                    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
                } catch (RuntimeException e) {
                    System.out.println("(host: " + type.getSimpleName() + " does not start: " + e + ")");
                }
            }
        }
    }
}
