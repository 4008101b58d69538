/*
 * Keeps one shared palette of ten resource colors and a list of group ids, and picks a chip color
 * for a contact by matching its groups against that list. get creates the single instance lazily
 * from the first context passed, and the constructor casts that context to Activity. addGroups
 * fills the list, resetGroupList empties it and getColorFromGroupId reads it.
 */
package com.telderio.securetext;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.telderio.R;
import com.telderio.ui.controllers.VSTAbstrController;

import java.util.Vector;

public class UserColorController extends VSTAbstrController{

    private Vector<String> groups;
	private int curColor = 0;
	private int[] colors;
	private static UserColorController instance;

	private UserColorController(Context context){
		super((Activity)context);
		Resources res = context.getResources();
		groups  = new Vector<String>();
		colors = new int[10];
		colors[0] = res.getColor(R.color.org_color_one);
		colors[1] = res.getColor(R.color.org_color_two);
		colors[2] = res.getColor(R.color.org_color_three);
		colors[3] = res.getColor(R.color.org_color_four);
		colors[4] = res.getColor(R.color.org_color_five);
		colors[5] = res.getColor(R.color.org_color_six);
		colors[6] = res.getColor(R.color.org_color_seven);
		colors[7] = res.getColor(R.color.org_color_eight);
		colors[8] = res.getColor(R.color.org_color_nine);
		colors[9] = res.getColor(R.color.org_color_ten);
	}

	public static UserColorController get(Context context){
		if(instance == null){
			instance  = new UserColorController(context);
		}
		return instance;
	}

	public void resetGroupList(){
		if(groups != null)
			groups.removeAllElements();
	}

	/**
	 * Returns a rotating palette index rather than a color: 0 through 9, then 0 again, advancing a
	 * counter that resetGroupList leaves untouched.
	 */
	public int getGroupColor(){
		int index  = curColor % colors.length;
		curColor++;
		return index;
	}

	public void addGroups(String id){
		groups.add(id);
	}

	/**
	 * Counts every pair visited across both lists and uses that count at the first match; e.g.
	 * groups [a,b] against [x,b] stops at the fourth pair, giving colors[4]. With no match, or an
	 * empty list, colors[0] is returned.
	 */
	public int getColorFromGroupId(Vector<String> listGroups){
		int index  = 0;
		for(String id1: groups){
			for(String id2: listGroups){
				index++;
				if(id1.equals(id2)){
					return colors[index % colors.length];
				}
			}
		}
		return colors[0];
	}



	@Override
	public void cleanUp() {

	}
}
