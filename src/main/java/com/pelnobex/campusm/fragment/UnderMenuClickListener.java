/*
 * Switches the UnderMenu view pager on click. Opcode 0 selects page 0 and every other opcode
 * selects page 1, so only pages 0 and 1 are ever chosen.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

final class UnderMenuClickListener implements View.OnClickListener {

    public final int opcode;
    final UnderMenu menu;

    public UnderMenuClickListener(UnderMenu menu, int opcode) {

        this.opcode = opcode;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {

        switch (this.opcode) {

            case 0:
                this.menu.viewPager.setCurrentItem(0);
                break;

            default:
                this.menu.viewPager.setCurrentItem(1);
                break;
        }
    }
}
