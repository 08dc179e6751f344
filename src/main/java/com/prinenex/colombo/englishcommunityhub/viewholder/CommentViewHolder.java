/*
 * Holds the author and body text views of one comment row, looked up by id once per holder in the
 * constructor so an adapter can fill them on each bind.
 */
package com.prinenex.colombo.englishcommunityhub.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinenex.colombo.englishcommunityhub.R;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    public final TextView authorView;
    public final TextView bodyView;

    public CommentViewHolder(View itemView) {
        super(itemView);
        authorView = itemView.findViewById(R.id.comment_author);
        bodyView = itemView.findViewById(R.id.comment_body);
    }
}
