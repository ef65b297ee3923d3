package com.bramero.vwechat.managecompany.utils;

/**
 * A link of the help-page chain; dismiss closes the page it shows.
 */
public abstract class AbstractHelpHandler extends Handler {

    abstract void dismiss();
}
