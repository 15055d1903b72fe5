/*
 * Two-step sign-in by phone number. onCreate sends the user straight to MainActivity when an
 * account id is stored. Otherwise make_login_view chooses the step from the verlev preference. In
 * the phone step a checkphone request is posted; a reply whose decoded text starts with "u" saves
 * the phone, sets verlev to wfc and switches the same views to code entry. The code step posts
 * checkcode, and an "ag" reply stores the account id under fegrwd, sets verlev to com and opens
 * MainActivity. Both requests share one Volley queue and one progress dialog, both owned by the
 * activity.
 */
package com.pelsatec.sepid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint("NewApi")
public class Login extends AppCompatActivity {
    /**
     * One set of views serves both steps; the text, hints and click listeners are swapped instead
     * of loading another layout.
     */
    private TextView titr, v1dontsms, v1status;
    private EditText v1input;
    private SharedPreferences spu;
    /**
     * Progress dialog built once in onCreate, shown before each request and dismissed in every
     * success and error callback.
     */
    private SweetAlertDialog pd;
    private Function fun;
    private FancyButton v1submit;
    /**
     * Created in onCreate and stopped in onDestroy, so requests still in the queue are not handled
     * after the activity is gone.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        spu = getSharedPreferences("kgirbfeb", Context.MODE_PRIVATE);
        v1status = findViewById(R.id.login_label);
        titr = findViewById(R.id.login_titr);
        v1dontsms = findViewById(R.id.login_dont);
        v1input = findViewById(R.id.login_input);
        v1submit = findViewById(R.id.login_submit);
        // This font name includes the .ttf extension, unlike the names passed to
        // Function.get_font_typeface.
        v1submit.setCustomTextFont("sans2n.ttf");

        fun = new Function(this);
        requestQueue = Volley.newRequestQueue(this);

        getSupportActionBar().hide();
        Window window = getWindow();
        // Any exception from changing the window flags is caught and ignored, so setup goes on.
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } catch (Exception e) {
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.siyah));
        }

        // finish does not end onCreate, so the rest of the setup below still runs on this
        // finishing instance.
        if (fun.userislogin()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        Typeface tf = fun.get_font_typeface("yekan");
        titr.setTypeface(tf);


        pd = new SweetAlertDialog(Login.this, SweetAlertDialog.PROGRESS_TYPE);
        pd.setTitleText("لطفا صبر کنید");
        pd.setContentText("در حال ارسال ...");

        // Called last because the click listeners it sets use pd, which is created just above.
        make_login_view();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the library's font handling applies to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }


    private void make_login_view() {
        // The value wfc is saved by view_getcode, so after a restart the screen opens at the code
        // step and uses the phone number saved earlier.
        if (spu.getString("verlev", "").equals("wfc")) {
            v1status.setText("کد تایید برای شماره " + spu.getString("phone", "") + "پیامک شده است ");
            v1submit.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            v1submit.setText("بررسی کد تایید");
            v1input.setHint("کد تایید 4 رقمی");
            v1submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Length is checked here and checked again in proc_getcode.
                    if (v1input.getText().toString().length() == 4) {
                        String phone = spu.getString("phone", "");
                        proc_getcode(v1input.getText().toString(), phone);
                    } else {
                        SweetAlertDialog sw = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                        sw.setTitleText("خطا");
                        sw.setContentText("کد وارد شده اشتباه میباشد");
                        sw.show();
                    }
                }
            });
        } else {
            // The phone step hides v1dontsms until view_getcode shows it.
            v1dontsms.setVisibility(View.GONE);
            v1status.setText("برای ورود یا ثبت نام لطفا شماره تلفن همراه خود را وارد نمایید");
            v1input.setHint("09xxxxxxxxx");
            v1submit.setText("دریافت پیامک");
            v1submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    proc_getnumber(v1input.getText().toString());
                }
            });
        }

    }

    private void proc_getnumber(final String phone) {
        // Only the length is checked: "09123456789" passes, and so does any other 11-character
        // text. An empty string also fails the length test.
        if (phone.equals("") || phone.length() != 11) {
            SweetAlertDialog sw = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
            sw.setTitleText("خطا");
            sw.setContentText("شماره وارد شده اشتباه میباشد");
            sw.show();
            return;
        }
        // The button stays disabled until a reply arrives, so one tap sends one request. It is
        // enabled again on the "un" reply, on network errors, on a failed decode and in
        // view_getcode.
        v1submit.setEnabled(false);
        pd.show();
        // The payload is the device id, the "↔" separator and the phone, for example
        // "000000000000000↔09123456789". It is then Base64-encoded with the default flags, which
        // add a trailing newline.
        final String data = fun.getIMEI() + "↔" + phone;
        final String encoded = fun.tocode(data);
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.service.example/approid/ws/ws-pio.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                Log.e("vvv", response);
                // The literal reply "un" is checked before any decoding; every other reply is
                // handed to getway_getnumber to be Base64-decoded.
                if (response.equals("un")) {
                    v1submit.setEnabled(true);
                    fun.showtoast("پیام", "متاسفانه شماره شما در سامانه ثیت نیست");
                } else {
                    getway_getnumber(response, phone);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        v1submit.setEnabled(true);
                        SweetAlertDialog sw = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                        sw.setTitleText("متاسفیم");
                        sw.setContentText("عدم اتصال به اینترنت ... " + error.toString());
                        sw.show();
                    }

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "checkphone");
                params.put("data", encoded);
                return params;
            }
        };
        sr.setShouldCache(false);
        requestQueue.add(sr);
    }

    /**
     * Handles a checkphone reply that is not "un". The reply is decoded first, unlike the
     * checkcode reply in getway_getcode.
     */
    private void getway_getnumber(String response, String phone) {
        String decoded = fun.tosrc(response);
        Log.e("cccc", decoded + "_");
        // A decoded reply starting with "u" is accepted, and the part before the first "-" is
        // passed on, so "u12-x" passes "u12". A failed decode gives exception text, which lands in
        // the else branch.
        if (decoded.startsWith("u")) {
            SharedPreferences.Editor edt = spu.edit();
            edt.putString("phone", phone);
            // The phone is saved before the switch so that view_getcode and a later restart can
            // read it back from preferences.
            edt.commit();
            view_getcode(decoded.split("-")[0]);
        } else {
            v1submit.setEnabled(true);
            SweetAlertDialog sw = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
            sw.setTitleText("خطایی بوجود آمده است");
            sw.setContentText("خطایی به وجود آمده است لطفا بعدا اقدام نمایید - کد خطا 6");
            sw.show();
            v1status.setText("خطایی به وجود آمده است لطفا بعدا اقدام نمایید");
            v1status.setTextColor(getActivity().getResources().getColor(R.color.ghermez));
        }
    }

    private void view_getcode(String id) {
        // The listener below keeps this phone value, so edits to preferences made later do not
        // change which number is sent.
        final String phone = spu.getString("phone", "");
        v1dontsms.setText("کد فعالسازی به شماره " + phone + " ارسال شد");
        v1dontsms.setVisibility(View.VISIBLE);
        v1dontsms.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        v1input.setText("");
        SharedPreferences.Editor edt = spu.edit();
        // Saving wfc makes make_login_view resume at the code step after a restart.
        edt.putString("verlev", "wfc");
        edt.commit();
        // Turns the button back on after proc_getnumber disabled it, now bound to the code step.
        v1submit.setEnabled(true);
        v1submit.setText("ثبت");
        v1input.setHint("کد تایید 4 رقمی");
        v1submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proc_getcode(v1input.getText().toString(), phone);
            }
        });
    }


    /**
     * The listener set in view_getcode does not check the length, so the 4-character rule is
     * enforced here.
     */
    private void proc_getcode(final String code, final String phone) {
        if (code.equals("") || code.length() != 4) {
            SweetAlertDialog sw = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
            sw.setTitleText("خطایی بوجود آمده است");
            sw.setContentText("کد وارد شده نامعتبر است");
            sw.show();
            return;
        }
        pd.show();
        final String data = fun.getIMEI() + "\u2194" + code + "\u2194" + phone;
        final String encoded = fun.tocode(data);
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.service.example/approid/ws/ws-pio.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                // Replies shorter than two characters are rejected here. An empty reply would
                // otherwise make substring(0, 1) in getway_getcode throw.
                if (response.length() < 2) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText("خطایی بوجود آمده است").setContentText("خطای شماره 45").show();
                } else {
                    getway_getcode(response);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText("خطایی بوجود آمده است").setContentText("خطای شماره 4\n" + error.toString()).show();
                    }

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "checkcode");
                params.put("data", encoded);
                return params;
            }
        };
        requestQueue.add(sr);
    }

    private void getway_getcode(String response) {
        if (response.substring(0, 1).equals("a")) {
            // The checkcode reply is read as plain text split on "↔". For example, "ag↔123" gives
            // parts "ag" and "123", and "123" is stored as the account id.
            String[] parts = response.split("↔");
            if (parts[0].equals("ag")) {
                SharedPreferences.Editor edt = spu.edit();
                edt.putString("fegrwd", parts[1]);
                // Setting com means make_login_view no longer takes the wfc branch, and the stored
                // fegrwd makes onCreate skip this screen.
                edt.putString("verlev", "com");
                edt.commit();
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else if (parts[0].equals("ad")) {
                // A wrong code shows a retry dialog whose button clears the input, and the screen
                // stays at the code step.
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText("بروز خطا").setContentText("متاسفانه کد وارد شده اشتباه میباشد").setConfirmText("سعی مجدد").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        v1input.setText("");
                    }
                }).show();
            } else {
                // Replies that start with "a" but carry any other first part get error 3, while
                // replies that do not start with "a" get error 2 below.
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText("خطایی بوجو آمده است").setContentText("خطای شماره 3").show();
            }
        } else {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText("خطایی بوجو آمده است").setContentText("خطای شماره 2").show();
        }
    }


    /**
     * Returns this activity so the anonymous listeners can use it as the dialog Context.
     */
    private Context getActivity() {
        return Login.this;
    }


}
