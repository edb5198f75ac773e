/*
 * Shows a dialog asking the user to rate the app. The positive button opens the app's store page,
 * built from the package name, and records through PreferenceManager that the user rated; Cancel
 * only closes the dialog. Any exception while building or showing is swallowed, so a failure
 * simply means no dialog appears.
 */
package dialer.emojiphonedialer.contacts.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dialer.emojiphonedialer.contacts.R;

public class RateDialog {



    /**
     * Holds the dialog built by the last show call; it stays null until a show reaches create.
     */
    public AlertDialog dialog;

    Context context;
    public RateDialog(Context context)
    {
        this.context=context;

    }
    public void show()
    {
        try
        {


            LayoutInflater inflater= LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.lout_rate, null);

            AlertDialog.Builder alertBuilder=new AlertDialog.Builder(context);
            alertBuilder.setView(dialogView);

            TextView title=(TextView)dialogView.findViewById(R.id.title1);
            title.setText("Love " + context.getResources().getString(R.string.app_name)+"?");


            // setCancelable(false) stops back presses and outside taps from closing it, so one of
            // the two buttons is the only way out.
            alertBuilder.setCancelable(false)
                    .setPositiveButton("Rate 5 star", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            String url="https://play.google.com/store/apps/details?id="+context.getPackageName();
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                            rateIntent.setData(Uri.parse(url));
                            context.startActivity(rateIntent);

                            // The rated flag is set as soon as startActivity returns, whether or
                            // not the user finishes a rating.
                            PreferenceManager.setRated(true);
                            dialog.cancel();

                        }
                    })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {


                                    dialog.cancel();


                                }
                            });
            dialog=alertBuilder.create();
            dialog.show();


            // getButton returns null before show, so the colours can only be applied once the
            // dialog is on screen.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.dialogue_text));

        }
        catch(Exception e)
        {
        }
    }

}
