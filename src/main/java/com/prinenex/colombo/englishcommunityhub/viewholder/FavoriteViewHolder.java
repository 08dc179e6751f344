/*
 * Holds one favorites row in a RecyclerView, finding the title and URL text views once at creation
 * so bindToPost can refill them for each Favorite shown.
 */
package com.prinenex.colombo.englishcommunityhub.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinenex.colombo.englishcommunityhub.R;
import com.prinenex.colombo.englishcommunityhub.models.Favorite;

public class FavoriteViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView urlView;
    public LinearLayout details;


    public FavoriteViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.fav_name_list_TV);
        urlView = itemView.findViewById(R.id.fav_url_list_TV);
    }

    /**
     * A null title or URL leaves that text view blank.
     */
    public void bindToPost(Favorite favorite, View.OnClickListener star) {
        titleView.setText(favorite.title);
        urlView.setText(favorite.websiteUrl);
    }
}
