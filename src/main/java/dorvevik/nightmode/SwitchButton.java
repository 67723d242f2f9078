/*
 * Adds nothing to SwitchCompat; its single constructor is the (Context, AttributeSet) form that
 * layout inflation calls.
 */
package dorvevik.nightmode;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The on/off switch that both screens' layouts hold.
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
