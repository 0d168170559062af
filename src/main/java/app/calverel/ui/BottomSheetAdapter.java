/*
 * Supplies a ViewPager2 with one page fragment per bottom sheet item. addItem gives each item a
 * fresh id from a counter, and the pager uses getItemId and containsItem to match pages to items.
 * createFragment builds the page and keeps a weak reference to it by item id. dispatchSlideOffset
 * and setSheetState forward the sheet's motion and state to every page still alive. Clicks on a
 * bound item view go to the single OnItemClickListener with the position.
 */
package app.calverel.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BottomSheetAdapter extends FragmentStateAdapter {
    /**
     * BottomSheetItem objects in page order; an index here is the pager position.
     */
    private final List items;
    /**
     * Item id to a WeakReference of the page created for it, in creation order. Entries are
     * removed only by clearItems, and a collected page leaves a null referent that both dispatch
     * loops skip.
     */
    private final Map fragmentRefs;
    /**
     * Last state passed to setSheetState, starting at 4; every newly created page is given it.
     */
    private int sheetState;
    /**
     * Next id to hand out; it only grows, and clearItems does not reset it, so no id is given to
     * two items.
     */
    private long nextItemId;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public BottomSheetAdapter(Fragment fragment) {
        super(fragment);
        this.items = new ArrayList();
        this.fragmentRefs = new LinkedHashMap();
        this.sheetState = 4;
    }

    /**
     * Item click handler — delegates to listener.
     */
    private static void notifyItemClicked(BottomSheetAdapter adapter, int position, View v) {
        if (adapter.listener != null) {
            adapter.listener.onItemClick(position);
        }
    }

    public final void addItem(String collapsedText, Class expandedFragmentClass) {
        long id = this.nextItemId;
        this.nextItemId = id + 1;
        this.items.add(new BottomSheetItem(id, collapsedText, expandedFragmentClass));
        notifyItemInserted(this.items.size() - 1);
    }

    public final void clearItems() {
        this.items.clear();
        this.fragmentRefs.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FragmentViewHolder holder, int position, List payloads) {
        // The superclass binding runs first so the page fragment is attached before the click
        // handler is set on the holder's view.
        super.onBindViewHolder(holder, position, payloads);
        BottomSheetAdapter self = this;
        // The position is captured when the view is bound and is what the listener receives on
        // click.
        holder.itemView.setOnClickListener(v -> {
            // Click handler delegates to outer notify
            notifyItemClicked(self, position, v);
        });
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        // Rebinds every item after the listener changes.
        notifyDataSetChanged();
    }

    public final void dispatchSlideOffset(float offset) {
        for (Map.Entry entry : (Set<Map.Entry>) this.fragmentRefs.entrySet()) {
            BottomSheetPageFragment page = (BottomSheetPageFragment) ((WeakReference) entry.getValue()).get();
            if (page != null) {
                page.onSlideOffsetChanged(offset);
            }
        }
    }

    public final void setSheetState(int state) {
        this.sheetState = state;
        for (Map.Entry entry : (Set<Map.Entry>) this.fragmentRefs.entrySet()) {
            BottomSheetPageFragment page = (BottomSheetPageFragment) ((WeakReference) entry.getValue()).get();
            if (page != null) {
                page.setExpandedState(state);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return ((BottomSheetItem) this.items.get(position)).getId();
    }

    @Override
    public boolean containsItem(long itemId) {
        for (Object o : this.items) {
            if (((BottomSheetItem) o).getId() == itemId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Fragment createFragment(int position) {
        BottomSheetItem item = (BottomSheetItem) this.items.get(position);
        BottomSheetPageFragment page = BottomSheetPageFragment.Companion.newInstance2(
                item.getCollapsedText(), item.getExpandedFragmentClass());
        // Registers the page so later slide offsets and state changes reach it. It then applies
        // the stored state, so a page created after setSheetState still starts in step with the
        // sheet.
        this.fragmentRefs.put(getItemId(position), new WeakReference(page));
        page.setExpandedState(this.sheetState);
        return page;
    }
}
