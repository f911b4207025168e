/*
 * Callback that records one progress step for the given operator index.
 */
package com.im.uiutil;

public interface AbsoluteFeedback {
    void increase(int operatoridx);
}
