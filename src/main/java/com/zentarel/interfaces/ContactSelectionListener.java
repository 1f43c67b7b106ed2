/*
 * Callbacks through which a contact list reports edits, selection, deselection, message, call and
 * icon taps on a Contact, and a filter that matched nothing.
 */
package com.zentarel.interfaces;

import com.zentarel.Contact;

public interface ContactSelectionListener {

    void onEditContact(Contact selectedContact, int childPosition);

    void onContactSelected(Contact selectedContact, String groupName);

    void onContactDeselected(Contact selectedContact, String groupName);

    void onMessageIconSelected(Contact selectedContact, String groupName);

    void onCallIconSelected(Contact selectedContact);

    void onIconSelected(Contact selectedContact);

    void onNoFilterResult();

}
