/*
 * Shows a list of countries, lets the user narrow it with a search box in the action bar, and
 * returns the tapped country to the caller. The rows come from a String-row array the caller
 * passes under COUNTRIES_ARRAY_KEY or, when none is passed, from Country.getCountries(). The
 * static DATA array is the state everything shares: onCreate and the search watcher replace it,
 * while the adapter and the click handler read it by position, so a new adapter must be set each
 * time DATA changes. A tap sends back the row's name, its prefix and a flag name, then finishes.
 */
package com.zalvino.talkzilla.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.utils.BitmapHandler;
import com.zalvino.talkzilla.utils.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CountriesActivity extends SherlockListActivity implements View.OnClickListener{

	    public static final int COUNTRY_SELECTION_REQUEST_CODE = 104;
	    public static final String FLAG_NAME_KEY = "FLAG_NAME_KEY";
	    public static final String COUNTRY_PREFIX_KEY = "COUNTRY_PREFIX_KEY";
	    public static final String COUNTRY_NAME_KEY = "COUNTRY_NAME_KEY";
		public static final String COUNTRIES_ARRAY_KEY = "COUNTRIES_ARRAY_KEY";
		/**
		 * Column 0 holds the country name that is shown, filtered and indexed, and column 3 holds
		 * the code used for both the prefix and the flag name. The field is static so that
		 * CountryListAdapter, a static nested class, can read it.
		 */
		private static String [][] DATA;
		/**
		 * The instance that last filled DATA; onDestroy compares against it so that destroying an
		 * older instance does not wipe a newer one's rows.
		 */
		private static CountriesActivity sLiveInstance;
		/**
		 * Null when the list came from Country; otherwise the caller's rows, kept so that later
		 * filtering never shows countries the caller left out.
		 */
		private String [][] mCallerData;
		private String TAG = "CountriesActivity";
	    public static EditText mSearchField;
	    public Button mSearchCloseBtn;
	    public View mSearchBtnDivider;
	    private ImageButton mSearchBtn;
		private View mCustomView;
		
		/**
		 * Posted by setImeVisibility(true) and removed again when focus is lost, so a pending show
		 * request cannot run after the keyboard has been hidden.
		 */
		private Runnable mShowImeRunnable = new Runnable() 
		{
			public void run() 
			{
			    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			    if (imm != null) 
			    {
			        imm.showSoftInput(mSearchField, 0);
			    }
			}
		};

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.countries_list);  
	        
    		// Below API level 14 the bar and split-bar backgrounds get fixed colours here; on
    		// newer versions they are left as the theme sets them.
    		if ( Build.VERSION.SDK_INT < 14 )
    		{
		        getSupportActionBar().setBackgroundDrawable(
		        		new ColorDrawable(
		        				Color.parseColor("#0099CB"))
		        				);
		        getSupportActionBar().setSplitBackgroundDrawable(
		        		new ColorDrawable(
		        				Color.parseColor("#007297"))
		        				);
    		}	        

	        Bundle extras = getIntent().getExtras(); 
	        
	        sLiveInstance = this;
	        // Reset first because DATA is static and may still hold rows from an earlier instance.
	        DATA = null;
	        if ( extras != null && extras.getSerializable(COUNTRIES_ARRAY_KEY) != null)
	        {
		        // The extra comes back as Object[], so each element is cast to a String[] row and
		        // stored as it is; the six-column rows made by new are replaced, so rows keep
		        // whatever length the caller gave them.
		        Object [] intermediate = (Object[])extras.getSerializable(COUNTRIES_ARRAY_KEY);
		        DATA = new String[intermediate.length][6];
		        for (int i = 0; i < intermediate.length; i++) 
		        {
		        	String [] rowIntermediate = (String[])intermediate[i];
		        	DATA[i] = rowIntermediate;
				}
	      
	        }

			// Copied before the fallback below, so mCallerData stays null when the caller passed
			// no list.
			mCallerData = DATA;
			if ( DATA == null )
			{
				DATA = Country.getCountries();
			}
			
	        mCustomView = getLayoutInflater().inflate(R.layout.countries_title_bar, null);
	        
	        mSearchBtn = (ImageButton) mCustomView.findViewById(R.id.search_button);
	        mSearchBtn.setOnClickListener(this);
	        
	        mSearchCloseBtn = (Button) mCustomView.findViewById(R.id.search_close_button);
	        mSearchCloseBtn.setOnClickListener(this);
	        
	        mSearchBtnDivider = (View) mCustomView.findViewById(R.id.search_button_divider);
	        
	        mSearchField = (EditText) mCustomView.findViewById(R.id.search_field);
	        mSearchField.addTextChangedListener(new TextWatcher() 
	        {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{

					// Every keystroke replaces DATA with a filtered list from Country, narrowed to
					// the caller's list when one was passed. The adapter is rebuilt because it reads DATA
					// and builds its section index only in the constructor.
					DATA = Country.getFilteredCountries( mSearchField.getText().toString());    
					if ( mCallerData != null )
					{
						DATA = keepCallerRows( DATA );
					}
			        setListAdapter(new CountryListAdapter(CountriesActivity.this));                
			        
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) 
				{
					
					
				}
				
				@Override
				public void afterTextChanged(Editable s) 
				{
				
					
				}
			});
	        // Gaining focus shows the keyboard and losing it hides it; the search button's
	        // requestFocus is what triggers the show.
	        mSearchField.setOnFocusChangeListener(new View.OnFocusChangeListener() 
	        {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) 

	            {
	                if (hasFocus) 
	                {
	                	setImeVisibility(true);
	                } 
	                else 
	                {
	                	setImeVisibility(false);
	                }
	            }
	        });
	        
	        getSupportActionBar().setDisplayShowHomeEnabled( false );
	        
            getSupportActionBar().setCustomView(
            		mCustomView,
            		new ActionBar.LayoutParams( Gravity.RIGHT )
            		);	        
			
	        getSupportActionBar().setDisplayShowCustomEnabled( true );
	        
	        setTitle(R.string.select_country);
	                    
	        // Set only after DATA holds its final rows, since the adapter builds its section index
	        // once, in its constructor.
	        setListAdapter(new CountryListAdapter(CountriesActivity.this));	       
	        
			getListView().setFastScrollEnabled(true);
	        
	    }

	    @Override
	    protected void 
	    onDestroy() 
	    {
	    	// Cleared so the next launch reloads from extras or from Country, unless a newer
	    	// instance already uses it.
	    	if ( sLiveInstance == this )
	    	{
	    		DATA = null;
	    		sLiveInstance = null;
	    	}
			super.onDestroy();
		}

		/**
		 * Keeps only the caller rows whose name appears among the filtered rows. It keeps the
		 * caller's order and the caller's own row arrays, so caller columns survive filtering. For
		 * example, if the filter gives France and Finland and the caller has Spain and Finland,
		 * the result is Finland alone.
		 */
		private String [][] keepCallerRows(String [][] filtered)
		{
			HashSet<String> names = new HashSet<String>();
			for (String [] row : filtered)
			{
				names.add(row[0]);
			}
			ArrayList<String[]> kept = new ArrayList<String[]>();
			for (String [] row : mCallerData)
			{
				if (names.contains(row[0]))
				{
					kept.add(row);
				}
			}
			return kept.toArray(new String[kept.size()][]);
		}

		@Override
	    protected void onListItemClick(ListView l, View v, int position, long id) 
	    {
	        super.onListItemClick(l, v, position, id);
	        
	        // Positions line up with the list only because the current adapter was built from this
	        // same DATA.
	        String [] row = DATA[position];
	        
	        Intent intent = new Intent();
	        
	        // Built the same way getView builds it, so the caller can load the same flag resource.
	        // The prefix has its underscores removed, so a code of "1_809" is returned as "1809".
	        intent.putExtra(FLAG_NAME_KEY, "m" + row[3]);
	        intent.putExtra(COUNTRY_PREFIX_KEY, DATA[position][3].replace("_","")); 
	        intent.putExtra(COUNTRY_NAME_KEY, DATA[position][0]);
	        // The result code sent back is COUNTRY_SELECTION_REQUEST_CODE, not RESULT_OK, so a
	        // caller has to test for that value.
	        setResult(COUNTRY_SELECTION_REQUEST_CODE, intent);
	        finish();
	    }
	    
		/**
		 * Showing is posted through mShowImeRunnable, while hiding runs at once after dropping any
		 * show request that is still queued.
		 */
		private void setImeVisibility(boolean visible) 
		{
			if (visible) 
			{
				mSearchField.post(mShowImeRunnable);
			} 
			else 
			{
				mSearchField.removeCallbacks(mShowImeRunnable);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) 
				{
					imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
				}
			}
		}
		
		@Override
		public void onClick(View v) 
		{
			// The close button shrinks the custom view back to a right-aligned button and restores
			// the title. The search button widens it to fill the bar, hides the title and focuses
			// the field.
			switch (v.getId())
			{
				case R.id.search_close_button:
					// Clearing the text fires onTextChanged, so the list is rebuilt with an empty
					// filter before the field is hidden.
					mSearchField.setText("");
					getSupportActionBar().setDisplayShowTitleEnabled(true);
					mSearchField.setVisibility(View.GONE);
					mSearchCloseBtn.setVisibility(View.GONE);
					mSearchBtn.setVisibility(View.VISIBLE);
					mSearchBtnDivider.setVisibility(View.VISIBLE);
		            getSupportActionBar().setCustomView(
		            		mCustomView,
		            		new ActionBar.LayoutParams(Gravity.RIGHT)
		            		);						
					break;
				case R.id.search_button:
					getSupportActionBar().setDisplayShowTitleEnabled(false);
					mSearchField.setVisibility(View.VISIBLE);
					mSearchCloseBtn.setVisibility(View.VISIBLE);
					mSearchBtn.setVisibility(View.GONE);
					mSearchBtnDivider.setVisibility(View.GONE);
		            getSupportActionBar().setCustomView(
		            		mCustomView,
		            		new ActionBar.LayoutParams(
		            				ViewGroup.LayoutParams.FILL_PARENT,
		            				ViewGroup.LayoutParams.FILL_PARENT,
		            				Gravity.RIGHT
		            				)
		            		);	
		            
		            mSearchField.requestFocus();
		            
			}
		}

	    /**
	     * Reads DATA directly rather than holding a copy, so an adapter becomes stale once DATA is
	     * replaced.
	     */
	    private static class CountryListAdapter extends BaseAdapter implements SectionIndexer
	    {

	        private LayoutInflater mInflater;
			private Context context;
	        
			HashMap<String, Integer> alphaIndexer;
			String[] sections;
	        
	        public CountryListAdapter(Context context) 
	        {
	            mInflater = LayoutInflater.from(context);
	            this.context = context;
	            alphaIndexer = new HashMap<String, Integer>();
	            
				int size = DATA.length;
				// Walks from the last row to the first, so each letter ends up mapped to its
				// lowest position. With rows Albania, Algeria and Brazil, "A" is first set to 1,
				// then overwritten with 0, and "B" maps to 2.
				for (int i = size - 1; i >= 0; i--) 
				{
					String element = DATA[i][0];
					alphaIndexer.put(
							element.substring(0, 1).toUpperCase(), i
							);
				}
				
				Set<String> keys = alphaIndexer.keySet();
				Iterator<String> it = keys.iterator();
				ArrayList<String> keyList = new ArrayList<String>();
				while (it.hasNext()) 
				{
					String key = it.next();
					keyList.add(key);
				}

				// The HashMap keys come back in no set order, so they are sorted to give the
				// fast-scroll letters in alphabetical order.
				Collections.sort(keyList);

				sections = new String[keyList.size()];
				keyList.toArray(sections);
			}

	        @Override

	        public int getCount() 
	        {
	            return DATA.length;
	        }

	        @Override
	        public Object getItem(int position) 
	        {
	            // Returns the position itself rather than a row; row data is read from DATA by
	            // position.
	            return position;
	        }

	        @Override
	        public long getItemId(int position) 
	        {
	            return position;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) 
	        {
	            // A ViewHolder keeps references to children views to avoid unneccessary calls
	            // to findViewById() on each row.

	            ViewHolder holder;
	            if (convertView == null) 
	            {
	                convertView = mInflater.inflate(R.layout.country_row, null);
	                holder = new ViewHolder();
	                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
	                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
	                convertView.setTag(holder);
	            } 
	            else 
	            {
	                // Get the ViewHolder back to get fast access to the TextView and the ImageView.
	                holder = (ViewHolder) convertView.getTag();                
	            }
	            // The label reads as the name followed by the prefix in brackets, e.g. a row with
	            // code "44" shows " (+44)" after the name.
	            holder.text1.setText( DATA[position][0] + " (+" + DATA[position][3].replace("_","") + ")");
	            
	            String flagName = "m" + DATA[position][3];
	            // The flag bitmap is looked up by resource name through BitmapHandler, using the
	            // same "m" + code name that is returned to the caller.
	            holder.icon.setImageBitmap(BitmapHandler.getInstance(context).getResourceBitmap(flagName));
	            return convertView;
	        }
	 
	        static class ViewHolder 
	        {
	            TextView text1;
	            TextView text2;
	            ImageView icon;
	        }
			
			/**
			 * Maps a fast-scroll letter to the first row starting with that letter, using the
			 * positions stored by the constructor.
			 */
			public int getPositionForSection(int section) 
			{
				String letter = sections[section];

				return alphaIndexer.get(letter);
			}

			public int getSectionForPosition(int position) 
			{
				return 0;
			}

			public Object[] getSections() 
			{
				return sections;
			}
	    }
}
