package com.pelnobex.campusm.fragment.map;

import java.util.HashMap;

/**
 * Receives the result of a PcAvailableService call: the notes by locRef, or the error message.
 */
public interface IPcAvailableServiceListener
{
	void onSuccessfullUpdate(HashMap<String, String> nodeMap);

	/**
	 * Called in place of onSuccessfullUpdate when the call fails.
	 */
	void error(String error);
}
