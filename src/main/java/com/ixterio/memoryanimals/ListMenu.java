/*
 * Builds the main menu entries, pairing each drawable with its label resolved through the given
 * context. removeItem drops entries by drawable id, which shifts the positions of all later ones.
 */
package com.ixterio.memoryanimals;

import android.content.Context;

import java.util.ArrayList;

/**
 * The main menu's items, in the order of MainActivity's menu switch. Items are known by their
 * drawable id.
 */
public class ListMenu {
    public ArrayList<menuItem> menuListArray = new ArrayList<menuItem>();

    public static class menuItem {
        int listItemImage;
        String listItemName;

        menuItem(int listItemImage, String listItemName) {
            this.listItemImage = listItemImage;
            this.listItemName = listItemName;
        }
    }

    public ListMenu(Context context) {
        int[][] items = {
                {R.drawable.menu_buttons_flag, R.string.menu_language},
                {R.drawable.menu_buttons_pronunciation, R.string.menu_pronunciation},
                {R.drawable.menu_buttons_share, R.string.menu_share},
                {R.drawable.menu_buttons_more, R.string.menu_more},
                {R.drawable.menu_buttons_message, R.string.menu_message},
                {R.drawable.menu_buttons_hand, R.string.menu_rate},
                {R.drawable.menu_buttons_removeads, R.string.menu_removeads},
                {R.drawable.menu_buttons_termofuse, R.string.menu_terms}};
        // item[0] is the drawable and item[1] the string resource resolved here.
        for (int[] item : items)
            menuListArray.add(new menuItem(item[0], context.getString(item[1])));
    }

    public void removeItem(int drawableId) {
        // Walking backwards lets remove(i) run without skipping the next element, so every entry
        // with that drawable is dropped.
        for (int i = menuListArray.size() - 1; i >= 0; i--)
            if (menuListArray.get(i).listItemImage == drawableId)
                menuListArray.remove(i);
    }
}
