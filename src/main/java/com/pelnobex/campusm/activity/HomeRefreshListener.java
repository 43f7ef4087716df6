package com.pelnobex.campusm.activity;

import com.pelnobex.campusm.object.GoHomeListener;

//Listener for the GoHome interface. Refreshes the alerts
//and brings the home screen to the top.
final class HomeRefreshListener extends GoHomeListener {
    private final FragmentHolder holder;

    HomeRefreshListener(FragmentHolder activity) {
        this.holder = activity;
    }

    @Override
    public void GoHome() {
        // Exceptions are only logged, so a failed refresh never breaks the go-home action.
        try {
           FragmentHolder activity = this.holder;
           activity.new RefreshAlerts().execute();
           // Alert refresh is started asynchronously before the home screen is brought forward.
           activity.forceHomeScreenOnTop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
