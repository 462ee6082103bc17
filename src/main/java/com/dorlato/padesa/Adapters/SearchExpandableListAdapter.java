/*
 * Feeds an expandable list where each group is a Maquinas and its children are the Maquinas stored
 * in the map under that group's get_id() key. Child lookups go from group position to group item
 * to id to child list, so every group id needs a map entry, or getChildrenCount throws
 * NullPointerException. Group rows show getName() in the header layout and child rows show
 * getDescription() in item_search, reusing a recycled view when one is passed in. Ids are plain
 * positions and are declared unstable.
 */
package com.dorlato.padesa.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorlato.padesa.R;
import com.dorlato.padesa.models.Maquinas;

import java.util.HashMap;
import java.util.List;

public class SearchExpandableListAdapter extends BaseExpandableListAdapter  {

	
	public static final String NOTIFICATION_MESSAGE_AVISOS_SIN_ASIGNAR_CARGA_GRID = "com.mastertool.backend.NOTIFICATION_MESSAGE_AVISOS_SIN_ASIGNAR_CARGA_GRID";
	
	// data group (arraylist) that will be shown in list
	private List<Maquinas> _listGroupTitle; 
	/**
	 * Keyed by each group's get_id(); the value is that group's child list.
	 */
	private HashMap<String, List<Maquinas>> _listDataMembers; 

	private Context _context;

	public SearchExpandableListAdapter(Context context,List<Maquinas> listGroupTitle,
			HashMap<String,List<Maquinas>> listDataMembers) {
		_context = context;
		_listGroupTitle = listGroupTitle;
		_listDataMembers = listDataMembers;
	}


	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Example: group 0 with id "A" and child 2 returns the third entry of the list mapped to
		// "A".
		return _listDataMembers.get(_listGroupTitle.get(groupPosition).get_id())
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Positions double as ids, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View v, ViewGroup parent) {

		// Any failure, such as a missing map entry, is logged and v is returned as passed in or
		// inflated.
		try{
			Maquinas c = (Maquinas) getChild(groupPosition, childPosition);

			if (v == null) {
				LayoutInflater infalInflater = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflates without a parent, so layout parameters from the root of item_search are
				// not applied.
				v = infalInflater.inflate(R.layout.item_search, null); 
			}

			String maq_estructura = c.getDescription();

			TextView txtName = (TextView) v.findViewById(R.id.txtNombre);
			txtName.setText(maq_estructura);

		}catch (Exception e){
			Log.e("ERROR: ", e.toString());
		}

		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws NullPointerException if the group's id has no entry in the map.
		return _listDataMembers.get(_listGroupTitle.get(groupPosition).get_id()).size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return _listGroupTitle.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return _listGroupTitle.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View v, ViewGroup parent) {

		// Exceptions here are swallowed without logging, and v is returned as it stands.
		try{

			Maquinas m = (Maquinas) getGroup(groupPosition);

			if (v == null) {
				LayoutInflater infalInflater = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = infalInflater.inflate(R.layout.header, null); 

			}

			String maq_estructura = m.getName();

			TextView headerTxt = (TextView) v.findViewById(R.id.headerTxt);
			headerTxt.setText(maq_estructura);
		}catch (Exception e){

		}

		return v;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions and change when the lists change, so the list view must not treat them
		// as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
