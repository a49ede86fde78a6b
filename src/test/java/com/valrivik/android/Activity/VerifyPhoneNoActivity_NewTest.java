package com.valrivik.android.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valrivik.android.R;
import com.valrivik.android.TestApp;
import com.valrivik.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneNoActivity_NewTest {

    @Before
    public void setUp() {
        TestApp.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
    }

    @Test
    public void aNumberAlreadyInUsersGetsNoOtp() {
        VerifyPhoneNoActivity_New activity = open("9000000001");

        assertEquals("Account already exists", ShadowToast.getTextOfLatestToast());
        // A number the activity treats as registered makes it finish, and no text is sent to that
        // number.
        assertTrue(activity.isFinishing());
        assertTrue(StandIns.smsTo("9000000001").isEmpty());
    }

    @Test
    public void aNumberTypedWithSpacesIsCheckedVerifiedAndHandedOnAsDigits() throws Exception {
        // With a space inside, the same registered number is still recognised, so spaces are
        // dropped before the lookup.
        open("90000 00001");
        assertEquals("Account already exists", ShadowToast.getTextOfLatestToast());

        VerifyPhoneNoActivity_New activity = open("90000 00011");
        // The text is looked up under the digits-only number, so this also checks that the spaces
        // were stripped before sending.
        String sms = deliveredSms(activity, "9000000011");
        type(activity, R.id.EditText_otp, sms.substring(sms.length() - 4));
        activity.findViewById(R.id.ImageView_verify_otp).performClick();
        assertEquals("9000000011", next().getStringExtra("telephone"));
    }

    @Test
    public void theOtpFromTheIncomingSmsOpensSignUpForTheTypedNumber() throws Exception {
        // SignInActivity hands on an empty mobileNo when its field is empty: the gateway refuses it.
        VerifyPhoneNoActivity_New activity = open("");
        waitFor(() -> " Something Went Wrong !!! ".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.EditText_registered_ph_no, "9000000011");
        activity.findViewById(R.id.ImageView_verify_ph_no).performClick();
        String sms = deliveredSms(activity, "9000000011");
        String otp = sms.substring(sms.length() - 4);

        // A reversed OTP, for example "1234" typed as "4321", must be refused and must start
        // nothing.
        type(activity, R.id.EditText_otp, new StringBuilder(otp).reverse().toString());
        activity.findViewById(R.id.ImageView_verify_otp).performClick();
        assertEquals("Otp Not Matched", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // The OTP also arrives as a broadcast carrying one PDU in "pdus"; idling lets the
        // registered receiver run and fill the OTP field.
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
        received.putExtra("pdus", new Object[]{pdu("FHROTP", sms)});
        RuntimeEnvironment.getApplication().sendBroadcast(received);
        TestApp.idle();
        assertEquals(otp, ((EditText) activity.findViewById(R.id.EditText_otp)).getText().toString());
        activity.findViewById(R.id.ImageView_verify_otp).performClick();
        Intent signUp = next();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("9000000011", signUp.getStringExtra("telephone"));
    }

    private static VerifyPhoneNoActivity_New open(String mobileNo) {
        VerifyPhoneNoActivity_New activity = Robolectric.buildActivity(VerifyPhoneNoActivity_New.class,
                new Intent().putExtra("mobileNo", mobileNo)).setup().get();
        TestApp.idle();
        return activity;
    }

    /** Waits for the OTP form, then gives the gateway's last text to the number. */
    static String deliveredSms(final Activity verify, String mobile) throws InterruptedException {
        waitFor(() -> verify.findViewById(R.id.LinearLayout_otp_registration).getVisibility() == View.VISIBLE);
        List<String> sent = StandIns.smsTo(mobile);
        return sent.get(sent.size() - 1);
    }

    static void waitFor(BooleanSupplier shown) throws InterruptedException {
        // This runs at most 400 rounds of 25 ms, about 10 s. Each round idles the main looper so
        // that posted callbacks run, and the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 400 && !shown.getAsBoolean(); i++) {
            Thread.sleep(25);
            TestApp.idle();
        }
        assertTrue(shown.getAsBoolean());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static Intent next() {
        // Robolectric removes the intent it returns, so each call sees the next one, and null
        // means nothing more was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** An SMS-DELIVER PDU from an alphanumeric sender, both texts in the GSM 7-bit alphabet. */
    private static byte[] pdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre address
        pdu.write(4); // SMS-DELIVER
        // The number of semi-octets needed for 7 bits per character, rounded up: "FHROTP" has 6 ×
        // 7 = 42 bits, and (42 + 3) / 4 = 11.
        pdu.write((sender.length() * 7 + 3) / 4); // sender length in semi-octets
        pdu.write(0xD0); // alphanumeric sender
        pdu.writeBytes(septets(sender));
        pdu.write(0); // protocol identifier
        pdu.write(0); // GSM 7-bit data coding
        pdu.writeBytes(new byte[]{0x71, 0x21, 0x71, 0x21, 0, 0, 0}); // 17-12-17 12:00:00
        pdu.write(body.length());
        pdu.writeBytes(septets(body));
        return pdu.toByteArray();
    }

    private static byte[] septets(String text) {
        // The number of bytes needed for 7 bits per character, rounded up: 6 characters take (42 +
        // 7) / 8 = 6 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // Character i starts at bit 7i, and its low bits go into byte bit / 8. When bit % 8 is
            // 2 or more, the rest spill into the next byte. For i = 2, bit 14 puts 2 bits in byte
            // 1 and 5 bits in byte 2.
            packed[bit / 8] |= (byte) (text.charAt(i) << (bit % 8));
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
            }
        }
        return packed;
    }
}
