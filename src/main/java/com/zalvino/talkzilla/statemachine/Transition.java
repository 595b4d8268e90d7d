/*
 * Record with public fields that callers read and may replace directly; the constructor only fills
 * them.
 */
package com.zalvino.talkzilla.statemachine;

import java.util.HashSet;
import java.util.Set;

/**
 * One entry of the state machine's table: from the source state, the condition set leads to the
 * target state. The set holds the single condition given, so it equals a HashSet of that
 * condition.
 */
public class Transition {

    public State from;

    public Set<Condition> conditions;

    public State to;

    public Transition(State from, Condition condition, State to) {
        this.from = from;
        // A new set for each Transition, so changing one entry's conditions leaves the others
        // alone; a null condition is stored as a null element.
        this.conditions = new HashSet<Condition>();
        this.conditions.add(condition);
        this.to = to;
    }
}
