package com.zentarel;

/**
 * A contact as handed out by ContactPickerFragment.getSelected(); nothing is selected that way yet,
 * so it carries no data.
 */
public class SimpleContact {
}
