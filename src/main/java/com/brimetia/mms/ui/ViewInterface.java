package com.brimetia.mms.ui;

/**
 * Base of the view-side interfaces of a slide; nothing calls a member through it.
 */
public interface ViewInterface {
}
