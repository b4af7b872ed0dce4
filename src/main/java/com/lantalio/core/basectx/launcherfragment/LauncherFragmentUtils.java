/*
 * Opens QFragment subclasses inside the FragmentActivity's content view through the support
 * FragmentManager. Every public start method passes to launch a style (page, transparent or
 * dialog), a request code or NO_REQUEST, and a flip flag. launch builds the fragment with its own
 * argument bundle, uses the class name as both the fragment tag and the back stack name, and
 * commits. backToFragment looks up that tag to pop back to an open instance. backToActivity does
 * the same for activities through intent flags.
 */
package com.lantalio.core.basectx.launcherfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lantalio.core.basectx.fragment.QFragment;

/**
 * Opens QFragments in the host activity's content, each on the back stack under its class name: a
 * page replaces the one shown, a transparent page lies over it, a dialog floats above it. For a
 * result, the fragment shown before becomes the target with the request code.
 */
public class LauncherFragmentUtils {
    private static final int PAGE = 0;
    private static final int TRANSPARENT = 1;
    private static final int DIALOG = 2;
    /**
     * With this request code launch sets no target fragment, so a caller that passes -1 as its own
     * code gets no target either.
     */
    private static final int NO_REQUEST = -1;

    public static void startFragment(FragmentActivity activity, Class<? extends QFragment> clazz, Bundle arguments) {
        launch(activity, clazz, arguments, NO_REQUEST, false, PAGE);
    }

    public static void startFragment(FragmentActivity activity, Class<? extends QFragment> clazz, boolean isFlip) {
        launch(activity, clazz, null, NO_REQUEST, isFlip, PAGE);
    }

    public static void startFragment(FragmentActivity activity, Class<? extends QFragment> clazz, Bundle arguments, boolean isFlip) {
        launch(activity, clazz, arguments, NO_REQUEST, isFlip, PAGE);
    }

    public static void startFragmentForResult(FragmentActivity activity, Class<? extends QFragment> clazz, Bundle arguments, int requestCode) {
        launch(activity, clazz, arguments, requestCode, false, PAGE);
    }

    public static void startFragmentForResult(FragmentActivity activity, Class<? extends QFragment> clazz, Bundle arguments, int requestCode, boolean isFlip) {
        launch(activity, clazz, arguments, requestCode, isFlip, PAGE);
    }

    public static void startFragmentForResult(FragmentActivity activity, Class<? extends QFragment> clazz, int requestCode, boolean isFlip) {
        launch(activity, clazz, null, requestCode, isFlip, PAGE);
    }

    public static void startTransparentFragment(FragmentActivity activity, Class<? extends QFragment> clazz, Bundle arguments) {
        launch(activity, clazz, arguments, NO_REQUEST, false, TRANSPARENT);
    }

    public static void startTransparentFragmentForResult(FragmentActivity activity, Class<? extends QFragment> clazz, Bundle arguments, int requestCode) {
        launch(activity, clazz, arguments, requestCode, false, TRANSPARENT);
    }

    public static void startDialogFragment(FragmentActivity activity, Class<? extends QFragment> clazz, Bundle arguments) {
        launch(activity, clazz, arguments, NO_REQUEST, false, DIALOG);
    }

    public static void startDialogFragmentForResult(FragmentActivity activity, Class<? extends QFragment> clazz, Bundle arguments, int requestCode) {
        launch(activity, clazz, arguments, requestCode, false, DIALOG);
    }

    /**
     * Pops the back stack to the fragment of this class, handing it the arguments, or opens it
     * when it is not there.
     */
    public static void backToFragment(FragmentActivity activity, Class<? extends QFragment> clazz, Bundle arguments) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Looks the fragment up by the class name that launch uses as its tag. When no fragment is
        // found, the class is simply opened as a page with these arguments.
        Fragment fragment = manager.findFragmentByTag(clazz.getName());
        if (fragment == null) {
            startFragment(activity, clazz, arguments);
            return;
        }
        if (arguments != null) {
            // Merges the new arguments into the fragment's existing bundle rather than replacing
            // it. launch gives every fragment it opens a bundle, so getArguments is not null for
            // fragments opened here.
            fragment.getArguments().putAll(arguments);
        }
        // Flag 0 pops every back stack entry above the one named after the class and leaves that
        // entry, with its fragment, on top.
        manager.popBackStack(clazz.getName(), 0);
    }

    /**
     * Brings the activity of this class back to the top, closing those above it.
     */
    public static void backToActivity(FragmentActivity activity, Class<? extends Activity> clazz, Bundle arguments) {
        Intent intent = new Intent(activity, clazz);
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        // CLEAR_TOP closes the activities above an existing instance of the class. SINGLE_TOP lets
        // that instance receive the intent in onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    private static void launch(FragmentActivity activity, Class<? extends QFragment> clazz, Bundle arguments,
                               int requestCode, boolean isFlip, int style) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Always a bundle of its own, so that backToFragment can hand it new arguments.
        Bundle args = new Bundle();
        if (arguments != null) {
            args.putAll(arguments);
        }
        Fragment fragment = Fragment.instantiate(activity, clazz.getName(), args);
        if (requestCode != NO_REQUEST) {
            // The target is the fragment currently in the content container, that is the page
            // shown before this one; when the container is empty the target is null.
            fragment.setTargetFragment(manager.findFragmentById(android.R.id.content), requestCode);
        }
        String tag = clazz.getName();
        FragmentTransaction transaction = manager.beginTransaction();
        if (isFlip) {
            // The same slide pair is used for the enter/exit animations and for the pop
            // animations, so going back replays the same slides.
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        // A dialog is added without a container, so DialogFragment shows it in a window of its
        // own. A transparent page is added over the current content, which stays in place
        // underneath. A page replaces the content.
        if (style == DIALOG) {
            transaction.add(fragment, tag);
        } else if (style == TRANSPARENT) {
            transaction.add(android.R.id.content, fragment, tag);
        } else {
            transaction.replace(android.R.id.content, fragment, tag);
        }
        // Each launch pushes one back stack entry named after the class, which backToFragment
        // later pops to. Pressing back undoes the add or the replace.
        transaction.addToBackStack(tag).commit();
    }
}
