/*
 * TextView that displays any text it is given with the first character upper-cased.
 */
package com.valrivik.android.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CapitalizedTextView extends TextView {

    public CapitalizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows the text with its first character in upper case
    @Override
    public void setText(CharSequence text, BufferType type) {
        // "hello" becomes "Hello"; null or empty passes unchanged, upper-casing uses the default
        // locale, and the result is a plain String.
        final CharSequence actualText = text != null && text.length() > 0
                ? String.valueOf(text.charAt(0)).toUpperCase() + text.subSequence(1, text.length())
                : text;

        super.setText(actualText, type);
    }

}
