/*
 * Checks helpers of Function under Robolectric: Base64 text coding and its error text, Persian
 * digits and thousands grouping, the one-time storing of screen size, and the sign-out flow behind
 * MainActivity's exit button. The tests read the app's preferences file "kgirbfeb" directly
 * through prefs to see what Function wrote there. The sign-out test starts WebService and links
 * the data folder before MainActivity starts, because the activity talks to the service and
 * sign-out works on the data folder at Android's path.
 */
package com.pelsatec.sepid;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.Permission;

import webservice.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FunctionTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("kgirbfeb", 0);

    @Test
    public void base64WrapsWithNewlineAndBadInputGivesErrorText() throws Exception {
        Function fun = new Function(RuntimeEnvironment.getApplication());
        // The expected value shows that tocode ends its output with a newline after the Base64
        // text.
        assertEquals("YWI=\n", fun.tocode("ab"));
        // A round trip keeps non-ASCII text, here Persian digits and the ↔ separator, so encoding
        // and decoding agree on the charset.
        assertEquals("000↔۱۲۳4", fun.tosrc(fun.tocode("000↔۱۲۳4")));
        // A single character is not valid Base64; tosrc is expected to return the exception's text
        // instead of throwing it.
        assertEquals("java.lang.IllegalArgumentException: bad base-64", fun.tosrc("Y"));
    }

    @Test
    public void digitsTurnPersianAndAmountsGroupByThousands() {
        Function fun = new Function(RuntimeEnvironment.getApplication());
        assertEquals("ab ۱۰۵", fun.farsisazi("ab 105"));
        // change_adad both groups by thousands and turns the digits Persian, while group_add below
        // only groups, keeping Latin digits.
        assertEquals("۱,۲۳۴,۵۶۷", fun.change_adad("1234567"));
        assertEquals("1,234,567", fun.group_add("1234567"));
    }

    @Test
    public void screenSizeIsStoredOnce() throws Exception {
        Function fun = new Function(Host.launch().get());
        fun.setwh();
        assertTrue(prefs.getInt("sh", 0) > 0);
        assertTrue(prefs.getInt("sw", 0) > 0);
        // Overwriting sw and calling setwh again shows that values already stored are left alone.
        prefs.edit().putInt("sw", 1).commit();
        fun.setwh();
        assertEquals(1, prefs.getInt("sw", 0));
    }

    @Test
    public void signOutAsksThenDeletesPreferencesAndEndsProcess() throws Exception {
        WebService.start();
        Host.linkDataDir();
        // A stored fegrwd marks a signed-in user, so the intent opens MainActivity itself rather
        // than the sign-in screen.
        prefs.edit().putString("fegrwd", "1024").commit();
        Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        // Lets the activity's first requests finish, so no progress dialog is left in front of the
        // exit button.
        Host.settle();

        main.findViewById(R.id.app_exit).performClick();
        // Cancelling the confirmation must only close it: no dialog stays and the user is still
        // signed in.
        Host.lastDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(Host.showing().isEmpty());
        assertTrue(new Function(main).userislogin());

        main.findViewById(R.id.app_exit).performClick();
        int[] exit = {-1};
        // This manager turns System.exit into a SecurityException and records the status, so the
        // JVM running the tests survives sign-out's exit call; the empty checkPermission lets
        // every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            Host.lastDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            fail("the process goes on");
        } catch (SecurityException expected) {
        } finally {
            // Removed in finally so that no manager stays installed for the tests that follow,
            // whatever the click did.
            System.setSecurityManager(null);
        }
        assertEquals(0, exit[0]);
        assertTrue(main.isFinishing());
        // An empty shared_prefs folder shows that sign-out deleted the preference files through
        // the linked data path.
        assertEquals(0, new File(main.getDataDir(), "shared_prefs").listFiles().length);
    }
}
