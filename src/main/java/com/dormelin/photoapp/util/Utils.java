package com.dormelin.photoapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * Small helpers for the Android environment, files, numbers and strings.
 */
public class Utils {

    public static class Android {

        /**
         * @return the app's versionName, or "" when it can't be read
         */
        public static String getAppVersionName(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }

        public static void hideSoftKeyboard(Activity activity) {
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    public static class FileUtils {

        /**
         * @return the MIME type for the file's extension, or null when unknown
         */
        public static String getMimeType(String filePath) {
            String extension = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        /**
         * Deletes everything inside the directory, keeping the directory itself.
         */
        public static void deleteExternalStorageDirContents(String dirPath) {
            File[] files = dirPath == null ? null : new File(dirPath).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteExternalStorageDirContents(file.getAbsolutePath());
                    }
                    file.delete();
                }
            }
        }
    }

    /**
     * Rounds half up to the given number of decimal places.
     */
    public static double roundDoubleToDouble(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static class StringUtils {

        /**
         * Splits at each occurrence of the character taken literally; always at least one element.
         */
        public static String[] splitWrapper(String s, char separator) {
            return s.split(Pattern.quote(String.valueOf(separator)), -1);
        }
    }
}
