/*
 * Builds a form for adding a question and posts it to the server, with a spinner of classes parsed
 * from an "id,name##id,name" string. onCreate parses the "nameplay" Intent extra into the shared
 * arraylist, puts a placeholder with an empty id first, and hands the list to MyAdapter. Checkbox
 * handlers record the type and option choices in tyapask and ftra2. The send button validates the
 * input, packs everything into the nvps field and starts HttpAsyncTask, which posts nvps and
 * treats only a reply of "1" as success. DownloadJSONs can rebuild the same list from a GET reply,
 * using the same parsing.
 */
package net.valvirio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * urlsite, Cid, dbHelper, GET and POST are used here without being declared in this class, so they
 * are reached through the Function superclass.
 */
public class SchoolAskAdd extends Function {
   
    private Spinner spinner2;
    ProgressDialog mProgressDialog;
    TextView namecattitle, nodate;

    /**
     * DownloadJSONs shows its loading dialog only while this is 1.
     */
    private int current_page = 1;
    /**
     * Request body for the send. The send handler builds it as a new list on each valid click, and
     * HttpAsyncTask.doInBackground reads it on the worker thread.
     */
    private List<NameValuePair> nvps;
    /**
     * Map keys for each spinner entry: CATID holds the class id that is sent as "country", and
     * NAMECAT holds the label that MyAdapter shows.
     */
    static String CATID = "caid";
    static String NAMECAT = "namecat";
    static String ALLCAT = "allcat";
    static String ALLPLAY = "allplay";
    static String IMAGE = "image";
    static String NO3 = "noa";
    ListView listview;
    /**
     * Backs the spinner. Once parsing gets past the split, index 0 is the placeholder, whose CATID
     * is empty.
     */
    ArrayList<HashMap<String, String>> arraylist;
    boolean loadingMore = true;
    /**
     * Trimmed, then encoded, copies of the six text boxes, refreshed on each send click.
     */
    private String commmsg, titlemsg, editno311, editno312, editno313, editno33;
    /**
     * Both are null until one of their checkboxes is clicked, and again after each send; they are
     * sent as they are.
     */
    protected String ftra2, tyapask;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.schoolaskadd);
        Button Backbtn = (Button) findViewById(R.id.Backbtn);
        Backbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });

        final LinearLayout showno31 = (LinearLayout) findViewById(R.id.showno31);
        final LinearLayout showno32 = (LinearLayout) findViewById(R.id.showno32);
        final LinearLayout showno33 = (LinearLayout) findViewById(R.id.showno33);

        final CheckBox checkt1 = (CheckBox) findViewById(R.id.no31);
        final CheckBox checkt2 = (CheckBox) findViewById(R.id.no32);
        final CheckBox checkt3 = (CheckBox) findViewById(R.id.no33);
        final CheckBox checkt4 = (CheckBox) findViewById(R.id.no34);
        // The four type boxes act as one choice. Each click forces the clicked box on, even when
        // the click had just unchecked it, clears the other three and stores its number in
        // tyapask. Boxes 1 to 3 show the matching showno panel, and box 4 hides all three.
        checkt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showno31.setVisibility(View.VISIBLE);
                showno32.setVisibility(View.GONE);
                showno33.setVisibility(View.GONE);
                checkt1.setChecked(true);
                checkt2.setChecked(false);
                checkt3.setChecked(false);
                checkt4.setChecked(false);
                tyapask = "1";

            }
        });

        checkt2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showno32.setVisibility(View.VISIBLE);
                showno31.setVisibility(View.GONE);
                showno33.setVisibility(View.GONE);
                checkt1.setChecked(false);
                checkt2.setChecked(true);
                checkt3.setChecked(false);
                checkt4.setChecked(false);
                tyapask = "2";

            }
        });

        checkt3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showno31.setVisibility(View.GONE);
                showno32.setVisibility(View.GONE);
                showno33.setVisibility(View.VISIBLE);
                checkt1.setChecked(false);
                checkt2.setChecked(false);
                checkt3.setChecked(true);
                checkt4.setChecked(false);
                tyapask = "3";

            }
        });

        checkt4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showno33.setVisibility(View.GONE);
                showno31.setVisibility(View.GONE);
                showno32.setVisibility(View.GONE);
                checkt1.setChecked(false);
                checkt2.setChecked(false);
                checkt3.setChecked(false);
                checkt4.setChecked(true);
                tyapask = "4";

            }
        });

        final CheckBox checkt11 = (CheckBox) findViewById(R.id.no311);
        final CheckBox checkt12 = (CheckBox) findViewById(R.id.no312);
        final CheckBox checkt13 = (CheckBox) findViewById(R.id.no313);
        // The options in panel showno31 share ftra2 with the two in showno32, so the last box
        // clicked in either group sets it. Changing the type box does not reset it: picking no312
        // and then no32 still sends "2".
        checkt11.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkt11.setChecked(true);
                checkt12.setChecked(false);
                checkt13.setChecked(false);
                ftra2 = "1";

            }
        });
        checkt12.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkt11.setChecked(false);
                checkt12.setChecked(true);
                checkt13.setChecked(false);
                ftra2 = "2";

            }
        });
        checkt13.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkt11.setChecked(false);
                checkt12.setChecked(false);
                checkt13.setChecked(true);
                ftra2 = "3";

            }
        });

        final CheckBox checkt21 = (CheckBox) findViewById(R.id.no321);
        final CheckBox checkt22 = (CheckBox) findViewById(R.id.no322);
        checkt21.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkt21.setChecked(true);
                checkt22.setChecked(false);
                ftra2 = "1";

            }
        });
        checkt22.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkt21.setChecked(false);
                checkt22.setChecked(true);
                ftra2 = "2";

            }
        });

        spinner2 = (Spinner) findViewById(R.id.spinner1);

        arraylist = new ArrayList<HashMap<String, String>>();
        // When the extra is absent this is null, so the split below throws. The outer catch
        // swallows that and the list stays empty, without even the placeholder.
        String classlist = getIntent().getStringExtra("nameplay");
      
        // Entries are "id,name" pairs separated by "##"
        try {
            // For example, "5,Grade A##6,Grade B##" gives the two entries "5,Grade A" and "6,Grade
            // B", because split drops trailing empty strings.
            String[] entries = classlist.split("##");
            HashMap<String, String> placeholder = new HashMap<String, String>();
            placeholder.put(CATID, "");
            placeholder.put(NAMECAT, "اختر الصف  ");

            arraylist.add(placeholder);
           
                for (int i = 0; i < entries.length; i++) {
					
					String catid,namecat;
					
					// Only the first two comma fields are read, so "7,A,B" yields the name "A". A
					// missing field throws ArrayIndexOutOfBoundsException and falls back to "".
					String[] fields = entries[i].split(",");
                    HashMap<String, String> map1 = new HashMap<String, String>();
					 try {
					        catid = fields[0];
					    } catch (Exception e) {
					        catid = "";
					    }
					 try {
					        namecat = fields[1];
					    } catch (Exception e) {
					        namecat = "";
					    }
					// Entries with a blank id, such as ",Grade C", are dropped and never shown.
					if (!catid.trim().equals("")){
                    Log.i("aln3esaa", catid);
					
                    map1.put(CATID, catid);
                    map1.put(NAMECAT, namecat);

                    arraylist.add(map1);
					}

                }
            
        } catch (Exception e) {

        }

        
        // MyAdapter keeps a reference to arraylist, so spinner positions match indexes into this
        // same list.
        MyAdapter adapter = new MyAdapter(SchoolAskAdd.this, R.layout.spinner_item, arraylist);
        spinner2.setAdapter(adapter);

        try {

            Button btncontact = (Button) findViewById(R.id.btncontact);
            btncontact.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    EditText edittitle = (EditText) findViewById(R.id.titlemsg);
                    EditText editcomm = (EditText) findViewById(R.id.commmsg);
                    EditText edit311 = (EditText) findViewById(R.id.editno311);
                    EditText edit312 = (EditText) findViewById(R.id.editno312);
                    EditText edit313 = (EditText) findViewById(R.id.editno313);
                    EditText edit33 = (EditText) findViewById(R.id.editno33);

                    titlemsg = edittitle.getText().toString().trim();
                    commmsg = editcomm.getText().toString().trim();
                    editno311 = edit311.getText().toString().trim();
                    editno312 = edit312.getText().toString().trim();
                    editno313 = edit313.getText().toString().trim();
                    editno33 = edit33.getText().toString().trim();
                    // If encode throws, the fields not yet encoded keep their trimmed text, and
                    // the send still goes ahead with them.
                    try {
                        titlemsg = EncoderString.encode(titlemsg);
                        commmsg = EncoderString.encode(commmsg);
                        editno311 = EncoderString.encode(editno311);
                        editno312 = EncoderString.encode(editno312);
                        editno313 = EncoderString.encode(editno313);
                        editno33 = EncoderString.encode(editno33);
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    // The emptiness checks run on the encoded values. Only the title and the grade
                    // box are required; the other four boxes may be sent empty.
                    if (titlemsg.trim().equals("")) {
                        Toast.makeText(getBaseContext(), "ادخل  السؤال", Toast.LENGTH_SHORT).show();
                    } else

                    if (commmsg.trim().equals("")) {
                        Toast.makeText(getBaseContext(), "ادخل درجة السؤال", Toast.LENGTH_SHORT).show();
                    }

                    else {

                        nvps = new ArrayList<NameValuePair>();
                        // The handler reads the arraylist field at click time, so it indexes
                        // whichever list the spinner was last given. Position 0 is the
                        // placeholder, whose CATID is "", and an empty list gives no position.
                        int number = spinner2.getSelectedItemPosition();
                        String catid = number < 0 ? "" : arraylist.get(number).get(CATID);
                        if (catid.trim().equals("")) {
                            Toast.makeText(getBaseContext(), "يرجا اختيار الصف", Toast.LENGTH_SHORT).show();

                        } else {

                            // The parameter names are the ones the endpoint reads. "country"
                            // carries the id of the chosen class.
                            nvps.add(new BasicNameValuePair("country", arraylist.get(number).get(CATID)));
                            nvps.add(new BasicNameValuePair("name0", titlemsg));
                            nvps.add(new BasicNameValuePair("name10", editno311));
                            nvps.add(new BasicNameValuePair("name20", editno312));
                            nvps.add(new BasicNameValuePair("name30", editno313));
                            nvps.add(new BasicNameValuePair("name340", editno33));
                            nvps.add(new BasicNameValuePair("trtib0", commmsg));
                            nvps.add(new BasicNameValuePair("must0", tyapask));
                            nvps.add(new BasicNameValuePair("ftra20", ftra2));

                            // The form is reset only after nvps already holds the values, so
                            // clearing the boxes and checkboxes does not change what is sent.
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editcomm.getWindowToken(), 0);
                            edittitle.setText("");
                            editcomm.setText("");
                            edit311.setText("");
                            edit312.setText("");
                            edit313.setText("");
                            edit33.setText("");
                            checkt11.setChecked(false);
                            checkt12.setChecked(false);
                            checkt13.setChecked(false);

                            checkt1.setChecked(false);
                            checkt2.setChecked(false);
                            checkt3.setChecked(false);
                            checkt4.setChecked(false);

                            checkt21.setChecked(false);
                            checkt22.setChecked(false);
                            tyapask = null;
                            ftra2 = null;

                            // Returns the spinner to the placeholder, so the next send needs a
                            // fresh class choice.
                            spinner2.setSelection(0);

                            // Cid goes into the query as the api parameter.
                            // HttpAsyncTask.onPostExecute handles the reply.
                            new HttpAsyncTask().execute(urlsite + "mudars?action=ask&ask=doadd&api=" + Cid);
                        }
                    }
                }
            });
        } catch (Exception e) {


        }
    }

   

    /**
     * Draws spinner rows from the list of maps rather than from ArrayAdapter's own storage. The
     * super call gets no items, so getCount is overridden to return data.size(), and both the
     * closed view and the dropdown go through getCustomView.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        Context context;
        ArrayList<HashMap<String, String>> data;
        HashMap<String, String> resultp = new HashMap<String, String>();

        public MyAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String, String>> objects) {
            super(context, textViewResourceId);
            this.data = objects;
            this.context = context;

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a new spinner_item row on every call, without reusing convertView, and shows
         * the NAMECAT of the entry at position. resultp just keeps the last entry drawn.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            resultp = data.get(position);
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.spinner_item, parent, false);
            TextView tvi = (TextView) row.findViewById(R.id.text_main_seen);
            tvi.setText(resultp.get(NAMECAT));

            return row;
        }
    }

    /**
     * Posts nvps to the URL passed to execute. A progress dialog is shown from onPreExecute until
     * the reply arrives.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(SchoolAskAdd.this);
            mProgressDialog.setMessage("جاري الارسال ......");

            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {

            return POST(urls[0], nvps);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {

            // The reply is trimmed, so "1" followed by a newline still counts as success. Any
            // other text is shown after the error prefix; for example, "0" gives the error toast
            // ending in 0.
            String aln3esa = result.trim();
            if (aln3esa.equals("1")) {
                Toast.makeText(getBaseContext(), "تم إضافة السؤال بفضل الله", Toast.LENGTH_SHORT).show();

            }

            else {
                Toast.makeText(getBaseContext(), " يوجد خلل" + aln3esa, Toast.LENGTH_SHORT).show();
            }

            mProgressDialog.dismiss();
        }
    }

    /**
     * Fetches the class list with GET from the ask=add endpoint and rebuilds the spinner using the
     * same parsing as onCreate.
     */
    private class DownloadJSONs extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (current_page == 1) {
                mProgressDialog = new ProgressDialog(SchoolAskAdd.this);
                // Set progressdialog message
                mProgressDialog.setMessage("جاري تحميل البيانات......");
                mProgressDialog.setIndeterminate(false);
                // Show progressdialog
                mProgressDialog.show();

            }

        }

        @Override
        protected String doInBackground(String... catname) {

            return GET(urlsite + "mudars?action=ask&ask=add&api=" + Cid);
        }

        @Override
        protected void onPostExecute(String result) {

            // A new list is created for every reply, before the errorlogin check.
            arraylist = new ArrayList<HashMap<String, String>>();
            if (result.trim().equals("errorlogin")) {

                // A reply of errorlogin clears the two stored entries and opens SchoolLogin with
                // FLAG_ACTIVITY_CLEAR_TOP.
                dbHelper.deleteTitle("loginuser");
                dbHelper.deleteTitle("contAln3esa");

                Intent intent = new Intent(getApplicationContext(), SchoolLogin.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                try {
                    String[] entries = result.split("##");
                    HashMap<String, String> placeholder = new HashMap<String, String>();
                    placeholder.put(CATID, "");
                    placeholder.put(NAMECAT, "اختر الصف  ");

                    arraylist.add(placeholder);
                   
              for (int i = 0; i < entries.length; i++) {
					
					String catid,namecat;
					
					String[] fields = entries[i].split(",");
                    HashMap<String, String> map1 = new HashMap<String, String>();
                      try {
					        catid = fields[0];
					    } catch (Exception e) {
					        catid = "";
					    }
					 try {
					        namecat = fields[1];
					    } catch (Exception e) {
					        namecat = "";
					    }
					if (!catid.trim().equals("")){

                    map1.put(CATID, catid);
                    map1.put(NAMECAT, namecat);

                    arraylist.add(map1);
					}

                }
                   
                } catch (Exception e) {

                }
              // The adapter is rebuilt over the new list, because MyAdapter holds the list
              // reference it was created with.
              MyAdapter adapter = new MyAdapter(SchoolAskAdd.this, R.layout.spinner_item, arraylist);
                spinner2.setAdapter(adapter);
            }

            // Dismissed after every reply. This relies on the dialog that onPreExecute creates
            // while current_page is 1.
            mProgressDialog.dismiss();
        }
    }

}
