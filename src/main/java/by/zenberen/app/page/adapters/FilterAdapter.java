/*
 * Shows filter groups and their selectable values as an expandable list with one checkbox per
 * value. Checkbox changes are written straight into each Filter.Value's check field, so the Filter
 * array itself holds the selection state. Callers read it back through getFilter, and clear
 * unchecks everything. Group and child views are inflated fresh on every call, so no view state is
 * recycled.
 */
package by.zenberen.app.page.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import by.zenberen.app.R;
import by.zenberen.app.data.models.Filter;

public class FilterAdapter extends BaseExpandableListAdapter implements CompoundButton.OnCheckedChangeListener {

	private Filter[] filters;
	private final LayoutInflater inflater;
	
	public FilterAdapter(Filter[] filters, LayoutInflater inflater) {
		this.filters = filters;
		this.inflater = inflater;
	}
	
	@Override
	public int getGroupCount() {
		return filters != null ? filters.length : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return filters != null && filters.length > groupPosition && filters[groupPosition].getValues() != null ? filters[groupPosition].getValues().length : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return filters != null && filters.length > groupPosition ? filters[groupPosition] : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return filters != null && filters.length > groupPosition && filters[groupPosition].getValues() != null && filters[groupPosition].getValues().length > childPosition ? filters[groupPosition].getValues()[childPosition] : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, consistent with hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.list_item_filter_title, parent, false);
		String title = filters[groupPosition].name;
		ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
		// A collapsed group lists its checked values after the name. For example, a group named
		// "Type" with A and B checked shows "Type: A, B", and with nothing checked it shows only
		// "Type".
		if(!isExpanded) {
			indicator.setImageResource(R.drawable.arrow_down);
			StringBuilder checked = new StringBuilder();
			for(Filter.Value v : filters[groupPosition].getValues()){
				if(v.check) {
					if(checked.length() == 0)
						checked.append(": ");
					else 
						checked.append(", ");
					checked.append(v.name);
				}
			}
			
			title += checked.toString();
		} else
			indicator.setImageResource(R.drawable.arrow_up);
		((TextView) convertView.findViewById(R.id.title)).setText(title);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.list_item_filter_item, parent, false);
		CheckBox box = ((CheckBox) convertView.findViewById(R.id.check));
		box.setText(filters[groupPosition].getValues()[childPosition].name);
		// Checked state is set before the listener is attached. On a freshly inflated box this
		// keeps binding from firing onCheckedChanged and writing back to the model.
		box.setChecked(filters[groupPosition].getValues()[childPosition].check);
		box.setTag(filters[groupPosition].getValues()[childPosition]);
		box.setOnCheckedChangeListener(this);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable. Toggling happens through the checkbox itself, not through
		// row clicks.
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Object value = buttonView.getTag();
		if(value != null && value instanceof Filter.Value) {
			Filter.Value v = (Filter.Value) value;
			v.check = isChecked;
		}
	}
	
	public void clear() {
		if(filters != null) {
			for(Filter f : filters) {
				if(f.getValues() != null) {
					for(Filter.Value v : f.getValues())
						v.check = false;
				}
			}
		}
		// Refresh is needed so visible checkboxes and collapsed titles drop the cleared
		// selections.
		notifyDataSetChanged();
	}
	
	public Filter[] getFilter() {
		return filters;
	}
}
