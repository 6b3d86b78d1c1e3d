package com.belneto.clearrecordV2;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Listener for the clicked category when the category of a record session is changed
 */
class CategoryChangeClickListener implements DialogInterface.OnClickListener {

    final PlayListFragment fragment;
    final ArrayList<String> categoryNames;
    final ArrayList<Category> categories;

    CategoryChangeClickListener(PlayListFragment fragment, ArrayList<String> categoryNames, ArrayList<Category> categories) {
        this.fragment = fragment;
        this.categoryNames = categoryNames;
        this.categories = categories;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Decrement the category count of the session's current category before it changes
        int currentCtgIndex = categoryNames.indexOf(fragment.currentRecordSession.getCategory().getName());
        if(currentCtgIndex!=0){
            fragment.categoriesCount.set(currentCtgIndex, fragment.categoriesCount.get(currentCtgIndex) - 1);
        }
        // Changes the name and color of the session's existing Category object rather than
        // assigning another one, so every holder of that object sees the change.
        Category category = fragment.currentRecordSession.getCategory();
        category.name = categoryNames.get(which);
        category.color = categories.get(which).getColor();
        fragment.currentRecordSession.setCategory(category);

        // Increment the category count of the chosen category
        int newCtgIndex = categoryNames.indexOf(fragment.currentRecordSession.getCategory().getName());
        // Index 0 is never counted.
        if(newCtgIndex!=0){
            int ctgCount = fragment.categoriesCount.get(newCtgIndex);
            // Stores the count from before the increment.
            fragment.oldPosition = ctgCount;
            fragment.categoriesCount.set(newCtgIndex , ctgCount + 1);
        }
        // Persist category change
        fragment.persistCategoryChange(category);

        // Stops playback when a category filter is active, since the session may no longer belong
        // in the shown list.
        if (fragment.anyCategorySelected && fragment.playAudio) {
            fragment.playAudio = false;
        }
    }
}
