/*
 * Feeds a RecyclerView from a mixed list of accounts, publications and two error markers.
 * getItemViewType maps each element's runtime type to a number (0 account header, 1 publication
 * card, 2 no accounts, 3 no projects), and both onCreateViewHolder and onBindViewHolder switch on
 * that number. The constructor injects its services through the application graph. Tapping a card
 * saves the chosen publication and the current orientation, sets the entitlement project and opens
 * the collection screen. Each card holder listens to its publication's logo-changed signal and
 * loads the logo through Glide with an edge-auth header, ignoring updates for publications it no
 * longer shows.
 */
package com.adobe.symposium2017.preflightview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.preflight.MasterAccount;
import com.adobe.symposium2017.model.preflight.PreflightPublication;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.List;

import javax.inject.Inject;

/**
 * Handles the data that populates the RecyclerView.
 *
 * Accounts are displayed in a header view. Publications that are not "recent" also refresh their logos.
 */
public class PreflightProjectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Inject
    PreferencesService _preferencesService;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    EntitlementService _entitlementService;

    /**
     * The list is kept as passed, so a caller that changes it has to notify the adapter for
     * RecyclerView to stay consistent.
     */
    private List<Object> _items;
    /**
     * The Activity is used both to open the next screen and as Glide's context, which is why
     * loadLogo checks isDestroyed first.
     */
    private Activity _context;

    public PreflightProjectsAdapter(Activity context, List<Object> items) {
        this._context = context;
        this._items = items;
        // Injection runs in the constructor, so all four @Inject fields are set before any bind or
        // click handler uses them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 0 to 3, so the default branch is reached only if the two
        // switches stop agreeing on type numbers.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = new AccountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_project_header, parent, false));
                break;
            case 1:
                viewHolder = new PublicationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_project_card, parent, false));
                break;
            case 2:
            // Both error markers share one layout, and onBindViewHolder picks the message text.
            case 3:
                viewHolder = new ErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_project_error, parent, false));
                break;
            default:
                DpsLog.e(DpsLogCategory.PREFLIGHT, "Unknown view type for recycler view");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Object item = _items.get(position);

        // The type is worked out again from the item, so each cast below matches the holder that
        // onCreateViewHolder made for the same type.
        switch (getItemViewType(position)) {
            case 0:
                AccountViewHolder accountViewHolder = (AccountViewHolder) holder;
                MasterAccount account = (MasterAccount) item;
                accountViewHolder.accountView.setText(account.getTitle());
                break;
            case 1:
                PublicationViewHolder publicationViewHolder = (PublicationViewHolder) holder;
                final PreflightPublication publication = (PreflightPublication) item;

                publicationViewHolder.nameView.setText(publication.getTitle());

                // A new listener is set on every bind, replacing the one left by the holder's
                // previous item, so a tap always acts on the publication the card shows now.
                publicationViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainApplication.setPublication(publication.getEdsPublication());
                        // The orientation is read here and again for navigation, both at tap time
                        // rather than at bind time.
                        _preferencesService.setString("PreflightOrientation", _deviceUtils.getCurrentOrientation().toString());
                        _preferencesService.setString("PreflightPublication", publication.getId());
                        _entitlementService.setProjectId(publication.getId());
                        PreflightNavigator.goToCollectionActivity(
                            _context,
                            publication.getId(),
                            _deviceUtils.getCurrentOrientation().toString());
                    }
                });

                // setPublication moves the logo listener from any earlier publication to this one
                // before refreshLogo is called below, so the handler is already subscribed when
                // the refresh starts.
                publicationViewHolder.setPublication(publication);

                if (!publication.isRecent()) {
                    publication.refreshLogo();
                }

                break;
            case 2:
                ErrorViewHolder errorViewHolder = (ErrorViewHolder) holder;
                errorViewHolder.descriptionView.setText(R.string.preflight_error_no_accounts);
                break;
            case 3:
                ErrorViewHolder projectErrorViewHolder = (ErrorViewHolder) holder;
                projectErrorViewHolder.descriptionView.setText(R.string.preflight_error_no_projects);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Starts at 0, so an object of unknown type is logged and then reported as an account
        // header.
        int itemType = 0;
        Object item = _items.get(position);

        if (item instanceof MasterAccount) {
            itemType = 0;
        } else if (item instanceof PreflightPublication) {
            itemType = 1;
        } else if (item instanceof NoAccountsError) {
            itemType = 2;
        } else if (item instanceof NoProjectsError) {
            itemType = 3;
        } else {
            DpsLog.e(DpsLogCategory.PREFLIGHT, "Unknown object in recycler view");
        }

        return itemType;
    }

    // --- ViewHolders ---

    /**
     * Holder for the account header row.
     */
    private static class AccountViewHolder extends RecyclerView.ViewHolder {
        public TextView accountView;

        public AccountViewHolder(View itemView) {
            super(itemView);

            accountView = (TextView) itemView.findViewById(R.id.account_name);
        }
    }

    /**
     * Holder for a publication/project card.
     */
    private class PublicationViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView logoView;
        /**
         * The publication this holder shows now, which the logo handler compares against to drop
         * updates for items the holder has moved off.
         */
        private PreflightPublication _publication;

        /**
         * The signal may dispatch on any thread, so the handler captures the current publication
         * and posts the work to the UI thread. It loads only if the holder still shows that same
         * publication. For example, if a holder moves from publication A to B before the post
         * runs, _publication is B, the check against A fails, and A's logo is not loaded into B's
         * card.
         */
        private Signal.Handler<String> _logoChangedHandler = new Signal.Handler<String>() {
            @Override
            public void onDispatch(String logoUrl) {
                // A null URL is ignored, which leaves whatever image is already in the view.
                if (logoUrl != null) {
                    final PreflightPublication publicationAtRequestTime = _publication;

                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The check compares references, and it tests the URL again because it
                            // may have changed between dispatch and this run.
                            if (_publication == publicationAtRequestTime && _publication.getLogoUrl() != null) {
                                loadLogo();
                            }
                        }
                    });
                }
            }
        };

        public PublicationViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.project_name);
            logoView = (ImageView) itemView.findViewById(R.id.project_logo);
        }

        private void setPublication(final PreflightPublication publication) {
            // Unsubscribing from the previous publication stops a recycled holder from reacting to
            // an item it no longer displays.
            if (_publication != null) {
                _publication.getLogoChangedSignal().remove(_logoChangedHandler);
            }

            _publication = publication;

            _publication.getLogoChangedSignal().add(_logoChangedHandler);

            // The placeholder is set first so a recycled card never shows the previous
            // publication's logo while a new one loads.
            logoView.setImageResource(R.drawable.preflight_placeholder);

            if (_publication.getLogoUrl() != null) {
                loadLogo();
            } else {
                // Clearing cancels any pending Glide load into this view, so an earlier request
                // cannot replace the placeholder later.
                Glide.clear(logoView);
            }
        }

        private void loadLogo() {
            // Glide.with refuses a destroyed Activity, so the load is skipped when the screen has
            // already gone.
            if (!_context.isDestroyed()) {
                // The edge-auth token goes as an HTTP header on the logo request rather than in
                // the URL.
                GlideUrl glideUrl = new GlideUrl(_publication.getLogoUrl(), new LazyHeaders.Builder()
                    .addHeader("x-dps-edgeauth-token", _publication.getLogoEdgeAuthToken()).build()
                );

                // DiskCacheStrategy.SOURCE caches the downloaded original on disk, fitCenter
                // scales it to fit inside the view, and the placeholder shows until it fades in.
                Glide.with(_context).load(glideUrl).fitCenter().animate(R.anim.abc_fade_in).placeholder(R.drawable.preflight_placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(logoView);
            }
        }
    }

    /**
     * Holder for displaying error messages in the projects list (no accounts, no projects).
     */
    private static class ErrorViewHolder extends RecyclerView.ViewHolder {
        public TextView descriptionView;

        public ErrorViewHolder(View itemView) {
            super(itemView);
            descriptionView = (TextView) itemView.findViewById(R.id.error_description);
            // LinkMovementMethod makes any links in the error text respond to taps.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Empty placeholder class marking a "no accounts" entry in the list.
     */
    static class NoAccountsError {
    }

    /**
     * Empty placeholder class marking a "no projects" entry in the list.
     */
    static class NoProjectsError {
    }

}
