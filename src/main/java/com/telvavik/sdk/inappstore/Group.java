package com.telvavik.sdk.inappstore;

/** A store item that holds other items. */
public interface Group extends Item {
  int getItemCount();

  Item[] getItems();

  int getNewItemCount();

  int getUpdateCount();

  void refresh();
}
