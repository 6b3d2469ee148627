/*
 * Builds a dialog that cannot be cancelled and offers only two ways out: opening the app's store
 * page or finishing the host activity. Each button first logs the choice through one
 * AnalyticsTracker, then acts. The static openStorePage helper takes any DialogFragment and builds
 * the store link from the host's package name.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shown by IntroActivity when this build is below the minimum version: the user can only open the
 * store page or quit, so the news list is never reached.
 */
public class ForcedUpdateDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Made once per dialog build and captured by both listeners, so each click is logged
        // before its action runs.
        final AnalyticsTracker tracker = new AnalyticsTracker(getActivity());
        // The back key and touches outside cannot dismiss it, so only the two buttons close it.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_forced_message)
                .setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tracker.trackMandatoryUpdateDownload();
                        openStorePage(ForcedUpdateDialog.this);
                    }
                })
                .setNegativeButton(R.string.update_quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tracker.trackMandatoryUpdateQuit();
                        // Quitting finishes the whole host activity, not only the dialog.
                        getActivity().finish();
                    }
                })
                .create();
    }

    /**
     * Opens this app's page in the store, as RateAppItem does.
     */
    static void openStorePage(DialogFragment dialog) {
        dialog.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + dialog.getActivity().getPackageName())));
    }
}
