/*
 * Copies or moves a file or directory into a destination directory on a background thread, showing
 * progress in the shared static Common.g_ProgressDialog. onPreExecute dismisses any earlier dialog
 * through the application and shows a new one. doInBackground returns false when source and
 * destination resolve to the same path or when any check or Commons IO call throws. onPostExecute
 * dismisses the dialog, shows a success or failure toast and refreshes the fragment's list.
 */
package com.quaranix.trebel.utils.player.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.FoldersFragment.FilesFoldersFragment;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class AsyncCopyMoveTask extends AsyncTask<String, Void, Boolean> {

    private Context mContext;
    private Common mApp;
    private File mSourceFile;
    private FilesFoldersFragment mFragment;
    private File mDestinationFile;
    /**
     * True moves the source, false copies it.
     */
    private boolean mShouldMove;


    public AsyncCopyMoveTask(Context context, File sourceFile, File destinationFile, FilesFoldersFragment fragment, boolean shouldMove) {
        mContext = context;
        mApp = (Common) context.getApplicationContext();
        mSourceFile = sourceFile;
        mFragment = fragment;
        mDestinationFile = destinationFile;
        mShouldMove = shouldMove;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is one static field, so any earlier dialog is dismissed before it is
        // replaced.
        mApp.dismissProgressDialog();

        Common.g_ProgressDialog = new ProgressDialog(mFragment.getActivity());
        Common.g_ProgressDialog.setCancelable(false);
        Common.g_ProgressDialog.setIndeterminate(false);
        if (mShouldMove) {
            Common.g_ProgressDialog.setTitle(R.string.move);
            Common.g_ProgressDialog.setMessage(mContext.getResources().getString(R.string.moving_file));
        } else {
            Common.g_ProgressDialog.setTitle(R.string.copy);
            Common.g_ProgressDialog.setMessage(mContext.getResources().getString(R.string.copying_file));
        }
        // "Run in background" only hides the dialog; the copy or move keeps running and the result
        // toast still appears.
        Common.g_ProgressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, mContext.getResources().getString(R.string.run_in_background), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Common.g_ProgressDialog.dismiss();
            }
        });
        Common.g_ProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... args) {
        try {
            // Canonical paths make relative paths or symlinks that resolve to the same file count
            // as equal; an IOException from resolving them also returns false.
            if (mSourceFile.getCanonicalPath().equals(mDestinationFile.getCanonicalPath())) {
                Toast.makeText(mContext, R.string.source_target_same, Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // The destination is treated as a directory, and the source ends up inside it under its
        // own name; for moves, the true argument lets Commons IO create the destination directory
        // when it is missing.
        if (mSourceFile.isDirectory()) {
            try {
                if (mShouldMove) {
                    FileUtils.moveDirectoryToDirectory(mSourceFile, mDestinationFile, true);
                } else {
                    FileUtils.copyDirectoryToDirectory(mSourceFile, mDestinationFile);
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            try {
                if (mShouldMove) {
                    FileUtils.moveFileToDirectory(mSourceFile, mDestinationFile, true);
                } else {
                    FileUtils.copyFileToDirectory(mSourceFile, mDestinationFile);
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        // Dismissed through the application, which also covers a dialog the user has already
        // hidden.
        mApp.dismissProgressDialog();
        if (result) {
            if (mShouldMove) {
                Toast.makeText(mContext, R.string.done_move, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.done_copy, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (mShouldMove) {
                Toast.makeText(mContext, R.string.file_could_not_be_written_new_location, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, R.string.file_could_not_be_written_new_location, Toast.LENGTH_LONG).show();
            }

        }
        // Both Exception and Error are caught, so a failing refresh only prints a stack trace.
        try {
            mFragment.refreshListView();
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (final Error e) {
            e.printStackTrace();
        }
    }
}
