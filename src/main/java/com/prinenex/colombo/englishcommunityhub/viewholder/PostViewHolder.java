/*
 * Holds one post row in a RecyclerView: the constructor looks up each child view once and keeps
 * the row's Context, and bindToPost fills them from a Post each time the row is reused. The public
 * views can also be changed from outside, while the private ones change only through bindToPost.
 */
package com.prinenex.colombo.englishcommunityhub.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinenex.colombo.englishcommunityhub.R;
import com.prinenex.colombo.englishcommunityhub.helpers.IconicsHelper;
import com.prinenex.colombo.englishcommunityhub.models.Post;

public class PostViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final TextView authorView;
    public final TextView urlView;
    public final ImageView starView;
    public final ImageView photo;
    public final ImageView mCategoryIV;
    private final TextView numStarsView;
    private final TextView bodyView;
    private final LinearLayout mStarLayout;
    public final RelativeLayout mainLayout;

    private final Context context;

    public PostViewHolder(View itemView) {
        super(itemView);
        // Kept because IconicsHelper needs it to build the category icon in bindToPost.
        context = itemView.getContext();
        mainLayout = itemView.findViewById(R.id.post_main_LL);
        titleView = itemView.findViewById(R.id.post_title);
        authorView = itemView.findViewById(R.id.post_author);
        urlView = itemView.findViewById(R.id.post_url);
        starView = itemView.findViewById(R.id.star);
        mCategoryIV = itemView.findViewById(R.id.post_category_IV);
        photo = itemView.findViewById(R.id.post_author_photo);
        numStarsView = itemView.findViewById(R.id.post_num_stars);
        bodyView = itemView.findViewById(R.id.post_body);
        mStarLayout = itemView.findViewById(R.id.star_layout);
    }

    public void bindToPost(Post post, View.OnClickListener star) {
        titleView.setText(post.title);
        authorView.setText(post.author);
        urlView.setText(post.websiteUrl);
        // starCount is an int, so it is turned into text first; passing the int to setText would
        // make it look up a string resource id.
        numStarsView.setText(String.valueOf(post.starCount));
        bodyView.setText(post.body);
        mCategoryIV.setImageDrawable(IconicsHelper.getCategoryIcon(context, post.category, 60));
        // The listener goes on the whole star layout, so taps on the count as well as the star
        // image reach it.
        mStarLayout.setOnClickListener(star);
    }
}
