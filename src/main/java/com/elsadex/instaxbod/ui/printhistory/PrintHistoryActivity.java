/*
 * Shows the saved print history as a three-column grid of thumbnails and opens a preview when one
 * is tapped. loadHistoryList reads the history on a worker thread and deletes rows whose image
 * file is gone. Back on the main thread it refills printHistoryList, logs per-type counts, and
 * runs a callback that builds a new PrintHistoryAdapter over that same list. FlagEvent messages
 * from EventBus cause reloads from onCreate to onDestroy, and ConnectionEvent messages only
 * between onResume and onPause. A tap blocks further taps until the next onResume.
 */
package com.elsadex.instaxbod.ui.printhistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.components.DialogHelper;
import com.elsadex.instaxbod.components.WeldevikCardView;
import com.elsadex.instaxbod.ui.BaseActivity;
import com.elsadex.instaxminiLink.R;

import analytics3.AnalyticsLogger;
import analytics4.ScreenTracker;
import app.event.ConnectionEvent;
import app.event.EventBus;
import app.event.FlagEvent;
import app.history.entity.WeldevikAirVideoEntity;
import app.history.entity.PrintHistory;
import app.history.entity.PrintHistoryEntitiesModel;
import app.image.ErrorCode;
import app.image.Region2;
import app.image.VideoStatus;
import app.image.ViewExtensions;
import printer.PrinterType;
import app.res2.ResourceIds;
import app.upload.ImageUploader;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PrintHistoryActivity extends BaseActivity {

    /**
     * Entry point for other screens, reached as PrintHistoryActivity.COMPANION.start(context).
     */
    public static final Companion COMPANION = new Companion(null);

    /**
     * The one list instance handed to every PrintHistoryAdapter; loadHistoryList replaces its
     * contents in place instead of assigning a new list, so the adapter always reads the latest
     * data.
     */
    private ArrayList<PrintHistoryEntitiesModel> printHistoryList = new ArrayList<>();
    /**
     * Per-type tallies that updateCounts recomputes from scratch after every load; they are only
     * used for the analytics call and the log line.
     */
    private int noneCount;
    private int downloadedCount;
    private int airVideoCount;
    /**
     * Subscription to FlagEvent reloads, made in onCreate and disposed only in onDestroy.
     */
    private Disposable createSubscription;
    /**
     * Subscription to ConnectionEvent reloads, made anew in each onResume and disposed in onPause;
     * without the dispose, every resume would add another live subscriber.
     */
    private Disposable resumeSubscription;
    private PrintHistoryAdapter adapter;
    /**
     * Set false by the first tap handled in initAdapter's listener and set back to true only in
     * onResume, so double taps cannot open two previews.
     */
    private boolean clickEnabled = true;
    /**
     * Caches results of findViewById by id for findViewCached.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public static final class Companion {
        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Starts the activity with a plain Intent that carries no extras; the screen loads its
         * data itself.
         */
        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, PrintHistoryActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * Grid adapter over printHistoryList that shows one card per entry, with badges that depend on
     * the entry's image type and upload flags.
     */
    public static final class PrintHistoryAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
        private final ArrayList<PrintHistoryEntitiesModel> printHistoryList;
        private final OnItemClickListener callback;

        public interface OnItemClickListener {
            void onItemClick(int position);
        }

        /**
         * Holds the card item view plus four ImageViews that onCreateViewHolder builds in code, so
         * that bindItem and openPreviewWithTransition can reach the badges without looking them up
         * again.
         */
        public static final class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            private final View mainItemView;
            private final ImageView imgView;
            private final ImageView downloadedIcon;
            private final ImageView notUploadedIcon;
            private final ImageView videoOverlayIcon;

            public ViewHolder(View mainItemView, ImageView imgView, ImageView downloadedIcon, ImageView notUploadedIcon, ImageView videoOverlayIcon) {
                super(mainItemView);
                Intrinsics.checkNotNullParameter(mainItemView, "mainItemView");
                Intrinsics.checkNotNullParameter(imgView, "imgView");
                Intrinsics.checkNotNullParameter(downloadedIcon, "downloadedIcon");
                Intrinsics.checkNotNullParameter(notUploadedIcon, "notUploadedIcon");
                Intrinsics.checkNotNullParameter(videoOverlayIcon, "videoOverlayIcon");
                this.mainItemView = mainItemView;
                this.imgView = imgView;
                this.downloadedIcon = downloadedIcon;
                this.notUploadedIcon = notUploadedIcon;
                this.videoOverlayIcon = videoOverlayIcon;
            }

            public final ImageView getDownloadedIcon() {
                return downloadedIcon;
            }

            public final ImageView getImgView() {
                return imgView;
            }

            public final View getMainItemView() {
                return mainItemView;
            }

            public final ImageView getNotUploadedIcon() {
                return notUploadedIcon;
            }

            public final ImageView getVideoOverlayIcon() {
                return videoOverlayIcon;
            }

        }

        /**
         * Keeps the caller's list by reference, so changes the activity makes to printHistoryList
         * show up through getItemCount and bindItem.
         */
        public PrintHistoryAdapter(ArrayList<PrintHistoryEntitiesModel> printHistoryList, OnItemClickListener callback) {
            Intrinsics.checkNotNullParameter(printHistoryList, "printHistoryList");
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.printHistoryList = printHistoryList;
            this.callback = callback;
        }

        @Override
        public int getItemCount() {
            return printHistoryList.size();
        }

        /**
         * Each position gets its own view type, so RecyclerView only gives a holder to the
         * position it was first created for. Badge visibility that bindItem sets for one entry is
         * therefore never carried over to a different index.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * The click listener, image load and badge changes all happen inside the
         * ViewExtensions.onGlobalLayoutOnce callback on the item view, not at once during binding.
         */
        public void bindItem(ViewHolder holder, int position) {
            ViewExtensions.INSTANCE.onGlobalLayoutOnce(holder.getMainItemView(), new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // The listener captures the position passed at bind time, so the callback
                    // receives that index into printHistoryList.
                    holder.getMainItemView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View it1) {
                            PrintHistoryAdapter.this.getCallback().onItemClick(position);
                        }
                    });
                    // Loads the file path stored in the history row into the card image with a 500
                    // ms cross-fade.
                    Glide.with(holder.getImgView())
                            .load(printHistoryList.get(position).getPrintHistory().getImagePath())
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .into(holder.getImgView());
                    // Entries that are neither air video nor downloaded get no badges at all. For
                    // example, a NONE entry hides the downloaded, video and not-uploaded icons and
                    // returns here.
                    if (printHistoryList.get(position).getPrintHistory().getImageType() != VideoStatus.WELDEVIK_AIR_VIDEO.getCode() && printHistoryList.get(position).getPrintHistory().getImageType() != VideoStatus.DOWNLOADED.getCode()) {
                        holder.getDownloadedIcon().setVisibility(View.GONE);
                        holder.getVideoOverlayIcon().setVisibility(View.GONE);
                        holder.getNotUploadedIcon().setVisibility(View.GONE);
                        return Unit.INSTANCE;
                    }
                    // Air video entries keep this movie overlay; DOWNLOADED entries swap it right
                    // away for the downloaded icon.
                    ViewExtensions.INSTANCE.show(holder.getVideoOverlayIcon());
                    // The downloaded icon's VISIBLE state is what openPreviewWithTransition later
                    // checks to add it as a second shared element.
                    if (printHistoryList.get(position).getPrintHistory().getImageType() == VideoStatus.DOWNLOADED.getCode()) {
                        holder.getVideoOverlayIcon().setVisibility(View.GONE);
                        holder.getDownloadedIcon().setVisibility(View.VISIBLE);
                    }
                    // For both video types the not-uploaded badge shows unless the image and the
                    // video are both uploaded. These entries must therefore carry an
                    // WeldevikAirVideoEntity.
                    if (printHistoryList.get(position).getWeldevikAirVideoEntity().isImageUploaded() && printHistoryList.get(position).getWeldevikAirVideoEntity().isVideoUploaded()) {
                        return Unit.INSTANCE;
                    }
                    holder.getNotUploadedIcon().setVisibility(View.VISIBLE);
                    return Unit.INSTANCE;
                }
            });
        }

        @Override
        public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns this adapter's
            // ViewHolder.
            ViewHolder viewHolder = (ViewHolder) holder;
            bindItem(viewHolder, position);
        }

        /**
         * Builds each cell in code. The inflated layout supplies a WeldevikCardView, and the image
         * view plus three badge views are attached to it. All badges start invisible, and bindItem
         * decides which ones to show.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            View thumbItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_print_thumb, parent, false);
            // The placeholder drawable shows until Glide replaces it in bindItem.
            final ImageView imgView = new ImageView(parent.getContext());
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            imgView.setImageResource(R.drawable.place_holder);
            ViewExtensions viewExtensions = ViewExtensions.INSTANCE;
            final WeldevikCardView cardView = (WeldevikCardView) thumbItemView.findViewById(ResourceIds.weldevikCardView);
            // The transition name "photoCard" is read back in openPreviewWithTransition and used
            // as the shared element name for the card.
            viewExtensions.onGlobalLayoutOnce(cardView, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    ((WeldevikCardView) thumbItemView.findViewById(ResourceIds.weldevikCardView)).setTransitionName("photoCard");
                    ((WeldevikCardView) thumbItemView.findViewById(ResourceIds.weldevikCardView)).replaceWithView(imgView);
                    return Unit.INSTANCE;
                }
            });
            // The transition name "downloadIcon" lets this badge join the shared element
            // transition when it is visible.
            final ImageView downloadedIcon = new ImageView(parent.getContext());
            downloadedIcon.setImageResource(R.drawable.preview_download_thumb);
            downloadedIcon.setTransitionName("downloadIcon");
            viewExtensions.makeInvisible(downloadedIcon);
            ((WeldevikCardView) thumbItemView.findViewById(ResourceIds.weldevikCardView)).addOutlineView(downloadedIcon, 0.3636F, 0.0F);
            final ImageView notUploadedIcon = new ImageView(parent.getContext());
            notUploadedIcon.setImageResource(R.drawable.icon_status_not_upload);
            viewExtensions.makeInvisible(notUploadedIcon);
            ((WeldevikCardView) thumbItemView.findViewById(ResourceIds.weldevikCardView)).addOutlineView(notUploadedIcon, 0.2282F, -0.214F);
            final ImageView videoOverlayIcon = new ImageView(parent.getContext());
            videoOverlayIcon.setImageResource(R.drawable.icon_history_thumbnail_movie);
            viewExtensions.makeInvisible(videoOverlayIcon);
            // The movie overlay is added through addImageView only after the card's first layout,
            // unlike the two outline badges, which are added at once.
            final WeldevikCardView cardView2 = (WeldevikCardView) thumbItemView.findViewById(ResourceIds.weldevikCardView);
            viewExtensions.onGlobalLayoutOnce(cardView2, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    ((WeldevikCardView) thumbItemView.findViewById(ResourceIds.weldevikCardView)).addImageView(videoOverlayIcon, 0.3721F);
                    return Unit.INSTANCE;
                }
            });
            // The ViewHolder constructor rejects null views, so every holder has all four badge
            // views.
            return new ViewHolder(thumbItemView, imgView, downloadedIcon, notUploadedIcon, videoOverlayIcon);
        }

        public final OnItemClickListener getCallback() {
            return callback;
        }

    }

    /**
     * Looks up the id in viewCache first and falls back to findViewById.
     */
    @Override
    public View findViewCached(int id) {
        Map<Integer, View> map = viewCache;
        View view = map.get(id);
        if (view == null) {
            view = findViewById(id);
            // A null result is not cached, so a later call will search again.
            if (view != null) {
                map.put(id, view);
            }
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_history);

        new ScreenTracker().trackPrintHistory();
        setToolbarTitle(getString(R.string.title_print_history));

        // Three columns; the RecyclerView stays GONE until the first load has filled the list and
        // set the adapter, so an empty grid never shows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        ((RecyclerView) findViewCached(ResourceIds.recyclerView)).setLayoutManager(layoutManager);
        ((RecyclerView) findViewCached(ResourceIds.recyclerView)).setVisibility(View.GONE);

        // The first load uses isDelete false, so it is logged as a history view.
        loadHistoryList(false, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                PrintHistoryActivity.this.initAdapter();
                final RecyclerView recyclerView = (RecyclerView) findViewCached(ResourceIds.recyclerView);
                // The grid is made visible only after its next layout, once the new adapter has
                // laid out its items.
                ViewExtensions.INSTANCE.onGlobalLayoutOnce(recyclerView, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        recyclerView.setVisibility(View.VISIBLE);
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        });

        // Narrows the shared event stream to FlagEvent using the filter and then the mapper; the
        // order matters because the mapper casts without checking.
        Observable<FlagEvent> createOb = (Observable<FlagEvent>) EventBus.Companion.getPublisher()
                .filter(HistoryEventFilter.INSTANCE)
                .map(HistoryEventMapper.INSTANCE);
        // Delivery is moved to the main thread because the handler calls loadHistoryList, whose
        // result handling touches views.
        createSubscription = createOb.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FlagEvent>() {
                    @Override
                    public void accept(FlagEvent it) {
                        // A FlagEvent reload is logged as a delete event and replaces the adapter,
                        // but it does not change the grid's visibility.
                        PrintHistoryActivity.this.loadHistoryList(true, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                PrintHistoryActivity.this.initAdapter();
                                return Unit.INSTANCE;
                            }
                        });
                    }
                });
    }

    /**
     * Ends the FlagEvent subscription made in onCreate, so no reload runs after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (createSubscription != null) {
            createSubscription.dispose();
        }
    }

    /**
     * Stops ConnectionEvent reloads while the screen is not in the foreground; onResume subscribes
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (resumeSubscription != null) {
            resumeSubscription.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same filter-then-map pattern as in onCreate, but for ConnectionEvent; this reload is
        // logged as a view, not a delete.
        Observable<ConnectionEvent> resume = (Observable<ConnectionEvent>) EventBus.Companion.getPublisher()
                .filter(ConnectionEventFilter.INSTANCE)
                .map(ConnectionEventMapper.INSTANCE);
        resumeSubscription = resume.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ConnectionEvent>() {
                    @Override
                    public void accept(ConnectionEvent it) {
                        PrintHistoryActivity.this.loadHistoryList(false, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                PrintHistoryActivity.this.initAdapter();
                                return Unit.INSTANCE;
                            }
                        });
                    }
                });
        // Taps are enabled again here, so after returning from the preview or a dialog the grid
        // accepts a tap once more.
        clickEnabled = true;
    }

    /**
     * isDelete only selects which analytics event updateCounts logs. onLoaded runs on the main
     * thread after printHistoryList has been refilled.
     */
    private void loadHistoryList(boolean isDelete, Function0<Unit> onLoaded) {
        // Database and file checks run on a new plain thread for each call, off the main thread.
        new Thread() {
            @Override
            public void run() {
                List<PrintHistoryEntitiesModel> orderList = PrintHistoryActivity.this.getDb().printHistoryDao().getPrintHistory();
                ArrayList<PrintHistoryEntitiesModel> list = new ArrayList<>();
                // Example: if the query returns 5 rows and 2 of their image files are missing,
                // list ends with the 3 remaining rows in query order, and 2 deletePrint calls
                // remove the others from the database.
                int size = orderList.size();

                // Keep only entries whose image file still exists; drop the rest from the database
                for (int i = 0; i < size; ++i) {
                    File imgPath = new File(orderList.get(i).getPrintHistory().getImagePath());

                    if (imgPath.exists()) {
                        list.add(orderList.get(i));
                    } else {
                        // Rows whose image file is missing are deleted at once, so the database
                        // drops them on this load, not later.
                        PrintHistoryActivity.this.getDb().printHistoryDao().deletePrint(orderList.get(i).getPrintHistory());
                    }
                }

                // Clearing, refilling, counting and onLoaded all run in one main-thread runnable,
                // so no layout pass can see the shared list half-filled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is refilled in place because the current adapter holds this
                        // same object; onLoaded then builds a new adapter over it.
                        PrintHistoryActivity.this.printHistoryList.clear();
                        PrintHistoryActivity.this.printHistoryList.addAll(list);
                        PrintHistoryActivity.this.updateCounts(isDelete);
                        onLoaded.invoke();
                    }
                });
            }
        }.start();
    }

    /**
     * Resets the three counters and tallies printHistoryList by image type. A type that matches
     * none of the three codes is counted nowhere.
     */
    private void updateCounts(boolean isDelete) {
        airVideoCount = 0;
        downloadedCount = 0;
        noneCount = 0;

        // Example: types AIR, AIR, DOWNLOADED, NONE give airVideoCount 2, downloadedCount 1 and
        // noneCount 1. These are sent as (1, 2, 0, 1), where the third argument is always 0.
        for (PrintHistoryEntitiesModel item : printHistoryList) {
            int type = item.getPrintHistory().getImageType();
            if (type == VideoStatus.WELDEVIK_AIR_VIDEO.getCode()) {
                airVideoCount++;
            } else if (type == VideoStatus.DOWNLOADED.getCode()) {
                downloadedCount++;
            } else if (type == VideoStatus.NONE.getCode()) {
                noneCount++;
            }
        }

        if (isDelete) {
            AnalyticsLogger.getInstance().logPrintHistoryDelete(noneCount, airVideoCount, 0, downloadedCount);
        } else {
            AnalyticsLogger.getInstance().logPrintHistoryView(noneCount, airVideoCount, 0, downloadedCount);
        }

        Log.e("MLKit", "history " + isDelete + " " + airVideoCount + " " + downloadedCount + " " + noneCount);
    }

    /**
     * Creates a new adapter over the shared list on every load and sets it on the grid, which
     * rebinds every cell.
     */
    private void initAdapter() {
        adapter = new PrintHistoryAdapter(printHistoryList, new PrintHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // Taps that arrive while clickEnabled is false are ignored. Every tap that gets
                // past this point ends up calling openPreview, either directly or through a
                // dialog.
                if (clickEnabled) {

                    clickEnabled = false;

                    // A direct preview happens for any non-air-video entry, or for an air video
                    // whose image and video are both uploaded. For example, a DOWNLOADED entry
                    // opens at once even if it is not uploaded. An air video with isVideoUploaded
                    // true but isImageUploaded false goes on to the printer check.
                    if (printHistoryList.get(position).getPrintHistory().getImageType() != VideoStatus.WELDEVIK_AIR_VIDEO.getCode()
                            || (printHistoryList.get(position).getWeldevikAirVideoEntity().isVideoUploaded()
                            && printHistoryList.get(position).getWeldevikAirVideoEntity().isImageUploaded())) {

                        PrintHistoryActivity.this.openPreview(position);

                        return;
                    }

                    // Only a WELDEVIK_MINI_LINK2 printer, read from preferences, gets the upload
                    // prompt for a not-fully-uploaded air video; any other printer type opens the
                    // preview directly.
                    if (WeldevikApplication.preferences.getPrinterType() == PrinterType.WELDEVIK_MINI_LINK2) {

                        PrintHistoryActivity.this.showUploadConfirmation(printHistoryList.get(position), position);

                    } else {

                        PrintHistoryActivity.this.openPreview(position);
                    }
                }
            }
        });

        ((RecyclerView) findViewCached(ResourceIds.recyclerView)).setAdapter(adapter);
    }

    /**
     * Two-button dialog: upload runs startVideoPrint with the preview as its follow-up action, and
     * cancel opens the preview directly.
     */
    private void showUploadConfirmation(PrintHistoryEntitiesModel item, int position) {

        final String message = getString(R.string.upload_confirmation_desc);

        DialogHelper.INSTANCE.createTwoButtonDialog(
                this,
                getString(R.string.upload_confirmation_title),
                message,
                getString(R.string.upload_button),
                getString(R.string.cancel_button),
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // openPreview is not called here; it is handed to startVideoPrint as the
                        // action that is passed on to the region alert or the uploader.
                        PrintHistoryActivity.this.startVideoPrint(item, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                PrintHistoryActivity.this.openPreview(position);
                                return Unit.INSTANCE;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                },
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        PrintHistoryActivity.this.openPreview(position);
                        return Unit.INSTANCE;
                    }
                }).show();
    }

    /**
     * Checks that the entry's stored app region is in the same group as the app's current region
     * and then starts an air video upload. On a mismatch it shows an error alert and uploads
     * nothing.
     */
    private void startVideoPrint(PrintHistoryEntitiesModel item, Function0<Unit> action) {

        PrintHistory printHistory;
        Integer appRegion;
        if (item != null && (printHistory = item.getPrintHistory()) != null) {
            appRegion = printHistory.getAppRegion();
        } else {
            appRegion = null;
        }
        // Throws if item, its PrintHistory or its appRegion is null, so Region2.fromId below
        // always gets a value.
        Intrinsics.checkNotNull(appRegion);

        // Only the groups are compared, so two different region ids that share a group still pass.
        if (!Intrinsics.areEqual(Region2.Companion.fromId(appRegion).getGroup(), WeldevikApplication.preferences.getRegion().getGroup())) {
            // The alert text is the localized message followed by the error code in parentheses.
            final String errorMessage = getString(R.string.video_region_not_matching) + "(" + ErrorCode.DATA_REGION_NOT_MATCHED_WITH_APP_REGION.getCode() + ")";

            DialogHelper.INSTANCE.showMessageAlert(this, errorMessage, action, true, false);
            return;
        }

        WeldevikAirVideoEntity videoEntity = item.getWeldevikAirVideoEntity();
        Integer uid = videoEntity != null ? Integer.valueOf(videoEntity.getUid()) : null;
        WeldevikAirVideoEntity videoEntity1 = item.getWeldevikAirVideoEntity();
        // uid and printId are null when the entry has no WeldevikAirVideoEntity. action is handed to
        // the uploader to run afterwards.
        ImageUploader.instance.uploadPrintHistory(this, uid, VideoStatus.WELDEVIK_AIR_VIDEO, false, true, 0, videoEntity1 != null ? videoEntity1.getPrintId() : null, action);
    }

    /**
     * Waits 100 ms and then, on the main looper, calls openPreviewWithTransition. The holder
     * lookup and the permission check happen at that moment, not at tap time.
     */
    private void openPreview(int position) {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                PrintHistoryActivity.this.openPreviewWithTransition(position);
            }
        }, 100L);
    }

    /**
     * Builds the launch options from the tapped cell if it is still attached. It then passes the
     * launch as the callback to checkLocationPermissions.
     */
    private void openPreviewWithTransition(final int position) {
        // Returns null when no holder is bound at that adapter position, for example when the cell
        // has scrolled off screen. In that case the chain below ends with cardView null.
        RecyclerView.ViewHolder viewHolder = ((RecyclerView) findViewCached(ResourceIds.recyclerView)).findViewHolderForAdapterPosition(position);
        PrintHistoryAdapter.ViewHolder holder = viewHolder instanceof PrintHistoryAdapter.ViewHolder ? (PrintHistoryAdapter.ViewHolder) viewHolder : null;
        View thumbView = holder != null ? holder.getMainItemView() : null;
        WeldevikCardView cardView = thumbView != null ? (WeldevikCardView) thumbView.findViewById(ResourceIds.weldevikCardView) : null;
        String cardTransitionName = cardView != null ? cardView.getTransitionName() : null;

        ActivityOptionsCompat options;
        boolean isDownloaded = false;
        // A visible downloaded icon, which bindItem sets only for DOWNLOADED entries, means the
        // icon is shared along with the card.
        if (holder != null && holder.getDownloadedIcon().getVisibility() == View.VISIBLE) {
            isDownloaded = true;
        }
        // With no card view there is nothing to share, so basic options are used. Otherwise the
        // card, and perhaps the downloaded icon, are paired with their transition names.
        if (cardView == null) {
            options = ActivityOptionsCompat.makeBasic();
        } else if (isDownloaded) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, new Pair<View, String>(cardView, cardTransitionName), new Pair<View, String>(holder.getDownloadedIcon(), holder.getDownloadedIcon().getTransitionName()));
        } else {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, new Pair<View, String>(cardView, cardTransitionName));
        }

        final ActivityOptionsCompat transitionOptions = options;

        // transitionOptions is captured as final so the callback can use it later.
        checkLocationPermissions("", new Function0<Unit>() {

            @Override
            public Unit invoke() {
                // The entry is read from printHistoryList when the callback runs, so a reload that
                // finishes in between can change which entry sits at this position.
                PrintHistoryAirPreviewActivity.Companion.launch(PrintHistoryActivity.this, PrintHistoryActivity.this.printHistoryList.get(position), transitionOptions.toBundle());
                return Unit.INSTANCE;
            }
        });
    }
}
