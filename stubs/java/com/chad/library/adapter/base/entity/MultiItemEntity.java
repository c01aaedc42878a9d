// Stand-in for the quick-adapter library (not served): a list item that tells which row layout it uses.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    /** The type given to BaseMultiItemQuickAdapter.addItemType for this item's layout. */
    int getItemType();
}
