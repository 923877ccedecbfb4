/*
 * Shows one text column of each ParseObject in a spinner, with the same row layout and styling for
 * the closed spinner and its drop-down list. The column name is passed to the constructor and read
 * from every object with getString. getDropDownView hands off to getCustomView, whose body is the
 * same as getView.
 */
package co.elrarix.ayudamotos.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.elrarix.ayudamotos.R;

import com.parse.ParseObject;

import java.util.List;

public class ParseSpinnerAdapter extends ArrayAdapter<ParseObject> {

    /**
     * Name of the column read for every label; an object that lacks it passes null to setText.
     */
    private String keyText;
    private List<ParseObject> objects;

    public ParseSpinnerAdapter(Context context, int txtViewResourceId, List<ParseObject> objects, String keyText){
        super(context, txtViewResourceId, objects);

        this.objects = objects;
        this.keyText = keyText;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A new row is inflated for every position; convertView is not reused.
        View row = inflater.inflate(R.layout.parse_spinner_item, parent, false);

        ParseObject obj = objects.get(position);

        TextView text = (TextView) row.findViewById(R.id.txtTitle);
        text.setText(obj.getString(keyText));

        // The transparent colour set on the next line replaces this drawable as the row's
        // background, so the row ends up transparent.
        row.setBackgroundResource(R.drawable.bg_spinner);

        row.setBackgroundColor(Color.TRANSPARENT);
        text.setBackgroundColor(Color.TRANSPARENT);

        // An ARGB string: black text at alpha 0x8a, about 54% opacity.
        text.setTextColor(Color.parseColor("#8a000000"));

        return row;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View row = inflater.inflate(R.layout.parse_spinner_item, parent, false);

        ParseObject obj = objects.get(position);

        TextView text = (TextView) row.findViewById(R.id.txtTitle);
        text.setText(obj.getString(keyText));

        row.setBackgroundResource(R.drawable.bg_spinner);

        row.setBackgroundColor(Color.TRANSPARENT);
        text.setBackgroundColor(Color.TRANSPARENT);

        text.setTextColor(Color.parseColor("#8a000000"));
        return row;
    }

}
