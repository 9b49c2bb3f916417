/*
 * Stands in for FormEditText (com.andreabaccega:android-form-edittext), a text field with
 * declared input checks, which no registry here serves: a plain EditText. The screens that use
 * it check their fields themselves.
 */
package com.andreabaccega.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class FormEditText extends AppCompatEditText {

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
