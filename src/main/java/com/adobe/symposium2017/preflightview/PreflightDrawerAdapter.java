package com.adobe.symposium2017.preflightview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.utils.UriUtils;

import java.util.List;

/**
 * Rows are a profile row at position 0, one menu row per dataset entry, and a legal row last.
 * Example: three options give five rows, where positions 1 to 3 show entries 0 to 2.
 */
public class PreflightDrawerAdapter extends RecyclerView.Adapter<PreflightDrawerAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView _textView;
        public ViewHolder(View v) {
            super(v);
            _textView = (TextView) v.findViewById(R.id.option_text);
        }
    }

    /**
     * This extends ViewHolder so onBindViewHolder can take one holder type and cast it for the
     * profile row.
     */
    public static class ProfileViewHolder extends ViewHolder {
        public final ImageView _profilePic;
        public final TextView _profileName;
        public final TextView _profileEmail;
        public ProfileViewHolder(View v) {
            super(v);
            _profilePic = (ImageView)v.findViewById(R.id.drawer_profile_picture);
            _profileName = (TextView)v.findViewById(R.id.drawer_profile_name);
            _profileEmail = (TextView)v.findViewById(R.id.drawer_profile_email);
        }
    }

    private final List<Pair<String,Uri>> _dataset;
    private final Context _context;

    // Provide a suitable constructor (depends on the kind of dataset)
    public PreflightDrawerAdapter(List<Pair<String,Uri>> dataset, Context context) {
        _dataset = dataset;
        _context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PreflightDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id returned by getItemViewType, so it is inflated
        // directly.
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(viewType, parent, false);

        ViewHolder vh;

        // profile item
        if (viewType == R.layout.drawer_preflight_profile_item) {
            // The holder wraps this inner layout, not the inflated root, so itemView and its click
            // listener belong to the inner layout.
            LinearLayout profileLayout = (LinearLayout)v.findViewById(R.id.drawer_profile_layout);
            vh = new ProfileViewHolder(profileLayout);
        }

        // standard info item
        else {
            RelativeLayout infoLayout = (RelativeLayout)v.findViewById(R.id.option_layout);
            vh = new ViewHolder(infoLayout);
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // The count is never below 2. With an empty dataset, the profile row is at 0 and the legal
        // row at 1, and no menu rows appear.
        if (position == 0) {
            return R.layout.drawer_preflight_profile_item;
        }
        else if (position == (getItemCount()-1)){
            return R.layout.drawer_preflight_legal_item;
        }
        else return R.layout.drawer_preflight_menu_item;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Get the view type at this position
        final int type = getItemViewType(position);

        // profile item
        if (type == R.layout.drawer_preflight_profile_item) {
            // The cast holds because onCreateViewHolder builds a ProfileViewHolder for this same
            // view type.
            ProfileViewHolder pvh = (ProfileViewHolder)holder;

            // get user info
            AdobeAuthUserProfile userProfile = AdobeAuthManager.sharedAuthManager().getUserProfile();
            pvh._profileName.setText(userProfile.getDisplayName());
            pvh._profileEmail.setText(userProfile.getEmail());

            // setup a click listener for the item
            pvh.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PreflightNavigator.goToProfileActivity((Activity)_context);
                }
            });

            updateProfilePicture();
        }

        // legal item
        else if (type == R.layout.drawer_preflight_legal_item) {
            // do nothing
        }

        // regular drawer item
        else if (type == R.layout.drawer_preflight_menu_item) {

            // Set the text to show
            holder._textView.setText(_dataset.get(position-1).first);

            // setup a click listener for the item
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Uri is looked up at tap time using the position captured at bind.
                    // position-1 skips the profile row.
                    UriUtils.handleUri(null,
                            null,
                            _dataset.get(position-1).second,
                            false);
                }
            });
        }
    }

    // Return the size of dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The dataset plus the profile item and the legal item
        return _dataset.size() + 2;
    }

    // Update the user's profile picture (currently does nothing).
    private void updateProfilePicture() {
    }
}
