package dialer.emojiphonedialer.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Waits for the app's background work and reads what its lists show (tests of jobs 1-3, 6, 7). */
final class ContactsUi {

    /** Runs the main looper until cond holds, for at most 5 s. */
    static void until(BooleanSupplier cond) throws InterruptedException {
        Screens.await("condition", cond);
    }

    /** The next activity the given one starts, waiting for it. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The R.id.text of each row the list shows, top to bottom. */
    static List<String> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return texts;
    }
}
