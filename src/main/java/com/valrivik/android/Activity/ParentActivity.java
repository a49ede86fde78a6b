package com.valrivik.android.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.valrivik.android.R;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Base of the screens: the progress dialog shown while a request or a database read runs, the
 * network popups, and the request bookkeeping that onPause uses to cancel what is still running.
 */
public class ParentActivity extends AppCompatActivity {

    protected boolean mIsRequestIsInProcess;
    protected boolean mIsOnPausedCalled;
    /**
     * Calls in flight; each screen adds a call when it enqueues it and removes it in the callbacks.
     */
    protected ArrayList<Call> mNetworkRequets = new ArrayList<Call>(1);
    /**
     * The dialog on show; SummaryActivity and BeforeEditSummaryActivity_2 keep theirs here too.
     */
    protected AlertDialog mAlertDialog;
    private ProgressDialog mProgressDialog;

    /**
     * Not cancelable, so it stays until dismissProgressDialog is called.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.progress_please_wait));
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * @param isFinishActivity true closes this screen when the popup is confirmed
     */
    protected void noNetworkPopUp(boolean isFinishActivity) {
        showPopUp(R.string.nw_not_available, isFinishActivity);
    }

    protected void showNetworkFaliurePopUp(boolean isFinishActivity) {
        showPopUp(R.string.nw_error, isFinishActivity);
    }

    private void showPopUp(int message, final boolean isFinishActivity) {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (isFinishActivity) {
                            finish();
                        }
                    }
                }).show();
    }

    @Override
    protected void onPause() {
        mIsOnPausedCalled = true;
        for (Call call : mNetworkRequets) {
            if (call != null && !call.isCanceled() && call.isExecuted()) {
                call.cancel();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsOnPausedCalled = false;
    }
}
