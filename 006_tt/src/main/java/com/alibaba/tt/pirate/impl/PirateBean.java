package com.alibaba.tt.pirate.impl;

/**
 * What a pirate's deck node holds (as JSON): its name and the seats the captain gave it, e.g. "0,1,2".
 */
public class PirateBean {
    private String name;
    private String task;

    public PirateBean(String name, String task) {
        this.name = name;
        this.task = task;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }
}
