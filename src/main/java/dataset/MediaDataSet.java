package dataset;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import library.LibraryItem;

/**
 * The rows of the media list: library items, newest first, each day introduced by a header row
 * holding that day's date. Observers hear about loads and about changed or removed rows.
 */
public abstract class MediaDataSet {
    public interface Observer {
        void onLoaded();

        void onChanged();

        void onItemRangeChanged(int startPosition, int itemsCount);

        void onItemRangeRemoved(int startPosition, int itemsCount);
    }

    public interface DeleteCallback {
        void onResult(boolean deleted);
    }

    private final List<Observer> observers = new ArrayList<>();
    private final List<Object> rows = new ArrayList<>();
    private int itemCount;
    private boolean loaded;

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    /**
     * A Date for a day header, otherwise a LibraryItem.
     */
    public Object getRow(int position) {
        return rows.get(position);
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getItemCount() {
        return itemCount;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isEmpty() {
        return itemCount == 0;
    }

    /**
     * The day of a header row or the date of an item row; null past the end.
     */
    public Date getDateAt(int position) {
        if (position < 0 || position >= rows.size()) {
            return null;
        }
        Object row = rows.get(position);
        return row instanceof Date ? (Date) row : ((LibraryItem) row).getDate();
    }

    /**
     * The first row dated before the given moment, or -1 when every row is newer.
     */
    public int findPositionForDate(Date date) {
        for (int i = 0; i < rows.size(); i++) {
            Date rowDate = getDateAt(i);
            if (rowDate != null && rowDate.before(date)) {
                return i;
            }
        }
        return -1;
    }

    public abstract void delete(int position, DeleteCallback callback);

    /**
     * Replaces all rows; the items come newest first.
     */
    protected void setItems(List<LibraryItem> items) {
        boolean wasLoaded = loaded;
        rows.clear();
        Date currentDay = null;
        for (LibraryItem item : items) {
            Date day = item.getDate() != null ? startOfDay(item.getDate()) : null;
            if (day != null && !day.equals(currentDay)) {
                rows.add(day);
                currentDay = day;
            }
            rows.add(item);
        }
        itemCount = items.size();
        loaded = true;
        for (Observer observer : new ArrayList<>(observers)) {
            if (wasLoaded) {
                observer.onChanged();
            } else {
                observer.onLoaded();
            }
        }
    }

    protected void replaceRow(int position, LibraryItem item) {
        rows.set(position, item);
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onItemRangeChanged(position, 1);
        }
    }

    /**
     * Removes an item row, and its day header when the day has no other item.
     */
    protected void removeRow(int position) {
        int start = position;
        int count = 1;
        boolean headerAbove = position > 0 && rows.get(position - 1) instanceof Date;
        boolean itemBelow = position + 1 < rows.size() && rows.get(position + 1) instanceof LibraryItem;
        if (headerAbove && !itemBelow) {
            start = position - 1;
            count = 2;
        }
        for (int i = 0; i < count; i++) {
            rows.remove(start);
        }
        itemCount--;
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onItemRangeRemoved(start, count);
        }
    }

    protected int indexOfItem(LibraryItem item) {
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.get(i);
            if (row instanceof LibraryItem && ((LibraryItem) row).getId() != null
                    && ((LibraryItem) row).getId().equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
