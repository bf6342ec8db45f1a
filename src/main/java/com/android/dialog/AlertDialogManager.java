/*
 * Shows alert dialogs for a given activity and tracks at most one of them in materialDialog. Each
 * show method first calls dismissAlertDialog, then builds an AlertDialog on the context from
 * Utils.GetDialogContext, shows it and colors its positive and negative buttons. Button handlers
 * dismiss the dialog and then may finish the activity or launch settings, a URL or the store link.
 * Every path catches exceptions and passes them to Debug.PrintException, so a failure is logged
 * instead of thrown. showAlertToast does not touch the stored dialog.
 */
package com.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.utils.ChangeConstants;
import com.android.utils.Constant;
import com.android.utils.Debug;
import com.android.utils.Utils;
import com.ixnotix.walls.R;

public class AlertDialogManager
{
    /**
     * The single dialog currently tracked; it is set after each create and cleared only by
     * dismissAlertDialog.
     */
    private AlertDialog materialDialog;
    public String TAG = "AlertDialogManager";

    public void dismissAlertDialog()
    {
        try
        {
            if (materialDialog != null)
            {
                if (materialDialog.isShowing())
                    materialDialog.dismiss();
                // cancel runs even when the dialog was not showing, and the field is then nulled
                // so a repeated call does nothing.
                materialDialog.cancel();
                materialDialog = null;
            }
        }
        catch (Exception e)
        {
            Debug.PrintException(e);
        }
    }

    /**
     * isCancel controls whether the back key can close the dialog; isFinish makes the OK button
     * also finish the activity.
     */
    public void showAlertDialog(final Activity activity, String message, boolean isCancel, final boolean isFinish)
    {
        try
        {
            // Closes any earlier dialog first so the field never loses track of one that is still
            // showing.
            dismissAlertDialog();

            // The builder uses the context returned by Utils.GetDialogContext rather than the
            // activity itself.
            AlertDialog.Builder builder = new AlertDialog.Builder(Utils.GetDialogContext(activity));
            builder.setMessage(message);
            builder.setCancelable(isCancel);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                        if (isFinish)
                        {
                            activity.finish();
                        }
                    }
                    catch (Exception e)
                    {
                        Debug.PrintException(e);
                    }
                }
            });
            // Stored before show so dismissAlertDialog can still reach the dialog if a later step
            // throws.
            materialDialog = builder.create();
            // An AlertDialog's buttons are only available after show, so the color calls must come
            // after it.
            materialDialog.show();
            // Positive is colored colorAccent and negative txt_light_gray, the same styling each
            // dialog here applies.
            materialDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent));
            materialDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.txt_light_gray));
        }
        catch (Exception e)
        {
            Debug.PrintException(e);
        }
    }

    /**
     * The message has the app name formatted into it. The dialog is not cancelable, so the user
     * must choose Allow or Deny.
     */
    public void showReadWritePermissionDialog(final Activity activity)
    {
        try
        {
            dismissAlertDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(Utils.GetDialogContext(activity));
            builder.setMessage(String.format(activity.getString(R.string.allow_permission_read_write), activity.getString(R.string.app_name)));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_allow, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                        // Opens this app's system details screen through a package URI built from
                        // the activity's package name. The outcome returns to the activity under
                        // the request code Constant.READ_WRITE_PERMISSION.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivityForResult(intent, Constant.READ_WRITE_PERMISSION);
                    }
                    catch (Exception e)
                    {
                        Debug.PrintException(e);
                    }
                }
            });
            // Deny only closes the dialog; the activity stays open and nothing else is launched.
            builder.setNegativeButton(R.string.btn_deny, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                    }
                    catch (Exception e)
                    {
                        Debug.PrintException(e);
                    }
                }
            });
            materialDialog = builder.create();
            materialDialog.show();
            materialDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent));
            materialDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.txt_light_gray));
        }
        catch (Exception e)
        {
            Debug.PrintException(e);
        }
    }

    public void showAlertToast(Context context, String message)
    {
        try
        {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            Debug.PrintException(e);
        }
    }


    /**
     * Offers system Settings or Cancel on a non-cancelable dialog. Cancel finishes the activity,
     * so Settings is the only choice that keeps the screen open.
     */
    public void showNointernetSettingDialog(final Activity activity, String title, String message)
    {
        try
        {
            dismissAlertDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(Utils.GetDialogContext(activity));
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                        Intent per_setting = new Intent(Settings.ACTION_SETTINGS);
                        // The activity receives request code 111 in its result callback for this
                        // launch.
                        activity.startActivityForResult(per_setting, 111);
                    }
                    catch (Exception e)
                    {
                        Debug.PrintException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                        activity.finish();
                    }
                    catch (Exception e)
                    {
                        Debug.PrintException(e);
                    }
                }
            });
            materialDialog = builder.create();
            materialDialog.show();
            materialDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent));
            materialDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.txt_light_gray));
        }
        catch (Exception e)
        {
            Debug.PrintException(e);
        }
    }

    /**
     * Dialog asking the user to update the app; force_update == 2 finishes the activity on either button.
     *
     * @param activity
     * @param force_update
     * @param update_url
     */
    public void updateAPKDialog(final Activity activity, final int force_update, final String update_url)
    {
        try
        {
            dismissAlertDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(Utils.GetDialogContext(activity));
            builder.setTitle(R.string.app_update_title);
            builder.setMessage(R.string.app_update_msg);
            // Not cancelable, so the back key cannot bypass the button choice.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                        // A non-empty update_url is opened as an ACTION_VIEW intent with request
                        // code 108; a null or empty URL falls back to
                        // ChangeConstants.openMarketLink. A failure to start the URL is logged by
                        // the inner catch and does not skip the force_update check below.
                        if (update_url != null && update_url.length() > 0)
                        {
                            try
                            {
                                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(update_url)), 108);
                            }
                            catch (Exception e) {Debug.PrintException(e);}
                        }
                        else
                            ChangeConstants.openMarketLink(activity);

                        // Finishing happens right after the link is launched, so the activity does
                        // not wait for the user to return.
                        if (force_update == 2)
                        {
                            activity.finish();
                        }
                    }
                    catch (Exception e)
                    {
                        Debug.PrintException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                        // Any value other than 2, for example 1 or 0, lets the user decline and
                        // keep using the activity.
                        if (force_update == 2)
                        {
                            activity.finish();
                        }
                    }
                    catch (Exception e)
                    {
                        Debug.PrintException(e);
                    }
                }
            });
            materialDialog = builder.create();
            materialDialog.show();
            materialDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent));
            materialDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.txt_light_gray));
        }
        catch (Exception e)
        {
            Debug.PrintException(e);
        }
    }

}
