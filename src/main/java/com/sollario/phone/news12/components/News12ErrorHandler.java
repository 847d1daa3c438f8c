/*
 * Shows a modal error dialog for a downloader failure. The dialog has a localized title, a message
 * chosen from the failure's error kind, and an OK button that dismisses it and then calls an
 * optional extra listener. Failures while building or showing the dialog are printed and
 * swallowed, so the caller never receives an exception.
 */
package com.sollario.phone.news12.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.example.news12volleydownloader.DownloaderException;
import com.sentinelbd.news12.R;

public class News12ErrorHandler
{
	public static void handleVolleyError(Context context, DownloaderException exception)
	{
		handleVolleyError(context, exception, null);
	}

	public static void handleVolleyError(Context context, DownloaderException exception, final DialogInterface.OnClickListener extraListener)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.Error_Title));
			builder.setMessage(errorTranslation(context, exception));
			// The dialog is dismissed before the extra listener runs. An exception from that
			// listener is caught here.
			builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						dialog.dismiss();

						if (extraListener != null)
						{
							extraListener.onClick(dialog, which);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			builder.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Maps a downloader error to a user-facing message.
	private static String errorTranslation(Context context, DownloaderException e)
	{
		// Error kinds without a message of their own, such as PARSERERROR, OTHER or any kind not
		// listed, share the unexpected-error text. A null exception throws inside the try and also
		// falls back to that text.
		String error = "";
		try
		{
			switch (e.mError)
			{
				case CONNECTION_TIMEOUT:
				{
					error = context.getString(R.string.Error_connection_timeout);
					break;
				}

				case NO_NETWORK_CONNECTION:
				{
					error = context.getString(R.string.Error_no_network_connect);
					break;
				}

				case PARSERERROR:
				case OTHER:
				{
					error = context.getString(R.string.Error_unexpectederror);
					break;
				}

				case SERVICE_UNAVAILABLE:
				{
					error = context.getString(R.string.Error_service_unavailable);
					break;
				}

				default:
				{
					error = context.getString(R.string.Error_unexpectederror);
					break;
				}
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			error = context.getString(R.string.Error_unexpectederror);
		}

		return error;
	}
}
