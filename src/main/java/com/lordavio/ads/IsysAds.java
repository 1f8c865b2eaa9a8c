/*
 * Shows one ad at a time in an ImageView and rotates through a list, storing per service which ad
 * was shown last so the next call moves on. The constructor resets the shared Universal Image
 * Loader singleton and initialises it again with its own disc cache and display options. showAd
 * picks the ad and Show loads its image from gs.ImgPath plus AdImage1. Show then starts
 * ShowAdService, which posts an "IMP" action for that ad through getServices. getServices sends
 * JSON with Basic auth and returns "OK:::<body>" or "ERROR".
 */
package com.lordavio.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lordavio.activity.R;
import com.lordavio.model.AdsDetails;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class IsysAds extends Activity {
    /**
     * Every context-dependent call uses this field rather than the activity itself.
     */
    Context context;

    List<AdsDetails> Ads;
    ImageView icon;


    DisplayImageOptions options;
    ImageLoader imageLoader;

    File cacheDir;

    GlobalState gs;

    /**
     * The loader is a process-wide singleton; destroy clears any earlier configuration so the init
     * below takes effect.
     */
    public IsysAds(Context c) {
        Ads = new ArrayList<>();
        imageLoader = ImageLoader.getInstance();
        context = c;

        gs = GlobalState.GetGlobalState();

        imageLoader.destroy();

        // An empty URI shows the loading drawable and the view is reset before each load. RGB_565
        // uses two bytes per pixel instead of four, and images fade in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.loading)
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();


        // The disc cache goes in the app's own cache directory under this subpath, with file names
        // hashed from the image URL.
        cacheDir = StorageUtils.getOwnCacheDirectory(c, "UniversalImageLoader/Cache");

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();

        imageLoader.init(config);
    }

    /**
     * Needs a non-empty list; an empty one makes get(0) throw, and the catch leaves the view
     * unchanged. The last-shown id is keyed by the first ad's ServiceConfigID.
     */
    public void showAd(ImageView img, List<AdsDetails> t) {
        try {


            icon = img;
            Ads = t;
            SecurePreferences securePreferences = new SecurePreferences(context, gs.PREF_NAME,
                    gs.SHAREDKEY, gs.KEYSEC);

            String adid = securePreferences.getString(Ads.get(0).ServiceConfigID);

            // Example with ads [A, B, C]: last shown B gives C, and last shown C wraps to A. An
            // unknown stored id leaves pos at 0 and shows B.
            // With nothing stored yet, the first ad is shown.
            int pos = 0;
            if (!adid.equals("")) {
                // rotate to the ad after the one shown last time
                for (int i = 0; i < Ads.size(); i++) {
                    if (Ads.get(i).AdID.equals(adid)) {
                        pos = i;
                        break;
                    }
                }

                if (pos == (Ads.size() - 1)) {
                    pos = 0;
                } else {
                    pos++;
                }
            }
            Show(Ads.get(pos));

            // The listener can only capture an effectively final local, and pos is reassigned
            // above.
            final int position = pos;
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Ads.get(position).AdAndroidURL));
                    // context is the application's (ReceiptActivity passes it): outside an activity a new task is needed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            // Recorded after showing, so the next showAd call starts from this ad.
            securePreferences.put(Ads.get(pos).ServiceConfigID, Ads.get(pos).AdID);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * The loading callbacks are empty, so the impression below is sent as soon as loading starts,
     * whether or not the image arrives.
     */
    private void Show(final AdsDetails t) {

        imageLoader.displayImage(gs.ImgPath + t.AdImage1,
                icon, options,
                new ImageLoadingListener() {

                    public void onLoadingStarted(String imageUri, android.view.View view) {


                    }

                    @Override
                    public void onLoadingFailed(String s,
                                                View view, FailReason failReason) {


                    }

                    @Override
                    public void onLoadingComplete(String s,
                                                  View view, android.graphics.Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {


                    }


                });

        try {

            new ShowAdService(t).execute();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Sends one impression record for its ad and logs the reply; nothing else depends on the
     * result.
     */
    public class ShowAdService extends AsyncTask<String, Integer, String> {


        AdsDetails ad;

        public ShowAdService(AdsDetails ad) {
            this.ad = ad;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... paramArrayOfParams) {
            String returnString = "";
            try {
                String str = "";

                // For ids 7, 12 and 3 this gives {'adconfigurationid': '7','adaction':
                // 'IMP','adid': '12','serviceconfigid': '3'}.
                str = "{'adconfigurationid': '" + ad.AdConfigurationID + "','adaction': 'IMP','adid': '" + ad.AdID + "','serviceconfigid': '" + ad.ServiceConfigID + "'}";

                return getServices("SubmitAdAction", str);

            } catch (Exception e) {

                e.printStackTrace();
            } // end catch

            return returnString;
        } // end doInBackground

        @Override
        protected void onPostExecute(String result) {
            if (GlobalState.LOG)
                Log.i("RESPONSESSSSS", result);

        }

    }

    /**
     * Endpoint is gs.URL plus the type. With setDoOutput set, an HttpURLConnection sends the
     * request as POST. Any exception, including an HTTP error status raised by getInputStream,
     * gives "ERROR".
     */
    public String getServices(String type, String xmlString) {

        String response = "";
        URLConnection connection = null;

        if (GlobalState.LOG)
            Log.i("method_URL", gs.URL + type);
        if (GlobalState.LOG)
            Log.i("method_XML", xmlString);

        try {
            URL url = new URL(gs.URL + type);
            connection = url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");

            String credentials = gs.USERNAME + ":" + gs.PASSWORD;
            // The header value is "Basic " plus the Base64 of "USERNAME:PASSWORD". NO_WRAP keeps
            // it on one line, and URL_SAFE writes '-' and '_' in place of '+' and '/'.
            String base64EncodedCredentials = "Basic "
                    + Base64.encodeToString(credentials.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", base64EncodedCredentials);
            connection.connect();

            if (
                    GlobalState.LOG) Log.i("method_Secure", xmlString);

            DataOutputStream dOut = new DataOutputStream(
                    connection.getOutputStream());
            try {
                String toWrite = xmlString;
                dOut.write(toWrite.getBytes("UTF-8"));

                dOut.flush();
            } finally {
                dOut.close();
            }
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));

            StringBuffer sb = new StringBuffer();

            try {
                String str = "";
                // readLine drops line ends, so a multi-line body is joined with nothing between
                // its lines.
                while ((str = in.readLine()) != null) {
                    sb.append(str);
                }
            } finally {
                in.close();
            }
            if (GlobalState.LOG)
                Log.i(url + "_response", sb.toString());

            response = "OK" + ":::" + sb.toString();


        } catch (Exception e) {
            if (GlobalState.LOG)
                Log.i("EXCEPTION_response", e.toString());
            // The connection is disconnected only on this failure path.
            if (connection instanceof HttpURLConnection)
                ((HttpURLConnection) connection).disconnect();
            response = "ERROR";
        } // end catch
        return response;

    } // end getServices


}
