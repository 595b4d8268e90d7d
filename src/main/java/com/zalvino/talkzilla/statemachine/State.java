/*
 * Describes a named animation state with candidate texts and a repeat limit. The two text getters
 * each pick a random entry, split by whether the name contains "Idle". animationFinished counts
 * completed runs and, once the limit is reached, feeds a repeatedNTimes condition to the
 * StateMachine singleton and resets the count. getStage maps the name to an index in
 * Constants.tzStageNames, and equality uses only name and maxRepeat.
 */
package com.zalvino.talkzilla.statemachine;

import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.Constants;

import java.util.HashSet;
import java.util.Set;

public class State {
    private static final String TAG = "State";
    /**
     * -1 disables the repeat limit.
     */
    public int maxRepeat = -1;
    /**
     * Completed runs since the last limit trigger; not part of equality or hashing.
     */
    private int repeated;

    public String name;

    public String[] texts;

    /**
     * Package-private; fixes maxRepeat at 1, so the limit fires after every finished run.
     */
    State(String state, String[] texts) {
        this.name = state;
        this.texts = texts;
        this.maxRepeat = 1;
    }

    public State(String name, String[] texts, int maxRepeat) {
        this.name = name;
        this.texts = texts;
        this.maxRepeat = maxRepeat;
    }

    public String getName() {
        return name;
    }




    public String getAnimationText(){
        String ret = null;
            if(texts != null && texts.length > 0){
                // Names containing Idle return null here; their text comes from
                // getIdleAnimationText instead.
                if(name.contains("Idle")){
                    AppLog.d(TAG, "this is an idle anim. Do not return text because this state has a different requirements");
                    ret = null;
                }else{
                    // Yields an index from 0 to length-1: with 3 texts, a random value below 1
                    // times 3 truncates to 0, 1 or 2.
                    int random = (int)(Math.random() * (texts.length -1 + 1));
                    ret = texts[random];
                }
            }
        return ret;
    }


    public String getIdleAnimationText(){
        String ret = null;
        if(texts != null && texts.length > 0){
            if(!name.contains("Idle")){
                AppLog.d(TAG, "this is not an idle anim. Do not return text here");
                ret = null;
            }else{
                int random = (int)(Math.random() * (texts.length -1 + 1));
                ret = texts[random];
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + maxRepeat;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        State other = (State) obj;
        if(maxRepeat != other.maxRepeat)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    public void animationFinished() {
        repeated ++;
        AppLog.d(TAG, "##### repeated = " + repeated + " - maxRepeat = " + maxRepeat);
        // With maxRepeat 2, the second call reaches the limit and applies repeated2Times; the
        // counter resets only after apply returns.
        if(maxRepeat > -1 && maxRepeat <= repeated ){
            AppLog.d(TAG, "State " + this.name + " reached repeated limit");
            Condition repeatedXTimes = new Condition("repeated"+maxRepeat+"Times");
            Set<Condition> conditions = new HashSet<Condition>();
            conditions.add(repeatedXTimes);
            StateMachine.getInstance().apply(conditions);
            repeated = 0;
        }
    }


    public int getStage(){
        int stage = -1;
        for(int i = 0; i<Constants.tzStageNames.length; i++){
            // Matching compares against the upper-cased stage name case-sensitively, and the first
            // matching index wins; -1 means no stage matched.
            if(this.name.contains(Constants.tzStageNames[i].toUpperCase())){
                stage = i;
                break;
            }
        }
        return stage;
    }
}
