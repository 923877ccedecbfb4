/*
 * Feeds a RecyclerView with ad records stored as ParseObjects, one card per list entry in list
 * order. onCreateViewHolder builds a PoiViewHolder that carries the adapter's shared image loader,
 * display options and display mode. In mode 1, the holder's bindData fetches the linked
 * motorcycle, model and brand records to build the price and description text, then queries the
 * ad's attachments and loads the first one's image into the card and into the application's
 * mapMarkersLogo map. A one-way scale-in animation runs the first time each position appears, and
 * refill swaps in a new list and redraws everything.
 */
package co.elrarix.ayudamotos.adapter;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.listener.AnimateImageLoadingListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

public class ParseListAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Number of grid columns; setItemMargins uses it to decide which positions sit in the first
     * row.
     */
    private int mGridSpanCount;
    /**
     * Replaced by setLocation or refill and handed to every bindData call.
     */
    private Location mLocation;
    private List <ParseObject> mPoiList;
    /**
     * Display mode copied into each holder when it is bound; bindData fills views only for mode 1.
     */
    private int mType;

    private PoiViewHolder.OnItemClickListener mListener;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoadingListener mImageLoadingListener;

    private static final int ANIMATION_DURATION = 300;
    private boolean mAnimationEnabled = true;
    /**
     * Highest position animated so far. It starts at -1 so that position 0 animates on its first
     * bind.
     */
    private int mAnimationPosition = -1;

    /**
     * Constructor
     * @param poiList
     * @param listener
     * @param location Used for distance calculations
     */
    public ParseListAdAdapter(List<ParseObject> poiList,
                              PoiViewHolder.OnItemClickListener listener,
                              int gridSpanCount, Location location, int defaultMode)
    {
        mImageLoader = ImageLoader.getInstance();

        mPoiList = poiList;
        mListener = listener;
        this.mGridSpanCount = gridSpanCount;
        mLocation = location;
        mType = defaultMode;

        // Built once and shared by every holder. The placeholder shows for empty or failed image
        // URIs, and both memory and disk caching are on.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(R.drawable.placeholder_photo)
                .showImageOnFail(R.drawable.placeholder_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        mImageLoadingListener = new AnimateImageLoadingListener();
    }

    /**
     * Creates new views for a RecyclerView
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Every item uses the same layout, so viewType is ignored. attachToRoot is false because
        // the RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_find_list_item, parent, false);
        // The holder receives mType and mListener at creation; onBindViewHolder hands it the
        // current ones again, so holders built before a refill follow the refill.
        return new PoiViewHolder(v, mListener, mImageLoader, mDisplayImageOptions,
                mImageLoadingListener, mType);
    }

    /**
     * Replaces the contents of a view in a RecyclerView
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        if (viewHolder instanceof PoiViewHolder)
        {
            PoiViewHolder holder = (PoiViewHolder) viewHolder;
            holder.mListener = mListener;
            holder.mType = mType;
            // getPoiPosition returns its argument, so the RecyclerView position indexes mPoiList
            // directly.
            int poiPosition = getPoiPosition(position);

            ParseObject poi = mPoiList.get(poiPosition);
            // A null entry leaves the holder showing whatever it was last bound to, but the
            // animation below still runs.
            if(poi!=null)
                holder.bindData(poi, mLocation);
        }
        setAnimation(viewHolder.itemView, position);
    }

    /**
     * Count of the entire list
     */
    @Override
    public int getItemCount()
    {
        // A null list counts as zero items, so the RecyclerView shows nothing until refill
        // supplies a list.
        int total = 0;
        if (mPoiList != null)
        {
            total += mPoiList.size();
        }
        return total;
    }

    public int getPoiCount()
    {
        return mPoiList != null ? mPoiList.size() : 0;
    }

    /**
     * Helper method to determine the position of the poi in the list
     */
    public int getPoiPosition(int recyclerPosition)
    {
        // List positions and adapter positions coincide because the adapter adds no header or
        // extra rows.
        return recyclerPosition;
    }

    public void refill(List<ParseObject> poiList, PoiViewHolder.OnItemClickListener listener, int gridSpanCount,
                       Location location, int defaultMode)
    {
        // All five values are replaced together, then notifyDataSetChanged rebinds every visible
        // row against the new list. mAnimationPosition is not reset here.
        mPoiList = poiList;
        mListener = listener;
        mGridSpanCount = gridSpanCount;
        mLocation = location;
        mType = defaultMode;
        notifyDataSetChanged();
    }

    public void stop()
    {
    }

    public void setLocation(Location location)
    {
        mLocation = location;
    }

    public void setAnimationEnabled(boolean enabled)
    {
        mAnimationEnabled = enabled;
    }

    /**
     * Here is the key method to apply the animation
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        // Only positions beyond the highest one already animated get the effect, so scrolling down
        // animates new rows but scrolling back does not. For example, after rows 0 to 5 have
        // appeared, returning to row 3 shows it at full scale at once.
        if (mAnimationEnabled && position > mAnimationPosition)
        {
            // Scale is set to zero before the animation starts, so the view grows to full size
            // over ANIMATION_DURATION milliseconds with a decelerating curve.
            viewToAnimate.setScaleX(0);
            viewToAnimate.setScaleY(0);

            viewToAnimate.animate()
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(ANIMATION_DURATION)
                    .setInterpolator(new DecelerateInterpolator());

            // set the new position to animate from
            mAnimationPosition = position;
        }
    }

    /**
     * Set the layout params
     * @param view
     */
    private void setItemMargins(View view, int position)
    {
        // Retrieving margins for the view
        int defaultMargin = (int) AyudaMotosApplication.getContext().getResources().getDimension(R.dimen.fragment_poi_list_recycler_item_size);
        int topMargin = 0;

        // If it's one of the top-most item views add top margin and action bar size
        if (position < mGridSpanCount)
        {
            // For first-row items, the action bar height is read from the theme attribute, and the
            // TypedArray is recycled right after the read.
            TypedArray actionbarSizeTypedArray = AyudaMotosApplication.getContext().obtainStyledAttributes(null, new int[]{android.R.attr.actionBarSize}, 0, 0);
            float actionBarSize = actionbarSizeTypedArray.getDimension(0, 0);
            topMargin = (int) actionBarSize;
            actionbarSizeTypedArray.recycle();
            // Adding these margins to the default margins
            defaultMargin += topMargin;
        }

        // Setting margins to the view
        ViewGroup.MarginLayoutParams firstViewlayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        firstViewlayoutParams.setMargins(0, topMargin, 0, 0);

        // Setting height to the view
        ViewGroup.LayoutParams cardLp = view.getLayoutParams();
        // defaultMargin becomes the item's height; for rows below the first it is the plain
        // dimension value.
        cardLp.height = defaultMargin;
    }

    /**
     * ViewHolder presenting a regular POI item.
     */
    public static final class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private OnItemClickListener mListener;
        private ImageLoader mImageLoader;
        private DisplayImageOptions mDisplayImageOptions;
        private ImageLoadingListener mImageLoadingListener;
        private int mType;

        private TextView priceTextView;
        private TextView descriptionTextView;
        private ImageView imageView;

        public PoiViewHolder(View itemView, OnItemClickListener listener, ImageLoader imageLoader, DisplayImageOptions displayImageOptions, ImageLoadingListener imageLoadingListener, int defaultMode)
        {
            super(itemView);

            mListener = listener;
            mImageLoader = imageLoader;
            mDisplayImageOptions = displayImageOptions;
            mImageLoadingListener = imageLoadingListener;
            mType = defaultMode;

            // Setup the click listener
            itemView.setOnClickListener(this);

            // Capture the view widgets
            priceTextView = (TextView) itemView.findViewById(R.id.fragment_poi_list_item_name);
            descriptionTextView = (TextView) itemView.findViewById(R.id.fragment_poi_list_item_distance);
            imageView = (ImageView) itemView.findViewById(R.id.fragment_poi_list_item_image);
        }

        @Override
        public void onClick(View v)
        {
            // Forwards the clicked view with the holder's current adapter position, item id and
            // view type; mListener must be non-null or the click throws.
            mListener.onItemClick(v, getPosition(), getItemId(), getItemViewType());
        }

        public void bindData(final ParseObject poi, Location location)
        {
            // Only mode 1 binds anything. Any other mode leaves the inflated layout's default text
            // and image.
            switch (mType){
                case 1:
                    // A recycled holder first drops the previous ad's price, description and photo.
                    priceTextView.setVisibility(View.GONE);
                    descriptionTextView.setText("");
                    imageView.setImageResource(R.drawable.placeholder_photo);
                    imageView.setTag(poi);
                    ParseObject moto = null;
                    // Each linked record is obtained with fetchIfNeeded, which returns it with its
                    // data loaded. A ParseException at any step abandons the remaining text setup
                    // for this ad.
                    if(poi.getParseObject("moto") != null){
                        try{
                            moto = poi.getParseObject("moto").fetchIfNeeded();
                            if(moto.getNumber("precio") != null){
                                // The price is the stored Number appended after a dollar sign. A
                                // missing price hides the line instead of showing it empty.
                                priceTextView.setText("$"+moto.getNumber("precio"));
                                priceTextView.setVisibility(View.VISIBLE);
                            }else{
                                priceTextView.setVisibility(View.GONE);
                            }

                            String description = "";
                            if(moto.getParseObject("modelo") != null){
                                ParseObject modeloData = moto.getParseObject("modelo").fetchIfNeeded();
                                // The description is "model - brand", and a blank model name is
                                // left out so that only the brand shows. For example, model "X"
                                // and brand "Y" give "X - Y".
                                if(modeloData.getString("nombre")!= null && !modeloData.getString("nombre").trim().isEmpty()){
                                    description = modeloData.getString("nombre")+" - ";
                                }
                                if(modeloData.getParseObject("marca") != null){
                                    ParseObject marcaData = modeloData.getParseObject("marca").fetchIfNeeded();
                                    if(marcaData.getString("nombre")!= null && !marcaData.getString("nombre").trim().isEmpty()){
                                        description += marcaData.getString("nombre");
                                    }
                                }
                            }

                            descriptionTextView.setText(description);
                        }catch (ParseException e){
                            e.printStackTrace();
                        }
                    }
                    // The attachments relation is read with a synchronous find. Only the first
                    // attachment's url field is used, appended to a fixed storage prefix.
                    if(poi.getRelation("adjunto") != null){
                        try{
                            List<ParseObject> adjuntos = poi.getRelation("adjunto").getQuery().find();

                            // Only load an image when the ad has at least one attachment
                            if(adjuntos != null && !adjuntos.isEmpty()){
                                String url = "https://storage.example/media/"+adjuntos.get(0).getString("url");

                                // loadImage takes no target view, so mDisplayImageOptions and
                                // mImageLoadingListener do not apply here. The callback stores the
                                // bitmap in mapMarkersLogo under the ad's object id, and sets it
                                // itself only while the holder still shows this ad.
                                mImageLoader.loadImage(url, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        AyudaMotosApplication.mapMarkersLogo.put(poi.getObjectId(), loadedImage);
                                        if (imageView.getTag() == poi)
                                            imageView.setImageBitmap(loadedImage);
                                    }
                                });
                            }
                        }catch(ParseException e){
                            Log.d("score", "Error: " + e.getMessage());
                        }

                    }


                    break;
                default:
                    break;
            }

        }

        /**
         * Interface definition for a callback to be invoked when an item in this
         * RecyclerView has been clicked.
         */
        public interface OnItemClickListener
        {
            /**
             * Callback method to be invoked when an item in this RecyclerView has been clicked.
             * @param view The itemView within the RecyclerView that was clicked
             * @param position The position of the view in the adapter
             * @param id The Adapter's item id that represents this position
             * @param type The Adapter's item type
             */
            public void onItemClick(View view, int position, long id, int type);
        }
    }
}
