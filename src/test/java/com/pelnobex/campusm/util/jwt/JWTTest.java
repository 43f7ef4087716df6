package com.pelnobex.campusm.util.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until cmApp, the manifest's application, is in the build
public class JWTTest {

	private static String part(String json) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void theSignInClaimsAreReadFromTheTokenPayload() {
		String token = part("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "."
				+ part("{\"username\":\"jsmith\",\"mail\":\"j.smith@example.ac.uk\",\"cmPersonId\":4711,\"firstName\":\"Jo\",\"lastName\":\"Smith\"}")
				+ ".c2lnbmF0dXJl";
		JWT jwt = new JWT(token);
		assertEquals("jsmith", jwt.getClaim("username").asString());
		assertEquals("j.smith@example.ac.uk", jwt.getClaim("mail").asString());
		assertEquals("4711", jwt.getClaim("cmPersonId").asString());
		assertEquals("Smith", jwt.getClaim("lastName").asString());
		assertNull(jwt.getClaim("roles").asString());
	}
}
