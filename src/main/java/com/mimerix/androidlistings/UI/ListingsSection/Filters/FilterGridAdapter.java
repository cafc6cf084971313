/*
 * Binds an array of MenuDataObject to grid cells. A selected item shows white text on the mode's
 * highlight color, and any other item shows plain text on a clear background. The adapter never
 * changes selection itself: a tap only reports the adapter position and this grid's id to the
 * registered ClickListener. The listener flips the flag and calls notifyItemChanged, so
 * onBindViewHolder repaints the cell.
 */
package com.mimerix.androidlistings.UI.ListingsSection.Filters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerix.androidlistings.Objects.MenuDataObject;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.Utilities.Constant;
import com.mimerix.androidlistings.Utilities.MyApp;

public class FilterGridAdapter extends RecyclerView.Adapter<FilterGridAdapter.ViewHolder> {

    /**
     * Kept by reference, so flag changes the host makes through the same array show up on the next
     * bind.
     */
    private MenuDataObject[] listItems;
    private ClickListener clickListener;
    private Context context;
    private int mode;                   // 0=resale, 1=rental
    private int id;                     // use to figure out which grid this is


    /**
     * sellMode picks the colors, and listId is sent back in every click callback.
     */
    public FilterGridAdapter(MenuDataObject[] data, int sellMode, int listId, Context ctx) {
        listItems = data;
        context = ctx;
        mode = sellMode;
        id = listId;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View view = LayoutInflater.from( parent.getContext() )
                .inflate( R.layout.filter_grid_item, parent, false );
        return new ViewHolder( view );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MenuDataObject item = listItems[ position ];

        holder.titleTextView.setText( item.title );

        // Set background colors
        if( mode == Constant.MODE_RESALE ) {
            holder.bottomDivider.setBackgroundColor( MyApp.getContext().getResources().getColor( R.color.colorResaleBackground ) );
            holder.rightDivider.setBackgroundColor( MyApp.getContext().getResources().getColor( R.color.colorResaleBackground ) );
        }
        else {
            holder.bottomDivider.setBackgroundColor( MyApp.getContext().getResources().getColor( R.color.colorRentalBackground ) );
            holder.rightDivider.setBackgroundColor( MyApp.getContext().getResources().getColor( R.color.colorRentalBackground ) );
        }

        // Use items visual property to show if its selected
        if( item.selected == true ) {
            holder.titleTextView.setTextColor( MyApp.getContext().getResources().getColor( R.color.colorWhite ) );
            if( mode == Constant.MODE_RESALE ) {
                holder.titleTextView.setBackgroundColor(MyApp.getContext().getResources().getColor(R.color.colorResaleHighlight));
            }
            else {
                holder.titleTextView.setBackgroundColor(MyApp.getContext().getResources().getColor(R.color.colorRentalHighlight));
            }
        }
        else {
            holder.titleTextView.setTextColor(MyApp.getContext().getResources().getColor(R.color.colorMainTextColor));
            holder.titleTextView.setBackgroundColor( MyApp.getContext().getResources().getColor( R.color.colorClear) );
        }
    }

    @Override
    public int getItemCount() {
        // One cell for each element of the array given to the constructor.
        return listItems.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleTextView;
        public View bottomDivider;
        public View rightDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole cell is clickable, not only the title.
            itemView.setOnClickListener( this );
            titleTextView = (TextView) itemView.findViewById( R.id.titleTextView );
            bottomDivider = itemView.findViewById( R.id.bottomDivider );
            rightDivider = itemView.findViewById( R.id.rightDivider );
        }


        @Override
        public void onClick(View v) {
            // Reports the holder's current adapter position; setOnItemClickListener must be called
            // before the first tap, since clickListener starts out null.
            clickListener.onGridItemClick( getAdapterPosition(), id );
        }
    }

    /**
     * Implemented by the host activity, which uses id to pick the matching grid.
     */
    public interface ClickListener {
        void onGridItemClick(int position, int id);
    }

    public void setOnItemClickListener( ClickListener clickListener ) {
        this.clickListener = clickListener;
    }
}
