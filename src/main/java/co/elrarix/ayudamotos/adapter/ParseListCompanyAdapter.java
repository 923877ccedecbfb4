/*
 * Presents branch records as ArrayAdapter rows, both as the main list row through getView and as
 * the drop-down row through getDropDownView and getCustomView. Both paths build a row, fill in
 * name, address and phone, then follow the branch's empresa, usuario and plan links. When the
 * plan's object id equals AyudaMotosApplication.id_advanced_plan, the row is highlighted and gets
 * an extra line. The paths differ in that line: the main row shows the WhatsApp number, while the
 * drop-down row shows the horario text.
 */
package co.elrarix.ayudamotos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.listener.AnimateImageLoadingListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

public class ParseListCompanyAdapter extends ArrayAdapter<ParseObject>
{
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoadingListener mImageLoadingListener;

    /**
     * Rows are read from this reference by position.
     */
    private List<ParseObject> objects;
    private Context context;

    public ParseListCompanyAdapter(Context context, int resourceId, List<ParseObject> objects)
    {
        super(context, resourceId, objects);
        mImageLoader = ImageLoader.getInstance();
        this.objects = objects;
        this.context = context;

        // Transparent drawables are used for loading, empty and failed images, so the logo slot
        // shows nothing rather than a placeholder.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        mImageLoadingListener = new AnimateImageLoadingListener();
    }

    /**
     * Drop-down rows go through getCustomView, which shows opening hours instead of the WhatsApp
     * number.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every call builds a new row from the layout.
        View view = inflater.inflate(R.layout.parse_list_item_company, parent, false);

        TextView name = (TextView)view.findViewById(R.id.list_branch_name);
        TextView address = (TextView)view.findViewById(R.id.list_branch_address);
        TextView phone = (TextView)view.findViewById(R.id.list_branch_phone);
        TextView hours = (TextView)view.findViewById(R.id.list_branch_hours);
        LinearLayout ln_img = (LinearLayout)view.findViewById(R.id.list_content_branch_img);
        LinearLayout ln_hours = (LinearLayout)view.findViewById(R.id.list_content_branch_hours);

        ImageView imagen = (ImageView)view.findViewById(R.id.list_img);

        ParseObject obj = objects.get(position);
        name.setText(obj.getString("nombre"));

        address.setText(obj.getString("direccion"));
        // The telefono Number is turned into text with String.valueOf, so the phone shows the
        // Number's string form; a branch without one shows no phone text.
        phone.setText(obj.getNumber("telefono") != null ? String.valueOf(obj.getNumber("telefono")) : "");
        // Both optional sections start hidden and are shown only when the linked data below
        // supplies content.
        ln_hours.setVisibility(View.GONE);
        ln_img.setVisibility(View.GONE);
        if(obj.getParseObject("empresa") != null){ //Mostrar Imagen de Parse
            try {
                // Each linked record is loaded in turn with fetchIfNeeded. A ParseException at any
                // link skips the rest, leaving name, address, phone and any logo already started.
                ParseObject emp = obj.getParseObject("empresa").fetchIfNeeded();
                if(emp.getString("logo") != null && !emp.getString("logo").isEmpty()){
                    ln_img.setVisibility(View.VISIBLE);
                    // The logo field is a path appended to a fixed storage prefix, and
                    // displayImage loads it into imagen asynchronously with the transparent
                    // options.
                    mImageLoader.displayImage("https://storage.example/media/"+emp.getString("logo"), imagen, mDisplayImageOptions, mImageLoadingListener);
                }
                if(emp.getParseObject("usuario") != null){
                    ParseObject us = emp.getParseObject("usuario").fetchIfNeeded();
                    if(us.getParseObject("plan") != null){
                        ParseObject plan = us.getParseObject("plan").fetchIfNeeded();
                        // The advanced plan is recognised by object id only. Here the highlight
                        // background is applied even when the branch has no WhatsApp number.
                        if(plan.getObjectId().equals(AyudaMotosApplication.id_advanced_plan)){
                            view.setBackgroundResource(R.drawable.bg_list_item_primary);

                            // The labelled WhatsApp number goes into the hours text view, reusing
                            // the hours section.
                            if(obj.getString("whatsapp") != null && !obj.getString("whatsapp").isEmpty()){
                                hours.setText("WhatsApp: "+obj.getString("whatsapp"));
                                ln_hours.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.parse_list_item_company, parent, false);

        TextView name = (TextView)view.findViewById(R.id.list_branch_name);
        TextView address = (TextView)view.findViewById(R.id.list_branch_address);
        TextView phone = (TextView)view.findViewById(R.id.list_branch_phone);
        TextView hours = (TextView)view.findViewById(R.id.list_branch_hours);
        LinearLayout ln_img = (LinearLayout)view.findViewById(R.id.list_content_branch_img);
        LinearLayout ln_hours = (LinearLayout)view.findViewById(R.id.list_content_branch_hours);

        ImageView imagen = (ImageView)view.findViewById(R.id.list_img);

        ParseObject obj = objects.get(position);
        name.setText(obj.getString("nombre"));

        address.setText(obj.getString("direccion"));
        phone.setText(String.valueOf(obj.getNumber("telefono")));
        ln_hours.setVisibility(View.GONE);
        ln_img.setVisibility(View.GONE);


        if(obj.getParseObject("empresa") != null){ //Mostrar Imagen de Parse
            try {
                ParseObject emp = obj.getParseObject("empresa").fetchIfNeeded();
                if(emp.getString("logo") != null && !emp.getString("logo").isEmpty()){
                    ln_img.setVisibility(View.VISIBLE);
                    mImageLoader.displayImage("https://storage.example/media/"+emp.getString("logo"), imagen, mDisplayImageOptions, mImageLoadingListener);
                }

                if(emp.getParseObject("usuario") != null){
                    ParseObject us = emp.getParseObject("usuario").fetchIfNeeded();
                    if(us.getParseObject("plan") != null){
                        ParseObject plan = us.getParseObject("plan").fetchIfNeeded();
                        // In the drop-down row, the highlight needs a non-empty horario as well as
                        // the advanced plan, unlike the main row in getView.
                        if(plan.getObjectId().equals(AyudaMotosApplication.id_advanced_plan)){
                            if(obj.getString("horario") != null && !obj.getString("horario").isEmpty()){
                                hours.setText(obj.getString("horario"));
                                ln_hours.setVisibility(View.VISIBLE);
                                view.setBackgroundResource(R.drawable.bg_list_item_primary);
                            }
                        }
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return view;
    }
}
