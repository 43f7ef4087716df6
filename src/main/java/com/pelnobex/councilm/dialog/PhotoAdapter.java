package com.pelnobex.councilm.dialog;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnobex.campusm.keele.R;

/**
 * Adapter for the photo input dialog grid view.
 */
final class PhotoAdapter extends BaseAdapter
{
	/**
	 * The instance of the dialog with which the Adapter is associated.
	 */
	final PhotoInputDialog dialog;

	/**
	 * Initializes a new instance of the Adapter.
	 *
	 * @param dialog The instance of the dialog with which the Adapter is associated.
	 */
	PhotoAdapter(final PhotoInputDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	public final int getCount()
	{
		return this.dialog.photos.size();
	}

	@Override
	public final Object getItem(final int i)
	{
		return this.dialog.photos.get(i);
	}

	@Override
	public final long getItemId(int i)
	{
		return i;
	}

	@Override
	public final View getView(final int position, final View view, final ViewGroup viewGroup)
	{
		View v = view;
		PhotoViewHolder holder;
		final PhotoInputDialog dialog = this.dialog;

		if (v == null) {
			holder = new PhotoViewHolder();
			v = dialog.layoutInflater.inflate(R.layout.griditem_photo, null);

			holder.imageView = (ImageView)v.findViewById(R.id.ivImage);
			v.setTag(holder);
		} else {
			holder = (PhotoViewHolder)v.getTag();
		}

		// This clears the recycled image first so the previous photo does not flash while the new
		// one loads.
		holder.imageView.setImageDrawable(null);

		final Uri uri = (Uri)dialog.photos.get(position);
		// A fresh decode starts on every bind, with no caching and no cancelling of earlier tasks
		// for this view.
		new BitmapLoadTask(this, uri, holder.imageView).execute(new Void[0]);
		
		return v;
	}
}
