package by.zenberen.app.page.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.zenberen.app.data.models.Category;

/**
 * The grid of main categories: each cell is the category's icon over its name. The names come
 * from GuideDataSource already in the chosen language. No layout holds the cell, so it is built
 * here.
 */
public class CategoryMainAdapter extends BaseAdapter {

	private final Category[] categories;
	private final Context context;

	public CategoryMainAdapter(Category[] categories, Context context) {
		this.categories = categories != null ? categories : new Category[0];
		this.context = context;
	}

	public Category getCategory(int position) {
		return position >= 0 && position < categories.length ? categories[position] : null;
	}

	@Override
	public int getCount() {
		return categories.length;
	}

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	@Override
	public long getItemId(int position) {
		return categories[position].getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			float density = context.getResources().getDisplayMetrics().density;
			int padding = (int) (8 * density);

			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setPadding(padding, padding, padding, padding);
			cell.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			holder = new ViewHolder();
			holder.icon = new ImageView(context);
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			int size = (int) (64 * density);
			cell.addView(holder.icon, new LinearLayout.LayoutParams(size, size));

			holder.title = new TextView(context);
			holder.title.setGravity(Gravity.CENTER_HORIZONTAL);
			// Two lines at most, so the cells of a row keep one height.
			holder.title.setLines(2);
			holder.title.setEllipsize(TextUtils.TruncateAt.END);
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			titleParams.topMargin = padding / 2;
			cell.addView(holder.title, titleParams);

			cell.setTag(holder);
			convertView = cell;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Category category = categories[position];
		holder.title.setText(category.getName());
		// The icon is the main icon of CategoryIcon for the category id; 0 when none is set.
		if (category.getIcon() != 0) {
			holder.icon.setImageResource(category.getIcon());
		} else {
			holder.icon.setImageDrawable(null);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView title;
	}
}
