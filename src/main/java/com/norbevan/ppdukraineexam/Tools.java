/*
 * Static helpers used across the app. They cover pixel conversion, resource and asset lookups,
 * random strings, and HTML conversion that picks its API form by Android version. They also load
 * and scale bitmaps and format elapsed times and durations in Ukrainian or Russian. No state is
 * kept between calls, and the only internal call is getTimeAgo building each phrase through
 * plural. getDrawableFromAssets and isAppInstalled go through MainActivity.getInstance(), so that
 * instance must exist when they run.
 */
package com.norbevan.ppdukraineexam;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.view.View;

import com.norbevan.ppdukraineexam.model.LanguageEnum;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens, controllers and data providers.
 */
public class Tools {

    /**
     * Pool for getRandomString: 26 upper-case letters, 26 lower-case letters and 10 digits, each
     * picked with equal chance.
     */
    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public static int fromDPToPX(int dp) {
        // Uses the system-wide display density, e.g. 16 dp at density 2.625 is 42.0, so 42 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Drawable resource id by name, 0 when there is none.
     */
    public static int getResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static boolean isValidEmail(String email) {
        // A null address gives false instead of throwing; otherwise matches() requires the whole
        // string to fit the platform email pattern, not just contain an address.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getRandomString(int length) {
        // A new SecureRandom on each call; a length of 0 or less gives an empty string because the
        // loop never runs.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    public static View getViewWithTag(View root, String tag) {
        return root.findViewWithTag(tag);
    }

    /**
     * Counts only the plain space character, not tabs or other whitespace; text must not be null.
     */
    public static int getSpaceCount(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ' ') {
                count++;
            }
        }
        return count;
    }

    /**
     * Each line becomes its own paragraph without margins, the form the comment editor strips.
     */
    public static String toHtml(Spanned text) {
        // The flag form exists from API 24 (N); older devices fall back to the one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
        }
        return Html.toHtml(text);
    }

    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY keeps the parsing of the old one-argument call used below API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * Blocking: call it off the UI thread. Null when the image cannot be loaded.
     */
    public static Bitmap loadBitmapFromURL(String url) {
        try {
            // Any failure, from a malformed url to a network error, lands in the catch and gives
            // null; decodeStream also gives null for data that is no image.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * File path of a file:// or content:// uri, null when it cannot be found.
     */
    public static String uriToFilename(Context context, Uri uri) {
        // A uri without a scheme is treated as a plain path.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes ask the content resolver for the DATA column. Try-with-resources closes
        // the cursor on every path, and an empty result or a query error ends in null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable that holds a bitmap is returned as is, not redrawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, as a plain colour does; they are drawn into
        // a 1x1 bitmap so createBitmap gets a positive size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the bitmap, keeping its proportions, to fit a square of the given side: the longer
     * side becomes that length.
     */
    public static Bitmap fitToBoundsUseMinimumLength(Bitmap bitmap, int length) {
        // The smaller ratio wins so both sides fit. For example, 400x200 with length 100 gives
        // ratios 0.25 and 0.5, scale 0.25 and a 100x50 result. Images smaller than length are
        // scaled up.
        float scale = Math.min((float) length / bitmap.getWidth(), (float) length / bitmap.getHeight());
        // At least 1 pixel per side: 1000x1 fitted to 100 has a height of 0.1, which would round
        // to 0.
        int width = Math.max(Math.round(bitmap.getWidth() * scale), 1);
        int height = Math.max(Math.round(bitmap.getHeight() * scale), 1);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * For example 300 seconds gives "5 хвилин тому" (uk) or "5 минут назад" (ru).
     */
    public static String getTimeAgo(int secondsAgo, LanguageEnum locale) {
        // Every language other than UA falls back to the Russian wording.
        boolean ua = locale == LanguageEnum.UA;
        int minutes = secondsAgo / 60;
        int hours = minutes / 60;
        int days = hours / 24;
        String text;
        // Thresholds use whole units from integer division. 59 seconds is "just now", and 3599
        // seconds is still 59 minutes. Months are 30-day blocks and years 365-day blocks, so 400
        // days is 1 year. Negative input also reads as "just now".
        if (minutes < 1) {
            return ua ? "щойно" : "только что";
        } else if (hours < 1) {
            text = plural(minutes, ua ? new String[]{"хвилину", "хвилини", "хвилин"} : new String[]{"минуту", "минуты", "минут"});
        } else if (days < 1) {
            text = plural(hours, ua ? new String[]{"годину", "години", "годин"} : new String[]{"час", "часа", "часов"});
        } else if (days < 30) {
            text = plural(days, ua ? new String[]{"день", "дні", "днів"} : new String[]{"день", "дня", "дней"});
        } else if (days < 365) {
            text = plural(days / 30, ua ? new String[]{"місяць", "місяці", "місяців"} : new String[]{"месяц", "месяца", "месяцев"});
        } else {
            text = plural(days / 365, ua ? new String[]{"рік", "роки", "років"} : new String[]{"год", "года", "лет"});
        }
        return text + (ua ? " тому" : " назад");
    }

    private static String plural(int n, String[] forms) {
        // Form 0 for numbers ending in 1 except 11, such as 1, 21 and 31. Form 1 for endings 2 to
        // 4 except 12 to 14. Form 2 otherwise, such as 5, 11, 12 and 25. So 22 gives "хвилини" and
        // 11 gives "хвилин".
        int form = n % 10 == 1 && n % 100 != 11 ? 0 : n % 10 >= 2 && n % 10 <= 4 && (n % 100 < 12 || n % 100 > 14) ? 1 : 2;
        return n + " " + forms[form];
    }

    /**
     * A pattern with a date part (d, M or y) formats a Unix time in the device's zone. Any other
     * pattern formats a duration from HH, mm and ss, untouched by the zone; without HH the minutes
     * hold the whole hours too.
     */
    public static String fromSecondsToString(long seconds, String pattern) {
        // Any d, M or y anywhere in the pattern, even inside quoted text, selects the date path.
        if (pattern.matches(".*[dMy].*")) {
            // Seconds become milliseconds for Date; the device's default locale supplies month
            // names.
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
        }
        long hours = seconds / 3600;
        // For example, 3725 seconds gives hours 1, minutes 2 and seconds 5. So "HH:mm:ss" gives
        // "01:02:05" and "mm:ss" gives "62:05".
        long minutes = seconds % 3600 / 60;
        if (!pattern.contains("HH")) {
            minutes += hours * 60;
        }
        // %02d pads to two digits but never truncates, so 100 hours prints "100"; Locale.US keeps
        // the digits ASCII whatever the device language.
        return pattern.replace("HH", String.format(Locale.US, "%02d", hours))
                .replace("mm", String.format(Locale.US, "%02d", minutes))
                .replace("ss", String.format(Locale.US, "%02d", seconds % 60));
    }

    /**
     * Null when the asset is missing or is no image.
     */
    public static Drawable getDrawableFromAssets(String path) {
        // Try-with-resources closes the asset stream once the drawable is built, on success and
        // failure alike.
        try (InputStream input = MainActivity.getInstance().getAssets().open(path)) {
            return Drawable.createFromStream(input, null);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isAppInstalled(String packageName) {
        return MainActivity.getInstance().isAppInstalled(packageName);
    }

    public static long getDuration(long fromMillis, long toMillis) {
        // Negative when toMillis is earlier than fromMillis.
        return toMillis - fromMillis;
    }

    public static long toMinutes(long millis) {
        // Truncates toward zero: 119999 ms is 1 minute.
        return millis / 60000;
    }

    /**
     * Drops the trailing separator; "" stays "".
     */
    public static String removeLastSymbol(String text) {
        // text must not be null.
        return text.isEmpty() ? text : text.substring(0, text.length() - 1);
    }

    /**
     * A mutable list from a JSON array text such as "[3,7]"; "[]" gives an empty list.
     */
    public static List<Integer> parseData(String text) {
        List<Integer> result = new ArrayList<>();
        // Brackets, quotes and whitespace are stripped before splitting, so ["3", " 7"] also gives
        // 3 and 7. Empty items from "[]" or doubled commas are skipped, and any non-integer item
        // throws NumberFormatException.
        for (String item : text.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!item.isEmpty()) {
                result.add(Integer.parseInt(item));
            }
        }
        return result;
    }
}
