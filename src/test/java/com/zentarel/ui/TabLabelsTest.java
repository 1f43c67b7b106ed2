package com.zentarel.ui;

import android.app.Activity;

import com.zentarel.Phone;
import com.zentarel.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Tab labels of the account types FirstStartTest does not show: each known messenger or phone
 * account gets its name, an unknown one its type with "com." removed.
 */
@RunWith(RobolectricTestRunner.class)
public class TabLabelsTest {

    @Test
    public void eachAccountTypeGetsItsLabel() {
        Phone.contacts(
                "Aarav Sharma | com.viber.voip | 9876543210",
                "Bella Rossi | com.tencent.mm.account | 9823456780",
                "Carlos Mendes | com.android.localphone | 9988776655",
                "Dana Whitfield | com.linkedin.android | 9812345678",
                "Eli Novak | com.example.thing | 9700000001",
                "Fay Lund | com.example.thing | 9700000002");
        Activity activity = Phone.start().get();

        List<String> labels = Screen.tabLabels(activity);
        // Sorted so tab order does not matter; labels starting with a space sort before letters.
        Collections.sort(labels);
        // An unknown type drops "com." and gets no spaces: "com.example.thing" with two contacts
        // gives "example.thing(2)", while known ones read " Viber (1)".
        assertEquals(Arrays.asList(" All Contacts (6)", " LinkedIn (1)", " Local Contacts (1)", " Viber (1)",
                " WeChat (1)", "example.thing(2)"), labels);
    }
}
