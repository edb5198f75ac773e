/*
 * A text view built in code, whose font is loaded from an asset path when setFont is called.
 */
package dialer.emojiphonedialer.contacts.Widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * A TextView made in code whose typeface is set from a font asset.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    /**
     * @param assetPath path of the font inside the assets, e.g. "fonts/Montserrat-Light.ttf"
     */
    public void setFont(String assetPath) {
        // Each call reads the font file again; no typeface is kept between calls.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetPath));
    }
}
