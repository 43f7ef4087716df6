/*
 * ProductsWebviewClient hands this callback to PersonUpdater. When invoked, it pushes the page
 * state again through updateIaapScreen whatever the outcome, and returns null. A non-Boolean
 * argument fails the cast first.
 */
package com.pelnobex.campusm.iaap;

import kotlin.jvm.functions.Function1;

final class UpdateIaapScreenCallback implements Function1{
    final ProductsWebviewClient client;
    UpdateIaapScreenCallback(final ProductsWebviewClient client){
        this.client = client;
    }

    @Override
    public final Object invoke(Object success){
        //update the iaap screen to reflect the new values.
        final Boolean boolSuccess = (Boolean)success;
        this.client.updateIaapScreen();
        return null;
    }
}
