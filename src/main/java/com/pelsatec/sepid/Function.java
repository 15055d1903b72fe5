/*
 * Shared helper for the activities: it opens the private preferences file kgirbfeb and reads the
 * stored account id, shows notification and confirmation dialogs, Base64-encodes and decodes
 * request text, turns ASCII digits into Persian digits with optional thousands grouping, saves the
 * screen size once and loads asset fonts. userislogin and Sign_out both depend on the fegrwd key,
 * which Login writes after a code is accepted. Sign_out deletes the preferences files and ends the
 * process.
 */
package com.pelsatec.sepid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Base64;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.skydoves.powermenu.PowerMenu;

import java.io.File;
import java.text.DecimalFormat;

public class Function {
    /**
     * Same preferences file that Login reads and writes, so values saved there are seen here.
     */
    private SharedPreferences spu;
    public Context mcontext;
    PowerMenu powerMenu;
    /**
     * Read once in the constructor and never refreshed, while userislogin reads the stored value
     * again on each call.
     */
    private String accid;

    /**
     * setwh and Sign_out cast this context to AppCompatActivity, so those two methods need an
     * activity context.
     */
    public Function(Context context) {
        this.mcontext = context;
        this.spu = this.mcontext.getSharedPreferences("kgirbfeb", Context.MODE_PRIVATE);
        this.accid = this.spu.getString("fegrwd", "0");
    }

    public void showtoast(String title, String body) {
        new CFAlertDialog.Builder(this.mcontext)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.NOTIFICATION)
                .setTitle(title)
                .setMessage(body)
                .show();
    }

    /**
     * Base64.DEFAULT wraps long output and adds a trailing newline. For example, "ab" becomes
     * "YWI=\n". Bytes come from the platform default charset.
     */
    public String tocode(String txtsrc) {
        return Base64.encodeToString(txtsrc.getBytes(), Base64.DEFAULT);
    }

    public String tosrc(String txtsrc) {
        String result;
        try {
            // A decode failure returns the exception text instead of throwing. Callers get it as
            // an ordinary string: in Login.getway_getnumber, text such as
            // "java.lang.IllegalArgumentException: ..." does not start with "u", so it takes the
            // error branch. Bytes are turned into text with the platform default charset, the same
            // charset that tocode uses.
            result = new String(Base64.decode(txtsrc, Base64.DEFAULT));
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }



    public String farsisazi(String rowstr) {
        char[] persianDigits = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
        // Each replace swaps one ASCII digit and leaves every other character alone, so "2024-05"
        // becomes "۲۰۲۴-۰۵".
        return rowstr.replace('0', persianDigits[0]).replace('1', persianDigits[1]).replace('2', persianDigits[2]).replace('3', persianDigits[3]).replace('4', persianDigits[4]).replace('5', persianDigits[5]).replace('6', persianDigits[6]).replace('7', persianDigits[7]).replace('8', persianDigits[8]).replace('9', persianDigits[9]);
    }

    public void setwh() {
        int height = 0;
        // A stored height of 0 means the size has not been measured yet. If the display reports a
        // height of zero, 0 is stored and the method measures again on the next call.
        if (this.spu.getInt("sh", 0) == 0) {
            int width = 0;
            DisplayMetrics dm = new DisplayMetrics();
            ((AppCompatActivity) this.mcontext).getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (dm.heightPixels != 0) {
                height = dm.heightPixels;
            }
            if (dm.widthPixels != 0) {
                width = dm.widthPixels;
            }
            SharedPreferences.Editor edit = this.spu.edit();
            edit.putInt("sh", height);
            edit.putInt("sw", width);
            edit.commit();
        }
    }

    public String change_adad(String number) {
        DecimalFormat decimal = new DecimalFormat("#,###.###");
        decimal.setGroupingSize(3);
        // Long.parseLong accepts only an optional sign and digits, so empty, decimal or already
        // grouped input throws NumberFormatException. For example, "1234567" is formatted with the
        // default locale's separator as "1,234,567", and the digits are then converted as in
        // farsisazi.
        String grouped = decimal.format(Long.parseLong(number));
        char[] persianDigits = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
        return grouped.replace('0', persianDigits[0]).replace('1', persianDigits[1]).replace('2', persianDigits[2]).replace('3', persianDigits[3]).replace('4', persianDigits[4]).replace('5', persianDigits[5]).replace('6', persianDigits[6]).replace('7', persianDigits[7]).replace('8', persianDigits[8]).replace('9', persianDigits[9]);
    }

    public String group_add(String instr) {
        DecimalFormat decimal = new DecimalFormat("#,###.###");
        decimal.setGroupingSize(3);
        // Same grouping as change_adad, but the digits stay ASCII.
        return decimal.format(Long.parseLong(instr));
    }

    public Typeface get_font_typeface(String ftname) {
        // The name is given without folder or extension: "yekan" loads assets/fonts/yekan.ttf.
        return Typeface.createFromAsset(this.mcontext.getAssets(), "fonts/" + ftname + ".ttf");
    }

    @SuppressLint({"HardwareIds"})
    public String getIMEI() {
        // Always returns fifteen zeros, so the device part of every Login request payload is the
        // same.
        return "000000000000000";
    }

    public Boolean userislogin() {
        // Counts as logged in when fegrwd holds any value other than its default "0". Login stores
        // it when it gets an "ag" reply.
        return !this.spu.getString("fegrwd", "0").equals("0");
    }

    public void Sign_out() {
        new SweetAlertDialog(this.mcontext, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("خروج از حساب کاربری")
                .setContentText("آیا مایلید از حساب کاربری خود خارج شوید؟")
                .setConfirmText("بله خارج شو")
                .setCancelText("انصراف")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sDialog) {
                        File file = new File("/data/data/com.pelsatec.sepid/shared_prefs/kgirbfeb.xml");
                        File file2 = new File("/data/data/com.pelsatec.sepid/shared_prefs/content.xml");
                        file.delete();
                        file2.delete();
                        // Deletes the two named files first and then every file left in the
                        // shared_prefs directory, which also removes the verlev and phone values
                        // that Login saved.
                        for (File file3 : new File("/data/data/com.pelsatec.sepid/shared_prefs/").listFiles()) {
                            file3.delete();
                        }
                        ((AppCompatActivity) Function.this.mcontext).finish();
                        // Ending the process drops the in-memory preference copies that
                        // getSharedPreferences keeps, so the next launch reads the emptied
                        // directory and userislogin returns false.
                        System.exit(0);
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Cancelling only closes the dialog, and no stored data changes.
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }
}
