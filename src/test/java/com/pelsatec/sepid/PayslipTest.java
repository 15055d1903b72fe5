/*
 * Checks the payslip list in MainActivity, the detail screen fish and the files list against what
 * WebService serves for users 1024 and 2048. open stores a user id under fegrwd, which signs that
 * user in, then starts the activity and settles so the service's replies are on screen. A tap only
 * records an intent in Robolectric, so each next screen is started by hand from the intent read
 * back through getNextStartedActivity.
 */
package com.pelsatec.sepid;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import webservice.WebService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayslipTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void service() throws Exception {
        WebService.start();
    }

    private Activity open(String uid, Intent intent) throws Exception {
        // The id must be stored before start, because setup runs the whole start of the activity
        // at once.
        app.getSharedPreferences("kgirbfeb", 0).edit().putString("fegrwd", uid).commit();
        Activity activity = Host.start(intent).get();
        Host.settle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsPayslipsAndTappedOneOpensDetail() throws Exception {
        Activity main = open("1024", new Intent(app, MainActivity.class));
        // main_name holds the user's name followed by the id in Persian digits.
        assertEquals("مریم رضایی ۱۰۲۴", text(main.getWindow().getDecorView(), R.id.main_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_files).getVisibility());
        ViewGroup list = main.findViewById(R.id.main_list);
        // Two rows, one for each payslip of user 1024.
        assertEquals(2, list.getChildCount());
        assertEquals("فروردین - ۱۴۰۵", text(list.getChildAt(0), R.id.row_main_list_text));
        // Rows keep the service's order; the second row's group comes from the second payslip.
        assertEquals("گروه : اداری", text(list.getChildAt(1), R.id.row_main_list_des));

        // The tap goes to the second row's des view; the intent then carries that payslip's fid
        // and fname.
        list.getChildAt(1).findViewById(R.id.row_main_list_des).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(fish.class.getName(), detail.getComponent().getClassName());
        // fname keeps Latin digits in the intent; fish turns them Persian only on display, as
        // fish_title shows below.
        assertEquals("32", detail.getStringExtra("fid"));
        assertEquals("اردیبهشت 1405", detail.getStringExtra("fname"));
    }

    @Test
    public void userWithoutPayslipsGetsNoticeAndNoFiles() throws Exception {
        // 2048 has no payslips or files, so the service sends "-" for both parts, a notice shows
        // and the files button is hidden.
        Activity main = open("2048", new Intent(app, MainActivity.class));
        assertTrue(Host.dialogSays("هیچ فیش حقوقی برای شما ثبت نشده است"));
        assertEquals(View.GONE, main.findViewById(R.id.main_files).getVisibility());
    }

    @Test
    public void detailShowsItemsAndNoticeWhenThereAreNone() throws Exception {
        // fish is opened directly with the extras MainActivity would send.
        Intent intent = new Intent(app, fish.class).putExtra("fid", "32").putExtra("fname", "اردیبهشت 1405");
        Activity detail = open("1024", intent);
        assertEquals("اردیبهشت ۱۴۰۵", text(detail.getWindow().getDecorView(), R.id.fish_title));
        ViewGroup list = detail.findViewById(R.id.fish_list);
        // Three rows, one per item of payslip 32; an amount gets thousands groups, Persian digits
        // and its unit, and a count of days its own unit.
        assertEquals(3, list.getChildCount());
        assertEquals("اضافه کار", text(list.getChildAt(1), R.id.row_fish_data_name));
        assertEquals("۳,۲۵۰,۰۰۰ ریال", text(list.getChildAt(1), R.id.row_fish_data_value));
        assertEquals("۳۰ روز", text(list.getChildAt(2), R.id.row_fish_data_value));

        // The same payslip opened as 2048 gets an empty reply, because the service only answers
        // for the payslip's own user.
        open("2048", intent);
        assertTrue(Host.dialogSays("هیچ اطلاعاتی یافت نشد"));
    }

    @Test
    public void filesListOpensTappedFileInBrowser() throws Exception {
        Activity main = open("1024", new Intent(app, MainActivity.class));
        main.findViewById(R.id.main_files).performClick();
        // The files screen is started from the intent main recorded, again as user 1024.
        Activity files = open("1024", shadowOf(main).getNextStartedActivity());
        ViewGroup list = files.findViewById(R.id.files_list);
        assertEquals(2, list.getChildCount());
        assertEquals("holidays.txt", text(list.getChildAt(1), R.id.files_row_name));

        list.getChildAt(0).performClick();
        Intent view = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The row's link is Params.Host followed by the file's path on the service.
        assertEquals(Params.Host + "/panel/files/rules.txt", view.getDataString());
        // Fetching the link and comparing it with the file on disk shows the service sends the
        // file byte for byte; the relative path needs the project root as working directory.
        try (java.io.InputStream in = new URL(view.getDataString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/webservice/files/rules.txt")), in.readAllBytes());
        }
    }
}
