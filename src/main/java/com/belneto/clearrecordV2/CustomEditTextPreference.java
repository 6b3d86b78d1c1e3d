/*
 * Text preference whose dialog OK button gets a new listener after the dialog appears, and which
 * supplies a label check for that button's handler.
 */
package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomEditTextPreference extends EditTextPreference {

    public CustomEditTextPreference(Context context) {
        super(context);
    }

    public CustomEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditTextPreference(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void showDialog(Bundle state) {
        // The superclass builds and shows the dialog first, because getButton finds the button
        // only after that.
        super.showDialog(state);

        // replace the positive button's click listener once the dialog is shown
        Dialog d = getDialog();
        if (d instanceof AlertDialog) {
            AlertDialog ad = (AlertDialog) d;
            Button b = ad.getButton(AlertDialog.BUTTON_POSITIVE);
            // Setting the listener on the button replaces the one AlertDialog installs, which
            // would dismiss the dialog, so closing now rests with EditLabelClickListener.
            b.setOnClickListener(new EditLabelClickListener(this, ad));
        }
    }

    /**
     * Accepts letters and digits as Character.isLetterOrDigit sees them, including non-Latin ones,
     * plus - _ ( ) { } [ ]; spaces, dots and other marks fail. An empty label returns true.
     * Example: "Talk_2(b)" passes, while "Talk 2" stops at the space and returns false.
     */
    final boolean validateLabel(String newLabel) {
        // Check that the label contains only letters, digits and the allowed special characters
        boolean labelValid = true;
        Character hyphen = '-'; 
        Character underscore = '_'; 
        Character openParen = '('; 
        Character closeParen = ')'; 
        Character openBrace = '{'; 
        Character closeBrace = '}';
        Character openBracket = '['; 
        Character closeBracket = ']'; 
        for (int i = 0; i < newLabel.length(); i++) {
            Character c = newLabel.charAt(i);
            if ((c.compareTo(hyphen) == 0) || (c.compareTo(underscore) == 0)|| 
                (c.compareTo(openParen) == 0) || (c.compareTo(closeParen) == 0)|| 
                (c.compareTo(openBrace) == 0) || (c.compareTo(closeBrace) == 0)|| 
                (c.compareTo(openBracket) == 0) || (c.compareTo(closeBracket) == 0)|| 
                Character.isLetterOrDigit(c)) {
                labelValid = true;
            } else {
                labelValid = false;
                break;
            }
        }
        return labelValid;
    }

}
