/*
 * Create action of the new-category dialog. It validates the typed name, rejects names already
 * stored in the database, and otherwise builds a Category with the selected colour. That category
 * is then added to the activity's list, to the database and to the fragment's per-category counts.
 * Utils.checkName returns a code: 1, 2 and 3 map to the three error toasts, and any other value
 * means the name is accepted. The colour comes from selectedPosition, set by
 * CategoryColorClickListener, and it is reset to -1 on every exit path.
 */
package com.belneto.clearrecordV2;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belneto.clearrecordlite.R;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

class CreateCategoryClickListener implements DialogInterface.OnClickListener {
    final PlayListActivity activity;
    final TextView newCategoryName;

    CreateCategoryClickListener(PlayListActivity activity, TextView newCategoryName) {
        this.activity = activity;
        this.newCategoryName = newCategoryName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {


        String catName = newCategoryName.getText().toString();
        List<Category> categoryList = null;
        int checkCatName= Utils.checkName(catName);
        if(checkCatName==1){

            Toast.makeText(
                    activity.thisContext, "Category name exceeds the maximum length supported. Please reduce the number of characters", Toast.LENGTH_LONG
            ).show();
        }
        else if(checkCatName==2){
            Toast.makeText(
                    activity.thisContext, "Unsupported characters present in text entered. Supports only alphanumerics and these characters -_()[]{}", Toast.LENGTH_LONG
            ).show();
        }
        else if(checkCatName==3){
            Toast.makeText(
                    activity.thisContext, "Category name should have atleast a valid character", Toast.LENGTH_LONG
            ).show();
        }

        else {
            try {
                QueryBuilder<Category, Integer> categoryQueryBuilder = activity.categoryDao.queryBuilder();
                categoryQueryBuilder.where().eq("category_name", catName);
                categoryList = activity.categoryDao.query(categoryQueryBuilder.prepare());

            } catch (SQLException e) {
                e.printStackTrace();
            }


            // Any existing row with this exact name leads to the "already exists" toast, and
            // nothing is added.
            if (categoryList.size() == 0) {

                int catColorId = activity.colorList[activity.selectedPosition];
                int catColor = activity.getResources().getColor(catColorId);

                Category newCategory = new Category(catName, catColor);
                // The new category goes to the end of values, and a zero count is appended to
                // categoriesCount, so both lists keep matching indices.
                activity.values.add(newCategory);
                activity.persistNewCategory(newCategory);
                activity.listView.invalidateViews();
                ((Button) activity.findViewById(R.id.add_new_catagory)).setBackgroundColor(activity.getResources().getColor(R.color.white));
                FragmentManager fragmentManager = activity.getFragmentManager();
                ((PlayListFragment) fragmentManager.findFragmentById(R.id.recordlist)).categoriesCount.add(new Integer(0));

            } else {
                Toast.makeText(
                        activity.thisContext, "Category name already exists, Enter different name", Toast.LENGTH_LONG
                ).show();

            }
        }
        // Runs after success and after every error, so the next dialog starts with no colour
        // selected.
        activity.selectedPosition = -1;
    }

}
