package dialer.emojiphonedialer.contacts.Utils;

import android.util.Log;

import com.onesignal.p;
import com.onesignal.y;

import org.json.JSONObject;

public class NotificationHandler implements y.g {

    @Override
    public void a(p result) {
        // Get custom data from notification
        JSONObject data = result.d.d;
        // Logs customkey only when the payload has one. The null default of optString marks it as
        // absent.
        if (data != null) {
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }


    }


}
