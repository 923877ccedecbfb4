/*
 * Binds a list of ParseObject rows to a one-line item layout that shows each object's "nombre" and
 * a remote picture, in both the closed view and the drop-down list. The constructor builds one set
 * of display options and one loading listener, and every row passes both to the ImageLoader
 * singleton. The typeList value fixed at construction decides which field holds the picture's file
 * name: 1 reads "imagen" and 2 reads "icono". getDropDownView hands off to getCustomView, whose
 * body is the same as getView.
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
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.ParseObject;

import java.util.List;

public class ParseListEmergencyAdapter extends ArrayAdapter<ParseObject> {

    /**
     * Rows are read by position from this reference rather than through getItem.
     */
    private List<ParseObject> objects;
    private Context context;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private ImageLoadingListener mImageLoadingListener;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Chooses the picture field: 1 for "imagen", 2 for "icono"; any other value skips
     * displayImage, so the ImageView keeps its inflated state.
     */
    private int typeList;

    public ParseListEmergencyAdapter(Context context, int resourceId, List<ParseObject> objects, int typeList){
        super(context, resourceId, objects);
        this.objects = objects;
        this.context = context;
        this.typeList = typeList;
        // The loading, empty-URI and failure images are all transparent, so a row without a
        // picture shows blank space. Bitmaps are cached in memory and on disk, so a row scrolled
        // back into view reuses the fetched bitmap.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        this.mImageLoadingListener = new AnimateImageLoadingListener();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A fresh row is inflated on every call and convertView is not consulted, so no text or
        // image from an earlier row can remain in it.
        View v = inflater.inflate(R.layout.parse_list_item, parent, false);
        TextView titulo = (TextView) v.findViewById(R.id.list_nombre);

        ImageView imagen = (ImageView) v.findViewById(R.id.list_img);

        ParseObject obj = objects.get(position);
        titulo.setText(obj.getString("nombre"));

        switch (typeList){
            case 1:
                // The stored file name is appended to a fixed base URL, for example "a.png"
                // becomes the base followed by "a.png"; a missing field makes the concatenation
                // end in "null".
                mImageLoader.displayImage("https://media.example/files/" + obj.getString("imagen"), imagen, mDisplayImageOptions, mImageLoadingListener);
                break;
            case 2:
                mImageLoader.displayImage("https://media.example/files/" + obj.getString("icono"), imagen, mDisplayImageOptions, mImageLoadingListener);
                break;
        }

        return v;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.parse_list_item, parent, false);
        TextView titulo = (TextView) v.findViewById(R.id.list_nombre);

        ImageView imagen = (ImageView) v.findViewById(R.id.list_img);

        ParseObject obj = objects.get(position);
        titulo.setText(obj.getString("nombre"));

        switch (typeList){
            case 1:
                mImageLoader.displayImage("https://media.example/files/" + obj.getString("imagen"), imagen, mDisplayImageOptions, mImageLoadingListener);
                break;
            case 2:
                mImageLoader.displayImage("https://media.example/files/" + obj.getString("icono"), imagen, mDisplayImageOptions, mImageLoadingListener);
                break;
        }

        return v;
    }

}
