/*
 * A one-method hook that supplies a login token string when asked.
 */
package com.yy.mobile.framework.revenuesdk.baseapi;

/**
 * Gives a fresh login token before a request is sent; null keeps the current one.
 */
public interface IToken {
    String onUpdateToken();
}
