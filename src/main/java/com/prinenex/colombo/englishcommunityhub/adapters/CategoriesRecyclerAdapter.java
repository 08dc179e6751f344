/*
 * Shows a list of category names in a RecyclerView. Each row is inflated from item_row_category
 * and shows the name plus an icon that IconicsHelper picks by that name. Rows only appear through
 * add, which inserts into the backing list and notifies just that index. A click on a row goes
 * from its holder back to the adapter's listener, and is dropped if no listener has been set.
 */
package com.prinenex.colombo.englishcommunityhub.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinenex.colombo.englishcommunityhub.R;
import com.prinenex.colombo.englishcommunityhub.helpers.IconicsHelper;

import java.util.ArrayList;
import java.util.List;

public class CategoriesRecyclerAdapter extends RecyclerView.Adapter<CategoriesRecyclerAdapter.ItemHolder> {
    /**
     * Backing list for the rows; it starts empty in the constructor, so the list shows nothing
     * until add is called.
     */
    private List<String> itemsName;
    private LayoutInflater layoutInflater;
    private OnItemClickListener onItemClickListener;
    private Context context;

    public CategoriesRecyclerAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;

        itemsName = new ArrayList<>();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = layoutInflater.inflate(R.layout.item_row_category, parent, false);
        return new ItemHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // The single-argument setItemName is used here, so each bound row gets its icon looked up
        // from the name rather than from a resource id.
        holder.setItemName(itemsName.get(position));
    }

    @Override
    public int getItemCount() {
        return itemsName.size();
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * ArrayList.add accepts an index from 0 to size inclusive; anything else throws
     * IndexOutOfBoundsException before the adapter is notified.
     */
    public void add(int location, String name, int position) {
        itemsName.add(location, name);
        // Notifies only the inserted index, so RecyclerView shifts the following rows instead of
        // rebinding the whole list.
        notifyItemInserted(location);
    }

    public void add(int location, String name) {
        itemsName.add(location, name);
        notifyItemInserted(location);
    }

    public interface OnItemClickListener {
        void onItemClick(ItemHolder item, int position);
    }

    /**
     * Non-static inner class, so setItemName can reach the adapter's context for the icon lookup.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textItemName;
        private CategoriesRecyclerAdapter parent;
        ImageView imageView;

        public ItemHolder(View itemView, CategoriesRecyclerAdapter parent) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.parent = parent;
            textItemName = itemView.findViewById(R.id.categoryTV);
            imageView = itemView.findViewById(R.id.imageView);
        }

        public void setItemName(CharSequence name, int id) {
            textItemName.setText(name);
            imageView.setImageResource(id);
        }

        public void setItemName(CharSequence name) {
            textItemName.setText(name);
            // The category icon is resolved from the name's text with size argument 60, so the
            // same name always produces the same icon request.
            Drawable drawable = IconicsHelper.getCategoryIcon(context, name.toString(), 60);
            imageView.setImageDrawable(drawable);
        }

        public CharSequence getItemName() {
            return textItemName.getText();
        }

        @Override
        public void onClick(View v) {
            // The listener is fetched at click time, so one set after the rows were created still
            // receives clicks.
            final OnItemClickListener listener = parent.getOnItemClickListener();
            if (listener != null) {
                // The holder and its current position in the list are handed to the listener.
                listener.onItemClick(this, getPosition());
            }
        }
    }

}
