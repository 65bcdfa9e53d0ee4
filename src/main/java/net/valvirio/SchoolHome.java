/*
 * Builds a home screen of tiles, chosen from the stored login record and the Group value, and
 * sends each tile tap to its own activity. onCreate reads the login record, leaves out tiles whose
 * section names are in the hidden list, hands the shared arraylist to the Lists adapter and then
 * starts DownloadJSON. Lists draws each tile's image and, for five sections, a count badge read
 * from local counter rows. DownloadJSON calls the checklogin endpoint. It then either clears the
 * session and opens SchoolLogin, or writes the returned counts into those counter rows and
 * refreshes the message badge.
 */
package net.valvirio;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends Function, which supplies dbHelper and GET, both reached as Function members in this
 * class.
 */
public class SchoolHome extends Function {
    protected static boolean Login;
    Lists adapter;
    /**
     * Grid with one tile per entry of arraylist. The click listener looks up arraylist by the
     * tapped position, so the grid and the list must stay in the same order.
     */
    GridView listview;
    /**
     * Each map is one tile. Its id entry selects both the image in Lists.getView and the target
     * activity in the click handler, and list order is grid order. Lists keeps a reference to this
     * same list object.
     */
    ArrayList<HashMap<String,String>> arraylist;
    /**
     * Sent as the idiphone parameter of the checklogin request. Only the inner OneSignal handler
     * in onCreate sets it, so it stays null until that handler runs.
     */
    private String notification_id=null;
    /**
     * Map keys for tile entries. onCreate fills only ID and NAME for each tile.
     */
    static String ID = "id";
    static String NAME = "name";
    static String NO3 = "noa";
    static String COMM = "comm";
    static String URL = "url";
    static String MSG = "msg";
    static String IMAGE = "image";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content; after that,
        // Android rejects the request.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.schoolhome);


        // The outer handler logs the ids and registers a second handler only when registrationId
        // is non-null. Only that inner handler copies the player id into notification_id.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {


            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "User:" + userId);
                if (registrationId != null)
                    OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {

                        public void idsAvailable(String playerId, String registrationId) {
                            Log.d("debug", "User:" + playerId);
                            // DownloadJSON reads this in doInBackground. If the request is built
                            // before this line runs, string concatenation puts the text null into
                            // the URL.
                            notification_id = playerId;
                            if (registrationId != null)
                                Log.d("debug", "registrationId:" + registrationId);
                        }
                    });
                Log.d("debug", "registrationId:" + registrationId);
            }
        });

        Button Backbtn = (Button) findViewById(R.id.Backbtn);
        Backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // CLEAR_TOP removes activities above an existing cat instance in the task, and
                    // finish() also closes this screen, so Back does not return here.
                    Intent launchNewIntent = new Intent(getApplicationContext(),cat.class);
                    launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(launchNewIntent);

                    finish();
                }
            }
        });

        arraylist = new ArrayList<HashMap<String, String>>();
        listview = (GridView) findViewById(R.id.usage_example_gridview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The branches are separate ifs, not else-if, but each tile has one id, so at most
                // one branch runs. An id with no matching branch, or the empty forums branch, does
                // nothing on tap.
                if(arraylist.get(position).get(SchoolMsgs.ID).trim().equals("table")){
                    Intent in = new Intent(getBaseContext(), SchoolTablenew.class);
                    startActivity(in);
                }
                if(arraylist.get(position).get(SchoolMsgs.ID).trim().equals("ask")){
                    Intent in = new Intent(getBaseContext(), SchoolAskShow.class);
                    startActivity(in);
                }
                if(arraylist.get(position).get(SchoolMsgs.ID).trim().equals("wajb")){
                    Intent in = new Intent(getBaseContext(), SchoolWajbShow.class);
                    startActivity(in);
                }
                if(arraylist.get(position).get(SchoolMsgs.ID).trim().equals("slock")){
                    Intent in = new Intent(getBaseContext(), SchoolSlockShow.class);
                    startActivity(in);
                }
                if(arraylist.get(position).get(SchoolMsgs.ID).trim().equals("gyab")){
                    // Group 8 or 9 gets the Show activity for gyab. The sjel branch below routes
                    // the other way: there Group 8 or 9 gets the activity without Show.
                    if((Group.trim().equals("8") || Group.trim().equals("9"))){
                        Intent in = new Intent(getBaseContext(), SchoolGyabShow.class);
                        startActivity(in);
                    }
                    else{
                        Intent in = new Intent(getBaseContext(), SchoolGyab.class);
                        startActivity(in);
                    }
                }
                if(arraylist.get(position).get(SchoolMsgs.ID).trim().equals("plan")){
                    Intent in = new Intent(getBaseContext(), SchoolPlanShow.class);
                    startActivity(in);
                }
                if(arraylist.get(position).get(SchoolMsgs.ID).trim().equals("drjat")){
                    Intent in = new Intent(getBaseContext(), SchoolWeb.class);
                    // SchoolWeb serves four tiles (drjat, bills, mstwoa, stat). The id extra tells
                    // it which one, and the name extra carries the Arabic title to display.
                    in.putExtra("name", "الدرجات");
                    in.putExtra("id", "drjat");
                    startActivity(in);
                }
                if(arraylist.get(position).get(SchoolMsgs.ID).trim().equals("bills")){
                    Intent in = new Intent(getBaseContext(), SchoolWeb.class);
                    in.putExtra("name", "رسوم التسجيل");
                    in.putExtra("id", "bills");
                    startActivity(in);
                }
                if(arraylist.get(position).get(SchoolMsgs.ID).trim().equals("mstwoa")){
                    Intent in = new Intent(getBaseContext(), SchoolWeb.class);
                    in.putExtra("name", "المستوى التحصيلي");
                    in.putExtra("id", "mostwa");
                    startActivity(in);
                }
                if(arraylist.get(position).get(SchoolMsgs.ID).trim().equals("stat")){
                    Intent in = new Intent(getBaseContext(), SchoolWeb.class);
                    in.putExtra("name", "الاحصائيات");
                    in.putExtra("id", "stat");
                    startActivity(in);
                }
                if(arraylist.get(position).get(SchoolMsgs.ID).trim().equals("forums")){
                }
                if(arraylist.get(position).get(SchoolMsgs.ID).trim().equals("tablem")){
                    Intent in = new Intent(getBaseContext(), SchoolTablem.class);
                    // SchoolTablem is always opened with an empty id extra from this screen.
                    in.putExtra("id", "");
                    startActivity(in);
                }
                if(arraylist.get(position).get(SchoolMsgs.ID).trim().equals("sjel")){
                    // For sjel, Group 8 or 9 opens SchoolSjel and every other Group opens
                    // SchoolSjelShow, which is the reverse of the gyab pairing.
                    if((Group.trim().equals("8") || Group.trim().equals("9"))){
                        Intent in = new Intent(getBaseContext(), SchoolSjel.class);
                        startActivity(in);
                    }
                    else{
                        Intent in = new Intent(getBaseContext(), SchoolSjelShow.class);
                        startActivity(in);
                    }
                }
                if(arraylist.get(position).get(SchoolMsgs.ID).trim().equals("tamim")){
                    Intent in = new Intent(getBaseContext(), SchoolTamem.class);
                    startActivity(in);
                }
                if(arraylist.get(position).get(SchoolMsgs.ID).trim().equals("markq")){
                    Intent in = new Intent(getBaseContext(), SchoolMarkqShow.class);
                    startActivity(in);
                }
            }
        });

        // The stored login record is split on "##". Field 17 is shown in TextView01, and field 18
        // holds the section lists separated by "<aln3esa>". A record with fewer than 19 fields
        // throws ArrayIndexOutOfBoundsException here. For example, if field 18 is "Wajb
        // Plan<aln3esa>x", then sections[0] is "Wajb Plan", and the Wajb and Plan tiles are left
        // out.
        String user = dbHelper.getdbString("loginuser", 4);
        Log.d("debug", "User:" + user);
        // split drops trailing empty strings, so a record whose last fields are empty yields fewer
        // parts than its separators suggest.
        String[] loginfields = user.split("##");
        String allgroups=loginfields[18];
        // the first part lists the sections hidden for this user
        String[] sections = allgroups.split("<aln3esa>");


        // stat is added first, so it leads the grid when shown. It appears only for Group 1 or 2,
        // and the hidden list is not checked for it.
        if(Group.trim().equals("1") || Group.trim().equals("2")){
            HashMap<String, String> map;
            map = new HashMap<String, String>();
            map.put(ID, "stat");
            map.put(NAME, "1");
            arraylist.add(map);
        }

        if(!sections[0].contains("Forums")){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(ID, "forums");
            map.put(NAME, "1");
        }
        if(!sections[0].contains("Wajb")){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(ID, "wajb");
            map.put(NAME, "1");
            arraylist.add(map);
        }
        // contains is a substring test, so a hidden list that names Tablem also hides this table
        // tile. Any longer word containing Table does the same.
        if(!sections[0].contains("Table")){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(ID, "table");
            map.put(NAME, "0");
            arraylist.add(map);
        }
        if(!sections[0].contains("Slock")){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(ID, "slock");
            map.put(NAME, "0");
            arraylist.add(map);
        }
        if(!sections[0].contains("Gyab")){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(ID, "gyab");
            map.put(NAME, "0");
            arraylist.add(map);
        }
        if(!sections[0].contains("Plan")){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(ID, "plan");
            map.put(NAME, "0");
            arraylist.add(map);
        }
        // ask has no hidden-list entry of its own. It is added only when markq is shown and Group
        // is neither 8 nor 9.
        if(!sections[0].contains("Markq")){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(ID, "markq");
            map.put(NAME, "0");
            arraylist.add(map);
            if(!(Group.trim().equals("8") || Group.trim().equals("9"))){
                HashMap<String, String> map2 = new HashMap<String, String>();
                map2.put(ID, "ask");
                map2.put(NAME, "0");
                arraylist.add(map2);
            }
        }
        // drjat, mstwoa and bills are added only for Group 8 or 9, and tamim only for other
        // Groups. Each also needs its word to be absent from the hidden list.
        if(!sections[0].contains("Drjat")){
            if(Group.trim().equals("8") || Group.trim().equals("9")){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(ID, "drjat");
                map.put(NAME, "0");
                arraylist.add(map);
            }
        }
        // The hidden-list word checked here is mostwoa, which differs from the tile id mstwoa.
        if(!sections[0].contains("mostwoa")){
            if(Group.trim().equals("8") || Group.trim().equals("9")){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(ID, "mstwoa");
                map.put(NAME, "0");
                arraylist.add(map);
            }
        }
        if(!sections[0].contains("Sjel")){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(ID, "sjel");
            map.put(NAME, "0");
            arraylist.add(map);
        }
        if(!sections[0].contains("Tablem")){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(ID, "tablem");
            map.put(NAME, "0");
            arraylist.add(map);
        }
        if(!sections[0].contains("Bills")){
            if(Group.trim().equals("8") || Group.trim().equals("9")){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(ID, "bills");
                map.put(NAME, "0");
                arraylist.add(map);
            }
        }
        if(!sections[0].contains("Tamim")){
            if(!(Group.trim().equals("8") || Group.trim().equals("9"))){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(ID, "tamim");
                map.put(NAME, "0");
                arraylist.add(map);
            }
        }

        // The adapter is created after all adds, so the grid opens with the full list. For
        // example, Group 8 with the hidden list Sjel gives ten tiles in this order: wajb, table,
        // slock, gyab, plan, markq, drjat, mstwoa, tablem, bills. stat, ask, sjel and tamim are
        // left out.
        adapter = new Lists(this, arraylist);
        listview.setAdapter(adapter);

        Button btnmsgs = (Button) findViewById(R.id.btnmsgs);
        btnmsgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    Intent in = new Intent(getBaseContext(), SchoolMsgs.class);
                    startActivity(in);
                }
            }
        });
        Button btnsend = (Button) findViewById(R.id.btnsend);
        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    Intent in = new Intent(getBaseContext(), SchoolSend.class);
                    in.putExtra("name", "100");
                    startActivity(in);
                }
            }
        });
        Button btnlogout = (Button) findViewById(R.id.btnlogout);
        btnlogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // Opens SchoolMyProfile with CLEAR_TOP. No stored data is cleared in this
                    // handler; only DownloadJSON deletes the login rows.
                    Intent in = new Intent(getBaseContext(), SchoolMyProfile.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                }
            }
        });

        TextView Welcomeusr = (TextView) findViewById(R.id.Welcomeusr);
        // The welcome text comes from the infoAln3esa row via getdbString with index 2, not from
        // the login record fields.
        Welcomeusr.setText(dbHelper.getdbString("infoAln3esa",2));
        TextView TextView01 = (TextView) findViewById(R.id.TextView01);
        TextView01.setText(loginfields[17]);

        // The message badge is hidden at zero and otherwise shows the count as text; for example,
        // 3 shows "3". onPostExecute repeats this after the server counts are stored.
        int commno = dbHelper.getBookcomm("contAln3esa",5);
        TextView msgcount = (TextView) findViewById(R.id.msgcount);
        msgcount.setVisibility(View.GONE);
        if(commno!=0){
            msgcount.setVisibility(View.VISIBLE);
            msgcount.setText(commno+"");
        }
        ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        // Starts hidden. DownloadJSON.onPreExecute shows it when execute() is called, and
        // onPostExecute hides it again.
        progressBar1.setVisibility(View.GONE);
        new DownloadJSON().execute();
    }

    /**
     * Adapter over the shared arraylist. getItem returns null and getItemId returns 0, so callers
     * must look up arraylist by position themselves, as the click listener does.
     */
    public class Lists extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> data;

        /**
         * Replaced on every getView call with the map for the position being drawn. It carries
         * nothing from one call to the next.
         */
        HashMap<String, String> resultp = new HashMap<String, String>();

        public Lists(SchoolHome context, ArrayList<HashMap<String, String>> arraylist) {
            this.context = context;
            data = arraylist;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds one tile from schoolhome_list, whose image depends on the id. For wajb, slock,
         * gyab, tablem and markq, it also reads that section's counter row with getBookcomm and
         * shows the number when it is non-zero.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Fetched on every call from the context given to the constructor, which is the
            // SchoolHome activity.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resultp = data.get(position);

            final View itemView = inflater.inflate(R.layout.schoolhome_list,
                    parent, false);

            ImageView tileimage = (ImageView) itemView.findViewById(R.id.image);
            TextView msgsdate = (TextView) itemView.findViewById(R.id.msgsdate);

            int commno;

            // The badge starts hidden, so tiles without a counter and counters at zero show no
            // number.
            msgsdate.setVisibility(View.GONE);
            if(resultp.get(SchoolMsgs.ID).trim().equals("table")){
                tileimage.setBackgroundResource(R.drawable.btn_table);
            }
            if(resultp.get(SchoolMsgs.ID).trim().equals("wajb")){
                // Counter rows are named by tile id plus Aln3esa. These are the same rows
                // DownloadJSON writes with updateNat, and 5 is the argument getBookcomm is given
                // for each of them.
                commno = Function.dbHelper.getBookcomm("wajbAln3esa",5);
                if(commno!=0){
                    msgsdate.setVisibility(View.VISIBLE);
                    msgsdate.setText(commno+"");
                }
                tileimage.setBackgroundResource(R.drawable.btn_wajb);
            }
            if(resultp.get(SchoolMsgs.ID).trim().equals("slock")){
                commno = Function.dbHelper.getBookcomm("slockAln3esa",5);
                if(commno!=0){
                    msgsdate.setVisibility(View.VISIBLE);
                    msgsdate.setText(commno+"");
                }
                tileimage.setBackgroundResource(R.drawable.btn_slock);
            }
            if(resultp.get(SchoolMsgs.ID).trim().equals("gyab")){
                commno = Function.dbHelper.getBookcomm("gyabAln3esa",5);
                if(commno!=0){
                    msgsdate.setVisibility(View.VISIBLE);
                    msgsdate.setText(commno+"");
                }
                tileimage.setBackgroundResource(R.drawable.btn_gyab);
            }
            if(resultp.get(SchoolMsgs.ID).trim().equals("plan")){
                tileimage.setBackgroundResource(R.drawable.btn_plan);
            }
            if(resultp.get(SchoolMsgs.ID).trim().equals("ask")){
                tileimage.setBackgroundResource(R.drawable.btn_ask);
            }
            if(resultp.get(SchoolMsgs.ID).trim().equals("drjat")){
                tileimage.setBackgroundResource(R.drawable.btn_drjat);
            }
            if(resultp.get(SchoolMsgs.ID).trim().equals("bills")){
                tileimage.setBackgroundResource(R.drawable.btn_bills);
            }
            if(resultp.get(SchoolMsgs.ID).trim().equals("mstwoa")){
                tileimage.setBackgroundResource(R.drawable.btn_mstwoa);
            }
            if(resultp.get(SchoolMsgs.ID).trim().equals("tablem")){
                // The tablem counter row is written by DownloadJSON from reply fields 15 and 16.
                commno = Function.dbHelper.getBookcomm("tablemAln3esa",5);
                if(commno!=0){
                    msgsdate.setVisibility(View.VISIBLE);
                    msgsdate.setText(commno+"");
                }
                tileimage.setBackgroundResource(R.drawable.btn_tablem);
            }
            if(resultp.get(SchoolMsgs.ID).trim().equals("forums")){
                tileimage.setBackgroundResource(R.drawable.btn_forums);
            }
            if(resultp.get(SchoolMsgs.ID).trim().equals("sjel")){
                tileimage.setBackgroundResource(R.drawable.btn_sjel);
            }
            if(resultp.get(SchoolMsgs.ID).trim().equals("tamim")){
                tileimage.setBackgroundResource(R.drawable.btn_tamim);
            }
            if(resultp.get(SchoolMsgs.ID).trim().equals("stat")){
                tileimage.setBackgroundResource(R.drawable.btn_stat);
            }
            if(resultp.get(SchoolMsgs.ID).trim().equals("markq")){
                // The markq counter row is written by DownloadJSON from reply fields 13 and 14.
                commno = Function.dbHelper.getBookcomm("markqAln3esa",5);
                if(commno!=0){
                    msgsdate.setVisibility(View.VISIBLE);
                    msgsdate.setText(commno+"");
                }
                tileimage.setBackgroundResource(R.drawable.btn_markq);
            }

            return itemView;
        }
    }
    /**
     * Checks the session with the server and refreshes the local counter rows. onPreExecute and
     * onPostExecute run on the UI thread, and doInBackground runs on a worker thread, so only the
     * two outer methods touch views.
     */
    private class DownloadJSON extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
            progressBar1.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... params) {
            // Builds the checklogin URL from urlsite, Cid and the current notification_id, and
            // returns the reply body from Function.GET as the result for onPostExecute.
            return Function.GET(urlsite+"mudars?action=checklogin&api="+Cid+"&idiphone="+notification_id);
        }

        @Override
        protected void onPostExecute(String result) {
            // Reply fields are separated by ##. If field 0 is 0, the session ends; otherwise
            // fields 5 to 16 are six pairs of count and image for cont, gyab, slock, wajb, markq
            // and tablem, in that order.
            String[] split = result.split("##");

            String contNO3=null;
            String contImage=null;

            String gyabNO3=null;
            String gyabImage=null;

            String slockNO3=null;
            String slockImage=null;

            String wajbNO3=null;
            String wajbImage=null;

            String markqNO3=null;
            String markqImage=null;


            String tablemNO3=null;
            String tablemImage=null;
            // Deletes the loginuser and contAln3esa rows, then opens SchoolLogin and finishes this
            // screen. The next onCreate would have no login record to split.
            if(split[0].trim().equals("0")){
                dbHelper.deleteTitle("loginuser");
                dbHelper.deleteTitle("contAln3esa");
                Intent launchNewIntent = new Intent(getApplicationContext(),SchoolLogin.class);
                launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launchNewIntent);
                finish();
            }else{
                // Each read has its own try, so a short reply keeps the fields it has, and an
                // out-of-range index becomes the text 0. For example, a reply with 12 fields
                // (indexes 0 to 11) stores a real wajbNO3 but 0 for wajbImage, both markq values
                // and both tablem values.
                try {
                    contNO3=split[5];
                } catch (Exception e) {
                    contNO3="0";
                }
                try {
                    contImage=split[6];
                } catch (Exception e) {
                    contImage="0";
                }
                try {
                    gyabNO3=split[7];
                } catch (Exception e) {
                    gyabNO3="0";
                }
                try {
                    gyabImage=split[8];
                } catch (Exception e) {
                    gyabImage="0";
                }
                try {
                    slockNO3=split[9];
                } catch (Exception e) {
                    slockNO3="0";
                }
                try {
                    slockImage=split[10];
                } catch (Exception e) {
                    slockImage="0";
                }
                try {
                    wajbNO3=split[11];
                } catch (Exception e) {
                    wajbNO3="0";
                }
                try {
                    wajbImage=split[12];
                } catch (Exception e) {
                    wajbImage="0";
                }
                try {
                    markqNO3=split[13];
                } catch (Exception e) {
                    markqNO3="0";
                }
                try {
                    markqImage=split[14];
                } catch (Exception e) {
                    markqImage="0";
                }
                try {
                    tablemNO3=split[15];
                } catch (Exception e) {
                    tablemNO3="0";
                }
                try {
                    tablemImage=split[16];
                } catch (Exception e) {
                    tablemImage="0";
                }

                // Each pair goes into the no3 and image columns of its counter row. getBookcomm
                // reads these rows for the badges, so tile badges show the new values the next
                // time getView draws a tile.
                dbHelper.updateNat("contAln3esa", contNO3, "no3");
                dbHelper.updateNat("contAln3esa", contImage, "image");


                dbHelper.updateNat("gyabAln3esa", gyabNO3, "no3");
                dbHelper.updateNat("gyabAln3esa", gyabImage, "image");

                dbHelper.updateNat("slockAln3esa", slockNO3, "no3");
                dbHelper.updateNat("slockAln3esa", slockImage, "image");

                dbHelper.updateNat("wajbAln3esa", wajbNO3, "no3");
                dbHelper.updateNat("wajbAln3esa", wajbImage, "image");

                dbHelper.updateNat("markqAln3esa", markqNO3, "no3");
                dbHelper.updateNat("markqAln3esa", markqImage, "image");

                dbHelper.updateNat("tablemAln3esa", tablemNO3, "no3");
                dbHelper.updateNat("tablemAln3esa", tablemImage, "image");


            }

            // Reached after both branches. Here it refreshes the message badge from contAln3esa,
            // which the else branch has just updated.
            int commno = dbHelper.getBookcomm("contAln3esa",5);
            TextView msgcount = (TextView) findViewById(R.id.msgcount);
            msgcount.setVisibility(View.GONE);
            if(commno!=0){
                msgcount.setVisibility(View.VISIBLE);
                msgcount.setText(commno+"");
            }
            // Hides the bar that onPreExecute showed, whichever branch ran.
            ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
            progressBar1.setVisibility(View.GONE);
        }
    }

}
