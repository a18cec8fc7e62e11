/*
 * Callbacks for the exit step: one for each outcome.
 */
package com.bririrex.ad.listener;

public interface IExitListener {

    /**
     * 有退出界面. 
     */
    void onExit();
    
    /**
     * 没有退出界面
     */
    void onNo3rdExiterProvide();
}
