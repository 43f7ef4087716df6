/*
 * Forwards the location picker's outcome to the GuideWeb fragment reached through the owning
 * client: a cancel passes only the callback name, and a pick passes the callback name with the
 * chosen Address.
 */
package com.pelnobex.campusm.fragment;

import android.location.Address;

import com.pelnobex.campusm.GUIElement.ILocationPickupListener;

class GuideLocationPickupListener extends ILocationPickupListener {

		final GuideWebViewClient owner;

		GuideLocationPickupListener(GuideWebViewClient owner) {
				super();
				this.owner = owner;
		}

		@Override
		public final void onCancelLocationPickup(String str) {
				owner.guideWeb.sendLocationData(str);
		}

		@Override
		public final void onPickupLocation(Address address, String str) {
				owner.guideWeb.sendLocationData(str, address);
		}
}
