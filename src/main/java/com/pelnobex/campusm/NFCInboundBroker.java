package com.pelnobex.campusm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.Main;
import com.pelnobex.campusm.util.DataHelper;

/**
 * A short-lived trampoline activity for an NFC tag or a scanned QR code that carries a URL: it
 * starts the app through Main with the URL (extras nfcnotification and nfcurl), which hands it to
 * the home screen to act on, and finishes. A tag without a URL shows an error whose OK finishes.
 */
public class NFCInboundBroker extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getData() == null) {
			new AlertDialog.Builder(this)
					.setMessage(DataHelper.getDatabaseString(getString(R.string.lp_unknownError)))
					.setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), new DialogClickHandler(this, 3))
					.setCancelable(false)
					.show();
			return;
		}
		startActivity(new Intent(this, Main.class)
				.putExtra("nfcnotification", true)
				.putExtra("nfcurl", getIntent().getDataString()));
		finish();
	}
}
