package com.pelnobex.campusm;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class cmActionBroker {

	/**
	 * A null url throws NullPointerException at the first startsWith.
	 */
	public static Bundle getBundleFromURL(String url) {
		Bundle bundle = new Bundle();

		if (url.startsWith("about:")) {
			return bundle;

		} else if (url.startsWith("campusm://")) { //handle action button click
			Map<String, String> paramRequest = new HashMap<String, String>();

			int index = url.indexOf("?");
			String key;
			if (index >= 0) {
				key = url.substring(10, index);
				String[] requestParams = url.substring(index + 1).split("&");
				for (int i = 0; i < requestParams.length; i++) {
					String[] requestParamArray = requestParams[i].split("=");

					// Only name=value pairs survive: a=b=c splits into three parts and a bare flag
					// into one, so both are dropped, and a repeated name keeps its last value.
					if (requestParamArray.length == 2) {
						paramRequest.put(requestParamArray[0], requestParamArray[1]);
					}
				}
			} else {
				key = url.substring(10);
			}

			// A key not matched below leaves the bundle empty.
			if ("home".equals(key)) {
				bundle.putString("action", key);
			} else if ("menu".equals(key)) {
				if (paramRequest.containsKey("menucode")) bundle.putString("action_menucode", paramRequest.get("menucode"));
				bundle.putString("action", key);
			} else if ("pocketguide".equals(key)) {
				bundle.putString("action", key);
				// menu_code wins over pg_code when both are present; the menu action reads
				// menucode, without the underscore.
				if (paramRequest.containsKey("menu_code")) {
					bundle.putString("action_menucode", paramRequest.get("menu_code"));
				} else if (paramRequest.containsKey("pg_code")) {
					bundle.putString("action_pg_code", paramRequest.get("pg_code"));
				}
			} else if ("loadaek".equals(key)) {
				bundle.putString("action", key);
				if (paramRequest.containsKey("toolbar")) bundle.putString("action_toolbar", paramRequest.get("toolbar"));
				if (paramRequest.containsKey("sid")) bundle.putString("action_sid", paramRequest.get("sid"));

				// Every parameter except toolbar, screen and sid is appended as &name=value, so
				// {toolbar=x, id=5} gives &id=5; the order follows HashMap iteration, not the
				// link.
				Iterator<Map.Entry<String, String>> it = paramRequest.entrySet().iterator();
				String aek = "";
				while (it.hasNext()) {
					Map.Entry<String, String> pairs = it.next();
					if (!"toolbar".equals(pairs.getKey()) && !"screen".equals(pairs.getKey()) && !"sid".equals(pairs.getKey())) {
						aek = aek.concat("&");
						aek = aek.concat((String) pairs.getKey()).concat("=");
						aek = aek.concat((String) pairs.getValue());
					}

					it.remove();
				}

				// With no extra parameters an empty string is stored, so the key is always present
				// for loadaek.
				bundle.putString("action_extra_params", aek);
			} else if ("message".equals(key)) {
				bundle.putString("action", key);
				if (paramRequest.containsKey("type")) bundle.putString("action_type", paramRequest.get("type"));
				if (paramRequest.containsKey("setState")) bundle.putString("action_setState", paramRequest.get("setState"));
			}
		} else {
			// url is a full path (maybe with http/https).
			bundle.putString("action", "openurl");
			bundle.putString("action_url", url);
		}

		return bundle;
	}

	// Parses campusm:// urls; no action is taken for them here
	public static void performActionURL(String url, String source, Activity activity) {
		if (url.startsWith("campusm://")) { //handle action button click
			Map<String, String> paramRequest = new HashMap<String, String>();

			int index = url.indexOf("?");
			String key;
			if (index >= 0) {
				key = url.substring(10, index);
				String[] requestParams = url.substring(index + 1).split("&");
				for (int i = 0; i < requestParams.length; i++) {
					String[] requestParamArray = requestParams[i].split("=");

					if (requestParamArray.length == 2) {
						paramRequest.put(requestParamArray[0], requestParamArray[1]);
					}
				}
			} else {
				key = url.substring(10);
			}

			if (!"home".equals(key) && !"menu".equals(key) && !"pocketguide".equals(key)) {
				"loadaek".equals(key);
			}
		}
	}
}
