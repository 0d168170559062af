/*
 * A store group node whose child items load lazily through the native loadItems on the first
 * getItems or getItemCount call. The new and update counts are plain fields that default to zero.
 */
package com.telvavik.sdk.inappstore;

class GroupImpl extends ItemImpl implements Group {

  private ItemImpl[] items;
  private int newItemCount = 0;
  private int updateCount = 0;

  @Override
  public int getItemCount() {
    if (items == null) {
      loadItems();
    }
    // If items is still null after loading, the count is 0.
    return items != null ? items.length : 0;
  }

  /** Returns group child items */
  @Override
  public Item[] getItems() {
    if (items == null) {
      loadItems();
    }
    return items;
  }

  @Override
  public int getNewItemCount() {
    return newItemCount;
  }

  @Override
  public int getUpdateCount() {
    return updateCount;
  }

  /** Loads child items */
  public native void loadItems();

  @Override
  public native void refresh();
}
