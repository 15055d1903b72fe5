/*
 * Lists the file names passed in the "val" extra and opens each one from the server when tapped.
 * onCreate drops the string's first character, splits the rest on "↑" and hands the names to
 * FilesAdapter. A tap builds a link under Params.Host and passes it to ACTION_VIEW.
 */
package com.pelsatec.sepid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class files extends AppCompatActivity {

    RecyclerView list;
    String val="";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.files);

        Bundle b=getIntent().getExtras();
        // MainActivity only opens this screen when the string has at least three characters, so
        // substring(1) below leaves at least two.
        val=b.getString("val");
        // drop the leading separator
        val=val.substring(1);

        Window window = getWindow();
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }catch (Exception e){}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        getSupportActionBar().hide();

        list=findViewById(R.id.files_list);
        LinearLayoutManager layoutManager=new LinearLayoutManager(files.this);
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());

        // "↑a.pdf↑b.jpg" becomes "a.pdf↑b.jpg" and then two rows. split with no limit drops
        // trailing empty parts, so a trailing "↑" adds no row.
        String ar[]=val.split("↑");
        FilesAdapter r=new FilesAdapter(ar);
        list.setAdapter(r);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wrapping, as in the other activities, applies its font handling to this
        // screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public class FilesAdapter extends RecyclerView.Adapter<files.FilesAdapter.MyViewHolder2> {

        private String[] list;

        public FilesAdapter(String[] list){
            this.list=list;
        }

        @Override
        public files.FilesAdapter.MyViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.files_row, parent, false);

            return new files.FilesAdapter.MyViewHolder2(itemView);
        }

        public class MyViewHolder2 extends RecyclerView.ViewHolder {

            public TextView name;

            public MyViewHolder2(View view) {
                super(view);
                name=view.findViewById(R.id.files_row_name);
            }
        }

        @Override
        public void onBindViewHolder(final files.FilesAdapter.MyViewHolder2 holder, final int position) {

            holder.name.setText(list[position]);
            holder.name.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view)
                {
                    // The row text is used as the last path segment, so a.pdf maps to Host +
                    // "/panel/files/a.pdf". ACTION_VIEW lets whichever installed app handles that
                    // URI open it.
                    String url = Params.Host+"/panel/files/"+list[position];
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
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
