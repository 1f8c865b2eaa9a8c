/*
 * Shows a list of wallet accounts as RecyclerView rows, each with its name, balance with currency
 * and image, and enables or disables five action buttons per row. Every bind first greys out all
 * five buttons and clears their listeners. For an active wallet it then scans the wallet's feature
 * configs and turns a button back on only when a matching feature code has a true status. Most
 * enabled buttons start a screen with the wallet entity as an extra. The pay-me button instead
 * builds a JSON payload, AES-encrypts it through encrypt, Base64-encodes it and shows it as a QR
 * code in a dialog. The scan-and-pay button checks the camera permission before reaching CallQR.
 */
package com.lordavio.wallet;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.lordavio.activity.R;
import com.lordavio.model.QRCodeEncoder;
import com.lordavio.model.WalletAccountEntity;
import com.lordavio.qrscanner.WalletSimpleScannerFragmentActivity;
import com.lordavio.utility.AESEncrptDecrypt;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.ImageLoaderList;
import com.lordavio.utility.MyLog;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class WalletAccountAdapter_RecyclerView extends RecyclerView.Adapter<WalletAccountAdapter_RecyclerView.MyViewHolder> {
  /**
   * Kept as the caller's list, not copied, so getItemCount and onBindViewHolder see the caller's
   * later changes to it.
   */
  private List<WalletAccountEntity> orderList;
  /**
   * Used to start activities and get system services; the scan-pay click casts it to Activity on
   * API 23+, so it must be an Activity there.
   */
  private Context context;
  UtilityClass uc;
  GlobalState gs;
  /**
   * Supplies the user's full name and mobile number for the QR dialog; built from the pref name
   * and keys held in GlobalState.
   */
  SecurePreferences securePreferences;
  ImageLoaderList mImageLoader;

  /**
   * Looks up each row view once by id from walletaccount_row, so binding does not search the view
   * tree again.
   */
  public class MyViewHolder extends RecyclerView.ViewHolder {
    public TextView walletname,amount;
    public ImageView walletimage;
    public LinearLayout addfund,btqr,qrpay,history,transfer;
    public ProgressBar progressbar;

    public MyViewHolder(View view) {
      super(view);
      walletimage=(ImageView) view.findViewById(R.id.walletimage);
      progressbar=(ProgressBar) view.findViewById(R.id.progressbar);
      walletname = (TextView) view.findViewById(R.id.walletname);
      amount = (TextView) view.findViewById(R.id.amount);
      addfund = (LinearLayout) view.findViewById(R.id.addfund);
      btqr = (LinearLayout) view.findViewById(R.id.btqr);
      qrpay = (LinearLayout) view.findViewById(R.id.qrpay);
      history = (LinearLayout) view.findViewById(R.id.history);
      transfer = (LinearLayout) view.findViewById(R.id.transfer);

    }
  }


  public WalletAccountAdapter_RecyclerView(Context ctx, List<WalletAccountEntity> orderList ) {
    this.context = ctx;
    this.orderList = orderList;
    uc = new UtilityClass();
    gs = GlobalState.GetGlobalState();
    securePreferences = new SecurePreferences(ctx, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
    mImageLoader = new ImageLoaderList(ctx);
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflating against the parent with attachToRoot false gives the row the parent's layout
    // params, while RecyclerView itself attaches it.
    View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.walletaccount_row, parent, false);

    return new MyViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final MyViewHolder holder, final int position) {
    final WalletAccountEntity walletAccount = orderList.get(position);
    holder.walletname.setText(walletAccount.walletName);
    holder.amount.setText(walletAccount.balance + " " + walletAccount.currency);
    // Holders are recycled, so every button is reset to greyed and listener-free first; otherwise
    // a row could keep a previous wallet's enabled click handler.
    holder.addfund.setOnClickListener(null);
    holder.addfund.setAlpha(0.5f);
    holder.btqr.setOnClickListener(null);
    holder.btqr.setAlpha(0.5f);
    holder.qrpay.setOnClickListener(null);
    holder.qrpay.setAlpha(0.5f);
    holder.history.setOnClickListener(null);
    holder.history.setAlpha(0.5f);
    holder.transfer.setOnClickListener(null);
    holder.transfer.setAlpha(0.5f);
    // Matched case-insensitively, so "TRUE" enables the features but any other value leaves all
    // five buttons greyed.
    if (walletAccount.isactive.equalsIgnoreCase("true")) {
      // Stops at the first config whose feature code and status both match; if no config matches,
      // or the list is empty, the button stays at 0.5 alpha with no listener.
      for(int i=0;i<walletAccount.walletConfigs.size();i++)
      {
        if(walletAccount.walletConfigs.get(i).featurecode.equalsIgnoreCase("AddMoney") && walletAccount.walletConfigs.get(i).Status.equalsIgnoreCase("True"))
        {
          holder.addfund.setAlpha(1f);
          holder.addfund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent i = new Intent(context, AddFundActivity.class);
              i.putExtra("WalletAccountEntity", walletAccount);
              context.startActivity(i);

            }
          });
          break;
        }
        else
        {
          holder.addfund.setAlpha(0.5f);
        }
      }
     }
    else
    {
      holder.addfund.setAlpha(0.5f);
    }
    // walletimages must be non-null here, since isEmpty is called on it directly.
    if(!walletAccount.walletimages.isEmpty())
    {
      MyLog.i("walletimages", walletAccount.walletimages);
      mImageLoader.DisplayImage(walletAccount.walletimages, holder.walletimage);

    }
    else
    {
      // Clearing the drawable keeps a recycled row from showing the previous wallet's image.
      holder.walletimage.setImageDrawable(null);
    }
    if (walletAccount.isactive.equalsIgnoreCase("true")) {
      for(int i=0;i<walletAccount.walletConfigs.size();i++)
      {
        if(walletAccount.walletConfigs.get(i).featurecode.equalsIgnoreCase("PayMe") && walletAccount.walletConfigs.get(i).Status.equalsIgnoreCase("True"))
        {
          holder.btqr.setAlpha(1f);
          holder.btqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              try {
                // The Android rule is that requestFeature must come before setContentView, so the
                // no-title request is made here, right after the dialog is built.
                final Dialog dialog = new Dialog(v.getRootView().getContext(),R.style.QRDialogStyle);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflaterQR = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View qrview = null;
                qrview = (View) inflaterQR.inflate(
                        R.layout.popup_qr, null, false);
                qrview.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                qrview.setPadding(20, 20, 20, 20);

                ImageView qrImg = (ImageView) qrview.findViewById(R.id.qrImg);
                TextView merchantname= (TextView) qrview.findViewById(R.id.merchantname);
                // Puts the stored full name in place of the "###" placeholder in the topay string.
                merchantname.setText(context.getResources().getString(R.string.topay).replace("###",securePreferences.getString(Constant.FullName)));

                WindowManager manager = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int width = point.x;
                int height = point.y;
                // The QR side is three quarters of the smaller screen dimension in integer math;
                // for example, 1080x1920 gives 1080, then 1080*3/4 = 810 pixels.
                int smallerDimension = width < height ? width : height;
                smallerDimension = smallerDimension * 3 / 4;


                // The payload marks the QR type as WTWTransfer and carries the stored mobile
                // number; the other fields are sent as empty strings.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", "");
                jsonObject.put("category", "");
                jsonObject.put("QRType", "WTWTransfer");
                jsonObject.put("countrycode", "");
                jsonObject.put("merchantid", "");
                jsonObject.put("merchantuserid", "");
                jsonObject.put("mobile", securePreferences.getString(Constant.Mobile));
                Log.i("plaintext", jsonObject.toString());
                byte[] pt = jsonObject.toString().getBytes();
                AESEncrptDecrypt aesEncrptDecrypt = new AESEncrptDecrypt();
                // Base64.DEFAULT adds line breaks every 76 characters and a trailing newline, and
                // those breaks become part of the text encoded into the QR image.
                String encrypted = Base64.encodeToString(encrypt(pt), Base64.DEFAULT);
                QRCodeEncoder qrCodeEncoder=  new QRCodeEncoder(encrypted, null,
                        "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(),
                        smallerDimension);
                Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                qrImg.setImageBitmap(bitmap);

                ImageView share= (ImageView) qrview.findViewById(R.id.share);
                share.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                  }
                });

                dialog.setContentView(qrview);
                dialog.show();

              } catch (Exception e) {
                // Any failure while building the payload, encrypting or rendering is only printed,
                // and no dialog appears.
                e.printStackTrace();
              }

            }
          });
          break;
        }
        else
        {
          holder.btqr.setAlpha(0.5f);
        }
      }
    }
    else
    {
      holder.btqr.setAlpha(0.5f);
    }

    ///QRPAY START
    if (walletAccount.isactive.equalsIgnoreCase("true")) {
      for(int i=0;i<walletAccount.walletConfigs.size();i++)
      {
        if(walletAccount.walletConfigs.get(i).featurecode.equalsIgnoreCase("ScanPay") && walletAccount.walletConfigs.get(i).Status.equalsIgnoreCase("True"))
        {
          holder.qrpay.setAlpha(1f);
          holder.qrpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              try {
                // On API 23+, if the camera is not granted, the permission is requested with code
                // 102 and this click does not open the scanner.
                int permissionCheck = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CAMERA);
                final String[] Permission = {Manifest.permission.CAMERA};
                // Below API 23, permissions are granted at install time, so the scanner opens
                // directly.
                if (Build.VERSION.SDK_INT >= 23) {
                  if(permissionCheck != PackageManager.PERMISSION_GRANTED)
                  {
                    ActivityCompat.requestPermissions((Activity) context, Permission, 102);
                  }
                  else
                  {
                    CallQR(walletAccount);
                  }

                } else {
                  CallQR(walletAccount);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }

            }
          });
          // After the first matching ScanPay config this ends the loop, like the loops for the
          // other buttons.
          break;
        }
        else
        {
          holder.qrpay.setAlpha(0.5f);
        }
      }
    }
    else
    {
      holder.qrpay.setAlpha(0.5f);
    }
    ///QRPAY END

    if (walletAccount.isactive.equalsIgnoreCase("true")) {
      for(int i=0;i<walletAccount.walletConfigs.size();i++)
      {
        // Same enable pattern as the other buttons, keyed on the History feature code, and it
        // opens the transaction list for this wallet.
        if(walletAccount.walletConfigs.get(i).featurecode.equalsIgnoreCase("History") && walletAccount.walletConfigs.get(i).Status.equalsIgnoreCase("True"))
        {
          holder.history.setAlpha(1f);
          holder.history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent i = new Intent(context, WalletAccountTransactionActivity.class);
              i.putExtra("WalletAccountEntity", walletAccount);
              context.startActivity(i);
            }
          });
          break;
        }
        else
        {
          holder.history.setAlpha(0.5f);
        }
      }
    }
    else
    {
      holder.history.setAlpha(0.5f);
    }

    if (walletAccount.isactive.equalsIgnoreCase("true")) {
      for(int i=0;i<walletAccount.walletConfigs.size();i++)
      {
        // Keyed on the Transfer feature code; the click hands the wallet entity to the transfer
        // screen.
        if(walletAccount.walletConfigs.get(i).featurecode.equalsIgnoreCase("Transfer") && walletAccount.walletConfigs.get(i).Status.equalsIgnoreCase("True"))
        {
          holder.transfer.setAlpha(1f);
          holder.transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent i = new Intent(context, WalletTransfer.class);
              i.putExtra("WalletAccountEntity", walletAccount);
              context.startActivity(i);
            }
          });
          break;
        }
        else
        {
          holder.transfer.setAlpha(0.5f);
        }
      }
    }
    else
    {
      holder.transfer.setAlpha(0.5f);
    }
  }

  @Override
  public int getItemCount() {
    // Reads the shared list's size each time, so the row count follows its current contents.
    return orderList.size();
  }


  /**
   * Uses AES in CBC mode with PKCS5 padding, taking the key and IV from GlobalState strings as
   * platform-default bytes. The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init
   * throws. Padding always adds at least one byte, up to the next 16-byte multiple; for example,
   * 100 bytes becomes 112 and 96 becomes 112.
   */
  public byte[] encrypt(byte[] plainTextbytes) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

    byte[] ivByte = gs.iv_pay.getBytes();
    byte[] key = gs.keyh_pay.getBytes();

    IvParameterSpec ivSpec = new IvParameterSpec(ivByte);
    SecretKeySpec newKey = new SecretKeySpec(key, "AES");
    Cipher cipher = null;
    cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
    // doFinal returns the cipher to its initialized state, so the call on the next line encrypts
    // again with the same key and IV and gives the same bytes.
    Log.i("AESEncrypt_encypt", String.valueOf(cipher.doFinal(plainTextbytes)));
    return cipher.doFinal(plainTextbytes);
  }


  /**
   * Opens the scanner in paywith mode for this wallet with an empty mobile extra; if starting it
   * fails, a generic error dialog is shown instead.
   */
  private void CallQR(WalletAccountEntity walletAccount)
  {
    try {
      Intent i = new Intent(context, WalletSimpleScannerFragmentActivity.class);
      i.putExtra("WalletAccountEntity", walletAccount);
      i.putExtra("mobile","");
      i.putExtra("scanType","paywith");
      context.startActivity(i);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
    }
  }

}
