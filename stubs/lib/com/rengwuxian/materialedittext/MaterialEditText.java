package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for MaterialEditText (com.rengwuxian.materialedittext:library). The served library is
 * built on the old support AppCompatEditText, whose resources clash with AndroidX in this build's
 * aapt; its callers here only use the EditText part (text, error, visibility), so it is an AndroidX
 * AppCompatEditText under the same name.
 */
public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
