/*
 * Lists the signed-in user's favorites from user-favorites/<uid> with a FirebaseUI adapter.
 * Tapping a row opens its URL in WebViewActivity and closes the dialog. A long press asks for
 * confirmation and then deletes that entry through BaseActivity.deleteFavorite. The adapter is
 * built in onResume and cleaned up in onPause. The database reference comes from the host in
 * onCreateView, so the host must be a BaseActivity.
 */
package com.prinenex.colombo.englishcommunityhub.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.prinenex.colombo.englishcommunityhub.BaseActivity;
import com.prinenex.colombo.englishcommunityhub.R;
import com.prinenex.colombo.englishcommunityhub.WebViewActivity;
import com.prinenex.colombo.englishcommunityhub.models.Favorite;
import com.prinenex.colombo.englishcommunityhub.viewholder.FavoriteViewHolder;

public class FavsDialogFragment extends AppCompatDialogFragment {

    private static final String TAG = FavsDialogFragment.class.getSimpleName();
    private DatabaseReference mDatabase;
    private RecyclerView favoritesRecyclerView;
    private FirebaseRecyclerAdapter favoritesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, 0);
        // Shown on every creation of the fragment, including recreation after a configuration
        // change.
        Toast.makeText(getActivity(), "Long-click to delete a favorite.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_favorites_list, container);
        // The host activity supplies the shared database reference; it is used in onResume, so it
        // must be set here first.
        mDatabase = ((BaseActivity) getActivity()).getDatabaseRef();
        favoritesRecyclerView = view.findViewById(R.id.favorites_recycler);
        return view;
    }

    @Override
    public void onResume() {
        // The adapter is rebuilt on every resume, so the list is queried again whenever the dialog
        // returns to the foreground; onPause cleans up the previous one.
        super.onResume();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // Reverse layout with stack-from-end puts the adapter's last child at the top, so later
        // keys show first.
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        favoritesRecyclerView.setLayoutManager(manager);
        // Set up FirebaseRecyclerAdapter with the user's favorites
        DatabaseReference favoritesQuery = mDatabase.child("user-favorites")
                .child(((BaseActivity) getActivity()).getUid());
        // Maps each child under the user's favorites node to a Favorite and inflates item_favorite
        // into a FavoriteViewHolder.
        favoritesAdapter = new FirebaseRecyclerAdapter<Favorite, FavoriteViewHolder>(Favorite.class, R.layout.item_favorite,
                FavoriteViewHolder.class, favoritesQuery) {
            @Override
            protected void populateViewHolder(final FavoriteViewHolder holder, Favorite favorite, int position) {
                // The child's own database key for this row, captured so a long press can target
                // exactly this favorite.
                final String postKey = getRef(position).getKey();

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The URL is taken from the row's displayed text and both stored in
                        // WebViewActivity's static field and passed as the extra_url extra.
                        WebViewActivity.newFavUrl = holder.urlView.getText().toString();
                        startActivity(new Intent(getActivity().getApplicationContext(), WebViewActivity.class).putExtra("extra_url", holder.urlView.getText().toString()));
                        dismiss();
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Rebuilds the path user-favorites/<uid>/<key> for the pressed row and
                        // passes it to the confirmation dialog.
                        showLongPressFavoriteDialog(mDatabase.child("user-favorites").child(((BaseActivity) getActivity()).getUid()).child(postKey));
                        // Consumed, so releasing the press does not also open the row.
                        return true;
                    }
                });
                holder.bindToPost(favorite, new View.OnClickListener() {
                    @Override
                    public void onClick(View starView) {
                        starView.getId();
                    }
                });
            }
        };
        // The new adapter replaces whatever the previous resume had attached.
        favoritesRecyclerView.setAdapter(favoritesAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The next resume builds a new adapter, so this one stops listening.
        favoritesAdapter.cleanup();
    }

    public void showLongPressFavoriteDialog(final DatabaseReference databaseReference) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete favorite?");
        builder.setMessage("Press OK to confirm.");

        // Deletion happens only on OK; dismissing the dialog any other way leaves the favorite in
        // place.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseActivity) getActivity()).deleteFavorite(databaseReference);
                // The toast appears right after deleteFavorite is called, without waiting for the
                // database to confirm.
                Toast.makeText(getActivity(), "Favorite deleted", Toast.LENGTH_SHORT).show();
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes only the confirmation, leaving the favorites list open.
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
