/*
 * Abstract class that declares no members at all.
 */
package com.pelnobex.campusm.dialog;

abstract class FeedbackTypeSwitchMap
{}
