/*
 * An event carrying one int page number, set at construction.
 */
package com.zensalia.rubik.model.event;

public class HomeTagEvent{
    public int page;

    public HomeTagEvent(int page){
        this.page = page;
    }

}
