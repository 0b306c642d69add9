package by.zenberen.app.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import by.zenberen.app.R;
import by.zenberen.app.core.Log;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.page.adapters.CategoryMainAdapter;
import by.zenberen.app.page.base.BasePageCategoty;
import by.zenberen.app.page.core.callback.PageSearchCallBack;
import by.zenberen.app.page.core.callback.SearchPageInterface;

/** 
 * Page with the grid of main categories.
 *  
 *  dependencies:
 *   * {@link SearchView} within application icon.
 * 
 */

public class PageCategory extends BasePageCategoty implements SearchPageInterface,
															 SearchView.OnQueryTextListener,
															 AdapterView.OnItemClickListener,
															 View.OnFocusChangeListener{
	
	private final static String LOG = "PageCategory";
	
	private PageSearchCallBack listenerSearch;

	private CategoryMainAdapter mainAdapter;
	
	private SearchView searchView;  	//Search View elements 
	
	/**
	 * Set in onFocusChange and cleared on the next submit, so it allows at most one submit per
	 * gain of focus.
	 */
	private boolean canSearch;		    //Flag for detecting where focus or not (false - not)

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Activate menu to apply search plate 
		setHasOptionsMenu(true);
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.page_category, container, false);
		
		GridView gridView = ( GridView ) v.findViewById(R.id.grid_category);		
		
		GuideDataSource db = GuideDataSource.getInstance(getActivity());
		
		// listener is inherited from BasePageCategoty. Categories load for the locale the host
		// reports.
		mainAdapter = new CategoryMainAdapter( db.getCategories( listener.onGetLocale(), false) , getActivity());
		gridView.setAdapter(mainAdapter);
		gridView.setOnItemClickListener(this);
		
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement PageSearchCallBack. The exception is rethrown with
			// a message naming the activity.
			listenerSearch = (PageSearchCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement PageSearchCallBack");
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Registered here and unregistered in onStop, so search requests reach this page only
		// while it is started.
		listenerSearch.onPageSearchStart(this);
		listener.onSetTitle(R.string.page_category);
	}	

	@Override
	public void onStop() {
		super.onStop();
		
		listenerSearch.onPageSearchStop(this);
	}


	  
	/**********************************
	 * 
	 * 		SearchView methods
	 * 
	 **********************************/
	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
	
		
		// Any failure in the menu setup is only printed, which can leave searchView null or partly
		// configured. onSearchRequested checks it for null.
		try {

			inflater.inflate(R.menu.page_category, menu);
			MenuItem searchItem = menu.findItem(R.id.action_search);

			searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			searchView.setSubmitButtonEnabled(false);

			//Get width of the device
			int widthPx = getResources().getDisplayMetrics().widthPixels;
			//Set the max dimension of the searchView to 400dp 
			int upperValuePX = (int)( 400f * getResources().getDisplayMetrics().density );	
			//Compare screen width in dp with the max value and limit it
			if( ( widthPx / getResources().getDisplayMetrics().density ) > 400) {
				widthPx = upperValuePX;
			}
		 
			// widthPx holds pixels. At density 2 on a 1080 px screen, 540 dp exceeds 400, so the
			// width becomes 800 px.
			searchView.setMaxWidth(widthPx);
		
      
			// The side padding is 20 dp before Honeycomb and 8 dp after; at density 1.5 that is 30
			// px or 12 px.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				//Correct position of a text and icon
 				searchView.setPadding(((int)(20f * getResources().getDisplayMetrics().density)), 0, ((int)(20f * getResources().getDisplayMetrics().density)), 0);
 				searchView.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			else {
				  searchView.setPadding(((int)(8f * getResources().getDisplayMetrics().density)), 0, ((int)(8f * getResources().getDisplayMetrics().density)), 0);
				  searchView.setGravity(Gravity.CENTER_HORIZONTAL);
			}
		
			
			SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
			// Uses the searchable configuration of the hosting activity's component.
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			
			searchView.setOnQueryTextListener(this);
			searchView.setOnQueryTextFocusChangeListener(this);
			// Runs inside the try, so a missing search_button view is logged instead of crashing.
			setSearchIcons();
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		switch (item.getItemId()) {
		case R.id.action_map:
			listener.onShowMap(-1);
			result = true;
			break;
		default :
			// Returning false leaves other items to other handlers, such as the activity.
			result = false;
			break;
		}
		
		return result;
	}
	
	@Override
	public boolean onQueryTextChange(String text_new) {
		// Returning false keeps the SearchView's default handling of text changes.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String pQuery) {
		Log.d("QUERY", "Search text is "+pQuery);
		
		boolean result;
				
		//If the search field has focus, reset the flag and let the default handling go on
		if(canSearch){
			canSearch = false;
			result = false;
		} else{ //Otherwise the query is consumed here and no search is started
			// A second submit made without the field regaining focus is swallowed.
			result = true;
		}
		
		return result;
	}
	
	@Override
	public void onSearchRequested() {
		Log.d("PageCategory", "onSearchRequested + searchView = "+searchView+ " searchView.isIconified = "+(searchView != null ? searchView.isIconified() : null));
		// Toggles the view: a collapsed view expands, an expanded one collapses. Before the menu
		// exists, this does nothing.
		if( searchView != null)
		searchView.setIconified( !searchView.isIconified() );
	}	

	private void setSearchIcons(){
		ImageView searchButton = ( (ImageView) searchView.findViewById( R.id.search_button ));
		searchButton.setImageResource(R.drawable.categories_poisk);
		searchButton.setBackgroundResource(R.drawable.selectable_background_cityguideactionbartheme);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		
		// The grid position is used directly as the adapter index.
		listener.onCategorySelected(mainAdapter.getCategory(position));	
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		canSearch = hasFocus;
	}
	
}
