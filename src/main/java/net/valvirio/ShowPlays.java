/*
 * Shows a scrollable list of items in one of three modes chosen by the catid extra: a server
 * category loaded page by page, a server search started from the search box, or saved favourites
 * read from the local database. DownloadJSON splits server pages from text into rows of string
 * maps, appends them to arraylist and hands them to a freshly built ShowPlays_List adapter, whose
 * scroll listener asks for the next page. current_page, loadingMore and searchword are shared by
 * the click handlers, the task and the scroll listener, and decide which URL is fetched and
 * whether paging goes on. Tapping a row opens a viewer activity chosen by the row's type value, or
 * another ShowPlays for a subcategory.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ShowPlays extends Function{
	ProgressDialog mProgressDialog;
	/**
	 * Rows shown by the list, shared by the adapter, the click handler and each DownloadJSON;
	 * server pages are appended to it, so it grows across pages.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	ShowPlays_List adapter;
	private String catidINT;
	/**
	 * Page number sent with each server request; it starts at 1, rises by one per scroll-triggered
	 * load and resets to 1 on a new search. Only page 1 shows and dismisses the progress dialog.
	 */
	private int current_page=1;
	/**
	 * Null means category mode; once a search sets it, every later request uses the search URL.
	 */
	private String searchword=null;
	/**
	 * Cleared when a downloaded record has an empty id, which stops further scroll-triggered loads
	 * until a new search sets it again.
	 */
	boolean loadingMore=true;
	/**
	 * Keys of each row map. NO3 holds the row's type, which picks the viewer on click and the
	 * layout in the adapter; NAMELOG holds the group heading text.
	 */
	static String ID = "id";
	static String NAME = "name";
	static String IMAGE = "image";
	static String  URL="url";
	static String  COMM="comm";
	static String NO3="noa";
	static String NAMELOG="namelog";
	ImageLoader imageLoader;
	ListView listview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		Intent i = getIntent();
		catidINT=i.getStringExtra("catid");
		String nameCat=i.getStringExtra("namecat");
		Log.d("dddd",urlsite+"api/index.php?action=showplays&v=2&id="+catidINT+"&page="+current_page);
		imageLoader = new ImageLoader(this);

		// catid selects the mode: the literal values search and fov, or otherwise a category id
		// sent to the server. In search mode nothing loads until the button is pressed.
		if(catidINT.trim().equals("search")){
			setContentView(R.layout.search);
			showmuner();

	        listview = (ListView) findViewById(R.id.listView1);
	        EditText search=(EditText)findViewById(R.id.search);
	        search.setText("الناس");
	        Button btnsearch = (Button)findViewById(R.id.btnsearch);
	        btnsearch.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View arg0) { 
	    			EditText search=(EditText)findViewById(R.id.search);
	    			if(search.getText().toString().trim().isEmpty())
			        {
	    				Toast.makeText(getBaseContext(), "ادخل كلمة البحث",Toast.LENGTH_SHORT ).show();
			        }else{
			        	
			        		// Each search starts from an empty list and page 1, paging again. A
			        		// non-null searchword makes DownloadJSON use the search URL instead of the
			        		// category URL; it goes there encoded.
			        		arraylist = new ArrayList<HashMap<String, String>>();
			        		current_page=1;	
			        		loadingMore=true;
			        		searchword=search.getText().toString().trim();
			        		// If encoding throws, searchword keeps the trimmed raw text and the
			        		// request goes out with it.
			        		try {
			        			searchword=EncoderString.encode(searchword);
			        		} catch (IOException e) {
			        			e.printStackTrace();
			        		}
		    	    		new DownloadJSON().execute();
		    	    		InputMethodManager imm = (InputMethodManager)getSystemService(
		    	    			      Context.INPUT_METHOD_SERVICE);
		    	    			    imm.hideSoftInputFromWindow(
		    	    			    		search.getWindowToken(), 0);
			        		
			        }
	    		}
	        });
		}else if(catidINT.trim().equals("fov")){
			// Saved items come from the local database in one pass. No DownloadJSON runs here, so
			// no paging or scroll listener is set. These rows carry no NAMELOG entry.
			setContentView(R.layout.play_all_fov);
			showmuner();
			// Favourite rows are copied into the same map keys used for server rows, so the same
			// adapter and click handler serve both.
			DatabaseHandler db = new DatabaseHandler(this);
	        listview = (ListView) findViewById(R.id.listView1);
	        List<RowItem> RowItems = db.getAllContacts();
	        arraylist = new ArrayList<HashMap<String, String>>();
	        for (RowItem cn :RowItems  ) {
	            HashMap<String, String> map = new HashMap<String, String>();
	
	            // Adding each saved row to HashMap key => value
	            map.put(ID,cn.getId());
	            map.put(NAME, cn.getTitle());
	            map.put(IMAGE,cn.getImage());
	            map.put(URL, cn.getUrl());
	            map.put(COMM, cn.getComm());
	            map.put(NO3, cn.getnoa());
	            // add HashMap to ArrayList
	            arraylist.add(map);
	        }
	
	        adapter = new ShowPlays_List(this, arraylist,imageLoader);
	        listview.setAdapter(adapter);
		}
		else{
			// Category mode creates the list once and loads page 1 at once; later pages append to
			// this same list.
			arraylist = new ArrayList<HashMap<String, String>>();
			setContentView(R.layout.play_all);
			
			TextView namecat=(TextView)findViewById(R.id.namecat);
			namecat.setText(nameCat);
			
			listview = (ListView) findViewById(R.id.listView1);
			
			new DownloadJSON().execute();
			Log.d("dddd",urlsite+"api/index.php?action=showplays&v=2&id="+catidINT+"&page="+current_page);
		}


        Button Backbtn = (Button)findViewById(R.id.Backbtn);
        Backbtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) { 
    			finish();
    		}
        });

        // The handler reads rows straight from arraylist, since the adapter's getItem returns
        // null. Each type value matches at most one of the branches below; any other type does
        // nothing.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if(arraylist.get(position).get(NO3).trim().equals("article")){
					Intent in = new Intent(getApplicationContext(), PlayArtical.class);
					in.putExtra("id", arraylist.get(position).get(ID));
					in.putExtra("catid", catidINT);
					in.putExtra("nameplay", arraylist.get(position).get(NAME));
					in.putExtra("image", arraylist.get(position).get(IMAGE));
					in.putExtra("noa", arraylist.get(position).get(NO3).trim());
					in.putExtra("comm", arraylist.get(position).get(COMM));
					startActivity(in);
				}
				// A subcategory row opens a new ShowPlays with the row's id as its catid, so
				// categories can nest to any depth.
				if(arraylist.get(position).get(NO3).trim().equals("catsmktba")){
					Intent in = new Intent(getApplicationContext(), ShowPlays.class);
					in.putExtra("catid", arraylist.get(position).get(ID));
					in.putExtra("namecat", arraylist.get(position).get(NAME));
					startActivity(in);
				}
				if(arraylist.get(position).get(NO3).trim().equals("video")){
					// Video and image rows open only when a URL value is present, and that URL is
					// passed under the image extra rather than the row's IMAGE.
					if(arraylist.get(position).get(URL)!=null){
						Intent in = new Intent(getApplicationContext(), PlayVideo.class);
						in.putExtra("id", arraylist.get(position).get(ID));
						in.putExtra("catid", catidINT);
						in.putExtra("nameplay", arraylist.get(position).get(NAME));
						in.putExtra("image", arraylist.get(position).get(URL));
						in.putExtra("noa", arraylist.get(position).get(NO3).trim());
						in.putExtra("comm", arraylist.get(position).get(COMM));
						startActivity(in);
					}
				}
				if(arraylist.get(position).get(NO3).trim().equals("images")){

					if(arraylist.get(position).get(URL)!=null){

						Intent in = new Intent(getApplicationContext(), PlayImage.class);
						in.putExtra("id", arraylist.get(position).get(ID));
						in.putExtra("catid", catidINT);
						in.putExtra("nameplay", arraylist.get(position).get(NAME));
						in.putExtra("image", arraylist.get(position).get(URL));
						
						in.putExtra("noa", arraylist.get(position).get(NO3).trim());
						in.putExtra("comm", arraylist.get(position).get(COMM));
						startActivity(in);
					}
					
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A first page still loading would otherwise dismiss this dialog after its window is gone.
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}
    private class DownloadJSON extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first page blocks with a dialog; later pages load without one while the
            // user scrolls.
            if(current_page == 1){
	            mProgressDialog = new ProgressDialog(ShowPlays.this);
	            mProgressDialog.setMessage("جاري تحميل البيانات......");
	            mProgressDialog.setIndeterminate(false);
	            mProgressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

        	// Example: category 12 on page 2 requests action=showplays&v=2&id=12&page=2, while a
        	// search on page 2 requests action=showplays&search= followed by the encoded word and
        	// &page=2.
        	if(searchword==null){
        		return GET(urlsite+"api/index.php?action=showplays&v=2&id="+catidINT+"&page="+current_page);
        	}else{
            	return GET(urlsite+"api/index.php?action=showplays&search="+searchword+"&page="+current_page);
        	}
            
        }
        @Override
        protected void onPostExecute(String result){
        	try {
	    		// The response holds records split on ##, each a list of fields split on commas in
	    		// the order id, name, image, comm, url, type, heading. split drops trailing empty
	    		// records, while an empty response yields one empty record. A null result throws
	    		// here and the outer catch swallows it, so the list is rebuilt unchanged.
	    		String[] separated = result.split("##");
	
	        	for (int i=0;i<separated.length;i++){
	        		String[] separated2 = separated[i].split(",");
	                HashMap<String, String> map = new HashMap<String, String>();
	                String id,name,image,url,comm,noa,namelog;
	            	try{id=separated2[0];}catch(Exception d){id="";}
	            	try{name=separated2[1];}catch(Exception d){name="";}
	            	try{image=separated2[2];}catch(Exception d){image="";}
	            	try{comm=separated2[3];}catch(Exception d){comm="";}
	            	// Missing fields become empty strings, and the nesting means that when url is
	            	// absent the type and heading are empty too. Example: 7,Title,pic.png,3 gives
	            	// id 7, comm 3 and an empty url, type and heading.
	            	try{
	            	url=separated2[4];
	                	try{
		                	noa=separated2[5];
			                	try{
			                		namelog=separated2[6];
			                	}catch(Exception nnn){
			                		namelog="";
			                	}
	                	}catch(Exception nn){
	                		noa="";
	                		namelog="";
	                	}
	            }catch(Exception n){
	            		url="";
	                	noa="";
	                	namelog="";
	            }
	            	// A record with a blank id is not added and marks the end of the data, for
	            	// example an empty response on the page after the last.
	            	if(!id.trim().equals("")){
		        		Log.v("aln3esa", separated2[0]);
	                map.put(ID, id);
	                map.put(NAME, name);
	                map.put(IMAGE, image);
	                map.put(COMM, comm);
	                map.put(URL, url);
	                map.put(NO3, noa);
	                map.put(NAMELOG, namelog);
	                arraylist.add(map);
	            	}else{
	            		loadingMore=false;
	            	}
	        	}
	    	} catch (Exception e) {

	    	}
	
	    	// A new adapter is built after every load so its per-row heading arrays match the
	    	// grown list. setAdapter scrolls back to the top, so the first visible position is
	    	// read before it and restored for later pages.
	    	adapter = new ShowPlays_List(ShowPlays.this, arraylist,imageLoader);
	    	int index = listview.getFirstVisiblePosition();
	    	listview.setAdapter(adapter);
	    	if(current_page>1){
	    		listview.setSelectionFromTop(index+1, 0);
	    	}
	    	listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    Log.v("aln3esa",(totalItemCount > current_page*9) + "" + loadingMore);
					// Load the next page when the last item is shown
					if ((firstVisibleItem+ visibleItemCount == totalItemCount)&&(totalItemCount > (current_page*9))&&loadingMore) {
						 current_page=current_page+1;
						 new DownloadJSON().execute();
			        }
				}
			});
	    	// This pairs with onPreExecute, which created the dialog only for page 1.
	    	if(current_page == 1){
				mProgressDialog.dismiss();
	    	}
        }
    }
    
    /**
     * Adapts the row maps to list rows, choosing one of three layouts by the row type and showing
     * the heading text only on the first row of each type.
     */
    public class ShowPlays_List extends BaseAdapter {
		Context context;
		ArrayList<HashMap<String, String>> data ;
		HashMap<String, String> resultp = new HashMap<String, String>();
		ImageLoader imageLoader;
		LayoutInflater inflater;
		/**
		 * checkBoxState[i] is true where row i is the first of its type; voluegyab holds that type
		 * at the same index and null elsewhere. Both are sized to data when the adapter is built.
		 */
		boolean[] checkBoxState;
		String[] voluegyab;

		public ShowPlays_List(ShowPlays showPlays,
				ArrayList<HashMap<String, String>> arraylist,
				ImageLoader imageLoader) {
			context = showPlays;
			data = arraylist;
			this.imageLoader = imageLoader;
			checkBoxState=new boolean[data.size()];
			voluegyab=new String[data.size()];
			// Marks the first row of each type in data, whichever rows are drawn first.
			for(int i=0;i<data.size();i++){
				// Arrays.asList wraps the array itself, so later steps see each type stored in an
				// earlier step. Example: types video, video, article mark positions 0 and 2.
				if(!Arrays.asList(voluegyab).contains(data.get(i).get(NO3))){
					voluegyab[i]=data.get(i).get(NO3);
					checkBoxState[i] = true;
				}
			}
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView;
			// convertView is ignored, so each call inflates a new row view instead of reusing one.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			resultp = data.get(position);
	        if(resultp.get(NO3).trim().equals("images")){
				itemView = inflater.inflate(R.layout.plays_item_image, parent,
						false);
	        	TextView namLog=(TextView)itemView.findViewById(R.id.title);
	        	namLog.setText(resultp.get(NAMELOG));
	        	TextView namePlay=(TextView)itemView.findViewById(R.id.cat_name);
	        	namePlay.setText(resultp.get(NAME));
	
				ImageView imgflag = (ImageView) itemView.findViewById(R.id.image);
				imageLoader.DisplayImage(resultp.get(IMAGE), imgflag);

		    	// The top row's heading is hidden for image and plain rows, while a subcategory
		    	// row at the top keeps it.
		    	if(position == 0){
		    		namLog.setVisibility(View.GONE);
		    	}
				// voluegyab holds the first position of each type in data, and only that
				// position keeps its header. Both arrays were filled when this adapter was built.
				// They match data because a new adapter is built after every load.
				if(!Arrays.asList(voluegyab).contains(resultp.get(NO3))){
					voluegyab[position]=resultp.get(NO3);
					checkBoxState[position] = true;
					
				}else{
					if(!checkBoxState[position]){
						namLog.setVisibility(View.GONE);
					}
				}
			}else if(resultp.get(NO3).trim().equals("catsmktba")){
				itemView = inflater.inflate(R.layout.cat_noimage_item, parent,
						false);
	        	TextView namLog=(TextView)itemView.findViewById(R.id.title);
	        	namLog.setText(resultp.get(NAMELOG));
	        	TextView namePlay=(TextView)itemView.findViewById(R.id.cat_name);
	        	namePlay.setText(resultp.get(NAME));

				if(!Arrays.asList(voluegyab).contains(resultp.get(NO3))){
					voluegyab[position]=resultp.get(NO3);
					checkBoxState[position] = true;
					
				}else{
					if(!checkBoxState[position]){
						namLog.setVisibility(View.GONE);
					}
				}
			}else {
				// Any type other than images and catsmktba, such as article or video, uses the
				// layout without an image.
				itemView = inflater.inflate(R.layout.plays_item_noimage, parent,
						false);
				TextView namLog=(TextView)itemView.findViewById(R.id.title);
	        	namLog.setText(resultp.get(NAMELOG));
	        	TextView namePlay=(TextView)itemView.findViewById(R.id.cat_name);
	        	namePlay.setText(resultp.get(NAME));
				
				
		    	if(position == 0){
		    		namLog.setVisibility(View.GONE);
		    	}
				if(!Arrays.asList(voluegyab).contains(resultp.get(NO3))){
					voluegyab[position]=resultp.get(NO3);
					checkBoxState[position] = true;
					
				}else{
					if(!checkBoxState[position]){
						namLog.setVisibility(View.GONE);
					}
				}

			}
			return itemView;
		}
    }
}
