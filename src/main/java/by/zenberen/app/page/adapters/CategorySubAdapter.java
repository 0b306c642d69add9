/*
 * Feeds subcategories to an Android list view, drawing each name with a heart toggle, or one
 * placeholder row when the list is null or empty. Tapping a heart flips the favorite flag on the
 * Category held in the button's tag and passes that object to the callback.
 */
package by.zenberen.app.page.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import by.zenberen.app.R;
import by.zenberen.app.data.models.Category;
import by.zenberen.app.page.core.callback.CategoryCallBack;

import java.util.ArrayList;

public class CategorySubAdapter extends BaseAdapter implements View.OnClickListener {

	private final LayoutInflater inflater;
	private final CategoryCallBack listener;

	private ArrayList<Category> categories;

	@Override
	public int getItemViewType(int position) {
		// Position is ignored: every row is type 1 (placeholder) whenever the list is null or
		// empty, which matches getCount reporting exactly one row then.
		return categories != null && categories.size() != 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// Separate view types keep placeholder and category views from being recycled into each
		// other, so a convertView reaching the else branch carries a ViewHolder tag.
		return 2;
	}

	public CategorySubAdapter(ArrayList<Category> categories, LayoutInflater inflater, CategoryCallBack listener) {
		this.categories = categories;
		this.inflater = inflater;
		this.listener = listener;
	}

	public Category getCategory(int position) {
		return categories != null && categories.size() > position ? categories.get(position) : null;
	}

	@Override
	public int getCount() {
		return categories != null && categories.size() != 0 ? categories.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		return categories != null && categories.size() != 0 ? categories.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return categories != null && categories.size() != 0 ? categories.get(position).getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The placeholder is inflated on every call and convertView is not reused for it.
		if(getItemViewType(position) == 1)
			convertView = inflater.inflate(R.layout.list_item_sub_category_no, parent, false);
		else {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_sub_category, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.btnFavorute = (ImageView) convertView.findViewById(R.id.btn_favorite);
				holder.btnFavorute.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Category category = this.categories.get(position);

			holder.title.setText(category.getName());

			if (category.isFavorite()) {
				holder.btnFavorute.setImageResource(R.drawable.hearl_graybg_on);
			} else {
				holder.btnFavorute.setImageResource(R.drawable.hearl_graybg_off);
			}
			// The tag is reset on each bind so a recycled button points at the category now shown.
			holder.btnFavorute.setTag(category);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();

		if (tag != null && tag instanceof Category) {
			Category item = (Category) tag;
			// The model is changed in place and nothing is redrawn here, so the heart image only
			// changes on the next getView.
			item.setFavorite(!item.isFavorite());

			listener.onFavoriteChange(item);
		}
	}

	private class ViewHolder {
		TextView title;
		ImageView btnFavorute;
	}
}
