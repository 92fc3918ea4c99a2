/*
 * Runs the app as a device would and prints what happens, without asserting anything. It resolves
 * and launches the launcher activity, follows the intent that activity starts into MainActivity,
 * then calls MainActivity methods by reflection, one for each non-blank line of the calls file.
 * After the launch and after each call it runs the main looper, then show prints new log lines
 * under the three tags, the latest toast or dialog if it changed, and every started intent. The
 * fields keep what was already printed between show calls, so each item prints once.
 */
package com.cylevia.mud2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.List;

import services.AccountServer;
import services.AnalyticsService;

/**
 * The program's start, as Android and Unity start it. Android launches the launcher activity, then
 * the activity that it asks for; Unity then calls MainActivity's methods by name, one a line of the
 * calls file (-Dcalls=FILE, default calls.txt beside this file): the method name, then its one String
 * argument, if any. Prints each return value, each message to Unity, each stand-in's record, each
 * toast and each activity started, in order. Not a test: run it with
 * mvn -q test -Dtest=Start [-Dcalls=FILE].
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Only INFO lines under these tags are printed: the messages to the game, the analytics
     * records and the account server's role reports.
     */
    private static final List<String> TAGS = Arrays.asList(UnityPlayer.TAG, AnalyticsService.TAG, AccountServer.TAG);
    /**
     * Index into ShadowLog's list of the first entry not yet printed.
     */
    private int logsShown = 0;
    /**
     * Compared by identity, not by text, to decide whether the latest toast is new.
     */
    private CharSequence toastShown = null;
    private Dialog dialogShown = null;

    @Test
    public void start() throws Exception {
        // As on a device: starting an intent that no app takes throws, and the device has an id.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a2e71d04b68");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launch = (Activity) Robolectric.buildActivity(activityOf(launcher), launcher).setup().get();
        // Runs main-looper work due within 400 ms before the launcher's started intent is read.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(launch).getNextStartedActivity();
        System.out.println("launch: " + launch.getLocalClassName() + " finished " + launch.isFinishing() + ", started " + next);
        // Built from the intent the launcher started, so its extras reach MainActivity as on a
        // device; the cast fails if that intent resolves to another activity.
        MainActivity main = (MainActivity) Robolectric.buildActivity(activityOf(next), next).setup().get();
        // 1.5 s is past the one-second splash end that MainActivityTest checks.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        show(main);

        // The default is a relative path, so it resolves against the working directory.
        String calls = System.getProperty("calls", "src/test/java/com/cylevia/mud2/calls.txt");
        for (String line : Files.readAllLines(Paths.get(calls))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // Splits at the first space only, so the argument may itself contain spaces, e.g. "Pay
            // {...}" gives Pay and the whole JSON.
            String[] call = line.trim().split(" ", 2);
            System.out.println("> " + line.trim());
            // A lone name calls the overload with no arguments, otherwise the one with a single
            // String; an unknown name throws NoSuchMethodException and ends the run.
            Object result = call.length == 1
                    ? MainActivity.class.getMethod(call[0]).invoke(main)
                    : MainActivity.class.getMethod(call[0], String.class).invoke(main, call[1]);
            // Runs posted work first, so dialogs and messages that the call posts are printed with
            // it.
            ShadowLooper.idleMainLooper();
            // Void methods give null through invoke and print nothing here.
            if (result != null) {
                System.out.println("returned " + result);
            }
            show(main);
        }
        System.out.println("MainActivity finished: " + main.isFinishing());
    }

    private Class<? extends Activity> activityOf(Intent intent) throws ClassNotFoundException {
        // Loads the class named by the manifest activity that the intent resolves to.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    }

    private void show(Activity activity) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Continues from logsShown, printing only entries added since the previous call.
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (TAGS.contains(item.tag) && item.type == Log.INFO) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != toastShown) {
            System.out.println("toast: " + toast);
            toastShown = toast;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != dialogShown) {
            dialogShown = dialog;
            System.out.println("dialog:" + texts(dialog.getWindow().getDecorView()));
        }
        // Each getNextStartedActivity call removes one intent, so the loop drains every intent
        // started since the last show.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started + " " + started.getExtras());
        }
    }

    /**
     * Walks the view tree depth first, collecting each TextView's text and each WebView's last
     * URL, each with a leading space. Other leaf views add nothing, and the children of a TextView
     * or WebView are not visited.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return " " + ((TextView) view).getText();
        }
        if (view instanceof WebView) {
            return " " + shadowOf((WebView) view).getLastLoadedUrl();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
