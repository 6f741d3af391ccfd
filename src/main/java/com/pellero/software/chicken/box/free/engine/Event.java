/*
 * An input kind with a text payload; touch events carry "id;action;x;y".
 */
package com.pellero.software.chicken.box.free.engine;

public class Event {
    public enum EventType{
        touch, buttondown, buttonup
    }
    public EventType type;
    public String data;

    public Event(EventType type, String data){
        this.type = type;
        this.data = data;

    }
}
