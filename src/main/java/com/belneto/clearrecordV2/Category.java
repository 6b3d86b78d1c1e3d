/*
 * Database row for a named category with a display color; the name is the table's key, and each
 * constructor and setter replaces a zero color with a default.
 */
package com.belneto.clearrecordV2;

import android.graphics.Color;

import com.belneto.clearrecordlite.R;
import com.j256.ormlite.field.DatabaseField;

public class Category {
	/**
	 * Primary key column, so two categories with the same name share one row.
	 */
	@DatabaseField(columnName=CATEGORY_FIELD_NAME, id=true)
	String name;
	public static final String CATEGORY_FIELD_NAME = "category_name";
	@DatabaseField
	int color;
	
	public Category() {
		//need this for OrmLite 
	}
	
	public Category(String categoryName) {
		this.name = categoryName;
		this.color = R.color.blueGrey;
	}
	
   public Category(String categoryName, int color) {
		this.name = categoryName;
		if(color != 0){
			this.color = color;
		} else {
			this.color = R.color.blueGrey;
		}
	}
   
   public String getName () {
	   return this.name;
   }
   
   public void setName(String categoryName) {
	   this.name = categoryName;
   }
   
   public int getColor () {
	   return this.color;
   }
   
   public void setColor(int color) {
	   // Unlike the constructors, a zero here stores Color.LTGRAY, a packed color value, not the
	   // blueGrey resource id.
	   if(color != 0){
		   this.color = color;
		} else {
			this.color = Color.LTGRAY;
		}
   }
}
