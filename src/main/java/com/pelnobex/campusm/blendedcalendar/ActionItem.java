package com.pelnobex.campusm.blendedcalendar;

final class ActionItem implements DetailRow {

    private String text;

    public ActionItem(String text) {
        this.text = text;
    }

    @Override
    public final int getViewType() {
        // View type 2 in the details list.
        return 2;
    }

    /**
     * Fixed code sent to performDetailAction when the row is tapped.
     */
    public final int getCode() {
        return 5;
    }

    public final String getText() {
        return text;
    }
}
