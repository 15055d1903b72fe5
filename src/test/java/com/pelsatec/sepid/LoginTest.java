package com.pelsatec.sepid;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void phoneEntryRefusesNumberNotElevenLong() throws Exception {
        Activity login = Host.launch().get();
        EditText input = login.findViewById(R.id.login_input);
        TextView submit = login.findViewById(R.id.login_submit);
        assertTrue(login instanceof Login);
        assertEquals("09xxxxxxxxx", input.getHint().toString());
        assertEquals("دریافت پیامک", submit.getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.login_dont).getVisibility());

        input.setText("0912123456");
        submit.performClick();
        Host.settle();
        assertTrue(Host.dialogSays("شماره وارد شده اشتباه میباشد"));
        assertTrue("nothing sent", submit.isEnabled());
    }
}
