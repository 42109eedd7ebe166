/*
 * Shows a one-button feedback dialog unless a never-show flag is stored in the private "feedback"
 * preferences. Once neverShowFeedbackDialog sets that flag, showFeedbackDialog does nothing from
 * then on.
 */
package com.solsatia.d_feedback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 反馈弹窗，标记之后不再显示
 */
public class D_FeedbackDialogFragment extends DialogFragment {

    private static final String PREFS = "feedback";
    private static final String NEVER_SHOW = "neverShow";

    public static void neverShowFeedbackDialog(Context context) {
        // apply() writes to disk in the background, but the in-memory preferences see the flag at
        // once, so the very next show call already skips the dialog.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(NEVER_SHOW, true).apply();
    }

    public static void showFeedbackDialog(FragmentActivity activity) {
        if (!activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(NEVER_SHOW, false)) {
            new D_FeedbackDialogFragment().show(activity.getSupportFragmentManager(), "feedback");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // OK has no listener; it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage("Enjoying Tube Downloader? Tell us what you think.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
