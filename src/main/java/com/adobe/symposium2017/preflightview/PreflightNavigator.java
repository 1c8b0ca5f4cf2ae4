/*
 * Starts the preflight screens with a consistent set of intent flags. The public goTo methods
 * choose a target activity and a set of NavigationDetails. launchActivity turns those details into
 * Intent flags, starts the target, and then finishes the current activity if asked to.
 * goToCollectionActivity builds its intent directly so that it can carry the project id and
 * orientation as extras.
 */
package com.adobe.symposium2017.preflightview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.adobe.symposium2017.collectionview.CollectionActivity;

import java.util.Arrays;
import java.util.List;

/**
 * This class is responsible for launching activities in the preflight
 * mode. It ensures that all necessary flags are set on the "started" intent.
 */
public class PreflightNavigator {

    /**
     * These are options for launchActivity; the order in which they are passed does not matter,
     * because each one is checked only by membership.
     */
    public enum NavigationDetails {
        FINISH,
        FINISH_AND_REMOVE_TASK,
        CLEAR_TOP,
        NEW_TASK,
        ADJACENT
    }

    private static void launchActivity(final Activity currentActivity, final Class<?> activityClass, final NavigationDetails... details) {
        final Context context = currentActivity.getApplicationContext();
        final Intent intent = new Intent(context, activityClass);
        // The no-animation flag is added on every launch, and each other flag only when the
        // matching option is passed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        final List<NavigationDetails> detailsList = Arrays.asList(details);
        if (detailsList.contains(NavigationDetails.CLEAR_TOP)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (detailsList.contains(NavigationDetails.NEW_TASK)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The adjacent-launch flag exists only from API 24, so on older devices this option is
        // ignored.
        if (detailsList.contains(NavigationDetails.ADJACENT) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        }
        currentActivity.startActivity(intent);
        // The current activity is finished after startActivity. FINISH_AND_REMOVE_TASK falls back
        // to a plain finish below API 21, and if both finish options are given, task removal wins.
        if (detailsList.contains(NavigationDetails.FINISH) || detailsList.contains(NavigationDetails.FINISH_AND_REMOVE_TASK)) {
            if (detailsList.contains(NavigationDetails.FINISH_AND_REMOVE_TASK) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                currentActivity.finishAndRemoveTask();
            } else {
                currentActivity.finish();
            }
        }

    }

    public static void goToLoginActivity(final Activity activity) {
        // Clears any activities above an existing login screen in the task and finishes the
        // caller.
        launchActivity(activity, PreflightLoginActivity.class, NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH);
    }


    public static void goToDrawerActivity(final Activity activity) {
        // Leaving the collection activity removes its task; in multi-window mode the
        // drawer is launched adjacent to it.
        if (activity instanceof CollectionActivity) {
            // isInMultiWindowMode is available only from API 24, which is why the version check
            // comes first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                launchActivity(activity, PreflightDrawerActivity.class, NavigationDetails.CLEAR_TOP, NavigationDetails.NEW_TASK, NavigationDetails.FINISH_AND_REMOVE_TASK, NavigationDetails.ADJACENT);
            } else {
                launchActivity(activity, PreflightDrawerActivity.class, NavigationDetails.CLEAR_TOP, NavigationDetails.NEW_TASK, NavigationDetails.FINISH_AND_REMOVE_TASK);
            }
        } else {
            launchActivity(activity, PreflightDrawerActivity.class, NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH);
        }
    }

    public static void goToProfileActivity(final Activity activity) {
        // No option is passed, so only the no-animation flag is set and the caller is not
        // finished.
        launchActivity(activity, PreflightProfileActivity.class);
    }

    public static void goToCollectionActivity(final Activity activity, final String projectId, final String orientation) {
        final Intent intent = new Intent(activity, CollectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 the collection opens next to the caller in split-screen; the adjacent flag
        // only takes effect together with NEW_TASK, which is set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        }
        // These extra keys match the preference keys that PreflightModel's revoke-access prompt
        // clears.
        intent.putExtra("PreflightPublication", projectId);
        intent.putExtra("PreflightOrientation", orientation);
        activity.startActivity(intent);
    }
}
