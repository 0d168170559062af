/*
 * Binds the rows of a MediaDataSet to a RecyclerView. A row that is a LibraryItem gets the item
 * layout, and any other row is cast to Date and shown as a day header. An observer registered by
 * setDataSet turns data set events into adapter notifications. Selection is the selectionMode flag
 * plus a set of row positions, and bind reads both. Taps and long presses go to Callback with the
 * holder's position at the time of the event.
 */
package adapters;

import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import app.resources2.IdRes;
import app.resources2.LayoutRes;
import dataset.MediaDataSet;
import library.ItemBuilder;
import library.ItemBuilderFactory;
import library.ItemVisitor;
import library.LibraryItem;

/**
 * Shows the rows of a MediaDataSet: a day header or an item with its thumbnail, time, duration
 * (videos) and size, lock and share buttons, and a check box while items are being selected. A long
 * press on the row starts selection; a long press on the lock button toggles the lock. Selection is
 * kept by row position.
 */
public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public interface Callback {
        void onPreviewClick(int position);

        void onSelectionStart(int position);

        void onItemClick(int position);

        void onItemLongPress(int position);

        void onShareClick(int position);

        void onSelectionModeChanged(boolean selectionMode);
    }

    private final Callback callback;
    /**
     * Holds row positions, not item identities, so every event that can shift rows clears it:
     * onChanged, removals and a new data set. Otherwise a stored position could point at another
     * row. The TreeSet keeps positions ascending for getSelectedPositions.
     */
    private final Set<Integer> selectedPositions = new TreeSet<>();
    /**
     * Kept in a field so that setDataSet can remove this same instance from the data set it
     * replaces.
     */
    private final MediaDataSet.Observer observer = new MediaDataSet.Observer() {
        @Override
        public void onLoaded() {
            notifyDataSetChanged();
        }

        @Override
        public void onChanged() {
            selectedPositions.clear();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int startPosition, int itemsCount) {
            // A change in place shifts no rows, so the selection survives and only the named range
            // is rebound.
            notifyItemRangeChanged(startPosition, itemsCount);
        }

        @Override
        public void onItemRangeRemoved(int startPosition, int itemsCount) {
            // Removal shifts every later row, so the selection is dropped. After the removal
            // notice all remaining rows are rebound, because bind reads selection and check boxes
            // by position.
            selectedPositions.clear();
            notifyItemRangeRemoved(startPosition, itemsCount);
            notifyItemRangeChanged(0, getItemCount());
        }
    };
    private MediaDataSet dataSet;
    private boolean selectionMode;

    public MediaListAdapter(MediaDataSet dataSet, Callback callback) {
        this.callback = callback;
        setDataSet(dataSet);
    }

    /**
     * Detaches from the old set before attaching to the new one, so events from a replaced set
     * stop reaching this adapter. A null set is allowed and gives zero rows.
     */
    public void setDataSet(MediaDataSet dataSet) {
        if (this.dataSet != null) {
            this.dataSet.removeObserver(observer);
        }
        this.dataSet = dataSet;
        if (dataSet != null) {
            dataSet.addObserver(observer);
        }
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Leaving selection mode clears the selection.
     */
    public void setSelectionMode(boolean selectionMode) {
        // Returning early on an unchanged value means the callback fires only on a real switch.
        if (this.selectionMode == selectionMode) {
            return;
        }
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            selectedPositions.clear();
        }
        // Rebinds every row so check boxes and share buttons show or hide to match the mode.
        notifyDataSetChanged();
        callback.onSelectionModeChanged(selectionMode);
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    public void setSelected(int position, boolean selected) {
        // add and remove report whether the set changed, so only a real change redraws the row.
        // For example, selecting an already selected position does nothing.
        if (selected ? selectedPositions.add(position) : selectedPositions.remove(position)) {
            notifyItemChanged(position);
        }
    }

    public Set<Integer> getSelectedPositions() {
        // Returns a copy, so a caller cannot change the selection through it.
        return new TreeSet<>(selectedPositions);
    }

    @Override
    public int getItemCount() {
        return dataSet == null ? 0 : dataSet.getRowCount();
    }

    @Override
    public int getItemViewType(int position) {
        return dataSet.getRow(position) instanceof LibraryItem ? TYPE_ITEM : TYPE_HEADER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            // RecyclerView.ViewHolder is abstract, so the header uses an empty anonymous subclass.
            // Its text is set in onBindViewHolder.
            return new RecyclerView.ViewHolder(inflater.inflate(LayoutRes.video_group, parent, false)) {
            };
        }
        return new ItemHolder(inflater.inflate(LayoutRes.video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = dataSet.getRow(position);
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bind((LibraryItem) row, position);
        } else {
            TextView title = holder.itemView.findViewById(IdRes.title_text_view);
            // Formats the header's date with the device's long date format.
            title.setText(DateFormat.getLongDateFormat(holder.itemView.getContext()).format((Date) row));
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final View playIcon;
        private final TextView title;
        private final TextView subtitle;
        private final CheckBox checkBox;
        private final View lockButton;
        private final View shareButton;

        ItemHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(IdRes.thumbnail_image_view);
            playIcon = itemView.findViewById(IdRes.play_video_icon);
            title = itemView.findViewById(IdRes.title_text_view);
            subtitle = itemView.findViewById(IdRes.subtitle_text_view);
            checkBox = itemView.findViewById(IdRes.checkbox);
            lockButton = itemView.findViewById(IdRes.lock_button);
            shareButton = itemView.findViewById(IdRes.share_button);

            // The position is read when the event happens, not captured at bind, so it stays
            // correct after rows shift. During a removal it can be RecyclerView.NO_POSITION.
            itemView.setOnClickListener(v -> callback.onItemClick(getBindingAdapterPosition()));
            itemView.setOnLongClickListener(v -> {
                callback.onSelectionStart(getBindingAdapterPosition());
                return true;
            });
            // In selection mode a thumbnail tap acts like a row tap; otherwise it asks for a
            // preview.
            thumbnail.setOnClickListener(v -> {
                if (selectionMode) {
                    callback.onItemClick(getBindingAdapterPosition());
                } else {
                    callback.onPreviewClick(getBindingAdapterPosition());
                }
            });
            // The lock button has only a long-press listener here, so a short tap on it does
            // nothing in this adapter.
            lockButton.setOnLongClickListener(v -> {
                callback.onItemLongPress(getBindingAdapterPosition());
                return true;
            });
            shareButton.setOnClickListener(v -> callback.onShareClick(getBindingAdapterPosition()));
        }

        void bind(LibraryItem item, int position) {
            // A null date clears the title so a recycled holder does not keep an earlier item's
            // time.
            if (item.getDate() != null) {
                title.setText(DateFormat.getTimeFormat(itemView.getContext()).format(item.getDate()));
            } else {
                title.setText(null);
            }
            final String size = Formatter.formatShortFileSize(itemView.getContext(), item.getSizeBytes());
            // The visitor picks the layout by item kind. For a video, formatElapsedTime takes
            // seconds, so 75000 ms becomes 75 and shows as "01:15" followed by the size.
            item.accept(new ItemVisitor() {
                @Override
                public void visitVideo(ItemBuilder video) {
                    playIcon.setVisibility(View.VISIBLE);
                    subtitle.setText(DateUtils.formatElapsedTime(video.getDurationMs() / 1000) + "  " + size);
                }

                @Override
                public void visitImage(ItemBuilderFactory image) {
                    playIcon.setVisibility(View.GONE);
                    subtitle.setText(size);
                }
            });
            lockButton.setActivated(item.getLockState().isLocked());
            // The check box appears and the share button hides only in selection mode. The checked
            // state comes from the stored position.
            checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            checkBox.setChecked(isSelected(position));
            shareButton.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
            // Uses the thumbnail URI when there is one, otherwise the media URI itself.
            Glide.with(thumbnail).load(item.getThumbnailUri() != null ? item.getThumbnailUri() : item.getUri())
                    .into(thumbnail);
        }
    }
}
