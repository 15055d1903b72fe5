/*
 * Stand-in for FancyButton, which no registry serves: a plain button that a layout can hold, whose
 * custom font is read from the app's assets under fonts/.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button here; the library's FancyButton extends LinearLayout.
 */
public class FancyButton extends Button {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomTextFont(String fontName) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName));
    }
}
