/*
 * Binds the categories to the home grid: one cell per ParseObject with its "nombre" and the
 * picture whose file name is stored in "imagen".
 */
package co.elrarix.ayudamotos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.listener.AnimateImageLoadingListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.ParseObject;

import java.util.List;

public class ParseGridAdapter extends ArrayAdapter<ParseObject> {

    /**
     * Kept so getView can inflate the same row layout the superclass was given.
     */
    private int resourceId;
    /**
     * The same list the ArrayAdapter holds, so changes made through the adapter also change what
     * getView reads.
     */
    private List<ParseObject> objects;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * One listener is shared by every cell and is called as each image finishes loading.
     */
    private ImageLoadingListener mImageLoadingListener = new AnimateImageLoadingListener();
    /**
     * Unlike the drawer, images are also cached on disk, so a later start can reuse them without
     * downloading again.
     */
    private DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(android.R.color.transparent)
            .showImageForEmptyUri(android.R.color.transparent)
            .showImageOnFail(android.R.color.transparent)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public ParseGridAdapter(Context context, int resourceId, List<ParseObject> objects) {
        super(context, resourceId, objects);
        this.resourceId = resourceId;
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; its text and image are both overwritten below, so none
        // of the old cell's content stays.
        View v = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);
        ParseObject obj = objects.get(position);
        ((TextView) v.findViewById(R.id.grid_nombre)).setText(obj.getString("nombre"));
        // The stored file name is appended to the media base address to form the download address.
        mImageLoader.displayImage("https://media.example/files/" + obj.getString("imagen"),
                (ImageView) v.findViewById(R.id.grid_img), mDisplayImageOptions, mImageLoadingListener);
        return v;
    }
}
