/*
 * Declares one callback, internetConnectingNextFragment, which takes no arguments and returns
 * nothing.
 */
package com.sydador.uralyuvelir.jd.interfaces;

public interface IDialog {
    void internetConnectingNextFragment();
}
