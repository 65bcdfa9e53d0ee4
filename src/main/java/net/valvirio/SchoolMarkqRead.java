/*
 * Shows a paged list of questions fetched from the server for the question set whose id arrives in
 * the launching intent, lets the user pick one option per question, and posts the picks back.
 * DownloadJSON fetches one page at a time, appends the parsed rows to arraylist and rebuilds the
 * List adapter, carrying earlier picks into its larger answer arrays. The scroll listener it
 * installs starts the next page. The activity's checkBoxStateText and checkBoxState point at the
 * current adapter's arrays, so row clicks handled in getView land directly in what the send button
 * reads. Sending builds nvps, starts AddGyab to POST it and moves on to SchoolMarkqShow, while an
 * errorlogin reply to either request sends the user to SchoolLogin.
 */
package net.valvirio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity built on Function, which supplies the GET and POST helpers, the urlsite and Cid parts
 * of each request address, and dbHelper.
 */
public class SchoolMarkqRead extends Function {

    /**
     * Map keys for each parsed row, in field order; NO3 holds the key "noa" for the sixth field.
     */
    static String ID = "id";
    static String NAME = "name";
    static String IMAGE = "image";
    static String COMM = "comm";
    static String URL = "url";
    static String NO3 = "noa";
    static String MSG = "msg";
    /**
     * All rows loaded so far across pages, in server order; the adapter holds this same list, and
     * the answer arrays are indexed by its positions.
     */
    ArrayList<HashMap<String, String>> arraylist;
    List adapter;
    /**
     * Page number sent with each fetch; it starts at 1, only grows, and decides whether the
     * loading dialog is shown and dismissed.
     */
    private int current_page = 1;
    ListView listview;
    ProgressDialog mProgressDialog;
    boolean loadingMore = true;
    /**
     * Alias of the current adapter's checkBoxState, true once a row has a pick; it stays null
     * until the first page arrives.
     */
    private boolean[] checkBoxState;
    /**
     * Alias of the current adapter's voluegyab, holding "1", "2" or "3" per row and null where
     * nothing was picked. It starts empty, so a send tap before the first load reaches the toast
     * branch.
     */
    private String[] checkBoxStateText = new String[0];
    private String id = "";
    /**
     * Question set id from the intent, used in every page request and posted as idmarkq.
     */
    private String catidINT;

    /**
     * Sent as the acount and acountv fields; allcheck2 is reset to empty on each send tap.
     */
    private String allcheck = "";
    private String allcheck2 = "";
    /**
     * Form fields for the send POST, filled in the send handler just before AddGyab starts, which
     * reads them on its background thread.
     */
    private ArrayList<NameValuePair> nvps;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.schoolmarkqread);

        // The extras fill the header: nameplay as the title, url in the sender view and noa in the
        // date view, while id picks the question set.
        Intent in = getIntent();

        catidINT = in.getStringExtra("id");
        String catname = in.getStringExtra("nameplay");
        String url = in.getStringExtra("url");
        String noa = in.getStringExtra("noa");


        TextView txt = (TextView) findViewById(R.id.titlemsg);
        txt.setText(catname);
        TextView msgsender = (TextView) findViewById(R.id.msgsender);
        msgsender.setText(url);
        TextView msgdate = (TextView) findViewById(R.id.msgdate);
        msgdate.setText(noa);

        // The list must exist before the first fetch, since onPostExecute appends to it.
        arraylist = new ArrayList<HashMap<String, String>>();
        listview = (ListView) findViewById(R.id.listView1);

        // Loads page 1; the scroll listener installed after each load fetches the later pages.
        new DownloadJSON().execute();

        Button Backbtn = (Button) findViewById(R.id.Backbtn);
        Backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }

        });
        Button contact = (Button) findViewById(R.id.btncontact);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                allcheck2 = "";

                Log.e("aln3esa", allcheck2);
                AlertDialog.Builder al = new AlertDialog.Builder(SchoolMarkqRead.this);
                al.setTitle("\u062a\u0627\u0643\u064a\u062f \u0627\u0631\u0633\u0627\u0644 \u0627\u0644\u062d\u0644  ...");
                // A question left without a choice is sent empty, so the dialog asks to answer it
                // first; sending anyway stays possible.
                if (Arrays.asList(checkBoxStateText).contains(null))
                    al.setMessage("\u064a\u0631\u062c\u0627 \u062d\u0644 \u0627\u0644\u0627\u0633\u0627\u0644\u0647");
                al.setPositiveButton("\u0625\u0631\u0633\u0627\u0644", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // This passes whenever at least one question was loaded; it does not
                        // require every question to be answered (the dialog asked for the missing ones).
                        if (checkBoxStateText.length > 0) {

                            // A new list on each send, so fields never pile up across taps.
                            nvps = new ArrayList<NameValuePair>();
                            nvps.add(new BasicNameValuePair("acount", allcheck));
                            nvps.add(new BasicNameValuePair("acountv", allcheck2));
                            nvps.add(new BasicNameValuePair("idmarkq", catidINT));

                            for (int j = 0; j < checkBoxStateText.length; j++) {
                                // Answers pair with rows by index, which holds because the answer
                                // array was sized from arraylist when the adapter was built. An id
                                // of 17 gives the key "must17"; a row never answered has a null
                                // entry here, which POST sends empty.
                                nvps.add(new BasicNameValuePair("must" + arraylist.get(j).get(ID), checkBoxStateText[j]));
                                Log.e("aln3esa", "must" + arraylist.get(j).get(ID));
                            }


                            // Cid goes in the api query parameter; the answers travel in the POST
                            // body.
                            String addurl = urlsite + "mudars?action=markq&markq=addntja&api=" + Cid;

                            // The upload starts before leaving. With CLEAR_TOP, a SchoolMarkqShow
                            // already in the task is brought forward and the activities above it
                            // are closed, and finish ends this screen without waiting for the
                            // server reply.
                            new AddGyab().execute(addurl);
                            Intent i = new Intent(getBaseContext(), SchoolMarkqShow.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();


                        } else
                            Toast.makeText(getBaseContext(), "\u064a\u0631\u062c\u0627 \u062d\u0644 \u0627\u0644\u0627\u0633\u0627\u0644\u0647", Toast.LENGTH_SHORT)
                                    .show();


                    }
                });
                al.setNegativeButton("\u0627\u0644\u063a\u0627\u0621", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
                al.show();
            }

        });

    }

    /**
     * Fetches the page named by current_page and merges it into the list; its params are unused,
     * since everything comes from fields.
     */
    private class DownloadJSON extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first page blocks with a dialog; later pages load while the user keeps
            // scrolling.
            if (current_page == 1) {
                // Create a progressdialog
                mProgressDialog = new ProgressDialog(SchoolMarkqRead.this);
                // Set progressdialog message
                mProgressDialog.setMessage("\u062c\u0627\u0631\u064a \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a......");
                mProgressDialog.setIndeterminate(false);
                // Show progressdialog
                mProgressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... Params) {

            // For id 5 on page 2 the query ends with id=5, then api set to Cid, then page=2.
            return GET(urlsite + "mudars?action=markq&markq=markq&id=" + catidINT + "&api=" + Cid + "&page=" + current_page);
        }

        @Override
        protected void onPostExecute(String result) {

            // An errorlogin reply clears the stored loginuser and contAln3esa entries and opens
            // SchoolLogin; no rows are added and no adapter is built.
            if (result.trim().equals("errorlogin")) {
                dbHelper.deleteTitle("loginuser");
                dbHelper.deleteTitle("contAln3esa");
                Intent in = new Intent(getApplicationContext(), SchoolLogin.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
            } else {
                try {
                    // Records are separated by <aln3esa>, fields within a record by <n3esa>
                    String records[] = result.trim().split("<aln3esa>");

                    for (int i = 0; i < records.length; i++) {

                        String fields[] = records[i].split("<n3esa>");
                        HashMap<String, String> map = new HashMap<String, String>();

                        String id, name, image, comm, url, noa;
                        // Missing trailing fields throw ArrayIndexOutOfBoundsException and become
                        // empty; a record split into two fields gets an empty image, comm, url and
                        // noa.
                        try {
                            id = fields[0];
                        } catch (Exception e) {
                            id = "";
                        }
                        try {
                            name = fields[1];
                        } catch (Exception e) {
                            name = "";
                        }
                        try {
                            image = fields[2];
                        } catch (Exception e) {
                            image = "";
                        }
                        try {
                            comm = fields[3];
                        } catch (Exception e) {
                            comm = "";
                        }

                        try {
                            url = fields[4];
                        } catch (Exception e) {
                            url = "";
                        }
                        try {
                            noa = fields[5];
                        } catch (Exception e) {
                            noa = "";
                        }

                        // Rows without an id are dropped: an empty reply splits into one empty
                        // record and adds nothing. The id is also what the send handler uses to
                        // build each must key.
                        if (!id.trim().equals("")) {
                            map.put(ID, id);
                            map.put(NAME, name);
                            map.put(IMAGE, image);
                            map.put(COMM, comm);
                            map.put(URL, url);
                            map.put(NO3, noa);
                            arraylist.add(map);
                        }
                    }
                } catch (Exception ex) {

                }

                // Each load builds a new adapter whose answer arrays are fresh and sized to the
                // whole list; the answers picked on the pages shown before are copied into them.
                adapter = new List(SchoolMarkqRead.this, arraylist);
                // The old arrays are shorter than the new ones, so only their prefix is copied.
                // After pages of 10 and 9 rows, 10 entries are copied and the 9 new rows start as
                // null and false.
                if (current_page > 1) {
                    System.arraycopy(checkBoxStateText, 0, adapter.voluegyab, 0, checkBoxStateText.length);
                    System.arraycopy(checkBoxState, 0, adapter.checkBoxState, 0, checkBoxState.length);
                }
                // Taken before setAdapter, which returns the list to the top; on later pages it is
                // restored one row further down.
                int index = listview.getFirstVisiblePosition();
                checkBoxStateText = adapter.voluegyab;
                listview.setAdapter(adapter);
                checkBoxStateText = adapter.voluegyab;
                checkBoxState = adapter.checkBoxState;

                if (current_page > 1) {
                    listview.setSelectionFromTop(index + 1, 0);
                }
                // Replaced on every load, so the listener always sees the current_page of the
                // latest request.
                listview.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView arg0, int arg1) {
                    }

                    @Override
                    public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        // The load is triggered when the last row is visible and more rows exist
                        // than pages times 9. Ten rows on page 1 give 10 > 9, so page 2 is
                        // fetched. After the increment the limit is 18, which stops repeat fetches
                        // until more rows arrive. A first page of 9 or fewer rows ends paging.
                        int loadedItems = 9 * current_page;

                        if (((firstVisibleItem + visibleItemCount) == totalItemCount) && totalItemCount > loadedItems && loadingMore) {
                            current_page++;
                            new DownloadJSON().execute();
                        }


                    }
                });
            }
            // Close the progressdialog

            if (current_page == 1) {
                mProgressDialog.dismiss();
            }

        }
    }

    /**
     * Adapter over the shared row list with one pick slot per row: voluegyab holds the chosen
     * number and checkBoxState whether a choice was made. Both are sized once, at construction, to
     * the rows present then.
     */
    public class List extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> data;
        HashMap<String, String> resultp = new HashMap<String, String>();


        String[] voluegyab;
        boolean[] checkBoxState;

        public List(SchoolMarkqRead context,
                    ArrayList<HashMap<String, String>> arraylist) {
            this.context = context;
            data = arraylist;
            voluegyab = new String[arraylist.size()];
            checkBoxState = new boolean[arraylist.size()];
        }

        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * Rows are served only through getView; getItem and getItemId return fixed values.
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
        public View getView(final int position, View view, ViewGroup parent) {
            // Every call inflates a new row instead of reusing view, so checked states always come
            // from the arrays rather than from a recycled view.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView;
            resultp = data.get(position);


            // IMAGE "2" selects the two-option layout and any other value the three-option one; a
            // row parsed without that field has "" and gets three options.
            if (resultp.get(IMAGE).trim().equals("2")) {
                // Two-choice question
                itemView = inflater.inflate(R.layout.schoolaskitem2, parent, false);
                // Capture position and set results to the TextViews
                TextView name = (TextView) itemView.findViewById(R.id.cat_name);
                name.setText(resultp.get(NAME));

                final CheckBox checkt2 = (CheckBox) itemView.findViewById(R.id.no321);
                final CheckBox checkt3 = (CheckBox) itemView.findViewById(R.id.no322);


                // Both conditions are needed: an unanswered row has null in voluegyab, and the
                // checkBoxState test short-circuits before trim is called on it.
                if (checkBoxState[position] && voluegyab[position].trim().equals("1")) {
                    checkt2.setChecked(true);
                    checkt3.setChecked(false);

                }
                if (checkBoxState[position] && voluegyab[position].trim().equals("2")) {
                    checkt2.setChecked(false);
                    checkt3.setChecked(true);

                }
                // The boxes act as a radio group. A click checks one box, clears the others and
                // records that box's number at this row's position, which is final so the listener
                // keeps it.
                checkt3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        checkt2.setChecked(false);
                        checkt3.setChecked(true);
                        voluegyab[position] = "2";
                        checkBoxState[position] = true;

                    }
                });
                checkt2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        checkt2.setChecked(true);
                        checkt3.setChecked(false);
                        checkBoxState[position] = true;
                        voluegyab[position] = "1";

                    }
                });


            } else {
                // Three-choice question
                itemView = inflater.inflate(R.layout.schoolaskitem1, parent, false);
                // Capture position and set results to the TextViews
                TextView name = (TextView) itemView.findViewById(R.id.cat_name);
                name.setText(resultp.get(NAME));
                // The three-option layout also shows the COMM, URL and NO3 fields of the row.
                TextView comm = (TextView) itemView.findViewById(R.id.textView1);
                comm.setText(resultp.get(COMM));

                TextView url = (TextView) itemView.findViewById(R.id.TextView01);
                url.setText(resultp.get(URL));

                TextView noa = (TextView) itemView.findViewById(R.id.TextView02);
                noa.setText(resultp.get(NO3));

                final CheckBox checkt1 = (CheckBox) itemView.findViewById(R.id.no311);
                final CheckBox checkt2 = (CheckBox) itemView.findViewById(R.id.no312);
                final CheckBox checkt3 = (CheckBox) itemView.findViewById(R.id.no313);

                if (checkBoxState[position] && voluegyab[position].trim().equals("1")) {
                    checkt1.setChecked(true);
                    checkt2.setChecked(false);
                    checkt3.setChecked(false);
                }
                if (checkBoxState[position] && voluegyab[position].trim().equals("2")) {
                    checkt1.setChecked(false);
                    checkt2.setChecked(true);
                    checkt3.setChecked(false);

                }
                if (checkBoxState[position] && voluegyab[position].trim().equals("3")) {
                    checkt1.setChecked(false);
                    checkt2.setChecked(false);
                    checkt3.setChecked(true);

                }
                // Same pattern with three boxes, recording "1", "2" or "3".
                checkt1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        checkt1.setChecked(true);
                        checkt2.setChecked(false);
                        checkt3.setChecked(false);
                        voluegyab[position] = "1";
                        checkBoxState[position] = true;

                    }
                });
                checkt2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        checkt1.setChecked(false);
                        checkt2.setChecked(true);
                        checkt3.setChecked(false);

                        checkBoxState[position] = true;
                        voluegyab[position] = "2";

                    }
                });
                checkt3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        checkt1.setChecked(false);
                        checkt2.setChecked(false);
                        checkt3.setChecked(true);

                        checkBoxState[position] = true;
                        voluegyab[position] = "3";

                    }
                });


            }
            return itemView;
        }


    }

    /**
     * Posts nvps to the given url and reports the reply in a toast; it keeps running after this
     * screen has finished.
     */
    private class AddGyab extends AsyncTask<String, Void, String> {
        String resultf;


        protected void onPreExecute() {
            super.onPreExecute();

            // Overwrites the shared mProgressDialog field, which onDestroy dismisses.
            mProgressDialog = new ProgressDialog(SchoolMarkqRead.this);
            // Set progressdialog message
            mProgressDialog.setMessage("\u062c\u0627\u0631\u064a \u0627\u0644\u0627\u0631\u0633\u0627\u0644 ......");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();

        }

        @Override
        protected String doInBackground(String... urls) {

            return POST(urls[0], nvps);
        }

        @Override
        protected void onPostExecute(String result) {
            resultf = result.trim();
            if (result.trim().equals("errorlogin")) {
                dbHelper.deleteTitle("loginuser");
                dbHelper.deleteTitle("contAln3esa");
                Intent in = new Intent(getApplicationContext(), SchoolLogin.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
            } else {
                // The reply "1" counts as success; any other reply is shown appended to the
                // failure message.
                if (resultf.equals("1"))
                    Toast.makeText(getBaseContext(), "\u062a\u0645 \u0627\u0631\u0633\u0627\u0644 \u0627\u0644\u062d\u0644 \u0628\u0641\u0636\u0644 \u0627\u0644\u0644\u0647", Toast.LENGTH_SHORT)
                            .show();
                else
                    Toast.makeText(getBaseContext(), "\u064a\u0648\u062c\u062f \u062e\u0644\u0644" + resultf, Toast.LENGTH_SHORT)
                            .show();
            }
            mProgressDialog.dismiss();


        }

    }

    /**
     * Leaves directly with finish, without any confirmation.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The upload outlives this screen, which finishes as it starts; its dialog goes with the
        // screen, and the later dismiss in onPostExecute then does nothing.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        super.onDestroy();
    }
}
