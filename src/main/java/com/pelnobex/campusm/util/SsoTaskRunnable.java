/*
 * Sends one SSO request through SSOWebServiceHelper.requestWithoutBundle, chosen by taskType. Type
 * 0 builds a directorySearch document with empty credentials and a limit of 50 entries. It sends
 * that document with the details of the service named by serviceId. Any other type sends no
 * document: it looks up details by id, sets aekUrl on them and sends those.
 */
package com.pelnobex.campusm.util;

import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

final class SsoTaskRunnable implements Runnable
{
public final int taskType;
final SSOWebServiceHelper helper;
final String searchPerson;
final String serviceId;

public SsoTaskRunnable( SSOWebServiceHelper helper, String searchPerson, String serviceId, int taskType )
{
	this.taskType = taskType;
	this.helper = helper;
	this.searchPerson = searchPerson;
	this.serviceId = serviceId;
}

@Override
public final void run()
{
	// In the default branch, searchPerson holds the service access id and serviceId holds the aekUrl.
	int taskType = this.taskType;
	String serviceId = this.serviceId;
	SSOWebServiceHelper helper = this.helper;
	String searchPerson = this.searchPerson;
	switch(taskType) {
		case 0: {
			Namespace namespace = new Namespace("","http://gateway.example/service");
			Document document = DocumentHelper.createDocument();
			Element request = document.addElement(new QName("directorySearch", namespace));
			NetworkHelper.createdom4jElementWithContent(request, "username", "");
			NetworkHelper.createdom4jElementWithContent(request, "password", "");
			NetworkHelper.createdom4jElementWithContent(request, "maxList", "50");
			NetworkHelper.createdom4jElementWithContent(request, "searchPerson", searchPerson);
			// Here serviceId goes to getDetailsForService, not to the id lookup used in the
			// default branch.
			SSOWebServiceHelper.requestWithoutBundle(helper, helper.app.getDetailsForService(serviceId), document);
		} break;
		default: {
			HashMap<String, String> serviceDetails = helper.app.getDetailsForServiceId(searchPerson);
			// If no service matches the id, the null details are still passed to
			// requestWithoutBundle.
			if(serviceDetails != null) {
				serviceDetails.put("aekUrl", serviceId);
			}
			SSOWebServiceHelper.requestWithoutBundle(helper, serviceDetails, null);
		} break;
	}
}
}
