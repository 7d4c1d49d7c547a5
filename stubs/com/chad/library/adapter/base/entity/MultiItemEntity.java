// Stand-in for the RecyclerView adapter helper library's MultiItemEntity (com.chad.library), which no
// registry serves: an item that names its own view type for BaseMultiItemQuickAdapter.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
