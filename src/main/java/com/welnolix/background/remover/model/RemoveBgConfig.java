/*
 * Plain holder of two boolean switches and an int named cutouttime, with a toString that lists all
 * three.
 */
package com.welnolix.background.remover.model;

public class RemoveBgConfig {
    public boolean codevip_open;
    public boolean user_open;
    public int cutouttime;

    @Override
    public String toString() {
        return "RemoveBgConfig{" +
                "codevip_open=" + codevip_open +
                ", user_open=" + user_open +
                ", cutouttime=" + cutouttime +
                '}';
    }
}
