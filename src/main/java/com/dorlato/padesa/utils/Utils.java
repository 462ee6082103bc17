package com.dorlato.padesa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorlato.padesa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers: file download from the server uploads folder, date formatting and the
 * location-updates flag.
 */
public class Utils {

    private static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_location_updates";

    /**
     * Downloads link + uploadpath + fileName into rutaDisco/DorlaTo/fileName. Runs on the calling
     * thread (all callers are background tasks). On failure nothing is written, so the caller's
     * exists() check stays false.
     */
    public static void getImageFromUploads(Context context, String fileName, String extension) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(context.getString(R.string.link) + context.getString(R.string.uploadpath) + fileName);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }

            File dir = new File(StaticVars.rutaDisco + "/DorlaTo/");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            InputStream input = connection.getInputStream();
            File outFile = new File(dir, fileName);
            try (OutputStream output = new FileOutputStream(outFile)) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } catch (IOException e) {
                outFile.delete();
                throw e;
            } finally {
                input.close();
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to "dd-MM-yyyy". Returns the input unchanged if it does not parse.
     */
    public static String formatDateDDMMYYYY(String date) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).parse(date);
            return new SimpleDateFormat("dd-MM-yyyy", Locale.UK).format(d);
        } catch (ParseException e) {
            Log.e("Error: ", e.toString());
            return date;
        }
    }

    /**
     * Parses an "HH:mm" time. Returns null if it does not parse.
     */
    public static Date convertirStringToTime(String time) {
        try {
            return new SimpleDateFormat("HH:mm", Locale.UK).parse(time);
        } catch (ParseException e) {
            Log.e("Error: ", e.toString());
            return null;
        }
    }

    /**
     * Whether location updates were requested (stored flag, false by default).
     */
    public static boolean requestingLocationUpdates(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    public static void setRequestingLocationUpdates(Context context, boolean requesting) {
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requesting).apply();
    }
}
