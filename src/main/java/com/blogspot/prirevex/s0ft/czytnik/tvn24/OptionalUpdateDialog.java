/*
 * Builds a non-cancelable alert with two outcomes, and each logs its own analytics event first.
 * Download passes this fragment to ForcedUpdateDialog.openStorePage. Remind-later casts the host
 * activity to IntroActivity and calls proceedToNextScreen.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shown by IntroActivity when a newer version is recommended: the user can open the store page,
 * or go on to the news list and be reminded at the next start.
 */
public class OptionalUpdateDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AnalyticsTracker tracker = new AnalyticsTracker(getActivity());
        // Back presses and outside taps cannot dismiss the dialog, so the user can leave it only
        // through one of the two buttons.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_optional_message)
                .setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tracker.trackOptionalUpdateDownload();
                        ForcedUpdateDialog.openStorePage(OptionalUpdateDialog.this);
                    }
                })
                .setNegativeButton(R.string.update_remind_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast on the next line needs the hosting activity to be an
                        // IntroActivity, and any other host gives a ClassCastException on click.
                        tracker.trackOptionalUpdateRemindLater();
                        ((IntroActivity) getActivity()).proceedToNextScreen();
                    }
                })
                .create();
    }
}
