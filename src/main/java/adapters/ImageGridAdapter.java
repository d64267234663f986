/*
 * Shows each Uri of the list as a grid cell. A cell is an ImageView the width of its column and
 * 110 dp high, centre-cropped, with Glide loading the picture into it.
 */
package adapters;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/** Thumbnails of the picked images; it shows the caller's list as it is at each refresh. */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<Uri> images;

    public ImageGridAdapter(Context context, List<Uri> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Uri getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so after the list changes, an id can name a different
        // picture.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when the grid passes one in, so the setup below runs once per
        // view.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            // The conversion is dp to px. At density 2.0 this gives 220 px.
            int size = (int) (110 * context.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // When a view is reused, this load takes over from the one started for its previous
        // position.
        Glide.with(context).load(images.get(position)).into(view);
        return view;
    }
}
