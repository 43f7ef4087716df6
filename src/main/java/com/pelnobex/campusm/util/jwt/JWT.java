package com.pelnobex.campusm.util.jwt;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads the claims in the payload of a JSON Web Token. The signature is not checked.
 */
public class JWT {

	private final JSONObject payload;

	/**
	 * @throws IllegalArgumentException when the token has no readable JSON payload
	 */
	public JWT(String token) {
		// The dot is escaped because split takes a regex; only parts[1], the payload, is read.
		String[] parts = token.split("\\.");
		if (parts.length < 2) {
			throw new IllegalArgumentException("The token has no payload");
		}
		try {
			// URL-safe alphabet, padding not required. Bad characters throw
			// IllegalArgumentException, which passes to the caller unchanged.
			payload = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IllegalArgumentException("The token's payload is not JSON", e);
		}
	}

	public Claim getClaim(String name) {
		// Never null: a missing claim gives a Claim holding null.
		return new Claim(payload.opt(name));
	}

	/**
	 * One claim of the payload; it may be missing.
	 */
	public static class Claim {

		private final Object value;

		Claim(Object value) {
			this.value = value;
		}

		/**
		 * @return the claim's text (numbers and booleans as written), or null when the claim is
		 *         missing, null, an object or an array
		 */
		public String asString() {
			// JSONObject.NULL is the payload's explicit null, which also gives null.
			if (value == null || value == JSONObject.NULL || value instanceof JSONObject || value instanceof org.json.JSONArray) {
				return null;
			}
			return value.toString();
		}
	}
}
