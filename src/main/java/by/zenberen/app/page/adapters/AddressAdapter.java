package by.zenberen.app.page.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import by.zenberen.app.data.models.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * Street suggestions for an AutoCompleteTextView. The typed text keeps the streets whose name
 * contains it, ignoring case; positions and getAddress refer to that filtered list.
 */
public class AddressAdapter extends BaseAdapter implements Filterable {

	private final LayoutInflater inflater;
	private List<Address> addresses;
	private List<Address> shown;

	private final Filter filter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Runs off the main thread, so it works on the list it started with.
			List<Address> source = addresses;
			List<Address> result = new ArrayList<Address>();
			if (source != null) {
				String part = constraint != null ? constraint.toString().trim().toLowerCase() : "";
				for (Address address : source) {
					if (address.getName() != null && address.getName().toLowerCase().contains(part)) {
						result.add(address);
					}
				}
			}
			FilterResults results = new FilterResults();
			results.values = result;
			results.count = result.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			shown = (List<Address>) results.values;
			notifyDataSetChanged();
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			return ((Address) resultValue).getName();
		}
	};

	/**
	 * addresses may be null, which shows no suggestions.
	 */
	public AddressAdapter(List<Address> addresses, Context context) {
		this.inflater = LayoutInflater.from(context);
		setAddresses(addresses);
	}

	/**
	 * Replaces the streets; the filter applies to them from the next typed text on.
	 */
	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
		this.shown = addresses;
		notifyDataSetChanged();
	}

	public Address getAddress(int position) {
		return shown != null && position >= 0 && position < shown.size() ? shown.get(position) : null;
	}

	@Override
	public int getCount() {
		return shown != null ? shown.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getAddress(position);
	}

	@Override
	public long getItemId(int position) {
		return shown.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(shown.get(position).getName());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}
}
