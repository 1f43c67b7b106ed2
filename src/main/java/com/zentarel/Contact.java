package com.zentarel;

import com.google.gson.annotations.SerializedName;
import com.zentarel.interfaces.packagenames;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact row of the lists: its name, account type, communications (numbers, e-mails, Skype
 * names) and the user's choice among them. Stored in the database as Gson JSON; the fields that
 * Utility.ContactAccount also holds take its JSON names, so either class reads the rows. Two
 * contacts are equal when their display names are.
 */
public class Contact {

    /**
     * Gson builds a Contact without running a constructor, since there is no no-argument one.
     * After reading a row that lacks a key, the field initializers below have not run, so
     * communications and contactId can be null.
     */
    @SerializedName("ContactName")
    private String displayName;
    @SerializedName("AccountType")
    private String accountType;
    @SerializedName("ContactUri")
    private String contactUri;
    @SerializedName("communications")
    private List<String> communications = new ArrayList<>();
    /**
     * Unannotated fields are stored under their Java names, such as contactId and viewType.
     * Utility.ContactAccount ignores these when it reads the row.
     */
    private String contactId = "";
    private boolean selected;
    private String selectedCommunication;
    private int viewType;

    /**
     * A contact row. Ad rows are made with the two-argument constructor and another view type.
     */
    public Contact(String displayName) {
        this(displayName, packagenames.contentType);
    }

    public Contact(String displayName, int viewType) {
        this.displayName = displayName;
        this.viewType = viewType;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The first letter of the name in upper case, shown in the row's letter icon.
     */
    public String getInitial() {
        // Takes the first char only. A null or empty name gives "" rather than throwing.
        return displayName == null || displayName.isEmpty() ? "" : displayName.substring(0, 1).toUpperCase();
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactUri() {
        return contactUri;
    }

    public void setContactUri(String contactUri) {
        this.contactUri = contactUri;
    }

    public List<String> getCommunications() {
        return communications;
    }

    public void setCommunications(List<String> communications) {
        this.communications = communications;
    }

    public void addCommunication(String communication) {
        communications.add(communication);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The communication the user chose, else the first one the contact has, else null.
     */
    public String getSelectedCommunication() {
        if (selectedCommunication != null) {
            return selectedCommunication;
        }
        // The null check covers rows read by Gson without a communications key.
        return communications == null || communications.isEmpty() ? null : communications.get(0);
    }

    public void setSelectedCommunication(String selectedCommunication) {
        this.selectedCommunication = selectedCommunication;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public boolean equals(Object o) {
        // Only the name counts: account type, view type and communications are ignored. The same
        // name under two accounts is one element in a set or indexOf. Two null names are equal,
        // and hashCode must change together with this.
        return o instanceof Contact && java.util.Objects.equals(displayName, ((Contact) o).displayName);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(displayName);
    }
}
