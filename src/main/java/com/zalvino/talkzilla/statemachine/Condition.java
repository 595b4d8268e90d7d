/*
 * Value object naming a state-machine event. Two conditions are equal exactly when their event
 * strings are equal, with null included, so they work as keys in hash sets and maps.
 */
package com.zalvino.talkzilla.statemachine;

public class Condition {

    private String event;

    public Condition(String event) {
        this.event = event;
    }

    /**
     * Uses the same field as equals to keep hash lookups consistent; a null event hashes to 31.
     */
    public int hashCode(){
        final int prime = 31;
        int result = 1;
        result = prime * result + ((event == null) ? 0 : event.hashCode());
        return result;
    }

    public boolean equals(Object obj){

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Condition other = (Condition) obj;
        if (event == null) {
            if (other.event != null)
                return false;
        } else if (!event.equals(other.event))
            return false;

         return true;
    }
}
