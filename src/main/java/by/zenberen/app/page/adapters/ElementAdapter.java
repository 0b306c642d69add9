/*
 * Shows a paged, filterable list of Element rows with name, rating, distance, image and a favorite
 * heart. elementsAll keeps the full list, while elements holds the current filter result, and only
 * the first count entries of it are shown. ItemFilter.filterData turns checked filter values into
 * a JSON string. Android's Filter then runs performFiltering off the UI thread and publishResults
 * on it, which swaps elements and notifies the callback. Heart taps toggle the Element's favorite
 * flag in place and report it through the same callback.
 */
package by.zenberen.app.page.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import by.zenberen.app.R;
import by.zenberen.app.core.Log;
import by.zenberen.app.core.Utils;
import by.zenberen.app.data.models.Element;
import by.zenberen.app.data.models.Property;
import by.zenberen.app.page.core.callback.ElementCallBack;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElementAdapter extends BaseAdapter implements View.OnClickListener, Filterable {

	private final LayoutInflater inflater;
	private final ElementCallBack listener;

	/**
	 * Unfiltered source list. Filtering always starts from this list, so narrowing one filter
	 * after another does not compound.
	 */
	private List<Element> elementsAll;
	private List<Element> elements;
	private Location location;
	private final Context context;

	private ItemFilter filter = new ItemFilter();
	
	/**
	 * Page size limit for visible rows. It starts at 10, grows through addCount, and is not reset
	 * when a filter is applied or setElements is called.
	 */
	private int count = 10;
	
	private final String dir;
	private boolean imageLoading;

	@Override
	public int getItemViewType(int position) {
		// Type 1 marks a position past the end of elements. getView leaves such a row unbound.
		return elements != null && elements.size() > position ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public ElementAdapter(List<Element> elements, LayoutInflater inflater, Location location,
			ElementCallBack listener, boolean imageLoading, Context context) {
		this.elements = elements;
		this.elementsAll = elements;
		this.inflater = inflater;
		this.location = location;
		this.listener = listener;
		this.context = context;
		this.imageLoading = imageLoading;
		// The image folder is resolved once with the same imageLoading flag that later decides
		// between local and remote picture paths, so the prefix and the path always match.
		this.dir = Utils.getImageFolderPath(context, imageLoading);
	}
	
	public List<Element> getCurentElements() {
		// Returns the same slice the list shows. For example, with 25 elements and count 10 it
		// returns elements 0 to 9, and with 4 elements it returns the whole list.
		return elements != null && elements.size() >= count ? elements.subList(0, count) : elements;
	}

	@Override
	public int getCount() {
		// Visible rows equal the smaller of the list size and count. Unlike CategorySubAdapter, an
		// empty or null list gives 0 rows rather than a placeholder.
		return elements != null && elements.size() != 0 ? (elements.size() >= count ? count : elements.size()) : 0;
	}

	@Override
	public Object getItem(int position) {
		return elements != null && elements.size() > position ? elements.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return elements != null && elements.size() > position ? elements.get(position).getId() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_element, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.count = (TextView) convertView.findViewById(R.id.review_count);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.distans = (TextView) convertView.findViewById(R.id.distanse);
			holder.action = convertView.findViewById(R.id.action);
			holder.discount = convertView.findViewById(R.id.discount);
			holder.bar = (RatingBar) convertView.findViewById(R.id.rating);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.favorite = (ImageView) convertView.findViewById(R.id.favorite);
			holder.favorite.setOnClickListener(this);
			holder.close = convertView.findViewById(R.id.icon_close);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 
		
		if(elements.size() > position) {
			Element item = elements.get(position);
			if(item.getCountReviews() > 0) {
				holder.count.setText(String.format("(%d)", item.getCountReviews()));
				holder.count.setVisibility(View.VISIBLE);
			} else 
				holder.count.setVisibility(View.GONE);
				
			holder.title.setText(item.getName());
			holder.type.setText(item.getSubName());
			
			// recalculate only when the stored distance is out of the displayable range
			if(location != null && !(item.getDistanse() < 1000 && item.getDistanse() > 0)) {
				double distanse = Utils.calculateDistanse(location, item.getLongitude(), item.getLatitude());
				item.setDistanse(distanse);
			}
			
			// Values above 1 use the km format string. Otherwise the value is multiplied by 1000
			// for the m string, so 0.35 is shown as 350 m and 2.4 uses km. Anything outside the
			// range shows "---".
			if(item.getDistanse() < 1000 && item.getDistanse() > 0) {
				String type = context.getString(item.getDistanse() > 1 ? R.string.element_distanse_km : R.string.element_distanse_m);
				double distanse = item.getDistanse() > 1 ? item.getDistanse() : item.getDistanse()*1000; 
				holder.distans.setText(String.format(type, distanse));
			} else 
				holder.distans.setText("---");
			
			if(item.getAction() != null && item.getAction().length() > 0)
				holder.action.setVisibility(View.VISIBLE);
			else
				holder.action.setVisibility(View.GONE);
			
			if(item.getDiscount() != null && item.getDiscount().length() > 0)
				holder.discount.setVisibility(View.VISIBLE);
			else
				holder.discount.setVisibility(View.GONE);
			
			if(item.isClose())
				holder.close.setVisibility(View.VISIBLE);
			else
				holder.close.setVisibility(View.INVISIBLE);
			
			holder.address.setText(item.getAddress());
			holder.bar.setRating(item.getRating());
			
			if(imageLoading) {
				// In local mode only the locally saved file is shown. Otherwise the remote picture
				// path is used. Both fall back to the no_img drawable when the matching loaded
				// flag is false.
				if(item.isPicIsLoadedLocal())
					ImageLoader.getInstance().displayImage(dir + item.getPictureURLLocal(), holder.icon);
				else
					holder.icon.setImageResource(R.drawable.no_img);
			} else {
				if(item.isPicIsLoaded())
					ImageLoader.getInstance().displayImage(dir + item.getPictureURL(), holder.icon);
				else
					holder.icon.setImageResource(R.drawable.no_img);
			}
			
			int favorite = 0;
			// Rows with a non-empty action or discount get the gray heart set and a distinct
			// background. All other rows get the white set. Both branches set the background, so
			// recycled views never keep the wrong one.
			boolean action = (item.getAction() != null && item.getAction().length() > 0) || (item.getDiscount() != null && item.getDiscount().length() > 0);
			if (action) {
				favorite = item.isFavorite() ? R.drawable.hearl_gray_on : R.drawable.hearl_gray_off;
				convertView.setBackgroundResource(R.drawable.list_fav_selector);
			} else {
				favorite = item.isFavorite() ? R.drawable.hearl_white_on : R.drawable.hearl_white_off;
				convertView.setBackgroundResource(R.drawable.list_selector);
			}
			
			holder.favorite.setImageResource(favorite);
			// The tag is rebound each time so the shared click listener acts on the element now
			// displayed.
			holder.favorite.setTag(item);
		}
		return convertView;
	}
	
	public Element getElement(int position) {
		return elements != null && elements.size() > position ? elements.get(position) : null;
	}

	@Override
	public void onClick(View v) {
		Object object = v.getTag();
		if(object != null && object instanceof Element) {
			Element element = (Element) object; 
			// The flag is flipped on the shared Element object, which is also in elementsAll, so
			// the change survives later filtering.
			element.setFavorite(!element.isFavorite());
			listener.onFavoriteChange(element);
		}
	}
	
	private class ViewHolder {
		TextView title;
		TextView count;
		TextView type;
		TextView distans;
		TextView address;
		View action;
		View discount;
		RatingBar bar;
		ImageView icon;
		ImageView favorite;
		View close;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}
	
	public void setElements(List<Element> elements) {
		this.elements = elements;
		this.elementsAll = elements;
		notifyDataSetChanged();
	}
	
	/**
	 * Grows the page and caps it at the list size. It returns whether rows remain hidden. With 25
	 * elements, addCount(10) moves 10 to 20 and returns true, and a second call caps at 25 and
	 * returns false. With a null list count is left unchanged and false is returned.
	 */
	public boolean addCount(int delta) {
		int newCount = count + delta;
		if(this.elements != null) {
			newCount = newCount >= this.elements.size() ? this.elements.size() : newCount;
			count = newCount;
		}
		
		return this.elements != null && count < this.elements.size();
	}
	
	public boolean showMore() {
		return this.elements != null ? count < this.elements.size() : false;
	}
	
	public int getTotal() {
		return this.elements == null ? 0 : this.elements.size();
	}
	
	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Filter Pattenr:
	 * [{'open':true},{"id":168,"values":["книг\u0432резы"]},{"id":169,"values":[]}]
	 * 
	 */
	public class ItemFilter extends Filter {

		/**
		 * Builds the constraint as a JSON array whose first entry is always {"open": bool},
		 * because performFiltering reads index 0 as that flag and treats the rest as filters. Each
		 * filter adds {"id", "values"} only if it has values. Values are checked, non-empty names,
		 * plus the non-empty banks entries when the property id is 116 or 183.
		 */
		public void filterData(by.zenberen.app.data.models.Filter[] filters, boolean open, List<String> banks, int product) {
			Log.i("element", "filterData = " + banks);
			JSONArray array = new JSONArray();
			try {
				JSONObject open_json = new JSONObject();
				open_json.put("open", open);
				array.put(open_json);

				if (filters != null) {
					for (by.zenberen.app.data.models.Filter filter : filters) {
						JSONArray values = new JSONArray();
						for (by.zenberen.app.data.models.Filter.Value value : filter.getValues()) {
							if (value.check && (value.name != null && value.name.length() > 0))
								values.put(value.name);
						}
						
						if (banks != null && (filter.propertyId == 116 || filter.propertyId == 183)) {
							for (String bank : banks) {
								if (bank != null && bank.length() > 0)
									values.put(bank);
							}
						}
						
						if (values.length() > 0) {
							JSONObject filter_json = new JSONObject();
							filter_json.put("id", filter.propertyId);
							filter_json.put("values", values);
							array.put(filter_json);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Filter.filter queues the work asynchronously, so elements changes later, in
			// publishResults, and not before this method returns.
			filter(array.toString());
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			Log.i("element", "constraint = " + constraint);
			FilterResults results = new FilterResults();
			// A null constraint or one shorter than 3 characters passes the full list through
			// unchanged. Any string produced by filterData is longer than that, so it is always
			// parsed.
			if (constraint == null || constraint.length() < 3 || elementsAll == null) {
				results.values = elementsAll;
				results.count = elementsAll == null ? 0 : elementsAll.size();
			} else {
				try {
					JSONArray filters = new JSONArray(constraint.toString());
					List<Element> list = new ArrayList<Element>(elementsAll.size());

					JSONObject open_filter = filters.getJSONObject(0);
					boolean open = open_filter.getBoolean("open");

					for (Element item : elementsAll) {
						List<Property> properties = item.getProperties();
						boolean success = true;
						
						// Filters combine with AND: an element fails if any filter entry with
						// values finds no match. Values within one entry combine with OR.
						for (int i = 1; i < filters.length(); i++) {
							JSONObject filter = filters.getJSONObject(i);
							int id = filter.getInt("id");
							JSONArray array = filter.getJSONArray("values");
							if(array.length() > 0) {
								boolean selected = false;
								for (Property property : properties) {
									if (property.getId() == id) {
										for (int j = 0; j < array.length(); j++) {
											if(property.getValue().contains(array.getString(j))){
												// A contained value counts only if lengths are
												// equal, meaning an exact match, unless either side
												// contains a backslash, in which case a substring is
												// enough. For example, "abc" does not match a
												// property "abcd" unless a backslash is present.
												if((property.getValue().contains("\\") || array.getString(j).contains("\\")) || (property.getValue().length() == array.getString(j).length())) 
													selected = true;
											}
										}
									}
								}
								
								success = success && selected;
							}
						}
						
						if(success) {
							// With open set, closed elements are dropped after all property checks
							// pass.
							if (open) {
								if(!item.isClose())
									list.add(item);
							} else {
								list.add(item);
							}
						}
					}
					results.values = list;
					results.count = list.size();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Only elements is replaced. elementsAll stays intact for the next filter run.
			elements = (List<Element>) results.values;
			if (listener != null)
				listener.onFilterFinish();
			notifyDataSetChanged();
		}
	}
}
