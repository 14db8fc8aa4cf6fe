/*
 * Base class for background jobs that show a modal spinner while work runs and then pass control
 * to a subclass on the UI thread. onPreExecute shows the dialog. doInBackground calls the
 * subclass's doTask only when TvyoUtilities reports a connection, and it stores any exception
 * doTask throws. onPostExecute dismisses the dialog and calls either onException or onComplete. If
 * the user cancels the dialog on a cancelable task, the canceled flag is set and the AsyncTask is
 * cancelled, so neither callback runs.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

public abstract class ProgressAsyncTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Set by the dialog's cancel listener on the UI thread; onPostExecute checks it so a cancelled
	 * task never reaches onComplete.
	 */
	protected boolean canceled = false;
	/**
	 * Holds the exception doTask threw; a non-null value routes onPostExecute to onException
	 * instead of onComplete.
	 */
	protected Exception exception;
	protected final Context activity;
	protected final ProgressDialog progress;
	private static final String TAG = ProgressAsyncTask.class.getSimpleName();
	private boolean showProgressDialog = true;
	private boolean showErrorAlert = true;
	
	/**
	 * messageID is a string resource id, and null falls back to the generic progress text.
	 * cancelable_ decides both whether back can dismiss the dialog and whether doing so cancels
	 * the task.
	 */
	public ProgressAsyncTask(Context activity_, Integer messageID, final Boolean cancelable_)
	{
		activity = activity_;
		Log.d("sohbet", "ProgressAsyncTask activity :"+activity);
		progress = new ProgressDialog(activity_);
		final Boolean cancelable = cancelable_;
		if(showProgressDialog){
			if(messageID == null)
				progress.setMessage(activity_.getString(R.string.progress));
			else
				progress.setMessage(activity_.getResources().getString(messageID));
			progress.setCancelable(cancelable_);
			// Touches outside the dialog never dismiss it, even for cancelable tasks.
			progress.setCanceledOnTouchOutside(false);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if(cancelable) {
						canceled = true;
						cancel(canceled);}
					}
				});
		}		
			

	}
	
	public ProgressAsyncTask(Context activity_) {
		this(activity_, null, false);
		
	}
	
	public ProgressAsyncTask(Context activity_, Integer messageID,final Boolean cancelable_, boolean showProgressDialog) {
		this(activity_, messageID, cancelable_);
		this.showProgressDialog = showProgressDialog;
	}
	
	/**
	 * Rethrows the stored exception only to print its stack trace inside the catch. When error
	 * alerts are enabled it first calls showNoInternetError, which only logs.
	 */
	protected void onException()
	{
		if(showErrorAlert)
			showNoInternetError();
		try
		{
			throw exception;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected abstract void doTask() throws Exception;

	protected abstract void onComplete();

	/**
	 * Runs on the worker thread. When offline, doTask is skipped and exception stays null, so
	 * onComplete still runs later with the subclass's result fields unset.
	 */
	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			if (TvyoUtilities.isConnected(activity)) {
				doTask();
			}
			else
				showNoInternetError();
		}
		catch (Exception e)
		{
			this.exception = e;
			e.printStackTrace();
		}

		return null;
	}

	protected void showNoInternetError()
	{
		Log.d(TAG,"Bağlantı Hatasıİnternet bağlantı şu anda zayıf, tvyo keyfini tam olarak yaşamak için telefonunu bir wifi bağlantı noktasına katman önerilmektedir");
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);

		// Failures while dismissing are caught so that a detached dialog does not stop the result
		// callbacks.
		if (!canceled)
		{
			try
			{
				if(showProgressDialog)
					progress.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (exception != null) {
				onException();
			} else {
				onComplete();
			}
		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if(showProgressDialog){
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();
		}
	}
	/**
	 * Returns this so the call can be chained before execute().
	 */
	public ProgressAsyncTask setShowErrorAlert(boolean showAlert) {
		showErrorAlert = showAlert;
		return this;
	}
	

}
