/*
 * Shows modal alert dialogs that cannot be cancelled and have one OK button, and decides what that
 * button does: close the dialog, finish the calling Activity, or wipe the stored session and
 * restart at an entry screen. The message comes from one of three places: a literal string, an
 * integer code that getMessage maps to a string resource, or a server JSON reply translated by
 * UtilityClass.getString for the device language. Logout and LogoutChangePassword blank the same
 * SecurePreferences keys and differ only in the Activity they launch afterwards. Several paths
 * cast the Context to Activity, so callers should pass an Activity.
 */
package com.lordavio.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import org.json.JSONObject;

public class ShowErrorDialog {
    /**
     * Message codes for the int overloads. getMessage switches on the literal numbers 1 to 29, not
     * on these fields, so each field must keep the value of its matching case label; any other
     * value produces an empty message.
     */
    public static int InternetError = 1;
    public static int SomeProblemOccured = 2;
    public static int FillProperDetail = 3;
    public static int ServiceDisable = 4;
    public static int TransactionFailed = 5;

    public static int WalletItemPayFailed = 6;
    /**
     * Codes 7, 9 and 16 resolve to success texts, so these dialogs serve as confirmations as well
     * as error reports.
     */
    public static int WalletItemPaidSuccessfully = 7;
    public static int NotValidMobileNumber = 8;

    public static int WalletFilledSuccessfully = 9;
    public static int RestartApplication = 10;
    public static int InvalidCode = 11;

    public static int RePasswordShouldMatch=12;

    public static int InvalidEmail=13;

    public static int NewPasswordSameAsOld=14;

    public static int SelectComplaintType=15;

    public static int ComplaintSubmitSuccess=16;
    public static int IncorrectPassword=17;

    public static int InsufficientFund=18;

    public static int InvalidCard=19;

    public static int RePassword=20;
    public static int invalidmobilenumberlength=21;
    public static int minimumAmount=22;

    public static int mobilesChange=23;

    public static int IncorrectCurrentPassword=24;
    public static int PleaseenterEmailAddressdifferentthanthecurrentone=25;

    public static int AddressNamealreadyexists=26;
    public static int PleaseenterMobileNumberdifferentthanthecurrentone=27;
    public static int PleaseentervalidAmount=28;
    public static int InvalidAmount=29;




    /**
     * Shows the text as given. Because setCancelable(false) blocks the back key and outside
     * touches, OK is the only way to close it, and here OK only dismisses.
     */
    public static void ShowErrorDialog(String Message, final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Theme_Holo_Dialog_Alert).create();
        alertDialog.setCancelable(false);

        alertDialog.setMessage(Message);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }

        });

        alertDialog.show();

    }
    /**
     * After OK dismisses the dialog, Logout clears the session and starts MainActivity. The dialog
     * stays up until the user taps, so the logout happens only on that tap.
     */
    public static void ShowErrorDialogLogOut(String Message, final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Theme_Holo_Dialog_Alert).create();
        alertDialog.setCancelable(false);

        alertDialog.setMessage(Message);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                Logout(context);

            }

        });

        alertDialog.show();

    }
    /**
     * Same flow as ShowErrorDialogLogOut, but OK calls LogoutChangePassword, which sends the user
     * to LoginActivity instead of MainActivity.
     */
    public static void ShowErrorDialogLogOutPassword(String Message, final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Theme_Holo_Dialog_Alert).create();
        alertDialog.setCancelable(false);

        alertDialog.setMessage(Message);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                LogoutChangePassword(context);

            }

        });

        alertDialog.show();

    }
    /**
     * Behaves the same as ShowErrorDialogLogOut: OK dismisses the dialog and then runs Logout.
     */
    public static void ShowErrorDialog2080(String Message, final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Theme_Holo_Dialog_Alert).create();
        alertDialog.setCancelable(false);

        alertDialog.setMessage(Message);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                Logout(context);

            }

        });

        alertDialog.show();

    }

    /**
     * Resolves the code through getMessage, so a code outside 1 to 29 shows a dialog with an empty
     * message rather than failing.
     */
    public static void ShowErrorDialog(int MessageCustom, final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Theme_Holo_Dialog_Alert).create();
        alertDialog.setCancelable(false);

        alertDialog.setMessage(getMessage(MessageCustom,context));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }

        });

        alertDialog.show();

    }

    /**
     * OK dismisses the dialog and then finishes the Activity. The cast happens inside the click
     * handler, so a non-Activity context shows the dialog but throws ClassCastException when the
     * user taps OK.
     */
    public static void ShowErrorDialogFinish(int MessageCustom, final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Theme_Holo_Dialog_Alert).create();
        alertDialog.setCancelable(false);

        alertDialog.setMessage(getMessage(MessageCustom,context));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                ((Activity) context).finish();
            }

        });

        alertDialog.show();

    }
    /**
     * String form of ShowErrorDialogFinish: the message is shown unchanged, and OK dismisses the
     * dialog and finishes the Activity.
     */
    public static void ShowErrorDialogFinish(String Message, final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Theme_Holo_Dialog_Alert).create();
        alertDialog.setCancelable(false);

        alertDialog.setMessage(Message);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                ((Activity) context).finish();
            }

        });

        alertDialog.show();

    }
    /**
     * Builds the message from the server reply's "statusdescription" and "translations" fields.
     * Any exception, including a missing key or a null job, falls back to the
     * ERRSomeProblemOccured text, so a dialog is still shown.
     */
    public static void ShowErrorDialog(JSONObject job, final Context context,final boolean FinishActivity) {
        String message="";
        try
        {

            String StatusDescription = job.getString("statusdescription");
            String TranslationString=job.getString("translations");
            // Language code of the current locale, such as "en" or "ar", used by
            // UtilityClass.getString to choose the matching translation.
            String SelectedLAnguage= context.getResources().getConfiguration().locale.getLanguage();
            UtilityClass uc = new UtilityClass();
            message=uc.getString(TranslationString,StatusDescription,SelectedLAnguage);

        }catch (Exception e)
        {
            e.printStackTrace();
            message=context.getString(R.string.ERRSomeProblemOccured);}
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Theme_Holo_Dialog_Alert).create();
        alertDialog.setCancelable(false);

        alertDialog.setMessage(message);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // With FinishActivity true, OK finishes the Activity directly without calling
                // dismiss first; with false, it only closes the dialog.
                if (FinishActivity)
                    ((Activity) context).finish();
                else
                    dialog.dismiss();
            }

        });

        alertDialog.show();

    }

    /**
     * Maps a message code to its localized resource string. For example, 18 gives
     * R.string.ERRIsufficientFund. A code with no case, such as 0 or 30, leaves MessageString at
     * "", which is returned.
     */
    private static String getMessage(int Message, Context context) {

        String MessageString="";
        switch (Message) {
            case 1:
                MessageString=context.getResources().getString(R.string.ERRInternet);
                break;

            case 2:
                MessageString=context.getResources().getString(R.string.ERRSomeProblemOccured);
                break;
            case 3:
                MessageString=context.getResources().getString(R.string.ERRFillProperDetials);
                break;
            case 4:
                MessageString=context.getResources().getString(R.string.ERRServiceDisable);
                break;
            case 5:
                MessageString=context.getResources().getString(R.string.ERRTransactionFailed);
                break;
            case 6:
                MessageString=context.getResources().getString(R.string.ERRWalletitemPayFailed);
                break;
            case 7:
                MessageString=context.getResources().getString(R.string.walletitemPaySuccess);
                break;
            case 8:
                MessageString=context.getResources().getString(R.string.ERRNotValidMobileNumber);
                break;
            case 9:
                MessageString=context.getResources().getString(R.string.FilledWalletSuccessful);
                break;
            case 10:
                MessageString=context.getResources().getString(R.string.ERRRestartApplication);
                break;
            case 11:
                MessageString=context.getResources().getString(R.string.ERRInvalidCode);
                break;
            case 12:
                MessageString=context.getResources().getString(R.string.ERRRePasswordShouldMatch);
                break;
            case 13:
                MessageString=context.getResources().getString(R.string.ERRInvalidEmail);
                break;
            case 14:
                MessageString=context.getResources().getString(R.string.ERRNewPasswordSameAsOld);
                break;
            case 15:
                MessageString=context.getResources().getString(R.string.ERRSelectComplaintType);
                break;
            case 16:
                MessageString=context.getResources().getString(R.string.complaintSubmittedSuccessfully);
                break;
            case 17:
                MessageString=context.getResources().getString(R.string.ERRIncorrectPassword);
                break;
            case 18:
                MessageString=context.getResources().getString(R.string.ERRIsufficientFund);
                break;
            case 19:
                MessageString=context.getResources().getString(R.string.invalidCard);
                break;
            case 20:
                MessageString=context.getResources().getString(R.string.ERRConfirmPassword);
                break;
            case 21:
                MessageString=context.getResources().getString(R.string.invalidmobilenumberlength);
                break;
            case 22:
                MessageString=context.getResources().getString(R.string.minimumAmount);
                break;
            case 23:
                MessageString=context.getResources().getString(R.string.mobNochanged);
                break;
            case 24:
                MessageString=context.getResources().getString(R.string.IncorrectCurrentPassword);
                break;
            case 25:
                MessageString=context.getResources().getString(R.string.PleaseenterEmailAddressdifferentthanthecurrentone);
                break;
            case 26:
                MessageString=context.getResources().getString(R.string.AddressNamealreadyexists);
                break;

            case 27:
                MessageString=context.getResources().getString(R.string.PleaseenterMobileNumberdifferentthanthecurrentone);
                break;
            case 28:
                MessageString=context.getResources().getString(R.string.PleaseentervalidAmount);
                break;
            case 29:
                MessageString=context.getResources().getString(R.string.invalidAmount);
                break;

        }

        return MessageString;
    }
    /**
     * Opens SecurePreferences with the shared name and keys from GlobalState, overwrites the
     * profile, KYC and wallet entries with empty strings, then starts MainActivity and finishes
     * the caller. Exceptions are printed and swallowed, so a failure before startActivity leaves
     * the user on the current screen.
     */
    public static void Logout(Context context) {
        try {
            GlobalState gs = GlobalState.GetGlobalState();
            SecurePreferences sp = new SecurePreferences(context, gs.PREF_NAME,
                    gs.SHAREDKEY,
                    gs.KEYSEC);
            sp.put(Constant.BADGE, "");
            sp.put(Constant.CountryOfBirth, "");
            sp.put(Constant.DOB, "");
            sp.put(Constant.FirstNameKYC, "");
            sp.put(Constant.FullAddress, "");
            sp.put(Constant.FullNameKYC, "");
            sp.put(Constant.Gender, "");
            sp.put(Constant.IDProof1NoLabel, "");
            sp.put(Constant.IDProof2NoLabel, "");
            sp.put(Constant.IDProof3NoLabel, "");
            sp.put(Constant.isCountryOfBirthRequired, "");
            sp.put(Constant.isDOBRequired, "");
            sp.put(Constant.isFirstNameRequired, "");
            sp.put(Constant.isFullAddressRequired, "");
            sp.put(Constant.isFullNameRequired, "");
            sp.put(Constant.isGenderRequired, "");
            sp.put(Constant.isIDProof1Required, "");
            sp.put(Constant.isIDProof2Required, "");
            sp.put(Constant.isIDProof3Required, "");
            sp.put(Constant.isLastNameRequired, "");
            sp.put(Constant.isNationalityRequired, "");
            sp.put(Constant.isProof1CopyRequired, "");
            sp.put(Constant.isProof1DoublePaged, "");
            sp.put(Constant.isProof2CopyRequired, "");
            sp.put(Constant.isProof2DoublePaged, "");
            sp.put(Constant.isProof3CopyRequired, "");
            sp.put(Constant.isProof3DoublePaged, "");
            sp.put(Constant.IDProof1No, "");
            sp.put(Constant.IDProof2No, "");
            sp.put(Constant.IDProof3No, "");
            sp.put(Constant.Proof1Exp, "");
            sp.put(Constant.Proof2Exp, "");
            sp.put(Constant.Proof3Exp, "");
            sp.put(Constant.isProof1Expired, "");
            sp.put(Constant.isProof2Expired, "");
            sp.put(Constant.isProof3Expired, "");
            sp.put(Constant.IDProof1ImageURL, "");
            sp.put(Constant.IDProof2ImageURL, "");
            sp.put(Constant.IDProof3ImageURL, "");
            sp.put(Constant.IDProof1ImageURL2, "");
            sp.put(Constant.IDProof2ImageURL2, "");
            sp.put(Constant.IDProof3ImageURL2, "");
            sp.put(Constant.LastNameKYC, "");
            sp.put(Constant.Nationality, "");
            sp.put(Constant.Active, "");
            // UserID is the only key reset to "0" instead of an empty string.
            sp.put(Constant.UserID, "0");
            sp.put(Constant.ProfileID, "");
            sp.put(Constant.FirstName, "");
            sp.put(Constant.LastName, "");
            sp.put(Constant.Mobile, "");
            sp.put(Constant.Email, "");
            sp.put(Constant.AppUserID, "");
            sp.put(Constant.AccountNumber, "");
            sp.put(Constant.FullName, "");
            sp.put(Constant.CountryCode, "");
            sp.put(Constant.IsEmailVerified, "");
            sp.put(Constant.IsMobileVerified, "");
            sp.put(Constant.WalletBalance, "");
            sp.put(Constant.Status, "");
            sp.put(Constant.KYCRating, "");
            sp.put(Constant.WalletPassword, "");
            sp.put(Constant.Register, "");
            sp.put(Constant.KYC, "");
            sp.put(Constant.ProfileKYCId, "");
            sp.put(Constant.WalletAccounts, "");
            sp.put(Constant.WBALANCE, "");
            sp.put(Constant.WCURRENCY, "");
            sp.put(Constant.WCODE, "");
            sp.put(Constant.FingureprintAuthentication, "");


            // FLAG_ACTIVITY_NEW_TASK allows the start from a non-Activity context, and
            // FLAG_ACTIVITY_CLEAR_TOP removes any Activities above an existing MainActivity in the
            // task. If the context is not an Activity, the later cast throws inside the try: the
            // new screen has already started, but nothing is finished.
            Intent logoutIntent = new Intent(context, MainActivity.class);
            logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(logoutIntent);
            ((Activity)context).finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Blanks exactly the same keys as Logout, in the same order. It differs only in the target:
     * LoginActivity, with an extra set.
     */
    public static void LogoutChangePassword(Context context) {
        try {
            GlobalState gs = GlobalState.GetGlobalState();
            SecurePreferences sp = new SecurePreferences(context, gs.PREF_NAME,
                    gs.SHAREDKEY,
                    gs.KEYSEC);
            sp.put(Constant.BADGE, "");
            sp.put(Constant.CountryOfBirth, "");
            sp.put(Constant.DOB, "");
            sp.put(Constant.FirstNameKYC, "");
            sp.put(Constant.FullAddress, "");
            sp.put(Constant.FullNameKYC, "");
            sp.put(Constant.Gender, "");
            sp.put(Constant.IDProof1NoLabel, "");
            sp.put(Constant.IDProof2NoLabel, "");
            sp.put(Constant.IDProof3NoLabel, "");
            sp.put(Constant.isCountryOfBirthRequired, "");
            sp.put(Constant.isDOBRequired, "");
            sp.put(Constant.isFirstNameRequired, "");
            sp.put(Constant.isFullAddressRequired, "");
            sp.put(Constant.isFullNameRequired, "");
            sp.put(Constant.isGenderRequired, "");
            sp.put(Constant.isIDProof1Required, "");
            sp.put(Constant.isIDProof2Required, "");
            sp.put(Constant.isIDProof3Required, "");
            sp.put(Constant.isLastNameRequired, "");
            sp.put(Constant.isNationalityRequired, "");
            sp.put(Constant.isProof1CopyRequired, "");
            sp.put(Constant.isProof1DoublePaged, "");
            sp.put(Constant.isProof2CopyRequired, "");
            sp.put(Constant.isProof2DoublePaged, "");
            sp.put(Constant.isProof3CopyRequired, "");
            sp.put(Constant.isProof3DoublePaged, "");
            sp.put(Constant.IDProof1No, "");
            sp.put(Constant.IDProof2No, "");
            sp.put(Constant.IDProof3No, "");
            sp.put(Constant.Proof1Exp, "");
            sp.put(Constant.Proof2Exp, "");
            sp.put(Constant.Proof3Exp, "");
            sp.put(Constant.isProof1Expired, "");
            sp.put(Constant.isProof2Expired, "");
            sp.put(Constant.isProof3Expired, "");
            sp.put(Constant.IDProof1ImageURL, "");
            sp.put(Constant.IDProof2ImageURL, "");
            sp.put(Constant.IDProof3ImageURL, "");
            sp.put(Constant.IDProof1ImageURL2, "");
            sp.put(Constant.IDProof2ImageURL2, "");
            sp.put(Constant.IDProof3ImageURL2, "");
            sp.put(Constant.LastNameKYC, "");
            sp.put(Constant.Nationality, "");
            sp.put(Constant.Active, "");
            sp.put(Constant.UserID, "0");
            sp.put(Constant.ProfileID, "");
            sp.put(Constant.FirstName, "");
            sp.put(Constant.LastName, "");
            sp.put(Constant.Mobile, "");
            sp.put(Constant.Email, "");
            sp.put(Constant.AppUserID, "");
            sp.put(Constant.AccountNumber, "");
            sp.put(Constant.FullName, "");
            sp.put(Constant.CountryCode, "");
            sp.put(Constant.IsEmailVerified, "");
            sp.put(Constant.IsMobileVerified, "");
            sp.put(Constant.WalletBalance, "");
            sp.put(Constant.Status, "");
            sp.put(Constant.KYCRating, "");
            sp.put(Constant.WalletPassword, "");
            sp.put(Constant.Register, "");
            sp.put(Constant.KYC, "");
            sp.put(Constant.ProfileKYCId, "");
            sp.put(Constant.WalletAccounts, "");
            sp.put(Constant.WBALANCE, "");
            sp.put(Constant.WCURRENCY, "");
            sp.put(Constant.WCODE, "");
            sp.put(Constant.FingureprintAuthentication, "");


            Intent logoutIntent = new Intent(context, LoginActivity.class);
            // ReturnBackOnSamePage is passed as false to LoginActivity.
            logoutIntent.putExtra("ReturnBackOnSamePage",false);
            logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(logoutIntent);
            ((Activity)context).finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
