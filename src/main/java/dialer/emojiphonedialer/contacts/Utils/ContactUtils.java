/*
 * Static helpers for a contacts screen that share no state: they turn epoch timestamps into
 * display strings, launch system activities to create or edit contacts, dial, email, text and open
 * a map, check a number against the block list kept as JSON in preferences, and end the current
 * call through reflection. showOrCreateContact, insertOrEditContact, sendSms and openMap catch
 * every exception and do nothing, so a missing target activity gives no feedback; sendEmail alone
 * shows a toast.
 */
package dialer.emojiphonedialer.contacts.Utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dialer.emojiphonedialer.contacts.Model.BlockData;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContactUtils {


    /**
     * Returns null for null, blank, zero or negative input; a non-numeric string makes parseLong
     * throw NumberFormatException. The value is formatted in the default locale and time zone.
     */
    public static String formatTimestamp(String timestamp, String format) {
        if (timestamp != null && timestamp.trim().length() > 0 && Long.parseLong(timestamp) > 0) {
            SimpleDateFormat converter = new SimpleDateFormat(format, Locale.getDefault());
            return converter.format(new Date(Long.parseLong(timestamp)));
        }

        return null;
    }

    /**
     * Returns "Today" or "Yesterday" when the date is the current or the previous day, otherwise the
     * date in the given DateFormat pattern.
     */
    public static String formatDayLabel(long milliSeconds, String format) {
        Calendar currentCal = Calendar.getInstance();
        Calendar msgCal = Calendar.getInstance();
        msgCal.setTimeInMillis(milliSeconds);

        // Both day of year and year must match; day of year alone would also match the same date
        // in another year.
        if (currentCal.get(Calendar.DAY_OF_YEAR) == msgCal.get(Calendar.DAY_OF_YEAR) && currentCal.get(Calendar.YEAR) == msgCal.get(Calendar.YEAR)) {
            return "Today";
        }
        // Stepping the current calendar back one day lets Calendar roll the year, so on January 1
        // a time from December 31 still reads Yesterday.
        currentCal.add(Calendar.DATE, -1);
        if (currentCal.get(Calendar.DAY_OF_YEAR) == msgCal.get(Calendar.DAY_OF_YEAR) && currentCal.get(Calendar.YEAR) == msgCal.get(Calendar.YEAR)) {
            return "Yesterday";
        }
        return DateFormat.format(format, msgCal).toString();
    }

    public static String timeAgo(long time_ago) {
        long cur_time = (new Date()).getTime();
        String resultTime = null;
        long time_elapsed;
        // Values below 10^12 are taken as seconds: 1,500,000,000 becomes 1,500,000,000,000 ms.
        if (time_ago < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time_ago *= 1000;
        }

        // A time in the future, or zero or negative after conversion, gives null rather than a
        // label.
        if (time_ago > cur_time || time_ago <= 0) {
            return null;
        }

        time_elapsed = cur_time - time_ago;

        // Thresholds are in milliseconds and tested in order, each branch covering the gap above
        // the one before: under 1 min, 1 to 2 min, 2 to 50 min in whole minutes, 50 to 90 min, up
        // to 24 h in whole hours, 24 to 48 h, then days. Example: 3 h 20 min is 12,000,000 ms, and
        // 12,000,000 / 3,600,000 truncates to 3, giving "3 hrs ago".
        if (time_elapsed < 1000 * 60) {
            resultTime = "just now";
        } else if (time_elapsed < 1000 * 60 * 2) {
            resultTime = "min ago";
        } else if (time_elapsed < 1000 * 60 * 50) {
            resultTime = time_elapsed / (1000 * 60) + " mins ago";
        } else if (time_elapsed < 1000 * 60 * 90) {
            resultTime = " 1 hr ago";
        } else if (time_elapsed < 1000 * 60 * 60 * 24) {
            resultTime = time_elapsed / (1000 * 60 * 60) + " hrs ago";
        } else if (time_elapsed < 1000 * 60 * 60 * 48) {
            // Elapsed time here lies between 24 and 48 hours, so the integer division gives 1 and
            // the label is "1 day ago".
            long days = time_elapsed / (1000 * 60 * 60 * 24);
            if (days == 0)
                resultTime = "yesterday";
            else if (days <= 7)
                resultTime = days + " day ago";
            else {
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time_ago);
                resultTime = formatter.format(calendar.getTime()) + "";
            }
        } else {
            // From 48 hours on, days is truncated: 2 days 23 hours gives "2 days ago"; 8 days or
            // more falls to the day and month, e.g. "05 Mar".
            long days = time_elapsed / (1000 * 60 * 60 * 24);
            if (days <= 7)
                resultTime = days + " days ago";
            else {
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time_ago);
                resultTime = formatter.format(calendar.getTime()) + "";
            }
        }

        return resultTime;
    }

    public static void showOrCreateContact(Context context, String name, String number) {
        try {
            // The number travels in the tel: URI; NEW_TASK lets a context that is not an activity
            // start the screen.
            Intent contactCreateIntent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:" + number));
            contactCreateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contactCreateIntent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
            contactCreateIntent.putExtra("name", name);
            context.startActivity(contactCreateIntent);
        } catch (Exception e) {
        }
    }

    public static void insertOrEditContact(Context context, String number) {
        try {

            Intent contactCreateIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            contactCreateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contactCreateIntent.putExtra("phone", number);
            // The person MIME type routes ACTION_INSERT_OR_EDIT to the contacts app, which lets
            // the user pick an existing contact or create one.
            contactCreateIntent.setType("vnd.android.cursor.item/person");
            context.startActivity(contactCreateIntent);

        } catch (Exception e) {
        }
    }

    public static void callNumber(Context context, String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.fromParts("tel", number, null));

        // Without CALL_PHONE the method returns silently; it neither requests the permission nor
        // falls back to the dialer.
        int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {// user has approved this permission
            context.startActivity(callIntent);
        }
    }

    public static void sendEmail(Context context, String address) {
        // The address is URI-encoded so characters such as spaces or + survive inside the mailto
        // URI.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(address)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // The chooser lets the user pick an email app; when none handles SENDTO,
            // ActivityNotFoundException is turned into a toast.
            context.startActivity(Intent.createChooser(emailIntent, "Send email via..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendSms(Context context, String address) {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", address, null));
            context.startActivity(smsIntent);
        } catch (Exception e) {
        }
    }

    public static void openMap(Context context, String address) {
        try {
            String url = "http://maps.google.co.in/maps?q=" + address;
            final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
        }

    }

    public static boolean isBlocked(String number) {//check the number is blocked or not
        ArrayList<BlockData> blocked;
        Type listType = new TypeToken<List<BlockData>>() {
        }.getType();

        try {
            // The block list is stored as a JSON array of BlockData; an empty string or any parse
            // failure yields an empty list, so the number counts as not blocked.
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                Gson gson = new Gson();
                blocked = gson.fromJson(PreferenceManager.getBlockedContacts(), listType);
            } else {
                blocked = new ArrayList<>();
            }

        } catch (Exception e) {
            blocked = new ArrayList<>();
        }

        // Matching goes through BlockData's equals, applied to a probe that carries only the
        // number.
        BlockData data = new BlockData();
        data.setNumber(number);

        if (blocked.contains(data))// if the contact number(to compare) is blocked just return
        {
            return true;
        }
        return false;

    }

    /**
     * Reaches TelephonyManager's getITelephony and its endCall by reflection. Any failure is
     * printed and the call stays up.
     */
    public static void endCall(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getDeclaredMethod searches the runtime class of the service object, so it finds the
            // non-public getITelephony that getMethod would miss.
            Method getITelephony = Class.forName(tm.getClass().getName()).getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true); // Make it accessible
            Object telephonyService = getITelephony.invoke(tm);
            // endCall is looked up on whatever class the returned object has; a null service
            // throws here and lands in the catch.
            telephonyService.getClass().getMethod("endCall").invoke(telephonyService);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
