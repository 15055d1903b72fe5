/*
 * Shows the signed-in user's list of records. onCreate styles the window and list, then get_data
 * posts the saved user id to Params.ws_sim. The reply is split into a name, a record list and a
 * file string. Records feed FishListAdapter, and tapping a row opens fish with that record's id
 * and title. A long enough file string shows the files view, which opens the files activity. The
 * RequestQueue made in get_data is stopped in onDestroy.
 */
package com.pelsatec.sepid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {

    private SharedPreferences spu;
    private TextView title,name,files;
    private RecyclerView list ;
    private SweetAlertDialog pd;
    private Function fun;
    private RequestQueue queue;
    /**
     * Holds the third reply part so that the files click listener, created inside the response
     * callback, reads it at click time.
     */
    String filestr="";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        spu =getSharedPreferences(Params.spuser,Context.MODE_PRIVATE);

        title=findViewById(R.id.main_title);
        name=findViewById(R.id.main_name);
        files=findViewById(R.id.main_files);

        fun=new Function(MainActivity.this);

        Typeface t=fun.get_font_typeface("yekan");
        title.setTypeface(t);

        // Built once here and shown by get_data. Both the success and error callbacks dismiss it,
        // so it never stays up after the request ends.
        pd = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pd.setTitleText("لطفا صبر کنید");
        pd.setContentText("در حال دریافت اطلاعات ...");

        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and the translucent status flag cleared
        // for setStatusBarColor below to take effect. Any exception here is ignored.
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }catch (Exception e){}

        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        getSupportActionBar().hide();


        list=findViewById(R.id.main_list);
        LinearLayoutManager layoutManager=new LinearLayoutManager(MainActivity.this);
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());

        get_data();

        findViewById(R.id.app_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fun.Sign_out();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue is assigned only in get_data, which onCreate always calls, so it is set by the
        // time the activity is destroyed.
        queue.stop();
    }

    private void get_data(){

        pd.show();

        queue = Volley.newRequestQueue(MainActivity.this);

        StringRequest getRequest = new StringRequest(Request.Method.POST, Params.ws_sim,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();

                        // The split below uses limit -1, which keeps trailing empty parts.
                        // "Ali←r1∟r2←" still yields three parts, with rs[2] equal to "", so rs[2]
                        // can be read. With no limit, that trailing empty part would be dropped.
                        Log.e("bbbbbbb",response+"-");
                        // parts: user name, fish list, attached files
                        String rs[]=response.split("←",-1);

                        name.setText(fun.farsisazi(rs[0]));
                        Log.e("files",rs[2]);
                        filestr=rs[2];

                        // Fewer than three characters counts as no files, so an empty third part
                        // hides the view. files drops the first character itself, so the string is
                        // passed whole.
                        if (filestr.length()>=3){
                            files.setVisibility(View.VISIBLE);
                            files.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Here files.class is a class literal, so it names the files
                                    // activity, not the TextView field.
                                    Intent i=new Intent(MainActivity.this,files.class);
                                    i.putExtra("val",filestr);
                                    startActivity(i);
                                }
                            });
                        }else {
                            files.setVisibility(View.GONE);
                        }


                        // A part of six characters or fewer counts as no records, and only a
                        // message is shown. Otherwise records are split on "∟", so
                        // "a↔b↔c↔d∟e↔f↔g↔h" gives two rows.
                        if (rs[1].length()>6){
                            String ar[]=rs[1].split("∟");
                            FishListAdapter r=new FishListAdapter(ar);
                            list.setAdapter(r);
                        }else {
                            fun.showtoast("پیام","هیچ فیش حقوقی برای شما ثبت نشده است");
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path only dismisses the dialog and shows a message, and the
                        // list is left without an adapter.
                        pd.dismiss();
                        fun.showtoast("خطا","متاسفانه مشکلی در دریافت اطلاعات وجود دارد");
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type","get_fish_list");
                params.put("uid",spu.getString(Params.spuseruid,"0"));
                return params;
            }
        };

        // Caching is off so every call reaches the server instead of reusing a stored reply.
        getRequest.setShouldCache(false);
        queue.add(getRequest);

    }

    /**
     * Binds one record string per row. Inside this class, list means this array, not the
     * activity's RecyclerView field.
     */
    public class FishListAdapter extends RecyclerView.Adapter<MainActivity.FishListAdapter.MyViewHolder2> {

        private String[] list;

        public FishListAdapter(String[] list){
            this.list=list;
        }

        @Override
        public FishListAdapter.MyViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_main_list, parent, false);

            return new FishListAdapter.MyViewHolder2(itemView);
        }

        public class MyViewHolder2 extends RecyclerView.ViewHolder {

            public TextView name,des;

            public MyViewHolder2(View view) {
                super(view);
                name=view.findViewById(R.id.row_main_list_text);
                des=view.findViewById(R.id.row_main_list_des);
            }
        }

        @Override
        public void onBindViewHolder(final FishListAdapter.MyViewHolder2 holder, int position) {


            // fields: id, title parts, group
            final String a[]=list[position].split("↔");

            // Each record needs at least four "↔" fields, or the indexes below throw. For
            // "12↔X↔Y↔G", the row shows fun.farsisazi of "X - Y" and group G. A tap opens fish
            // with fid "12" and fname "X Y", joined by a space rather than " - ".
            holder.name.setText(fun.farsisazi(a[1]+" - "+a[2]));
            holder.des.setText("گروه : "+a[3]);

            // The title and the group text open the same record, so either view works as a tap
            // target.
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i=new Intent(MainActivity.this,fish.class);
                    i.putExtra("fid",a[0]);
                    i.putExtra("fname",a[1]+" "+a[2]);
                    startActivity(i);
                }
            });

            holder.des.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i=new Intent(MainActivity.this,fish.class);
                    i.putExtra("fid",a[0]);
                    i.putExtra("fname",a[1]+" "+a[2]);
                    startActivity(i);
                }
            });

        }

        @Override
        public int getItemCount() {
            return list.length;
        }
    }


}
