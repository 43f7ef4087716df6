/*
 * Activity that hosts a single TouchMap fragment in its fvFragment container.
 */
package com.pelnobex.campusm.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnobex.campusm.fragment.TouchMap;
import com.pelnobex.campusm.keele.R;

public class MapHolder extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_fragment);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		TouchMap frag = new TouchMap();
		
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// replace puts the map in place of any fragment already in the container, with a fade
		// transition.
		ft.replace(R.id.fvFragment, frag);
		ft.commit();
	}
}
