/*
 * Fills the navigation drawer: a header row at recycler position 0, then one row per category
 * (name and image). Recycler positions are therefore one ahead of category positions;
 * getCategoryPosition and getRecyclerPositionByCategory translate between the two.
 */
package co.elrarix.ayudamotos.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.elrarix.ayudamotos.ParseModel.CategoryModel;
import co.elrarix.ayudamotos.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Holds the category list by reference; changes to it show only after refill or another notify
 * call.
 */
public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CATEGORY = 1;

    private List<CategoryModel> mCategoryList;
    private CategoryViewHolder.OnItemClickListener mListener;
    /**
     * Recycler position of the highlighted row; it is NO_POSITION until setSelected first runs, so
     * no row starts selected.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Transparent placeholders for loading, empty and failed images keep a recycled row from
     * showing another row's icon. Images are cached in memory only.
     */
    private DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(android.R.color.transparent)
            .showImageForEmptyUri(android.R.color.transparent)
            .showImageOnFail(android.R.color.transparent)
            .cacheInMemory(true)
            .build();

    public DrawerAdapter(List<CategoryModel> categoryList, CategoryViewHolder.OnItemClickListener listener) {
        mCategoryList = categoryList;
        mListener = listener;
    }

    /**
     * The new listener reaches only holders created afterwards; holders that already exist keep
     * the listener they were built with.
     */
    public void refill(List<CategoryModel> categoryList, CategoryViewHolder.OnItemClickListener listener) {
        mCategoryList = categoryList;
        mListener = listener;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still gives a count of 1.
        return mCategoryList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CATEGORY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.drawer_header, parent, false));
        }
        return new CategoryViewHolder(inflater.inflate(R.layout.drawer_item, parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof CategoryViewHolder) {
            CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
            // Minus one because recycler position 0 is the header: position 3 shows category 2.
            CategoryModel category = mCategoryList.get(position - 1);
            holder.mNameTextView.setText(category.getName());
            // Fixed entries carry a drawable:// uri; downloaded categories a file name on the
            // media server.
            String image = category.getImage();
            // A null image reaches the loader unchanged and shows the transparent empty-uri
            // placeholder.
            if (image != null && !image.startsWith("drawable://")) {
                image = "https://media.example/files/" + image;
            }
            mImageLoader.displayImage(image, holder.mIconImageView, mDisplayImageOptions);
            // Selection is applied again on every bind so a recycled row doesn't keep another
            // row's highlight.
            holder.itemView.setSelected(position == mSelectedPosition);
        }
    }

    /** The contact entry routes as position 15 wherever it stands (offline it follows the fixed four). */
    public int getCategoryPosition(int recyclerPosition) {
        // Matches the fixed entry by objectId, not by index. If contact sits at recycler position
        // 5 (list index 4), this returns 15 instead of 4; every other row returns its list index.
        if ("CONTACT_VIEW".equals(mCategoryList.get(recyclerPosition - 1).getObjectId())) return 15;
        return recyclerPosition - 1;
    }

    public int getRecyclerPositionByCategory(int categoryPosition) {
        // For ordinary rows this undoes getCategoryPosition: category 0 is recycler row 1.
        return categoryPosition + 1;
    }

    public void setSelected(int recyclerPosition) {
        int previous = mSelectedPosition;
        mSelectedPosition = recyclerPosition;
        // Both the old and the new row are rebound so the old one drops its highlight.
        notifyItemChanged(previous);
        notifyItemChanged(recyclerPosition);
    }

    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static final class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public interface OnItemClickListener {
            void onItemClick(View view, int position, long id, int viewType);
        }

        private TextView mNameTextView;
        private ImageView mIconImageView;
        private OnItemClickListener mListener;

        public CategoryViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            mListener = listener;
            mNameTextView = (TextView) itemView.findViewById(R.id.drawer_item_name);
            mIconImageView = (ImageView) itemView.findViewById(R.id.drawer_item_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION is reported while the row is being removed or right after the data
            // changed; clicks in that window are ignored.
            if (position != RecyclerView.NO_POSITION) {
                // The position counts the header row. The id is RecyclerView.NO_ID because the
                // adapter doesn't turn on stable ids.
                mListener.onItemClick(view, position, getItemId(), getItemViewType());
            }
        }
    }
}
