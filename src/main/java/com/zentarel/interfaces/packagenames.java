/*
 * Shared constants: a preferences name, account types and app package identifiers, two integer
 * type codes, message and call action strings, and tab labels.
 */
package com.zentarel.interfaces;

public interface packagenames {

    String sharedPrefName = "ContactOrganizer";
    String phoneContacts = "vnd.sec.contact.phone";
    String defaultContacts = "com.android.contacts.default";
    String whatsappPackage = "com.whatsapp";
    String skypePackage = "com.skype";
    String googlePackage = "com.google";
    String localStoragePackageName = "com.android.localphone";
    String ads = "google.ads";
    /**
     * adType and contentType hold distinct values, 100 and 101, so code can tell the two kinds
     * apart.
     */
    int adType = 100;
    int contentType = 101;
    String messageType = "message";
    String callType = "call";
    String wechatPackageName = "com.tencent.mm.account";
    String viberPackageName = "com.viber.voip";
    String skypePackageNameToCompare = "com.skype.contacts.sync";
    String skypeForBusinessAppNameToCompare = "com.skype.raider";
    /**
     * Each tab label has one leading and one trailing space, so any exact string comparison must
     * include the spaces.
     */
    String phoneContactsTabName = " Phone Contacts ";
    String defaultContactTabName = " Default Contacts ";
    String whatsappTabName = " Whatsapp ";
    String skypeTabName = " Skype ";
    String weChatTabName = " WeChat ";
    String linkedInTabName = " LinkedIn ";
    String viberTabName = " Viber ";
    String googleTabNAme = " Google ";
    String localContacts = " Local Contacts ";
    /**
     * allTabName and allContacts hold identical text.
     */
    String allTabName = " All Contacts ";
    String allContacts = " All Contacts ";
}
