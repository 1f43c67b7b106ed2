package com.zentarel;

import android.util.Patterns;

/**
 * Checks on the communication strings shown in the picker.
 */
public class PickerUtils {

    /**
     * True for an e-mail address; false for anything else, null and "" included.
     */
    public static boolean isEmail(String text) {
        // Pattern.matcher throws on null, so null must be excluded before it is called.
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
