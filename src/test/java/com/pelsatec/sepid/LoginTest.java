/*
 * Runs Login's phone-and-SMS sign-in against WebService: the input checks, retrying a wrong code,
 * an unregistered number, reopening at the code step, a lost connection, and the skip to
 * MainActivity for a signed-in user. Each test starts at the launcher activity and reads the
 * shared preferences file "kgirbfeb", where the app keeps phone, verlev and fegrwd. WebService
 * starts once for the class, and WebService.sms gives back the code last sent to a phone.
 */
package com.pelsatec.sepid;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "09121234567";

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("kgirbfeb", 0);

    @BeforeClass
    public static void service() throws Exception {
        WebService.start();
    }

    private static void enter(Activity login, String text) {
        ((EditText) login.findViewById(R.id.login_input)).setText(text);
        // The click sends the request; settle then runs the looper until its progress dialog
        // closes, so the assertions see the reply's effect.
        login.findViewById(R.id.login_submit).performClick();
        Host.settle();
    }

    @Test
    public void phoneEntryRefusesNumberNotElevenLong() throws Exception {
        Activity login = Host.launch().get();
        EditText input = login.findViewById(R.id.login_input);
        TextView submit = login.findViewById(R.id.login_submit);
        assertTrue(login instanceof Login);
        assertEquals("09xxxxxxxxx", input.getHint().toString());
        assertEquals("دریافت پیامک", submit.getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.login_dont).getVisibility());

        // Ten digits, one short of the eleven required.
        enter(login, "0912123456");
        assertTrue(Host.dialogSays("شماره وارد شده اشتباه میباشد"));
        // The button stays enabled, showing that no request went out.
        assertTrue("nothing sent", submit.isEnabled());
    }

    @Test
    public void smsCodeSignsInAfterWrongCodeIsRetried() throws Exception {
        Activity login = Host.launch().get();
        enter(login, PHONE);
        TextView dont = login.findViewById(R.id.login_dont);
        assertEquals("ثبت", ((TextView) login.findViewById(R.id.login_submit)).getText().toString());
        assertEquals(View.VISIBLE, dont.getVisibility());
        assertTrue(dont.getText().toString().contains(PHONE));
        assertEquals(PHONE, prefs.getString("phone", ""));
        // verlev "wfc" marks the code step; the reopening test below presets it to start there.
        assertEquals("wfc", prefs.getString("verlev", ""));

        String code = WebService.sms(PHONE);
        // Picks a four-digit code sure to differ from the one sent: "0000", or "1111" when the
        // sent code was "0000".
        enter(login, code.equals("0000") ? "1111" : "0000");
        assertTrue(Host.dialogSays("متاسفانه کد وارد شده اشتباه میباشد"));
        // Confirming the error empties the input, ready for another try.
        Host.lastDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("", ((TextView) login.findViewById(R.id.login_input)).getText().toString());

        enter(login, code);
        // The right code stores the user id the service answers with, here 1024 for this phone,
        // and verlev turns "com".
        assertEquals("1024", prefs.getString("fegrwd", ""));
        assertEquals("com", prefs.getString("verlev", ""));
        // MainActivity is not actually started; the intent is read from Robolectric's record of
        // started activities.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unregisteredNumberGetsNotice() throws Exception {
        Activity login = Host.launch().get();
        // The test relies on data.txt having no user with this number, so the service answers
        // "un".
        enter(login, "09990000000");
        assertTrue(Host.dialogSays("متاسفانه شماره شما در سامانه ثیت نیست"));
        // Nothing is stored for an unregistered number.
        assertEquals("", prefs.getString("phone", ""));
        assertTrue("another number can be sent", login.findViewById(R.id.login_submit).isEnabled());
    }

    @Test
    public void reopenedInCodeStepRefusesCodeNotFourLongAndReportsNoConnection() throws Exception {
        // Preset preferences make the launch open straight at the code step, as after an SMS was
        // sent and the app closed.
        prefs.edit().putString("verlev", "wfc").putString("phone", PHONE).commit();
        Activity login = Host.launch().get();
        assertEquals("بررسی کد تایید", ((TextView) login.findViewById(R.id.login_submit)).getText().toString());
        enter(login, "12");
        assertTrue(Host.dialogSays("کد وارد شده اشتباه میباشد"));
        // Closes the error so the count below sees only the dialogs of the next attempt.
        Host.showing().forEach(Dialog::dismiss);

        // With the service stopped the request cannot connect; finally starts it again so later
        // tests in this JVM still reach it.
        WebService.stop();
        try {
            enter(login, "1234");
        } finally {
            WebService.start();
        }
        // Exactly one dialog: the progress dialog closed before the error appeared.
        assertEquals("only the error, no wait dialog", 1, Host.showing().size());
        TextView message = Host.lastDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text);
        // Only the prefix of the error text is compared.
        assertTrue(message.getText().toString().startsWith("خطای شماره 4"));
    }

    @Test
    public void signedInUserGoesOnToMainActivity() throws Exception {
        prefs.edit().putString("fegrwd", "1024").commit();
        Activity login = Host.launch().get();
        // With fegrwd set, Login forwards at once and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
