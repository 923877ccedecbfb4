/*
 * Builds history rows from ParseObjects: the title from "titulo", the price from the linked "moto"
 * object, the city name from the linked "ciudad" object, and a picture from the first object in
 * the "adjunto" relation. Linked objects are loaded with the synchronous fetchIfNeeded and the
 * relation with a synchronous find, so each row waits for those results before its view is
 * returned. The two row builders differ only in price handling. Both read "precio" as a number, but
 * only getView hides the price view when it is missing; getCustomView, used for drop-down rows, never
 * changes the view's visibility. Image options are built once in the constructor and shared by
 * every row.
 */
package co.elrarix.ayudamotos.adapter;

import android.content.Context;
import android.util.Log;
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
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseRelation;

import java.util.List;

public class ParseListHistoryAdapter extends ArrayAdapter<ParseObject> {

    private List<ParseObject> objects;
    private Context context;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private ImageLoadingListener mImageLoadingListener;
    private DisplayImageOptions mDisplayImageOptions;

    public ParseListHistoryAdapter(Context context, int resourceId, List<ParseObject> objects){
        super(context, resourceId, objects);
        this.objects = objects;
        this.context = context;
        // Transparent placeholders for loading, empty URI and failure mean a row without an
        // attachment image shows blank space; memory and disk caching let repeated rows reuse the
        // bitmap.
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
        // A new row is inflated on each call without using convertView, so every text view starts
        // from the layout's defaults and nothing carries over from another row.
        View v = inflater.inflate(R.layout.parse_list_item_history, parent, false);
        TextView title = (TextView)v.findViewById(R.id.list_account_title);
        TextView price = (TextView)v.findViewById(R.id.list_account_price);
        TextView location = (TextView)v.findViewById(R.id.list_account_location);
        ImageView image = (ImageView) v.findViewById(R.id.list_account_img);

        ParseObject obj = objects.get(position);

        title.setText(obj.getString("titulo"));

        // Only the pointer is checked here. fetchIfNeeded loads the moto's fields when they did
        // not come with the row, and a ParseException is only printed, leaving the price view as
        // inflated.
        if(obj.getParseObject("moto") != null){
            try {
                ParseObject moto = obj.getParseObject("moto").fetchIfNeeded();
                // A number such as 15000 is shown as "$15000" through its toString; a missing
                // price sets the view to GONE so it takes no space.
                if(moto.getNumber("precio")!= null){
                    price.setText("$" + moto.getNumber("precio"));
                    price.setVisibility(View.VISIBLE);
                }else{
                    price.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        if(obj.getParseObject("ciudad")!=null){
            try {
                // Follows the same fetch pattern as the moto. The city text is set only when the
                // name is non-blank, so a missing or whitespace-only name leaves the layout's
                // default text.
                ParseObject ciudad = obj.getParseObject("ciudad").fetchIfNeeded();
                if(ciudad.getString("nombre") != null && !ciudad.getString("nombre").trim().isEmpty()){
                    location.setText(ciudad.getString("nombre"));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        ParseRelation<ParseObject> relation = obj.getRelation("adjunto");
        if(relation!=null){
            try {
                // Runs the relation query synchronously and uses only the first object in the
                // returned list.
                List<ParseObject> attachments = obj.getRelation("adjunto").getQuery().find();
                if(!attachments.isEmpty()){
                    // The attachment's "url" field holds a file name that is appended to the fixed
                    // base URL. An empty result skips displayImage and leaves the ImageView as
                    // inflated.
                    String url = "https://media.example/files/" + attachments.get(0).getString("url");
                    mImageLoader.displayImage(url , image, mDisplayImageOptions, mImageLoadingListener);
                }
            } catch (ParseException e) {
               // A failed query is only logged at debug level with the tag "score"; the row is
               // still returned, without a picture.
               Log.d("score", "Error: " + e.getMessage());
            }
        }

        return v;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.parse_list_item_history, parent, false);
        TextView title = (TextView)v.findViewById(R.id.list_account_title);
        TextView price = (TextView)v.findViewById(R.id.list_account_price);
        TextView location = (TextView)v.findViewById(R.id.list_account_location);
        ImageView image = (ImageView) v.findViewById(R.id.list_account_img);

        ParseObject obj = objects.get(position);

        title.setText(obj.getString("titulo"));

        if(obj.getParseObject("moto") != null){
            try {
                ParseObject moto = obj.getParseObject("moto").fetchIfNeeded();
                // Like getView, this reads "precio" as a number. It never changes visibility, so a
                // row without a price keeps the view's inflated text and visibility.
                if(moto.getNumber("precio")!= null){
                    price.setText("$" + moto.getNumber("precio"));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        if(obj.getParseObject("ciudad")!=null){
            try {
                ParseObject ciudad = obj.getParseObject("ciudad").fetchIfNeeded();
                if(ciudad.getString("nombre") != null && !ciudad.getString("nombre").trim().isEmpty()){
                    location.setText(ciudad.getString("nombre"));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        ParseRelation<ParseObject> relation = obj.getRelation("adjunto");
        if(relation!=null){
            try {
                List<ParseObject> attachments = obj.getRelation("adjunto").getQuery().find();
                if(!attachments.isEmpty()){
                    String url = "https://media.example/files/" + attachments.get(0).getString("url");
                    mImageLoader.displayImage(url , image, mDisplayImageOptions, mImageLoadingListener);
                }
            } catch (ParseException e) {
                Log.d("score", "Error: " + e.getMessage());
            }
        }

        return v;
    }

}
