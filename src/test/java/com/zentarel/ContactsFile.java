/*
 * Parses contact lines and inserts each line as one raw_contacts row plus one data row per entry,
 * through the given content resolver; the Path overload only reads the lines as UTF-8 and
 * delegates. Each data row points back to its contact by the raw id parsed from the URI the first
 * insert returns, so the raw row is always inserted before its entries.
 */
package com.zentarel;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Loads contacts into the phone's contacts provider (in tests, the stand-in
 * com.zentarel.stubs.PhoneContactsProvider). One contact per line:
 * {@code Name | account.type | entry; entry; ...}. Blank lines and lines starting with # are
 * skipped. Under a com.skype account every entry is a Skype row; elsewhere an entry with '@' is an
 * e-mail row and any other entry a phone row.
 */
public final class ContactsFile {

    private static final String RAW_CONTACTS = "content://com.android.contacts/raw_contacts";
    private static final String DATA = "content://com.android.contacts/data";
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String EMAIL = "vnd.android.cursor.item/email_v2";
    private static final String SKYPE = "vnd.android.cursor.item/com.skype.android.skypecall.action";

    private ContactsFile() {
    }

    public static void load(ContentResolver resolver, Path file) {
        try {
            load(resolver, Files.readAllLines(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Read failures surface as UncheckedIOException, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public static void load(ContentResolver resolver, List<String> lines) {
        for (String line : lines) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            // The -1 limit keeps trailing empty fields, so "Name | type |" yields three parts, the
            // third empty. A line with no '|' has one part, and reading parts[1] then throws
            // ArrayIndexOutOfBoundsException.
            String[] parts = trimmed.split("\\|", -1);
            String name = parts[0].trim();
            String accountType = parts[1].trim();

            ContentValues raw = new ContentValues();
            raw.put("account_type", accountType);
            raw.put("account_name", "user@" + accountType);
            raw.put("display_name", name);
            Uri rawUri = resolver.insert(Uri.parse(RAW_CONTACTS), raw);
            // parseId reads the trailing number of the returned URI; every data row below stores
            // it as raw_contact_id.
            long rawId = ContentUris.parseId(rawUri);

            // A line with only a name and a type adds a contact with no entries.
            String entries = parts.length > 2 ? parts[2] : "";
            for (String entry : entries.split(";")) {
                String value = entry.trim();
                if (value.isEmpty()) {
                    continue;
                }
                ContentValues data = new ContentValues();
                data.put("raw_contact_id", rawId);
                data.put("data1", value);
                // contains, not equals, so any account type with com.skype in it takes this
                // branch, even for entries holding '@'.
                if (accountType.contains("com.skype")) {
                    data.put("mimetype", SKYPE);
                } else if (value.contains("@")) {
                    data.put("mimetype", EMAIL);
                } else {
                    data.put("mimetype", PHONE);
                    data.put("data2", 2);
                }
                resolver.insert(Uri.parse(DATA), data);
            }
        }
    }
}
