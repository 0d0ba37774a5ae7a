/*
 * Step-aligned half-open interval [begin, end) around a value, with next and pre stepping to the
 * neighbouring intervals. MessageQueue uses it to decide which values fall inside its cycle.
 */
package com.alibaba.tt.queue.impl;

public class Cycle implements Comparable<Cycle> {
    private final long value;
    private final long step;

    public Cycle(long value, long step) {
        this.value = value;
        this.step = step;
    }
    
    /**
     * Integer division rounds a non-negative value down to the step: value 1121 with step 100
     * gives begin 1100 and end 1200. The step must be non-zero.
     */
    public long begin() {
        return value / step * step;
    }
    
    public long end() {
        return (value / step + 1) * step;
    }

    public Cycle next() {
        return new Cycle(end(), step);
    }
    
    /**
     * begin minus one falls in the previous interval: for 1100–1200 it builds Cycle(1099), which
     * covers 1000–1100.
     */
    public Cycle pre() {
        return new Cycle(begin() - 1, step);
    }
    
    @Override
    public String toString() {
        return "step : " + begin() + " - " + end();
    }

    /**
     * Compares only by begin, so two cycles with different steps but the same begin compare as
     * equal.
     */
    @Override
    public int compareTo(Cycle o) {
        if(begin() > o.begin()) {
            return 1;
        }
        if(begin() == o.begin()) {
            return 0;
        }
        return -1;
    }
    
    /**
     * Prints ten consecutive intervals, starting with 1100–1200.
     */
    public static void main(String[] args) {
        Cycle cycle = new Cycle(1121, 100);
        for(int i=0;i<10;i++) {
            System.out.println("begin = "+cycle.begin()+",end="+cycle.end());
            cycle = cycle.next();
        }
    }
}
