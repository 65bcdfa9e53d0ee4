/*
 * Lets the user write a message with a title, a body, an optional attached image and a checkbox
 * flag, then posts it to the server. It either replies to one sender or sends to a recipient
 * picked from downloaded groups. In compose mode DownloadJSONs loads the groups into arraylist and
 * spinner2. Choosing a group fills arraylist2 and spinner1 with that group's members. The send
 * button then builds nvps from both lists, and HttpAsyncTask posts them. Reply mode is chosen from
 * the "name" extra: it hides both spinners and sends to the "id" extra instead.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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

public class SchoolSend extends Function {

    /**
     * Shared by both tasks and the group selection handler: each onPreExecute may replace it, and
     * DownloadJSONs.onPostExecute, the selection handler and HttpAsyncTask.onPostExecute dismiss
     * it.
     */
    ProgressDialog mProgressDialog;
    boolean loadingMore = true;
    private String commmsg ;
    /**
     * Holds the "name" extra. The value "100" means compose mode; any other value switches to
     * reply mode and is shown after the reply prefix in the title field.
     */
    private String namecats = "100" ;
    boolean replymode = false ;
    ListView listview ;
    private Spinner spinner1, spinner2;
    private String titlemsg;
    /**
     * Groups for spinner2. In each map CATID is the group id and NAMECAT the label, while IMAGE
     * holds the group's raw member string rather than an image.
     */
    ArrayList<HashMap<String, String>> arraylist;
    /**
     * Members of the selected group for spinner1. It is rebuilt on each group selection and
     * emptied after a send; index 0 is a placeholder with an empty CATID.
     */
    ArrayList<HashMap<String, String>> arraylist2;
    static String ALLCAT = "allcat";
    static String ALLPLAY = "allplay";
    static String CATID = "caid";
    static String NAMECAT = "namecat";
    static String IMAGE = "image";
    static String NO3 = "noa";

    TextView namecattitle, nodate;

    private List<NameValuePair> nvps;
    /**
     * Only DownloadJSONs.onPreExecute reads this: at 1 it creates and shows the loading dialog, at
     * any other value it does not.
     */
    private int current_page = 1;
    private LinearLayout checkfather ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.schoolsend);

        Intent intent = getIntent();
        namecats = intent.getStringExtra("name");
        final String id = intent.getStringExtra("id");
        //////////back//////////
        Button Backbtn = (Button) findViewById(R.id.Backbtn);
        Backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imageView = (ImageView) findViewById(R.id.imgView);
        Button buttonLoadImage = (Button) findViewById(R.id.buttonLoadPicture);
        buttonLoadImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });

        // When both extras are blank the counter is moved off 1 so no loading dialog is created. A
        // blank name is also not "100", so reply mode is set below as well.
        if (namecats.trim().equals("") && id.trim().equals(""))
        {
            current_page = 2 ;
        }

        // The field spinner2 holds the view spinner1 and lists groups; the field spinner1 holds
        // the view lincheckfather and lists the members of the chosen group.
        spinner2 = (Spinner) findViewById(R.id.spinner1);
        spinner1 = (Spinner) findViewById(R.id.lincheckfather);
        checkfather = (LinearLayout)findViewById(R.id.laycheck);
        // Any name other than "100" means reply mode: no group list is downloaded, and the title
        // field is prefilled with the reply prefix plus that name.
        if (!namecats.trim().equals("100"))
            replymode = true ;

        if (!replymode)
            new DownloadJSONs().execute();
        else{
            spinner1.setVisibility(View.GONE);
            spinner2.setVisibility(View.GONE);
            TextView titlebar = (TextView) findViewById(R.id.titlebar);
            EditText et = (EditText) findViewById(R.id.titlemsg);
            et.setText("رد :"+namecats);
            titlebar.setText("الرد على الرسالة");
        }

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView,
                                       int selectedPosition, long selectedId) {
                // For groups "8" and "9", spinner2 already lists the final recipients, so no
                // member list is built.
                if (Group.trim().equals("8") || Group.trim().equals("9"))
                        return ;
                // These are made visible before the placeholder check, so picking the placeholder
                // row still reveals the member spinner and the checkbox row.
                spinner1.setVisibility(View.VISIBLE);
                checkfather.setVisibility(View.VISIBLE);
                int positions = spinner2.getSelectedItemPosition();
                // spinner2's adapter wraps arraylist, so the spinner position indexes arraylist
                // directly. The placeholder at position 0 has an empty CATID and stops here.
                String codecat = arraylist.get(positions).get(CATID).trim();
                if (codecat.trim().equals(""))
                    return;
                arraylist2 = new ArrayList<HashMap<String, String>>();
                // Recipients of the selected group are stored as "id,name##id,name..."
                String[] all = arraylist.get(positions).get(IMAGE).split("##");
                // The member list starts with its own placeholder, so real members begin at
                // spinner1 position 1.
                HashMap<String, String> map0 = new HashMap<String, String>();
                map0.put(CATID, "");
                map0.put(NAMECAT, "اختر اسم المرسل");
                arraylist2.add(map0);
                for (int j = 0; j < all.length; j++) {
                    String[] fields = all[j].split(",");
                    HashMap<String, String> map = new HashMap<String, String>();
                    String memberid = "";
                    String membername = "";
                    // Fields are assigned in order, so a partial entry keeps what it has. For
                    // example, "12,Ali##13" gives Ali with id 12 and a second entry with id 13 and
                    // an empty name. An empty member string gives no entries at all.
                    try {
                        memberid = fields[0];
                        membername = fields[1];
                    } catch (Exception e) {
                    }

                    if (!memberid.trim().equals("")) {
                        map.put(CATID, memberid);
                        map.put(NAMECAT, membername);
                        arraylist2.add(map);
                    }
                }
                // A fresh adapter replaces the previous group's members each time.
                spinner1.setAdapter(new MyAdapter(SchoolSend.this, R.layout.spinner_item, arraylist2));
                mProgressDialog.dismiss();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        try{

            Button btncontact = (Button) findViewById(R.id.btncontact);
            btncontact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText et = (EditText) findViewById(R.id.titlemsg);
                    EditText et2 = (EditText) findViewById(R.id.commmsg);
                    CheckBox chb = (CheckBox) findViewById(R.id.checkBox1);
                    titlemsg = et.getText().toString().trim();
                    commmsg = et2.getText().toString().trim();
                    // Encoding runs before the empty checks. If it throws, the trimmed plain text
                    // is kept and is what gets checked and sent.
                    try {
                        titlemsg = EncoderString.encode(titlemsg);
                        commmsg = EncoderString.encode(commmsg);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (titlemsg.trim().equals("")) {
                        Toast.makeText(getBaseContext(), "ادخل عنوان الرسالة", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (commmsg.trim().equals("")) {
                        Toast.makeText(getBaseContext(), "ادخل رسالتك", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Other groups must choose a group first: until then spinner1 has nothing to
                    // send to.
                    if (!replymode && !Group.trim().equals("8") && !Group.trim().equals("9")
                            && spinner1.getSelectedItemPosition() < 0) {
                        Toast.makeText(getBaseContext(), "اختر المجموعة", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The fields are cleared only after all checks pass, so a rejected send keeps
                    // what was typed.
                    et.setText("");
                    et2.setText("");
                    ////send
                    nvps = new ArrayList<NameValuePair>();
                    // A reply goes to the "id" extra. Groups "8" and "9" send to the chosen
                    // spinner2 entry. All others send the chosen group as "country" and the chosen
                    // member as "Sendall[]".
                    if (replymode)
                        nvps.add(new BasicNameValuePair("Sendall[]", id));
                    else {
                         if (Group.trim().equals("8") || Group.trim().equals("9")) {
                             int position = spinner2.getSelectedItemPosition();
                             String codecat = arraylist.get(position).get(CATID);
                             nvps.add(new BasicNameValuePair("Sendall[]", codecat));
                         } else {
                             int position = spinner2.getSelectedItemPosition();
                             int positions = spinner1.getSelectedItemPosition();
                             String codecat = arraylist.get(position).get(CATID);
                             nvps.add(new BasicNameValuePair("country", codecat));
                             // positions counts the placeholder, so it indexes arraylist2
                             // directly; picking the first member gives position 1 and reads
                             // arraylist2.get(1).
                             String memberid = arraylist2.get(positions).get(CATID);
                             nvps.add(new BasicNameValuePair("Sendall[]", memberid));
                             }
                    }
                    // The ids were read above, so the spinners can be reset now. After this reset
                    // spinner1 is empty, so another send needs a fresh group choice.
                    spinner2.setSelection(0);
                    arraylist2 = new ArrayList<HashMap<String, String>>();
                    spinner1.setAdapter(new MyAdapter(SchoolSend.this, R.layout.spinner_item, arraylist2));
                    // nvps ends with the recipient pairs, then title, then the image only when
                    // bitmap is set, then "father"="ok" only when the checkbox is ticked, and
                    // comment last.
                    nvps.add(new BasicNameValuePair("title", titlemsg));
                    if (bitmap != null)
                    {
                     String image = getStringImage(bitmap);
                    nvps.add(new BasicNameValuePair("catimages", image));
                    }
                    if(chb.isChecked())
                        nvps.add(new BasicNameValuePair("father", "ok"));
                    nvps.add(new BasicNameValuePair("comment", commmsg));
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et2.getWindowToken(), 0);
                    // The two URLs differ only by rdmsg=ok; both pass Cid as the api parameter.
                    if (replymode)
                        new HttpAsyncTask().execute(urlsite + "mudars?action=send&rdmsg=ok&api=" + Cid);
                    else
                        new HttpAsyncTask().execute(urlsite + "mudars?action=send&api=" + Cid);
                }
            });
        }catch (Exception e){}

    }

    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Spinner adapter over a list of maps. The base ArrayAdapter is given no items, so getCount
     * reports data's size, and each row shows its NAMECAT value.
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
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {

            return getCustomView(position, convertView, parent);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a new row on every call instead of reusing convertView; both the closed spinner
         * and its dropdown use this.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            resultp = data.get(position);
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.spinner_item, parent, false);
            TextView name_seen = (TextView) row.findViewById(R.id.text_main_seen);
            name_seen.setText(resultp.get(NAMECAT));
            return row;
        }
    }
    /**
     * Loads the group list in compose mode, builds arraylist from the reply and binds it to
     * spinner2.
     */
    private class DownloadJSONs extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            if (current_page == 1) {
                mProgressDialog = new ProgressDialog(SchoolSend.this);
                // Set progressdialog message
                mProgressDialog.setMessage("جاري تحميل البيانات......");
                mProgressDialog.setIndeterminate(false);
                // Show progressdialog
                mProgressDialog.show();
            }
        }
        @Override
        protected String doInBackground(String... params) {

            return GET(urlsite +  "mudars?action=send&api=" + Cid);
        }

        @Override
        protected void onPostExecute(String result) {
            arraylist = new ArrayList<HashMap<String, String>>();
            try {
                String[] all = null;

                // A session error clears the two stored login entries and opens SchoolLogin.
                // arraylist stays empty, so spinner2 is bound to an empty list below.
                if (result.trim().equals("errorlogin")) {
                    dbHelper.deleteTitle("loginuser");
                    dbHelper.deleteTitle("contAln3esa");
                    Intent myIntent = new Intent(getApplicationContext(), SchoolLogin.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                } else {

                    // Worked example: "5,A###12,Ali##13,Sara####6,B###" splits into two groups.
                    // The first has id 5, label A and members "12,Ali##13,Sara". The second has id
                    // 6, label B and an empty member string.
                    all = result.split("####");
                    HashMap<String, String> map = new HashMap<String, String>();
                // Other groups get a selectable placeholder at position 0. For "8" and "9" the
                // placeholder map is filled but never added, so the first real group sits at
                // position 0.
                if (!Group.trim().equals("8") && !Group.trim().equals("9")) {
                    map.put(CATID, "");
                    map.put(NAMECAT, "اختر المجموعة");
                    map.put(IMAGE, "اختر المجموعة");
                    arraylist.add(map);
                }else{
                    map.put(CATID, "");
                    map.put(NAMECAT, "اختر اسم المرسل");
                    map.put(IMAGE,  "اختر المجموعة");
                }

                for (int i = 0; i < all.length; i++) {
                    String[] allpart =all[i].trim().split("###");
                    String[] itemid = allpart[0].split(",");
                    HashMap<String, String> map2 = new HashMap<String, String>();
                    String groupid = "";
                    String groupname = "";
                    String members = "";
                    // Assignments run in order, so a group with nothing after "###" keeps its id
                    // and name and gets an empty member string.
                    try {
                        groupid = itemid[0];
                        groupname = itemid[1];
                        members = allpart[1];
                    } catch (Exception e) {
                    }
                    if (!groupid.trim().equals("")) {
                        map2.put(CATID, groupid);
                        map2.put(NAMECAT, groupname);
                        map2.put(IMAGE, members);
                        arraylist.add(map2);
                    }
                }
            }
            } catch (Exception e) {
            }
            // Runs even when parsing failed, binding whatever rows were added before the failure.
            spinner2.setAdapter(new MyAdapter(SchoolSend.this, R.layout.spinner_item, arraylist));
            mProgressDialog.dismiss();
        }
    }
    /**
     * Posts nvps, which the send button fills before starting this task, to the given URL.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(SchoolSend.this);
            // Set progressdialog message
            mProgressDialog.setMessage("جاري الارسال ......");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }
        @Override
        protected String doInBackground(String... urls) {
            return POST(urls[0], nvps);
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // Only the exact trimmed reply "1" counts as success and closes the screen. Any other
            // reply keeps the screen open, with the typed fields already cleared by the send
            // button.
            if (result.trim().equals("1")) {
                Toast.makeText(getBaseContext(), "تم ارسال الرد بفضل الله ", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getBaseContext(), "  لم يتم ارسال الرسالة حاول مره اخرى وشكرا", Toast.LENGTH_SHORT).show();
            }
            mProgressDialog.dismiss();
        }
    }
}
