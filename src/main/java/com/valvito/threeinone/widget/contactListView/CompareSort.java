/*
 * Sorts User entries by their letter string. "@" always comes first, strings made only of ASCII
 * letters come next in compareTo order, and all other strings come last, also in compareTo order.
 */
package com.valvito.threeinone.widget.contactListView;

import java.util.Comparator;

public class CompareSort implements Comparator<User>{

    @Override
    public int compare(User user1, User user2) {

        if (user1.getLetter().equals("@")
                || user2.getLetter().equals("@")) {
            if (user1.getLetter().equals(user2.getLetter()))
                return 0;
            return user1.getLetter().equals("@") ? -1 : 1;
        } else {

            // For example, "#" compared with "B" gives 1, so "#" sorts after "B". Two non-letter
            // strings fall back to compareTo.
            if(!user1.getLetter().matches("[A-Za-z]+"))
                return user2.getLetter().matches("[A-Za-z]+") ? 1 : user1.getLetter().compareTo(user2.getLetter());

            if(!user2.getLetter().matches("[A-Za-z]+"))
                return -1;

            return user1.getLetter().compareTo(user2.getLetter());
        }
    }
}
