/*
 * Shows a list of follow-up records fetched from the server and opens a tapped record's details in
 * SchoolWeb. DownloadJSON fetches page current_page, parses each record into a map in arraylist
 * and binds the nested List adapter to the list view. A tap builds the SchoolWeb extras from that
 * row's NAME and ID. A session error reply sends the user to the login screen instead.
 */
package net.valvirio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SchoolSjel extends Function {

    /**
     * List here is the nested adapter class below, not java.util.List, which is not imported.
     */
    List adapter;

    ProgressDialog mProgressDialog;

    ArrayList<HashMap<String, String>> arraylist;
    ListView listview;

    static String ID = "id";
    static String NAME = "name";
    static String IMAGE = "image";
    static String COMM = "comm";
    static String URL = "url";
    static String NO3 = "noa";
    static String MSG = "msg";
    /**
     * Read by DownloadJSON for the page parameter, the loading dialog and the scroll restore; only
     * the value 1 is set here.
     */
    private int current_page = 1;

    boolean loadingMore = false;

    private String catidINT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.schoolsjel);
        arraylist = new ArrayList<HashMap<String, String>>();

        TextView titlebar = (TextView) findViewById(R.id.titlebar);
        Button btncontact = (Button) findViewById(R.id.btncontact);

        titlebar.setText("سجل المتابعة");

        Button Backbtn = (Button) findViewById(R.id.Backbtn);
        Backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button returns to SchoolHome with CLEAR_TOP, while the
                // hardware back key only finishes this screen.
                Intent myIntent = new Intent(getApplicationContext(), SchoolHome.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                finish();
            }
        });

        listview = (ListView) findViewById(R.id.listView1);
        new DownloadJSON().execute();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position, long itemId) {
                // Row positions match arraylist indexes because the adapter reads arraylist in
                // order. The "id" extra is a query fragment that carries the record's ID as mawad.
                Intent intsjel = new Intent(getBaseContext(), SchoolWeb.class);
                intsjel.putExtra("name", "عرض متابعة " + arraylist.get(position).get(NAME).trim());
                intsjel.putExtra("id", "sjel&sjel=showsjelacount&mawad=" + arraylist.get(position).get(ID).trim());
                startActivity(intsjel);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    private class DownloadJSON extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            if (current_page == 1)
            {
            mProgressDialog = new ProgressDialog(SchoolSjel.this);
            // Set progressdialog message
            mProgressDialog.setMessage("جاري تحميل البيانات......");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            return GET(urlsite + "mudars?action=sjel&api="+Cid+"&page=" + current_page);
        }

        @Override
        protected void onPostExecute(String result) {
            // A session error clears the two stored login entries and opens SchoolLogin without
            // rebuilding the list.
            if (result.trim().equals("errorlogin")) {
                dbHelper.deleteTitle("loginuser");
                dbHelper.deleteTitle("contAln3esa");
                Intent myIntent = new Intent(getApplicationContext(), SchoolLogin.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            } else {
                try {
                    // Worked example: "Math,7,i,c,u,3,m<n3esa>Art,8" gives two records. Math has
                    // id 7 and all fields filled; Art has id 8 and empty image, comm, url, no3 and
                    // msg.
                    String[] all = result.trim().split("<n3esa>");
                    for (int i = 0; i < all.length; i++) {
                        String[] fields = all[i].split(",");
                        HashMap<String, String> map = new HashMap<String, String>();
                        String id = "";
                        String name = "";
                        String image = "";
                        String comm = "";
                        String url = "";
                        String no3 = "";
                        String msg = "";
                        // The name is field 0 and the id field 1. Fields are read in order, so a
                        // short record keeps those it has and the rest stay empty. A value that
                        // contains a comma shifts every later field.
                        try {
                            id = fields[1];
                            name = fields[0];
                            image = fields[2];
                            comm = fields[3];
                            url = fields[4];
                            no3 = fields[5];
                            msg = fields[6];
                        } catch (Exception e) {
                        }
                        // Pieces without an id, such as an empty or malformed piece, are dropped.
                        if (!id.trim().equals("")) {
                            map.put(ID, id);
                            map.put(NAME, name);
                            map.put(IMAGE, image);
                            map.put(COMM, comm);
                            map.put(URL, url);
                            map.put(NO3, no3);
                            map.put(MSG, msg);
                            arraylist.add(map);
                        }
                    }
                } catch (Exception e) {
                }

                // The adapter is rebuilt over the whole arraylist, which records are appended to,
                // so earlier pages stay in the list.
                adapter = new List(SchoolSjel.this, arraylist);
                // The first visible position is read before setAdapter, which resets scrolling.
                // For later pages the list is then moved to one row past it.
                int index = listview.getFirstVisiblePosition();
                listview.setAdapter(adapter);
                if (current_page > 1)
                   listview.setSelectionFromTop(index + 1, 0);
            }
            // Dismissed only on page 1, matching when onPreExecute created the dialog.
            if (current_page == 1)
               mProgressDialog.dismiss();
        }
    }

    // ListView
    public class List extends BaseAdapter {

        Context context;
        ArrayList<HashMap<String, String>> data;

        HashMap<String, String> resultp = new HashMap<String, String>();
        LayoutInflater inflater;

        public List(SchoolSjel context, ArrayList<HashMap<String, String>> arraylist) {
            this.context = context;
            data = arraylist;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * getItem returns null and getItemId returns 0; the click handler reads arraylist by
         * position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new schoolwaibitem row on every call without reusing convertView, and
            // fills it with the record's NAME, NO3 and URL; the other map values are not shown.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resultp = data.get(position);
            View v = inflater.inflate(R.layout.schoolwaibitem, parent, false);
            TextView txtname = (TextView) v.findViewById(R.id.cat_name);
            TextView txttitle = (TextView) v.findViewById(R.id.msgsdate);
            TextView txturl = (TextView) v.findViewById(R.id.msgssend);
            txtname.setText(resultp.get(NAME));
            txttitle.setText(resultp.get(NO3));
            txturl.setText(resultp.get(URL));
            return v;
        }

    }
}
