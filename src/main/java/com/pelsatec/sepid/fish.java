/*
 * Shows the detail lines of one record chosen in MainActivity. The "fid" and "fname" extras drive
 * the request and the title. get_data posts type get_fish_data with the saved uid and fid to
 * Params.ws_sim. FishDataAdapter shows the reply's "∟"-separated lines as name and value pairs.
 * The progress dialog spans the request, and onDestroy stops the queue made in get_data.
 */
package com.pelsatec.sepid;

import android.content.Context;
import android.content.SharedPreferences;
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

public class fish extends AppCompatActivity {

    private SharedPreferences spu;
    private RecyclerView list ;
    private SweetAlertDialog pd;
    private TextView title;
    private Function fun;
    /**
     * Filled from the extras in onCreate before get_data runs, because getParams reads fid when
     * Volley builds the body.
     */
    private String fid="",fname="";
    private RequestQueue queue;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fish);

        spu =getSharedPreferences(Params.spuser,Context.MODE_PRIVATE);
        fun=new Function(fish.this);

        // Both extras are expected here, and MainActivity always sets them when it starts this
        // screen.
        Bundle b=getIntent().getExtras();
        fid=b.getString("fid");
        fname=b.getString("fname");

        Log.e("cv",fname+"F");
        Log.e("cb",fid+"F");

        pd = new SweetAlertDialog(fish.this, SweetAlertDialog.PROGRESS_TYPE);
        pd.setTitleText("لطفا صبر کنید");
        pd.setContentText("در حال دریافت اطلاعات ...");

        getSupportActionBar().hide();

        // These flags let the primary status bar color set below take effect on API 21 and up.
        Window window = getWindow();
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }catch (Exception e){}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        list=findViewById(R.id.fish_list);
        title=findViewById(R.id.fish_title);
        // fname is the record's two title fields, which MainActivity joins with a space.
        title.setText(fun.farsisazi(fname));
        LinearLayoutManager layoutManager=new LinearLayoutManager(fish.this);
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());

        get_data();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue is created only in get_data, which onCreate always calls, so it is set by the time
        // the activity is destroyed.
        queue.stop();
    }

    private void get_data(){

        pd.show();

        queue = Volley.newRequestQueue(fish.this);

        StringRequest getRequest = new StringRequest(Request.Method.POST, Params.ws_sim,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        Log.e("Ggggg",response+"F");
                        // A reply of six characters or fewer counts as no data and only shows a
                        // message. This is the same threshold MainActivity applies to its record
                        // list.
                        if (response.length()>6) {
                            // "l1∟l2∟" gives two lines, because split with no limit drops the
                            // trailing empty part.
                            String ar[] = response.split("∟");
                            FishDataAdapter r = new FishDataAdapter(ar);
                            list.setAdapter(r);
                        }else {
                            fun.showtoast("پیام","هیچ اطلاعاتی یافت نشد");
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed before the message so the dialog does not stay over the
                        // failure notice.
                        pd.dismiss();
                        fun.showtoast("خطا","متاسفانه مشکلی در دریافت اطلاعات وجود دارد");
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type","get_fish_data");
                params.put("uid",spu.getString(Params.spuseruid,"0"));
                params.put("fid",fid);
                return params;
            }
        };

        // No caching, so reopening the screen always fetches fresh data.
        getRequest.setShouldCache(false);
        queue.add(getRequest);

    }

    public class FishDataAdapter extends RecyclerView.Adapter<fish.FishDataAdapter.MyViewHolder2> {

        private String[] list;

        public FishDataAdapter(String[] list){
            this.list=list;
        }

        @Override
        public fish.FishDataAdapter.MyViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_fish_data, parent, false);

            return new fish.FishDataAdapter.MyViewHolder2(itemView);
        }

        public class MyViewHolder2 extends RecyclerView.ViewHolder {

            public TextView name,value;

            public MyViewHolder2(View view) {
                super(view);
                name=view.findViewById(R.id.row_fish_data_name);
                value=view.findViewById(R.id.row_fish_data_value);
            }
        }

        @Override
        public void onBindViewHolder(final fish.FishDataAdapter.MyViewHolder2 holder, int position) {
            // Each line needs at least eleven "↔" fields, or the indexes below throw. Fields 5, 6
            // and 10 holding L, 1200 and U show L as the name, and the value shows fun.change_adad
            // of "1200" followed by " U". No other field is shown.
            String a[]=list[position].split("↔");
            holder.name.setText(a[5]);
            holder.value.setText(fun.change_adad(a[6])+" "+a[10]);
        }

        @Override
        public int getItemCount() {
            return list.length;
        }
    }
}
