package com.zentarel.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zentarel.R;
import com.zentarel.Utility;
import com.zentarel.interfaces.DeleteIndex;
import com.zentarel.interfaces.packagenames;

/**
 * The start of the app: a toolbar carrying the fragments' Sync and search actions, the search
 * field, and the ContactPickerFragment in R.id.fragment, added once reading and writing contacts
 * is allowed.
 */
public class ContactPickerActivity extends AppCompatActivity implements DeleteIndex {

    /**
     * Only results carrying this code add the picker.
     */
    private static final int CONTACTS_PERMISSION_REQUEST = 10;
    private static final String[] CONTACTS_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    public SearchView searchEditText;
    /**
     * True while no sync runs; tabs reload on selection only then.
     */
    private boolean syncComplete = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_picker);
        setSupportActionBar(findViewById(R.id.toolbar));
        searchEditText = findViewById(R.id.searchEditText);
        // Checked on every creation, whether or not the contacts permissions are granted yet.
        Utility.isSkypeAppAvailable = isAppInstalled(packagenames.skypeForBusinessAppNameToCompare);
        // After recreation the fragment manager restores the picker itself, so adding it again
        // would put two in R.id.fragment.
        if (savedInstanceState == null) {
            if (hasContactsPermissions()) {
                addPicker();
            } else {
                // If the request is denied nothing is added, and the activity stays without a
                // picker.
                ActivityCompat.requestPermissions(this, CONTACTS_PERMISSIONS, CONTACTS_PERMISSION_REQUEST);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permissions must be granted; a partial grant adds nothing.
        if (requestCode == CONTACTS_PERMISSION_REQUEST && hasContactsPermissions()) {
            addPicker();
        }
    }

    private boolean hasContactsPermissions() {
        for (String permission : CONTACTS_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void addPicker() {
        // The transaction commits asynchronously, so the fragment is not there right after this
        // call.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, new ContactPickerFragment()).commit();
    }

    private boolean isAppInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A contact was deleted: the tabs are read again from the database, so their counts drop.
     */
    @Override
    public void delete() {
        ((ContactPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment)).setData();
    }

    public void setSyncComplete(boolean syncComplete) {
        this.syncComplete = syncComplete;
    }

    public boolean getSyncComplete() {
        return syncComplete;
    }

    /**
     * The contacts query the picker is set up with: all columns, no filter, by display name.
     */
    public String[] getProjection() {
        // A null projection asks the contacts provider for every column.
        return null;
    }

    public String getSelect() {
        return null;
    }

    public String[] getSelectArgs() {
        return null;
    }

    public String getSortBy() {
        return ContactsContract.Contacts.DISPLAY_NAME;
    }
}
