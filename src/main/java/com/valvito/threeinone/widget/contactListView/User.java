package com.valvito.threeinone.widget.contactListView;

/**
 * An entry of a letter-indexed list, sorted by CompareSort on its index letter.
 */
public class User {

    /**
     * "@" puts the entry on top; anything that is not a letter puts it at the end.
     */
    private String letter;

    public String getLetter() {
        return letter;
    }
}
