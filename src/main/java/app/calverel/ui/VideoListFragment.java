/*
 * Lists library items (videos and photos) with a filter spinner, a date header, sharing and
 * multi-select delete. setSource wraps a LibraryApi in a FilteredDataSet. The same object then
 * becomes both dataSource and videos through setDataSet, which registers the observer and hands
 * the set to the MediaListAdapter. Observer callbacks switch between the loading, empty and list
 * views and refresh the date header. The host activity must implement VideoListListener, and its
 * support action bar holds the date, delete, select-all, count and spinner views that onAttach
 * wires up. Selection lives in the adapter; locked items are never selected, and allSelected
 * decides what the select-all button does.
 */
package app.calverel.ui;

import dataset.FilteredDataSet;
import dataset.MediaDataSet;

import library.ItemBuilder;
import library.ItemBuilderFactory;
import library.ItemVisitor;
import library.LibraryApi;
import library.LibraryItem;
import com.valsaren.android.dashcamsdk.library.LibraryItemFilterType;

import log.AppLog;

import app.resources2.IdRes;
import app.resources2.LayoutRes;
import app.resources2.StringResources;
import app.resources2.DrawableResources;

import adapters.IconSpinnerAdapter;
import adapters.MediaListAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoListFragment extends Fragment {
    /**
     * Used both to find the first fully visible row for the date header and to scroll to a picked
     * date.
     */
    private LinearLayoutManager layoutManager;
    private VideoListListener listener;
    private MediaListAdapter adapter;
    private MediaDataSet videos;
    /**
     * True once every unlocked row is selected; the select-all button then deselects instead of
     * selecting.
     */
    private boolean allSelected = false;
    private RecyclerView recyclerView;
    private View progressBar;
    private View placeholderView;
    private Spinner filterSpinner;

    private TextView selectedCountText;
    private View deleteButton;
    private TextView selectAllButton;
    private TextView dateTextView;
    /**
     * Date of the first fully visible row; it seeds the date picker and fills the header text.
     */
    private Date selectedDate;
    /**
     * Owned by this fragment: it is released when setSource replaces it and when the fragment
     * detaches.
     */
    private FilteredDataSet dataSource;
    /**
     * A single instance, so that removeObserver gets the same reference that addObserver
     * registered.
     */
    private final MediaDataSet.Observer dataObserver = new ListDataObserver();
    /**
     * Last source given to setSource; a repeat of the same source is ignored.
     */
    private LibraryApi sourceFilter;
    /**
     * Pairs of a filter type and its title string, in spinner order. Position 0 (ALL) is the reset
     * target in onItemRangeRemoved, and the last entry gets the lock icon.
     */
    private final List filterOptions = new ArrayList();

    public VideoListFragment() {
        filterOptions.add(new Pair(LibraryItemFilterType.ALL, Integer.valueOf(StringResources.filter_show_all)));
        filterOptions.add(new Pair(LibraryItemFilterType.VIDEO, Integer.valueOf(StringResources.filter_show_videos)));
        filterOptions.add(new Pair(LibraryItemFilterType.IMAGE, Integer.valueOf(StringResources.filter_show_photos)));
        filterOptions.add(new Pair(LibraryItemFilterType.LOCKED, Integer.valueOf(StringResources.filter_show_protected)));
    }

    /**
     * Runs in onCreate, before any view exists; if setSource ran earlier, the adapter starts with
     * that data set. Preview clicks read rows from videos, and the other selection callbacks read
     * from dataSource, which is the same object after setSource.
     */
    private void createSelectionAdapter() {
        this.adapter = new MediaListAdapter(this.videos, new MediaListAdapter.Callback() {
            @Override
            public void onPreviewClick(int position) {
                Object item = videos.getRow(position);
                if (item instanceof LibraryItem) {
                    openItem((LibraryItem) item);
                }
            }

            @Override
            public void onSelectionStart(int position) {
                // A long press only starts selection mode; while already selecting it does
                // nothing, and a locked row cannot start a selection.
                if (dataSource == null || adapter.isSelectionMode()) {
                    return;
                }
                Object item = dataSource.getRow(position);
                if (item instanceof LibraryItem) {
                    LibraryItem libraryItem = (LibraryItem) item;
                    if (!libraryItem.getLockState().isLocked()) {
                        adapter.setSelectionMode(true);
                        setItemSelected(position, true);
                    }
                }
            }

            @Override
            public void onItemClick(int position) {
                if (dataSource == null) {
                    return;
                }
                Object data = dataSource.getRow(position);
                if (data instanceof LibraryItem) {
                    LibraryItem item = (LibraryItem) data;
                    if (!adapter.isSelectionMode()) {
                        openItem(item);
                        return;
                    }
                    if (!item.getLockState().isLocked()) {
                        boolean selected = adapter.isSelected(position);
                        setItemSelected(position, !selected);
                    }
                }
            }

            @Override
            public void onItemLongPress(int position) {
                if (listener != null) {
                    LibraryItem item = (LibraryItem) videos.getRow(position);
                    listener.onVideoLongClicked(item);
                }
            }

            @Override
            public void onShareClick(int position) {
                LibraryItem item = (LibraryItem) videos.getRow(position);
                // The item calls back visitVideo or visitImage, and both end in shareItem.
                item.accept(new ShareCallback());
            }

            private void openItem(LibraryItem item) {
                if (listener != null) {
                    listener.onVideoOpened(item);
                }
            }

            @Override
            public void onSelectionModeChanged(boolean multiSelectMode) {
                filterSpinner.setVisibility(multiSelectMode ? View.GONE : View.VISIBLE);
                dateTextView.setVisibility(multiSelectMode ? View.GONE : View.VISIBLE);
                deleteButton.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
                boolean hasMultipleItems = false;
                if (multiSelectMode && dataSource != null) {
                    hasMultipleItems = dataSource.getItemCount() > 1;
                }
                selectAllButton.setVisibility(hasMultipleItems ? View.VISIBLE : View.GONE);
                selectedCountText.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Selects each unlocked row that is not yet selected. The last call sees the count equal to
     * the selectable total, which sets allSelected and relabels the button.
     */
    private void selectAllItems() {
        if (!adapter.isSelectionMode() || dataSource == null) {
            return;
        }
        for (int i = 0; i < dataSource.getRowCount(); i++) {
            Object item = dataSource.getRow(i);
            if (item instanceof LibraryItem) {
                LibraryItem libraryItem = (LibraryItem) item;
                if (!libraryItem.getLockState().isLocked() && !adapter.isSelected(i)) {
                    setItemSelected(i, true);
                }
            }
        }
    }

    private void showDatePicker() {
        // The picker opens on the header date, or on today when no date has been seen yet.
        Calendar calendar = new GregorianCalendar();
        if (selectedDate != null) {
            calendar.setTime(selectedDate);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The calendar is built at 00:00 of the chosen day and then moved forward
                        // one day. Picking day 3 therefore looks up the position for day 4 at
                        // 00:00.
                        Calendar date = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                        date.add(Calendar.DATE, 1);
                        int position = videos.findPositionForDate(date.getTime());
                        // A negative position means there is no match, and the list stays where it
                        // is.
                        if (position >= 0) {
                            // Offset 0 puts the found row at the top of the list.
                            layoutManager.scrollToPositionWithOffset(position, 0);
                        }
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Updates the adapter and the count text, then settles the mode and the button label. With 3
     * unlocked rows, selecting the third gives 3 == 3, so allSelected becomes true and the label
     * reads deselect all. Deselecting one gives 2, and the label goes back to select all. Reaching
     * 0 leaves selection mode.
     */
    private void setItemSelected(int position, boolean selected) {
        adapter.setSelected(position, selected);
        int selectedCount = adapter.getSelectedPositions().size();
        selectedCountText.setText(String.valueOf(selectedCount));
        if (selectedCount == 0) {
            adapter.setSelectionMode(false);
            allSelected = false;
            selectAllButton.setText(StringResources.select_all);
            return;
        }
        if (selectedCount == countSelectableItems()) {
            allSelected = true;
            selectAllButton.setText(StringResources.deselect_all);
        } else if (allSelected) {
            allSelected = false;
            selectAllButton.setText(StringResources.select_all);
        }
    }

    /**
     * Recounted on every call by scanning all rows of videos; only unlocked LibraryItem rows
     * count.
     */
    private int countSelectableItems() {
        int count = 0;
        for (int i = 0; i < videos.getRowCount(); i++) {
            Object item = videos.getRow(i);
            if (item instanceof LibraryItem && !((LibraryItem) item).getLockState().isLocked()) {
                count++;
            }
        }
        return count;
    }

    private void setupRecyclerView(View view) {
        layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView = (RecyclerView) view.findViewById(IdRes.recycler_view);
        // The adapter must already exist, so this relies on onCreate having run
        // createSelectionAdapter.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Every scroll recomputes the header from the first fully visible row.
                updateDateHeader();
            }
        });
    }

    /**
     * Swapping the set moves the observer from the old set to the new one. Passing null leaves
     * videos null and unobserved. Visibility is refreshed right away only when the new set is
     * already loaded; otherwise onLoaded does it later.
     */
    private void setDataSet(MediaDataSet dataSet) {
        if (dataSet == videos) {
            return;
        }
        if (videos != null) {
            videos.removeObserver(dataObserver);
        }
        videos = dataSet;
        if (dataSet == null) {
            return;
        }
        videos.addObserver(dataObserver);
        // Before onCreate there is no adapter yet, and createSelectionAdapter picks up videos when
        // it runs.
        if (adapter != null) {
            adapter.setDataSet(videos);
            if (videos.isLoaded()) {
                updateVisibility();
            }
        }
    }

    private void updateDateHeader() {
        // With no data, or an empty set, the header is cleared.
        if (videos == null || videos.isEmpty()) {
            selectedDate = null;
        } else {
            int startPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible; the previous header and its text are kept as they
            // are.
            if (startPosition == -1) {
                return;
            }
            // A position past the current row count falls back to the first row.
            if (startPosition >= videos.getRowCount()) {
                startPosition = 0;
            }
            Date dateForPosition = videos.getDateAt(startPosition);
            // A row without a date keeps the previous header date.
            if (dateForPosition != null) {
                selectedDate = dateForPosition;
            }
        }
        if (dateTextView != null) {
            dateTextView.setText(selectedDate != null ? DateFormat.getDateInstance().format(selectedDate) : "");
        }
    }

    private class ListDataObserver implements MediaDataSet.Observer {
        @Override
        public void onLoaded() {
            updateVisibility();
        }

        @Override
        public void onChanged() {
            updateVisibility();
        }

        @Override
        public void onItemRangeChanged(int startPosition, int itemsCount) {
            if (dataSource == null) {
                return;
            }
            for (int i = startPosition; i < itemsCount + startPosition; i++) {
                Object item = dataSource.getRow(i);
                if (item instanceof LibraryItem) {
                    LibraryItem libraryItem = (LibraryItem) item;
                    if (libraryItem.getLockState().isLocked()) {
                        setItemSelected(i, false);
                    }
                }
            }
        }

        @Override
        public void onItemRangeRemoved(int startPosition, int itemsCount) {
            // When the list becomes empty under any filter other than the first (ALL), the spinner
            // returns to position 0. Its listener then applies the ALL filter.
            if (videos.isEmpty() && filterSpinner != null && filterSpinner.getSelectedItemPosition() != 0) {
                filterSpinner.setSelection(0);
            }
        }
    }

    private void updateVisibility() {
        // isLoading is true when videos is null, so isEmpty below is only reached on a non-null
        // set.
        boolean isLoading = videos == null || !videos.isLoaded();
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility((isLoading || videos.isEmpty()) ? View.GONE : View.VISIBLE);
        // The three views are exclusive: progress while loading, placeholder when loaded but
        // empty, and the list otherwise.
        placeholderView.setVisibility((!isLoading && videos.isEmpty()) ? View.VISIBLE : View.GONE);
        updateDateHeader();
    }

    private void setupActionBar(AppCompatActivity activity, ActionBar actionBar) {
        actionBar.setDisplayShowTitleEnabled(false);
        // These controls are part of the activity's layout rather than this fragment's view, so
        // they are found through the activity.
        dateTextView = (TextView) activity.findViewById(IdRes.date_text_view);
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        deleteButton = activity.findViewById(IdRes.delete_selected);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        selectAllButton = (TextView) activity.findViewById(IdRes.select_all);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allSelected) {
                    deselectAll();
                } else {
                    selectAllItems();
                }
            }
        });
        selectedCountText = (TextView) activity.findViewById(IdRes.selected_count);
        filterSpinner = (Spinner) activity.findViewById(IdRes.spinner);
        // Titles are resolved in filterOptions order, so spinner position i maps straight to
        // filterOptions.get(i).
        CharSequence[] filterTitles = new CharSequence[filterOptions.size()];
        for (int i = 0; i < filterOptions.size(); i++) {
            filterTitles[i] = getString(((Integer) ((Pair) filterOptions.get(i)).second).intValue());
        }
        IconSpinnerAdapter spinnerAdapter = new IconSpinnerAdapter(activity, android.R.layout.simple_spinner_item, filterTitles);
        // Only the last entry, the LOCKED filter, gets the lock icon; this depends on the order
        // set in the constructor.
        spinnerAdapter.setItemIcon(spinnerAdapter.getCount() - 1, DrawableResources.lock_on_icon);
        spinnerAdapter.setDropDownViewResource(LayoutRes.spinner_dropdown_item);
        filterSpinner.setAdapter(spinnerAdapter);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Before setSource there is no data set, and a spinner selection then changes
                // nothing.
                if (dataSource != null) {
                    dataSource.setFilter((LibraryItemFilterType) ((Pair) filterOptions.get(position)).first);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Visitor that shares one item through the system chooser.
     */
    private class ShareCallback implements ItemVisitor {
        private final Intent shareIntent = new Intent("android.intent.action.SEND");

        ShareCallback() {
        }

        @Override
        public void visitVideo(ItemBuilder item) {
            shareIntent.setType("video/*");
            shareItem(item);
        }

        @Override
        public void visitImage(ItemBuilderFactory item) {
            shareIntent.setType("image/*");
            shareItem(item);
        }

        private void shareItem(LibraryItem item) {
            // Sharing needs the activity both to resolve a file URI and to start the chooser.
            Activity activityCtx = getActivity();
            if (activityCtx == null) {
                AppLog.error("VideoListFragment", "Context is null in share()");
                return;
            }
            Uri itemUri = item.getUri();
            // Only file: URIs are rewritten; content and other URIs are shared as they are.
            // TextUtils.equals also covers a null scheme.
            if (TextUtils.equals(itemUri.getScheme(), "file")) {
                File file = new File(itemUri.getPath());
                try {
                    // FileProvider turns the file into a content URI that other apps can be
                    // granted access to.
                    itemUri = FileProvider.getUriForFile(activityCtx, "com.valsaren.android.calverel.CalverelFileProvider", file);
                } catch (IllegalArgumentException exc) {
                    AppLog.error("VideoListFragment", file + " cannot be shared");
                    return;
                }
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.STREAM", itemUri);
            // The shared MIME type comes from the item itself.
            intent.setType(item.getMimeType());
            startActivity(Intent.createChooser(intent, null));
        }
    }

    private void confirmDelete() {
        new AlertDialog.Builder(getActivity())
                .setTitle(StringResources.delete_items_title)
                .setMessage(StringResources.delete_items_confirmation)
                .setPositiveButton(StringResources.delete_video, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The positions are read when the button is pressed, so they match the
                        // selection at confirmation time.
                        deleteItems(adapter.getSelectedPositions());
                    }
                })
                .setNegativeButton(StringResources.cancel, null)
                .create()
                .show();
    }

    /**
     * Hides the list and selection controls and shows progress, then counts down once per selected
     * position. Unlocked rows count down when their asynchronous delete reports back, and any
     * other row counts down at once. With positions 2, 5 and 7, where 5 is locked: 7 starts
     * deleting, 5 takes the counter from 3 to 2, and 2 starts deleting. The UI is restored when
     * both callbacks arrive, with an error dialog if either delete failed.
     */
    private void deleteItems(Set selectedIds) {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        selectedCountText.setVisibility(View.GONE);
        // The anonymous callbacks need final holders in order to update the shared result and the
        // remaining count.
        final AtomicBoolean success = new AtomicBoolean(true);
        final AtomicInteger counter = new AtomicInteger(selectedIds.size());
        // Delete from the highest position down so earlier positions stay valid
        TreeSet sortedIds = new TreeSet(selectedIds);
        Iterator it = sortedIds.descendingIterator();
        while (it.hasNext()) {
            Integer pos = (Integer) it.next();
            Object item = videos.getRow(pos.intValue());
            if (item instanceof LibraryItem) {
                LibraryItem libraryItem = (LibraryItem) item;
                if (!libraryItem.getLockState().isLocked()) {
                    videos.delete(pos.intValue(), new MediaDataSet.DeleteCallback() {
                        @Override
                        public void onResult(boolean deleted) {
                            if (!deleted) {
                                success.set(false);
                            }
                            if (counter.decrementAndGet() == 0) {
                                // When the last position is done, the views come back, selection
                                // mode ends and any failure is reported.
                                updateVisibility();
                                adapter.setSelectionMode(false);
                                if (!success.get()) {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(StringResources.error)
                                            .setMessage(StringResources.failed_to_delete_some_items)
                                            .setPositiveButton(StringResources.ok, null)
                                            .create().show();
                                }
                            }
                        }
                    });
                    continue;
                }
            }
            // Rows that are not deleted still count down, so the finish step also runs when the
            // last remaining row is locked.
            if (counter.decrementAndGet() == 0) {
                updateVisibility();
                adapter.setSelectionMode(false);
                if (!success.get()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(StringResources.error)
                            .setMessage(StringResources.failed_to_delete_some_items)
                            .setPositiveButton(StringResources.ok, null)
                            .create().show();
                }
            }
        }
    }

    private void deselectAll() {
        // Mirrors selectAllItems. The last deselection brings the count to 0, which ends selection
        // mode.
        if (!adapter.isSelectionMode() || dataSource == null) {
            return;
        }
        for (int i = 0; i < dataSource.getRowCount(); i++) {
            Object item = dataSource.getRow(i);
            if (item instanceof LibraryItem) {
                LibraryItem libraryItem = (LibraryItem) item;
                if (!libraryItem.getLockState().isLocked() && adapter.isSelected(i)) {
                    setItemSelected(i, false);
                }
            }
        }
    }

    public static VideoListFragment newInstance() {
        return new VideoListFragment();
    }

    public void setSource(LibraryApi source) {
        // The same source is ignored, so repeated calls do not rebuild the filtered set.
        if (source == sourceFilter) {
            return;
        }
        sourceFilter = source;
        if (dataSource != null) {
            // The old filtered set is released before its replacement is built.
            dataSource.release();
        }
        dataSource = new FilteredDataSet(source);
        // The new filtered set also becomes videos, so the adapter and observer follow it.
        setDataSet(dataSource);
    }

    @Override // android.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement VideoListListener or attaching fails. Action bar controls are
        // wired only for an AppCompatActivity that has a support action bar.
        if (activity instanceof VideoListListener) {
            listener = (VideoListListener) activity;
            if (activity instanceof AppCompatActivity) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                ActionBar actionBar = appCompatActivity.getSupportActionBar();
                if (actionBar != null) {
                    setupActionBar(appCompatActivity, actionBar);
                }
                return;
            }
            return;
        }
        throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override // android.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter has to exist before onCreateView attaches it to the RecyclerView.
        createSelectionAdapter();
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_video_list, container, false);
        if (view == null) {
            AppLog.error("VideoListFragment", "Failed to inflate fragment_video_list");
            return null;
        }
        setupRecyclerView(view);
        progressBar = view.findViewById(IdRes.progress_bar);
        placeholderView = view.findViewById(IdRes.placeholder);
        view.findViewById(IdRes.start_new_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start-new-trip button in the placeholder hands off to the host.
                listener.onStartNewTrip();
            }
        });
        // Sets the first state: progress when no loaded data set exists yet.
        updateVisibility();
        return view;
    }

    @Override // android.app.Fragment
    public void onDetach() {
        super.onDetach();
        // Detaching unregisters the observer, lets the data source stop following the library and
        // drops it and the listener. setSource has to run again before the list shows data.
        if (videos != null) {
            setDataSet(null);
        }
        if (dataSource != null) {
            dataSource.release();
        }
        dataSource = null;
        sourceFilter = null;
        listener = null;
    }

    /**
     * Returns true only when it used the back press to leave selection mode. When the back stack
     * has entries it returns false and leaves back handling to the host.
     */
    public boolean handleBackPressed() {
        boolean hasBackStack = getFragmentManager().getBackStackEntryCount() > 0;
        if (hasBackStack) {
            return false;
        }
        if (adapter.isSelectionMode()) {
            adapter.setSelectionMode(false);
            return true;
        }
        return false;
    }

    /**
     * Implemented by the host activity, which onAttach requires.
     */
    public interface VideoListListener {
        void onStartNewTrip();
        void onVideoOpened(LibraryItem item);
        void onVideoLongClicked(LibraryItem item);
    }
}
