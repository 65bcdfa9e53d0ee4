/*
 * An Android activity that serves as the app's start menu. Its buttons open other screens, passing
 * extras where needed. When the shared `urlsite` value is empty at startup, it downloads a school
 * list and shows a dialog to pick, type or reset that address, storing it in the `urlapp` database
 * row. When an address is known and a `loginuser` row exists, `DownloadJSON` checks the login with
 * the server, stores the returned counters and shows their sum on the `msgcount` badge. The two
 * `AsyncTask`s share `arraylist`, `listview`, `mProgressDialog` and the counter fields with the
 * click handlers.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most fields are shared between `onCreate`, its anonymous listeners and the two `AsyncTask` inner
 * classes, which can all reach the outer instance.
 */
public class cat extends Function{

    /**
     * Map keys under which `Downloadurl` stores each parsed school row in `arraylist`; the list
     * click handlers read the address back through `IMAGE`.
     */
    static String NAME = "name";
    static String IMAGE = "image";
    static String ID = "id";
    static String COMM = "comm";
    static String URL = "url";
    static String NO3 = "noa";
    static String MSG = "msg";

    /**
     * Set only by the settings-button dialog. The list click handler from that same button writes
     * the chosen address into it. The startup dialog uses its own local edit text instead.
     */
    EditText userInput;

    private String catidINT;
    /**
     * Local store keyed by a title string such as `urlapp`, `loginuser` or `contAln3esa`. Writes
     * here follow an insert-if-count-is-zero-else-update pattern.
     */
    private DatabaseHandler dbHelper;

    /**
     * Badge that stays hidden until a computed message total is non-zero.
     */
    TextView msgcount;

    /**
     * Per-category counters. They are refreshed from the database only when `Group` is "8" or "9";
     * otherwise they stay 0 and the badge total is just the `contAln3esa` value.
     */
    int contgyab = 0;
    int contslock = 0;
    int contwajb = 0;
    int contmarkq = 0;
    int conttablem = 0;

    /**
     * Rows parsed by `Downloadurl`. It is replaced with a fresh list before each download, and the
     * adapter is built over that same list.
     */
    ArrayList<HashMap<String, String>> arraylist;
    ListView listview;
    List adapter;
    /**
     * Created anew in each `Downloadurl.onPreExecute` and dismissed in its `onPostExecute` or in
     * `onDestroy`.
     */
    ProgressDialog mProgressDialog;
    /**
     * Lets the anonymous listeners pass the activity to dialog builders, since `this` inside them
     * is the listener.
     */
    final Context context = this;

    /**
     * Stays null until the inner OneSignal callback runs. `DownloadJSON` concatenates it into its
     * query, so an earlier request carries the text "null".
     */
    private String notification_id = null;
    private int current_page = 1;
    boolean loadingMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `requestFeature` has to come before `setContentView`; called afterwards, Android throws
        // an `AndroidRuntimeException`.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cat);
        showmuner();
        msgcount = (TextView)findViewById(R.id.msgcount);
        msgcount.setVisibility(View.GONE);
        dbHelper = new DatabaseHandler(this);

        Button btnword = (Button)findViewById(R.id.btnword);
        btnword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(),
                        SchoolWelcome.class);
                startActivity(intent);
            }
        });


        // The outer callback logs the ids. Only when it receives a non-null `registrationId` does
        // it register a second callback, and that inner one is where `userId` is saved into
        // `notification_id`.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "User:" + userId);

                if (registrationId != null) {
                    OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                        @Override
                        public void idsAvailable(String userId, String registrationId) {
                            Log.d("debug", "User:" + userId);
                            notification_id = userId;
                            if (registrationId != null)
                                Log.d("debug", "registrationId:" + registrationId);
                        }
                    });
                }

                Log.d("debug", "registrationId:" + registrationId);
            }
        });

        Button btncontact = (Button)findViewById(R.id.btncontect);
        btncontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(),
                        Contact.class);
                startActivity(intent);
            }
        });

        Button btnnews = (Button)findViewById(R.id.btnnews);
        btnnews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(),
                        ShowPlays.class);
                // Each of the three content buttons opens `ShowPlays` with its own category id and
                // title string; only these extras differ between them.
                intent.putExtra("catid","14");
                intent.putExtra("namecat","الاخبار");
                startActivity(intent);
            }
        });

        Button btnimages = (Button)findViewById(R.id.btnimages);
        btnimages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(),
                        ShowPlays.class);
                intent.putExtra("catid","11");
                intent.putExtra("namecat","الصور");
                startActivity(intent);
            }
        });

        Button btnartical = (Button)findViewById(R.id.btnartical);
        btnartical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(),
                        ShowPlays.class);
                intent.putExtra("catid","4");
                intent.putExtra("namecat","المقالات");
                startActivity(intent);
            }
        });

        ImageButton btnlogin = (ImageButton) findViewById(R.id.btnlogin);
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A zero count of `loginuser` rows means no one is logged in, so the login screen
                // opens; otherwise the home screen opens.
                if (dbHelper.getContactsCount("loginuser") == 0){
                    Intent login = new Intent(getBaseContext(), SchoolLogin.class);
                    startActivity(login);
                }else{
                    Intent login = new Intent(getBaseContext(), SchoolHome.class);
                    startActivity(login);
                }
            }
        });

        ImageButton btnconf = (ImageButton) findViewById(R.id.imageButton1222);
        // Each tap rebuilds the school list and a new address dialog, starting a fresh download
        // every time.
        btnconf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                listview = (ListView) findViewById(R.id.listView1);

                // `listview` and `arraylist` must be assigned before `execute`, because
                // `onPostExecute` appends to `arraylist` and sets the adapter on `listview`.
                arraylist = new ArrayList<HashMap<String, String>>();
                Downloadurl myurl = new Downloadurl();
                myurl.execute();

                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {

                        // Picking a school hides the list and stores that row's `IMAGE` value as
                        // the address. If no `urlapp` row exists it is added, otherwise its
                        // "image" column is updated, so repeated picks never create a second row.
                        listview.setVisibility(View.GONE);
                        if (dbHelper.getContactsCount("urlapp") == 0){
                            dbHelper.addContact(new RowItem("urlapp", arraylist.get(position).get(IMAGE), "" ,""));
                        }else{
                            dbHelper.updateNat("urlapp", arraylist.get(position).get(IMAGE), "image");
                        }
                        urlsite = arraylist.get(position).get(IMAGE);
                        // Mirrors the choice into the dialog's edit text. The dialog has normally
                        // closed by now, since the list is shown through the neutral button.
                        userInput.setText(urlsite);
                    }
                });

                // Three buttons: positive saves the typed text, neutral reveals the school list,
                // negative restores the built-in default address.
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);

                LayoutInflater li = LayoutInflater.from(context);
                View dialogView = li.inflate(R.layout.editurl, null);
                alertDialogBuilderUserInput.setView(dialogView);

                 userInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
                // Pre-fills the field with the current address so saving without edits keeps it.
                userInput.setText(urlsite);
                // set dialog message
                alertDialogBuilderUserInput
                        .setPositiveButton("حفظ",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogBox, int id) {

                                        // `"" + userInput.getText()` turns the `Editable` into a
                                        // `String`. An empty field is saved as an empty address.
                                        if (dbHelper.getContactsCount("urlapp") == 0){
                                            dbHelper.addContact(new RowItem("urlapp", "" + userInput.getText(), "" ,""));
                                        }else{
                                            dbHelper.updateNat("urlapp", "" + userInput.getText(), "image");
                                        }
                                        urlsite = "" + userInput.getText();
                                        userInput.setText(urlsite);
                                    }
                                })
                ;

                alertDialogBuilderUserInput
                        .setNeutralButton("اختر مدرستك",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogBox, int id) {

                                        // `AlertDialog` buttons close the dialog after their
                                        // handler, so the list stays visible on its own, waiting
                                        // for a tap.
                                        listview.setVisibility(View.VISIBLE);

                                    }
                                })
                ;
                alertDialogBuilderUserInput
                        .setNegativeButton("الافتراضي",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        Toast.makeText(getApplicationContext(), "الافتراضي", Toast.LENGTH_SHORT).show();
                                        if (dbHelper.getContactsCount("urlapp") == 0){
                                            // Same insert-or-update of the `urlapp` row, but with
                                            // the fixed default address. That address ends in "/",
                                            // so request paths can be appended directly.
                                            dbHelper.addContact(new RowItem("urlapp", "http://host-a.example/myschool/", "" ,""));
                                        }else{
                                            dbHelper.updateNat("urlapp", "http://host-a.example/myschool/", "image");
                                        }
                                        urlsite = "http://host-a.example/myschool/";
                                    }
                                })
                ;


                AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                alertDialogAndroid.show();
            }
        });

        // Runs only when no address is known yet. It repeats the settings flow, except that a list
        // pick does not refresh any edit text.
        if (urlsite.trim().equals("")){
            listview = (ListView) findViewById(R.id.listView1);

            arraylist = new ArrayList<HashMap<String, String>>();
            Downloadurl myurl = new Downloadurl();
            myurl.execute();

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {

                    listview.setVisibility(View.GONE);
                    if (dbHelper.getContactsCount("urlapp") == 0){
                        dbHelper.addContact(new RowItem("urlapp", arraylist.get(position).get(IMAGE), "" ,""));
                    }else{
                        dbHelper.updateNat("urlapp", arraylist.get(position).get(IMAGE), "image");
                    }
                    urlsite = arraylist.get(position).get(IMAGE);

                }
            });

             View dialogView = LayoutInflater.from(context).inflate(R.layout.editurl, null);
             AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
            alertDialogBuilderUserInput.setView(dialogView);

            // This local `final` variable shadows the `userInput` field. The positive button
            // captures it, and the field stays unassigned on this path.
            final EditText userInput = (EditText) dialogView
                    .findViewById(R.id.editTextDialogUserInput);

            // set dialog message
            alertDialogBuilderUserInput
                    .setPositiveButton("حفظ",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogBox, int id) {

                                    if (dbHelper.getContactsCount("urlapp") == 0){
                                        dbHelper.addContact(new RowItem("urlapp", "" + userInput.getText(), "" ,""));
                                    }else{
                                        dbHelper.updateNat("urlapp", "" + userInput.getText(), "image");
                                    }
                                    // Updating `urlsite` here does not start the login check; that
                                    // check is only decided once, further down in `onCreate`.
                                    urlsite = "" + userInput.getText();
                                }
                            })
            ;

            alertDialogBuilderUserInput
                    .setNeutralButton("اختر مدرستك",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogBox, int id) {

                                    listview.setVisibility(View.VISIBLE);

                                }
                            })
            ;
            alertDialogBuilderUserInput
                    .setNegativeButton("الافتراضي",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogBox, int id) {
                                    Toast.makeText(getApplicationContext(), "الافتراضي", Toast.LENGTH_SHORT).show();
                                    if (dbHelper.getContactsCount("urlapp") == 0){
                                        dbHelper.addContact(new RowItem("urlapp", "http://host-a.example/myschool/", "" ,""));
                                    }else{
                                        dbHelper.updateNat("urlapp", "http://host-a.example/myschool/", "image");
                                    }
                                    urlsite = "http://host-a.example/myschool/";
                                }
                            })
            ;


            // create alert dialog
            AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();

            // show it
            alertDialogAndroid.show();
        }


        // Evaluated right after the dialog is shown, since `show()` does not wait for a choice. On
        // a first start with an empty address, the login check therefore waits until the next
        // `onCreate`.
        if (!urlsite.trim().equals("") && dbHelper.getContactsCount("loginuser") != 0) {
            DownloadJSON myass = new DownloadJSON();
            myass.execute();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A school list still loading would otherwise dismiss this dialog after its window is gone.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Adapter for the school list. `getItem` returns null and `getItemId` returns 0, so click
     * handlers look rows up in `arraylist` by position instead.
     */
    public class List extends BaseAdapter {

        // Declare Variables
        Context context;
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> data;
        HashMap<String, String> resultp = new HashMap<String, String>();

        public List(cat cat,
                       ArrayList<HashMap<String, String>> arraylist) {
            this.context = cat;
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call and `convertView` is never reused.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Kept in a field, so it always holds the row most recently bound.
            resultp = data.get(position);
            View itemView = inflater.inflate(R.layout.schooltamemitem, parent, false);
            // Any exception while binding is swallowed, so a bad row shows with empty text instead
            // of stopping the list.
            try {
                TextView txttitle = (TextView) itemView.findViewById(R.id.cat_name);
                // Reads with `SchoolTamem`'s key constants while the rows were stored with this
                // class's keys; text appears only where those key strings are equal.
                txttitle.setText(resultp.get(SchoolTamem.NAME));
                
                TextView url = (TextView) itemView.findViewById(R.id.msgssend);
                url.setText(resultp.get(SchoolTamem.IMAGE));
            }catch (Exception e){
                
            }

            return itemView;
        }
    }


    /**
     * Downloads the school list with a progress dialog shown, then either sends the user to login
     * or fills `listview`.
     */
    private class Downloadurl extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Create a progressdialog
            mProgressDialog = new ProgressDialog(cat.this);
            // Set progressdialog message
            mProgressDialog.setMessage("جاري تحميل البيانات......");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return GET("http://host-b.example/urlschool.php");
        }

        @Override
        protected void onPostExecute(String result) {
            // The literal reply "errorlogin" removes the `loginuser` and `contAln3esa` rows and
            // opens the login screen with `FLAG_ACTIVITY_CLEAR_TOP`; the list is not filled.
            if (result.trim().equals("errorlogin")) {
                dbHelper.deleteTitle("loginuser");
                dbHelper.deleteTitle("contAln3esa");
                Intent i = new Intent(getApplicationContext(), SchoolLogin.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else {
                try {
                    // Records are separated by "##" and fields by ",". For "a,b##c,d": the row
                    // "a,b" gives id and name "a" and image "b". Reading `sp[3]` then throws, so
                    // comm, url, noa and msg stay empty. Field 2 is never read.
                    String[] sb = result.trim().split("##");
                    for (int i = 0; i < sb.length; i++) {
                        String[] sp = sb[i].split(",");
                        // fields missing from a short row stay empty
                        String id = "", image = "", name = "", comm = "", url = "",noamwadef = "",msg = "";
                        HashMap<String, String> map = new HashMap<String, String>();
                        try {
                            id = sp[0];
                            name = sp[0];
                            image = sp[1];
                            comm = sp[3];
                            url = sp[4];
                            noamwadef = sp[5];
                            msg = sp[6];
                        }catch (Exception e){
                        }
                        // Rows with a blank id are dropped. For example, "a####b" splits into "a",
                        // "" and "b", and the middle one is skipped.
                        if (!id.trim().equals("")) {

                            map.put(ID, id);
                            map.put(NAME, name);
                            map.put(IMAGE, image);
                            map.put(COMM, comm);
                            map.put(URL, url);
                            map.put(NO3, noamwadef);
                            map.put(MSG, msg);

                            arraylist.add(map);

                        }

                    }
                } catch (Exception e) {
                }

                // A new adapter is set after each download, so a repeated fetch shows only the
                // rows of the newest list.
                adapter = new List(cat.this,
                        arraylist);
                // Binds the Adapter to the ListView
                listview.setAdapter(adapter);


            }
            // Close the progressdialog
            mProgressDialog.dismiss();
        }
    }

    /**
     * Checks the stored login with the server, saves the returned counters and updates the badge.
     * It runs only from `onCreate`, after both an address and a `loginuser` row exist.
     */
    private class DownloadJSON extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the stored counts right away, before the server answers. Every counter is read
            // with the same second argument, 5.
            if (Group.trim().equals("8") || Group.trim().equals("9")){
                contgyab = dbHelper.getBookcomm("gyabAln3esa", 5);
                contslock = dbHelper.getBookcomm("slockAln3esa", 5);
                contwajb = dbHelper.getBookcomm("wajbAln3esa", 5);
                contmarkq = dbHelper.getBookcomm("markqAln3esa", 5);
                conttablem = dbHelper.getBookcomm("tablemAln3esa", 5);
            }
            // Nothing here hides the badge again; a zero total only leaves it as `onCreate` set
            // it.
            int total = dbHelper.getBookcomm("contAln3esa", 5) + contgyab + contslock + contwajb + contmarkq + conttablem;
            if (total != 0) {
                msgcount.setVisibility(View.VISIBLE);
                msgcount.setText("" + total);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The address is used as a prefix with no separator added. The account key `Cid` and
            // the push id go in as plain query values.
            return GET(urlsite + "mudars?action=checklogin&api=" + Cid + "&idiphone=" + notification_id );
        }

        @Override
        protected void onPostExecute(String result) {
            // A first field of "0" means the login is no longer valid: both rows are deleted, the
            // login screen opens, and this activity finishes.
            String sp[] = result.split("##");
            if (sp[0].trim().equals("0")) {
                dbHelper.deleteTitle("loginuser");
                dbHelper.deleteTitle("contAln3esa");
                Intent intent = new Intent(getApplicationContext(), SchoolLogin.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                // Each field defaults to "0" and is read in its own `try`, so a short reply leaves
                // all later fields at "0" instead of failing.
                String no3 = "0",image = "0",gyabno3 = "0",gyabimage = "0",slockno3 = "0",slockimage = "0",wajbno3 = "0",wajbimage = "0",markqno3 = "0",markqimage = "0",tablemno3 = "0",tablemimage = "0";
                try{
                     no3 = sp[5];
                }catch (Exception e){

                }
                try{
                     image = sp[6];
                }catch (Exception e){

                }
                try{
                     gyabno3 = sp[7];
                }catch (Exception e){

                }
                try{
                     gyabimage = sp[8];
                }catch (Exception e){

                }
                try{
                     slockno3 = sp[9];
                }catch (Exception e){

                }
                try{
                     slockimage = sp[10];
                }catch (Exception e){

                }
                try{
                     wajbno3 = sp[11];
                }catch (Exception e){

                }
                try{
                     wajbimage = sp[12];
                }catch (Exception e){

                }
                try{
                     markqno3 = sp[13];
                }catch (Exception e){

                }
                try{
                     markqimage = sp[14];
                }catch (Exception e){

                }
                try{
                     tablemno3 = sp[15];
                }catch (Exception e){

                }
                try{
                     tablemimage = sp[16];
                }catch (Exception e){

                }

                // Values are stored only when the reply has more than 10 fields. For example, 12
                // fields store `sp[5]` to `sp[11]` and "0" for the counters from index 12 on. A
                // reply of 8 fields stores nothing.
                if (sp.length > 10) {
                    dbHelper.updateNat("contAln3esa", no3, "no3");
                    dbHelper.updateNat("contAln3esa", image, "image");
                    dbHelper.updateNat("gyabAln3esa", gyabno3, "no3");
                    dbHelper.updateNat("gyabAln3esa", gyabimage, "image");

                    dbHelper.updateNat("slockAln3esa", slockno3, "no3");
                    dbHelper.updateNat("slockAln3esa", slockimage, "image");
                    dbHelper.updateNat("wajbAln3esa", wajbno3, "no3");
                    dbHelper.updateNat("wajbAln3esa", wajbimage, "image");

                    dbHelper.updateNat("markqAln3esa", markqno3, "no3");
                    dbHelper.updateNat("markqAln3esa", markqimage, "image");

                    dbHelper.updateNat("tablemAln3esa", tablemno3, "no3");
                    dbHelper.updateNat("tablemAln3esa", tablemimage, "image");


                    // The whole raw reply is kept in the `loginuser` row's "catid" column, and
                    // field 1 in its "no3" column.
                    dbHelper.updateNat("loginuser", result, "catid");
                    dbHelper.updateNat("loginuser", sp[1], "no3");

                }
                // Re-reads the per-category counters so the total reflects the values just stored.
                if (Group.trim().equals("8") || Group.trim().equals("9")){
                    contgyab = dbHelper.getBookcomm("gyabAln3esa", 5);
                    contslock = dbHelper.getBookcomm("slockAln3esa", 5);
                    contwajb = dbHelper.getBookcomm("wajbAln3esa", 5);
                    contmarkq = dbHelper.getBookcomm("markqAln3esa", 5);
                    conttablem = dbHelper.getBookcomm("tablemAln3esa", 5);
                }
            }
            // Also runs after the logout branch. By then the `contAln3esa` row has been deleted,
            // and the counters keep whatever values they already held.
            int total = dbHelper.getBookcomm("contAln3esa", 5) + contgyab + contslock + contwajb + contmarkq + conttablem;
            if (total != 0) {
                msgcount.setVisibility(View.VISIBLE);
                msgcount.setText("" + total);
            }
        }
    }

}
