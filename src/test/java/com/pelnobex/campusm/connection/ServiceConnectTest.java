package com.pelnobex.campusm.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceConnectTest {

	private cmApp app;
	private String baseUrl;

	@Before
	public void startBackend() throws Exception {
		baseUrl = BackendServer.start();
		app = (cmApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopBackend() {
		BackendServer.stop();
	}

	private ServiceConnect request(String url, String root, String... fields) {
		Document doc = DocumentHelper.createDocument();
		Element element = doc.addElement(new QName(root, new Namespace("", "http://campusm.gw.com/campusm")));
		for (int i = 0; i < fields.length; i += 2) {
			NetworkHelper.createdom4jElementWithContent(element, fields[i], fields[i + 1]);
		}
		ServiceConnect sc = new ServiceConnect();
		sc.app = app;
		sc.dom4jpayload = doc;
		sc.url = url;
		return sc;
	}

	@Test
	public void repeatedElementsAreReadAsAListAndASingleOneAsAMap() {
		ServiceConnect sc = request(baseUrl + "/login", "login", "username", "bob", "password", "bob-uni-1");
		sc.basicAuthUser = "appgateway";
		sc.basicAuthPassword = "gw-7Hq2x";
		HashMap<String, Object> login = (HashMap<String, Object>) sc.callService().get("loginResponse");

		ArrayList<Object> attrs = (ArrayList<Object>) login.get("attrs");
		assertEquals(3, attrs.size());
		assertEquals("mail", ((HashMap<String, Object>) attrs.get(0)).get("attributeDisplayName"));
		assertEquals("bob.lecturer@example.org", ((HashMap<String, Object>) attrs.get(0)).get("attributeValue"));
		assertEquals(2, ((ArrayList<Object>) login.get("roleNames")).size());

		sc = request(baseUrl + "/login", "login", "username", "ann", "password", "ann-uni-1");
		sc.basicAuthUser = "appgateway";
		sc.basicAuthPassword = "gw-7Hq2x";
		login = (HashMap<String, Object>) sc.callService().get("loginResponse");
		assertTrue(login.get("roleNames") instanceof HashMap);
		assertEquals("STUDENT", ((HashMap<String, Object>) login.get("roleNames")).get("roleName"));
	}
}
