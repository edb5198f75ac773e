/*
 * Sends a caller's country code and number as the code and number query parameters of one GET
 * request. The raw response goes to a SearchCallback together with the caller's type value and the
 * callersearch source name. The callback field is read only when the answer arrives, so
 * setCallback must have been called by then.
 */
package dialer.emojiphonedialer.contacts.Services;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import dialer.emojiphonedialer.contacts.R;

/**
 * Looks a caller's name up online with one GET to the caller-search URL (R.string.caller_search_url).
 */
public class ContactSearchApi {

    /**
     * Source names passed to the callback; the caller reads each source's answer in its own format.
     */
    public final String whosThatSource = "whosthat";
    public final String showCallerSource = "showcaller";
    public final String callerSearchSource = "callersearch";

    /**
     * Whichever callback is set when a response comes back receives it.
     */
    private SearchCallback callback;

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    /**
     * Answers arrive on the calling thread's Looper, so call this from the main thread.
     */
    public void lookup(Context context, final String countryCode, final String number, final int type) {
        RequestParams params = new RequestParams();
        params.put("code", countryCode);
        params.put("number", number);

        // A new AsyncHttpClient is made for each lookup, so requests share no client settings.
        new AsyncHttpClient().get(context, context.getString(R.string.caller_search_url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // type is passed through unchanged so the callback can tell which lookup this
                // answer belongs to.
                callback.onSuccess(statusCode, headers, responseBody, countryCode, number, type, callerSearchSource);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures carry the status code, any body and the error, but unlike onSuccess
                // they do not pass the country code.
                callback.onError(statusCode, headers, responseBody, error, type, number, callerSearchSource);
            }
        });
    }

    public interface SearchCallback {
        void onSuccess(int statusCode, Header[] headers, byte[] response, String code, String number, int type, String source);

        void onNotFound(int statusCode, String countryCode, String number);

        void onError(int statusCode, Header[] headers, byte[] errorResponse, Throwable e, int type, String number, String source);
    }
}
