/*
 * Checks that ContactInfo's call button starts a dial intent, which only opens the dialer with the
 * number filled in. The intent is read back through next() imported from
 * VerifyPhoneNoActivity_NewTest.
 */
package com.valrivik.android.Activity;

import android.content.Intent;

import com.valrivik.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.valrivik.android.Activity.VerifyPhoneNoActivity_NewTest.next;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoTest {

    @Test
    public void theCallButtonOpensTheDialerWithTheNumber() {
        ContactInfo contactInfo = Robolectric.buildActivity(ContactInfo.class).setup().get();
        contactInfo.findViewById(R.id.call).performClick();

        Intent dial = next();
        // ACTION_DIAL rather than ACTION_CALL means no call is placed and no call permission is
        // needed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+910000000000", dial.getDataString());
    }
}
