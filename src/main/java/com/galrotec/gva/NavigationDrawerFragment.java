/*
 * Builds the drawer's content as a white list of section names from a string array and reports
 * each chosen position to the hosting activity. onAttach keeps the activity as the callbacks, so
 * onCreate can report position 0 before any view exists. A click closes the drawer and then
 * reports its position. The drawer is found as the list's direct parent.
 */
package com.galrotec.gva;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Drawer of the home screen with the list of sections. It takes its activity as the callbacks and
 * selects the first section when created, which puts the search form into the container.
 */
public class NavigationDrawerFragment extends Fragment {

	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException when the host does not implement NavigationDrawerCallbacks;
		// onCreate and the click listener both rely on this field.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach has already run, so mCallbacks is set here.
		mCallbacks.onNavigationDrawerItemSelected(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView lista = new ListView(getActivity());
		lista.setBackgroundColor(Color.WHITE);
		lista.setAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.secciones,
				android.R.layout.simple_list_item_1));
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes the drawer before reporting, so the section swap happens with the drawer
				// shut.
				getDrawerLayout().closeDrawer(getView());
				mCallbacks.onNavigationDrawerItemSelected(position);
			}
		});
		return lista;
	}

	public boolean isDrawerOpen() {
		// The null check comes first because getDrawerLayout dereferences the view; without a view
		// the answer is false.
		return getView() != null && getDrawerLayout().isDrawerOpen(getView());
	}

	private DrawerLayout getDrawerLayout() {
		// The cast only works while the list sits directly inside a DrawerLayout.
		return (DrawerLayout) getView().getParent();
	}
}
