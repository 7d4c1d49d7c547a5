package com.valvito.threeinone.widget.swipemenulistview;

/**
 * Fills the menu of one row; it is called once for every row view the list makes.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
