/*
 * Runs a character's animation scenes as a finite state machine and tells observers when the scene
 * changes. One shared instance holds the current State and a table of Transitions, each built from
 * a source state, a condition and a target state by init. One of the init overloads must run
 * before apply or doFailReferal, because the table is null until then. apply finds every
 * transition leaving the current scene whose conditions equal the given set and picks one, at
 * random when several match. It then updates the current scene and notifies java.util.Observable
 * observers. Stage changes, whether forced by switchStage or reached through advanceNextLevel,
 * also write the stage into the current User and save it with Utility.updateUser.
 */
package com.zalvino.talkzilla.statemachine;

import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.Constants;
import com.zalvino.talkzilla.utils.SoundHandler;
import com.zalvino.talkzilla.utils.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

/**
 * Observers are only called when setChanged comes before notifyObservers, and every notifying path
 * below pairs the two calls. Observers receive either a null argument for an ordinary scene change
 * or Boolean.TRUE for a stage advance or the egg hatching.
 */
public class StateMachine extends Observable {
    private static final String TAG = "StateMachine";

    /**
     * Created lazily by getInstance and handed back unchanged on every later call.
     */
    private static StateMachine instance;

    /**
     * Single-element set holding the advanceNextLevel condition. apply compares each incoming set
     * against it with equals to spot a stage advance, so the match depends on Condition.equals.
     */
    private Set<Condition>      advanceNextLevelCondition;

    /**
     * The scene being shown. It is null until init or setCurrent sets it. apply and getNextState
     * read it, and doFailReferal does nothing while it is null.
     */
    private State               current;

    /**
     * Every allowed move, rebuilt from scratch by each init call. Several entries may share the
     * same source state and condition, and getNextState then chooses among their targets at
     * random.
     */
    private List<Transition>    transitions;

    /**
     * Creates the instance on first use. The advanceNextLevel set is rebuilt on every call,
     * replacing the old set with an equal one, so the field is filled before any caller that got
     * the machine here reaches apply.
     */
    public static StateMachine getInstance() {
        if (instance == null) {
            instance = new StateMachine();
        }
        // add advance next level condition
        Set<Condition> s = new HashSet<Condition>();
        // An incoming set equal to this one triggers the stage-advance handling in apply. For a
        // transition to be found, that same set must also match the table entries built from
        // c_advanceNextLevel in init.
        s.add(new Condition("advanceNextLevel"));
        instance.advanceNextLevelCondition = s;
        return instance;
    }

    /**
     * Starts from a given scene and rebuilds the table without notifying observers. The passed
     * State object itself becomes current, so finding its transitions later depends on
     * State.equals matching it to the instances init creates.
     */
    public void init(State initState) {
        this.current = initState;
        init();
    }

    /**
     * Starts from the idle scene of a numbered stage and rebuilds the table. It then notifies
     * observers with a null argument so they can show the starting scene.
     */
    public void init(int currentStage) {
        // This order works because init only replaces the transition list and never reads or
        // writes current.
        this.current = this.getStateByStage(currentStage);
        init();
        // Without setChanged first, Observable.notifyObservers returns without calling any
        // observer.
        setChanged();
        notifyObservers();
    }

    /**
     * Maps a stage number to a newly built idle State: 0 baby, 1 junior, 2 teen, 3 adult, 4
     * monster. Any other value, such as -1 or 5, falls through the switch and yields the static
     * egg scene. The returned objects are new instances, not the ones in the transition table, so
     * lookups starting from them rely on State.equals.
     */
    private State getStateByStage(int currentStage) {
        // This default is kept for any stage number outside 0 to 4. Only the five known stages
        // replace it below.
        State initScene = new State("EGGStatic", new String[] {}, 1);
        switch (currentStage) {
            case 0:
                initScene = new State("3xBABYIdle01_BABYIdle02", new String[] { "Hello!", "I see you!",
                                "Hey!", "What's an octopus?", "Wanna call someone?", }, Constants.TZ_IDLE_REPETINION);
                break;
            case 1:
                initScene = new State("3xJUNIORIdle01_JUNIORIdle02", new String[] { "Hello!", "Hi!",
                                "Hey there!", "Hey, wanna make a prank call?", "Do you think that fish get thirsty?" }, Constants.TZ_IDLE_REPETINION);
                break;
            case 2:
                initScene = new State("3xTEENIdle01_TEENIdle02", new String[] { "Hello!", "S'up!",
                                "Hey, s'up?", "Yo, s'up!", "Yo yo!", "Why is the 0 on a phone after 1, and not before 1?", },
                                Constants.TZ_IDLE_REPETINION);
                break;
            case 3:
                initScene = new State("3xADULTIdle01_ADULTIdle02", new String[] { "Hello, there!",
                                "You're looking sharp today!", "Hi there, nice to see you!",
                                "Looking good, looking good!", "And who are we calling today?",
                                "Is it true cannibals don’t eat clowns because they taste funny?" }, Constants.TZ_IDLE_REPETINION);
                break;
            case 4:
                // Stage 4 is the last stage: init adds no advanceNextLevel entry leaving any
                // monster scene.
                initScene = new State("MONSTERIdleIntro_3xMONSTERIdleBase", new String[] {
                                "Awesome day!", "Rawrrrr! I mean... hello there!",
                                "Man, do we look good today!",
                                "Why are those \"easy open\" food packages never easy to open?" }, Constants.TZ_IDLE_REPETINION);
                break;
        }
        return initScene;
    }

    /**
     * Observers usually read this during their callback. During a stage advance apply notifies
     * before it updates current, so a read inside that callback still returns the outgoing scene.
     */
    public State getCurrent() {
        return current;
    }

    /**
     * Replaces the scene directly, without consulting the table and without notifying observers.
     * The next apply looks up transitions starting from this object.
     */
    public void setCurrent(State cur) {
        this.current = cur;
    }

    /**
     * Jumps straight to the idle scene of the given stage, bypassing the table, and saves that
     * stage on the current user. It does not rebuild transitions, so init must already have run
     * for later apply calls. Example: switchStage(7) shows the static egg scene but still stores 7
     * as the last known stage.
     */
    public void switchStage(int stg) {

        current = getStateByStage(stg);

        // The stage is saved only when the service reports a current user. Without one the scene
        // still changes and observers are still notified, but nothing is stored.
        User u = WoowTalkService.GetService().getCurrentUser();
        if (u != null) {
            u.setLastKnownStage(stg);
            AppLog.d(TAG, "##### save user info: last known stage " + stg);
            Utility.updateUser(DialerApplication.getInstance(), u);
        }

        // Runs before observers hear of the new scene.
        SoundHandler.getInstance().playSound(-1, true);

        // Observers get a null argument here, the same as an ordinary change from apply, not the
        // TRUE used for advances.
        setChanged();
        notifyObservers();

    }

    /**
     * Feeds a set of conditions into the machine. The set is compared as a whole against each
     * transition's conditions, so callers normally pass one condition, as doFailReferal does with
     * failReferral. If nothing leaving the current scene matches, the scene stays and observers
     * hear nothing. An advanceNextLevel match, or the cracking egg moving into baby idle, marks
     * the user born and saves the target's stage. It then notifies observers with TRUE and pauses
     * the calling thread one second before switching current.
     */
    public void apply(Set<Condition> conds) {

        // The user stays null when no service is available. That skips both the stage
        // recalculation below and the saving of user data.
        User u = null;
        if (WoowTalkService.GetService() != null) {
            u = WoowTalkService.GetService().getCurrentUser();
        }
        
        // Set equality means a set holding advanceNextLevel together with other conditions has a
        // different size and does not take this path.
        if (conds.equals(advanceNextLevelCondition) && u != null) {
            // The stage comes from the sum of points used and the current balance, so it reflects
            // what the user has earned rather than the scene now on screen.
            int currentStage = AppUtils.getCurrentStageByUsedPoints(u.getTzPointsUsed() + u.getTzCurrentBalance());
            // Example: if the points map to stage 2, current becomes the junior idle scene from
            // getStateByStage(1). The junior idle advanceNextLevel entry then leads to the teen
            // idle. For stage 0 there is no earlier stage, so current is left as it was.
            if (currentStage > 0) {
                // start from the idle scene of the previous stage so the advance transition applies
                current = getStateByStage(currentStage - 1);
            }
        }

        // Resolved after the possible reset above, so an advance is looked up from the previous
        // stage's idle scene.
        final State nxt = getNextState(conds);

        // This compares references. getNextState hands back the current object itself when nothing
        // matches, so an unmatched condition ends here with no change and no notification.
        // Self-loops in the table, such as a disappointed scene getting failFed again, end here
        // too when current is the table's own instance.
        if (current != nxt) {

            // Stays null for ordinary scene changes and becomes TRUE only for the stage-advance or
            // hatching case. It is the exact argument observers receive.
            Boolean notifyWith = null;
            AppLog.d(TAG, "##### current.getName() = " + current.getName());
            AppLog.d(TAG, "##### next.getName() = " + nxt.getName());
            
            AppLog.d(TAG, "##### 1 - apply()");
            // Two cases count as a stage event. Either the caller sent the advanceNextLevel set,
            // or the move goes from a scene whose name contains EGG to one containing BABY. In the
            // table that is the cracking egg reaching baby idle on repeated1Times.
            if (conds.equals(advanceNextLevelCondition)
                            || (current.getName().contains("EGG") && nxt.getName().contains("BABY"))) {
                AppLog.d(TAG, "##### 2 - apply()");
                if (WoowTalkService.GetService() != null) {
                    AppLog.d(TAG, "##### 3 - apply()");
                    if (u != null) {
                        AppLog.d(TAG, "##### 4 - apply()");
                        // Born is set again on every advance, not only on the first hatch,
                        // whenever this branch runs with a user.
                        u.setTzBorn(true);
                        // The stored stage is whatever getStage reports for the target scene, not
                        // the number computed from points above.
                        u.setLastKnownStage(nxt.getStage());
                        AppLog.d(TAG, "##### save user info: tz was born and last known stage");
                        Utility.updateUser(DialerApplication.getInstance(), u);
                    }
                }

                // Set even when there is no service or user, so observers still hear about the
                // advance or hatch.
                notifyWith = true;
            }

            if (notifyWith != null && notifyWith.booleanValue()) {

                // Observers are told while current still holds the old scene, so getCurrent inside
                // their callback returns the outgoing scene.
                setChanged();
                notifyObservers(notifyWith);

                // Blocks the calling thread for one second between the notification and the
                // switch. During that second getCurrent still returns the old scene. An interrupt
                // only ends the wait early.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                // Committed only after the pause, so a second apply from another thread during the
                // wait would still look up transitions from the old scene.
                current = nxt;

            } else {

                // For ordinary changes the order is reversed: current is updated first, so
                // observers read the new scene when they are called.
                current = nxt;

                // A null argument separates this path from the TRUE sent for stage events.
                setChanged();
                notifyObservers(notifyWith);
            }
        }
    }

    /**
     * Collects the target of every transition whose source equals current and whose conditions
     * equal the given set, then picks one. Zero matches return current itself, one match returns
     * its target, and several return a random target. Example: at baby idle with a tap, four
     * targets match (feed me, crying, sleep, ball), and any of them may come back.
     */
    private State getNextState(Set<Condition> conds) {
        final List<State> nexts = new ArrayList<State>();
        // Scans the whole list on each call. Nothing is indexed by state, so the cost grows with
        // the table size.
        for (Transition t : transitions) {
            // Source matching goes through State.equals. That matters when current came from
            // getStateByStage or init(State) rather than from the table.
            if (t.from.equals(current) && t.conditions.equals(conds)) {
                nexts.add(t.to);
            }
        }
        State nextState;
        if (nexts.size() == 1) {
            nextState = nexts.get(0);
        } else if (nexts.size() > 1) {
            // Math.random() lies in [0,1) and (size - 1) + 1 is just size, so the cast gives an
            // index from 0 to size - 1. Example: with 3 targets, a random value of 0.7 gives 2.1,
            // which truncates to index 2.
            int randomNum = (int) (Math.random() * ((nexts.size() - 1) + 1));
            AppLog.d(TAG, "random scene " + nexts.get(randomNum).getName());
            nextState = nexts.get(randomNum);
        } else {
            // No match returns the same object, so apply's reference check sees no change.
            nextState = current;
        }

        return nextState;
    }

    /**
     * Reports a failed referral by applying the single failReferral condition. Every non-egg scene
     * in the table sends it to that stage's disappointed scene, or to the angry scene for adult
     * and monster. The three egg scenes have no such entry and stay put.
     */
    public void doFailReferal() {
        // With no current scene there is nothing to look up, so the call is ignored.
        if (current != null) {
            AppLog.d(TAG, "fail invite event on state " + current.getName());
            // apply failReferral condition to move to disappointed state
            final Condition cond = new Condition("failReferral");
            final Set<Condition> c = new HashSet<Condition>();
            c.add(cond);
            // Goes through apply, so the usual rules hold. An egg scene, or a scene that is
            // already the disappointed or angry target, produces no change and no notification.
            apply(c);
        }
    }

    /**
     * Builds the whole table for the egg and the five growth stages. Each stage has one idle scene
     * and several reaction scenes. tap, rub, tzFed, failFed and failReferral move between them,
     * and repeated1Times brings a reaction back to idle. The idle-repetition condition leaves
     * idle, and advanceNextLevel moves scenes of one stage to the next stage's idle. A state and
     * condition pair with no entry leaves the scene unchanged.
     */
    private void init() {

        // A new list on each call, so calling init again drops the previous table and its State
        // objects. A current scene kept from the old table then matches only through State.equals.
        transitions = new ArrayList<Transition>();

        // The idle scenes pass Constants.TZ_IDLE_REPETINION as the third argument, while several
        // reaction scenes use the two-argument constructor without it.
        final State s_EGGStatic = new State("EGGStatic", new String[] {}, 1);

        // The intro can end two ways, after three taps or after five repetitions, and both lead to
        // the cracking scene.
        final State s_3xEGGIntro = new State("3xEGGIntro", new String[] { "Looks like something is trying to get out! Tap the egg to help it out!" },
                        5);
        final State s_1xEGGIntro_EGGCrack = new State("1xEGGIntro_EGGCrack", new String[] {}, 1);

        // Conditions are created fresh here. Entries match a caller's set only through
        // Condition.equals, because callers such as doFailReferal build their own Condition
        // objects.
        final Condition c_repeated1Times = new Condition("repeated1Times");
        final Condition c_tapToCrack3Times = new Condition("tapToCrack3Times");
        // The name is built by joining text with Constants.TZ_IDLE_REPETINION. Callers must send a
        // condition whose name is composed the same way for any idle scene to move on by
        // repetition.
        final Condition c_repeatedIdleTimes = new Condition("repeated" + Constants.TZ_IDLE_REPETINION + "Times");
        final Condition c_repeated5Times = new Condition("repeated5Times");
        // Same name as the condition in the set built by getInstance, which is what lets apply's
        // advance check and this table agree.
        final Condition c_advanceNextLevel = new Condition("advanceNextLevel");

        // The egg scenes have no tap, rub, feed or referral entries, so those conditions leave
        // them unchanged. advanceNextLevel also does nothing unless apply has first reset current
        // to a stage idle scene.
        transitions.add(new Transition(s_EGGStatic, c_repeated1Times, s_3xEGGIntro));
        transitions.add(new Transition(s_3xEGGIntro, c_tapToCrack3Times, s_1xEGGIntro_EGGCrack));
        transitions.add(new Transition(s_3xEGGIntro, c_repeated5Times, s_1xEGGIntro_EGGCrack));

        // stage BABY
        // *** BABY state ***//
        final State s_3xBABYIdle01_BABYIdle02 = new State("3xBABYIdle01_BABYIdle02", new String[] { "Hello!",
                        "I see you!", "Hey!", "What's an octopus?", "Wanna call someone?", }, Constants.TZ_IDLE_REPETINION);

        final State s_BABYFeedMeIntro_3xBABYFeedMe01_BABYFeedMe02 = new State("BABYFeedMeIntro_3xBABYFeedMe01_BABYFeedMe02",
                        new String[] { "Me hungry!", "Talkzilla hungry! Feed me!", "Talkzilla want cookies!",
                                        "Feed me, feed me cookie!", "Cookie! Please? Pretty please?...",
                                        "Me hungry, me want cookie!", "Can I has cookie?" }, 1);
        final State s_BABYCryingIntro_5xBABYCryingBase = new State("BABYCryingIntro_5xBABYCryingBase", new String[] { "Talkzilla hungry! Cookie!",
                        "Me hungry, where's my cookie?", "Me hungry!", "Talkzilla want cookieeee!" }, 1);
        final State s_BABYDisappointedIntro_3xBABYDisappointedBase = new State("BABYDisappointedIntro_3xBABYDisappointedBase",
                        new String[] { "Aww?!", "Whyyy? Nooo!", "Maybe later, then?" }, 1);
        final State s_BABYSleep01_BABYSleep02_5xBABYSleep03 = new State("BABYSleep01_BABYSleep02_5xBABYSleep03", new String[] { "Tzzz-Tzzz-Tzzz" }, 1);
        final State s_3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin = new State(
                        "3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin", new String[] { "Me play with ball!",
                                        "Wanna play?", "Gimme the ball!", "Play with me?" });
        final State s_BABYLoughingIntro_3xBABYLoughingBase = new State("BABYLoughingIntro_3xBABYLoughingBase", new String[] { "Hihihih!",
                        "That tickles!", "Stop that!" });
        final State s_3xBABYChewing = new State("3xBABYChewing", new String[] { "Mniam-mniam-mniam!", "Delicious!", "Mmmmmm!", "Cookies are the best!" });

        // *** BABY transition ***//
        final Condition c_tap = new Condition("tap");
        // Each of these names is the event a caller passes to apply in a single-element set.
        final Condition c_rub = new Condition("rub");
        final Condition c_tzFed = new Condition("tzFed");
        final Condition c_failFed = new Condition("failFed");
        final Condition c_failReferral = new Condition("failReferral");

        // The only way out of the egg. The cracking scene reaches baby idle after one repetition,
        // and apply treats this as the hatch because the names contain EGG and BABY.
        transitions.add(new Transition(s_1xEGGIntro_EGGCrack, c_repeated1Times, s_3xBABYIdle01_BABYIdle02));

        // The four idle-repetition entries here, and the four tap entries below, each give
        // getNextState four candidates. The baby then moves to feed me, crying, sleep or ball at
        // random.
        transitions.add(new Transition(s_3xBABYIdle01_BABYIdle02, c_repeatedIdleTimes, s_BABYFeedMeIntro_3xBABYFeedMe01_BABYFeedMe02));
        transitions.add(new Transition(s_3xBABYIdle01_BABYIdle02, c_repeatedIdleTimes, s_BABYCryingIntro_5xBABYCryingBase));
        transitions.add(new Transition(s_3xBABYIdle01_BABYIdle02, c_repeatedIdleTimes, s_BABYSleep01_BABYSleep02_5xBABYSleep03));
        transitions.add(new Transition(s_3xBABYIdle01_BABYIdle02, c_repeatedIdleTimes, s_3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin));

        // idle -> tap
        transitions.add(new Transition(s_3xBABYIdle01_BABYIdle02, c_tap, s_BABYFeedMeIntro_3xBABYFeedMe01_BABYFeedMe02));
        transitions.add(new Transition(s_3xBABYIdle01_BABYIdle02, c_tap, s_BABYCryingIntro_5xBABYCryingBase));
        transitions.add(new Transition(s_3xBABYIdle01_BABYIdle02, c_tap, s_BABYSleep01_BABYSleep02_5xBABYSleep03));
        transitions.add(new Transition(s_3xBABYIdle01_BABYIdle02, c_tap, s_3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin));

        // Tap from the other reaction scenes leads to the ball scene. The ball scene has no tap
        // entry itself, so tapping while playing keeps it playing.
        transitions.add(new Transition(s_BABYFeedMeIntro_3xBABYFeedMe01_BABYFeedMe02, c_tap, s_3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin));
        transitions.add(new Transition(s_BABYCryingIntro_5xBABYCryingBase, c_tap, s_3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin));
        transitions.add(new Transition(s_BABYDisappointedIntro_3xBABYDisappointedBase, c_tap, s_3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin));

        transitions.add(new Transition(s_BABYSleep01_BABYSleep02_5xBABYSleep03, c_tap, s_3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin));

        transitions.add(new Transition(s_BABYLoughingIntro_3xBABYLoughingBase, c_tap, s_3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin));
        transitions.add(new Transition(s_3xBABYChewing, c_tap, s_3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin));

        // idle -> rub
        transitions.add(new Transition(s_3xBABYIdle01_BABYIdle02, c_rub, s_BABYLoughingIntro_3xBABYLoughingBase));

        // Rub sends every other baby scene to laughing. Laughing has no rub entry and stays as it
        // is when rubbed again.
        transitions.add(new Transition(s_BABYFeedMeIntro_3xBABYFeedMe01_BABYFeedMe02, c_rub, s_BABYLoughingIntro_3xBABYLoughingBase));
        transitions.add(new Transition(s_BABYCryingIntro_5xBABYCryingBase, c_rub, s_BABYLoughingIntro_3xBABYLoughingBase));
        transitions.add(new Transition(s_BABYDisappointedIntro_3xBABYDisappointedBase, c_rub, s_BABYLoughingIntro_3xBABYLoughingBase));
        transitions.add(new Transition(s_BABYSleep01_BABYSleep02_5xBABYSleep03, c_rub, s_BABYLoughingIntro_3xBABYLoughingBase));
        transitions.add(new Transition(s_3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin, c_rub, s_BABYLoughingIntro_3xBABYLoughingBase));

        transitions.add(new Transition(s_3xBABYChewing, c_rub, s_BABYLoughingIntro_3xBABYLoughingBase));

        // idle -> fed
        transitions.add(new Transition(s_3xBABYIdle01_BABYIdle02, c_tzFed, s_3xBABYChewing));

        // Feeding sends every other baby scene to chewing. Chewing has no tzFed entry, so feeding
        // while chewing changes nothing.
        transitions.add(new Transition(s_BABYFeedMeIntro_3xBABYFeedMe01_BABYFeedMe02, c_tzFed, s_3xBABYChewing));
        transitions.add(new Transition(s_BABYCryingIntro_5xBABYCryingBase, c_tzFed, s_3xBABYChewing));
        transitions.add(new Transition(s_BABYDisappointedIntro_3xBABYDisappointedBase, c_tzFed, s_3xBABYChewing));
        transitions.add(new Transition(s_BABYSleep01_BABYSleep02_5xBABYSleep03, c_tzFed, s_3xBABYChewing));
        transitions.add(new Transition(s_3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin, c_tzFed, s_3xBABYChewing));
        transitions.add(new Transition(s_BABYLoughingIntro_3xBABYLoughingBase, c_tzFed, s_3xBABYChewing));

        // failed feed transitions to disappointed
        transitions.add(new Transition(s_3xBABYIdle01_BABYIdle02, c_failFed, s_BABYDisappointedIntro_3xBABYDisappointedBase));
        transitions.add(new Transition(s_BABYFeedMeIntro_3xBABYFeedMe01_BABYFeedMe02, c_failFed, s_BABYDisappointedIntro_3xBABYDisappointedBase));
        transitions.add(new Transition(s_BABYCryingIntro_5xBABYCryingBase, c_failFed, s_BABYDisappointedIntro_3xBABYDisappointedBase));
        // A self-loop: the target is the same object as the source, so apply's reference check
        // sees no change and observers are not notified.
        transitions.add(new Transition(s_BABYDisappointedIntro_3xBABYDisappointedBase, c_failFed, s_BABYDisappointedIntro_3xBABYDisappointedBase));
        transitions.add(new Transition(s_BABYSleep01_BABYSleep02_5xBABYSleep03, c_failFed, s_BABYDisappointedIntro_3xBABYDisappointedBase));
        transitions.add(new Transition(s_3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin, c_failFed, s_BABYDisappointedIntro_3xBABYDisappointedBase));
        transitions.add(new Transition(s_BABYLoughingIntro_3xBABYLoughingBase, c_failFed, s_BABYDisappointedIntro_3xBABYDisappointedBase));
        transitions.add(new Transition(s_3xBABYChewing, c_failFed, s_BABYDisappointedIntro_3xBABYDisappointedBase));

        // failed referral transitions to disappointed
        transitions.add(new Transition(s_3xBABYIdle01_BABYIdle02, c_failReferral, s_BABYDisappointedIntro_3xBABYDisappointedBase));
        transitions.add(new Transition(s_BABYFeedMeIntro_3xBABYFeedMe01_BABYFeedMe02, c_failReferral, s_BABYDisappointedIntro_3xBABYDisappointedBase));
        transitions.add(new Transition(s_BABYCryingIntro_5xBABYCryingBase, c_failReferral, s_BABYDisappointedIntro_3xBABYDisappointedBase));
        // Same self-loop as the failFed case, with the same effect of no change and no
        // notification.
        transitions.add(new Transition(s_BABYDisappointedIntro_3xBABYDisappointedBase, c_failReferral, s_BABYDisappointedIntro_3xBABYDisappointedBase));
        transitions.add(new Transition(s_BABYSleep01_BABYSleep02_5xBABYSleep03, c_failReferral, s_BABYDisappointedIntro_3xBABYDisappointedBase));
        transitions.add(new Transition(s_3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin, c_failReferral,
                        s_BABYDisappointedIntro_3xBABYDisappointedBase));
        transitions.add(new Transition(s_BABYLoughingIntro_3xBABYLoughingBase, c_failReferral, s_BABYDisappointedIntro_3xBABYDisappointedBase));
        transitions.add(new Transition(s_3xBABYChewing, c_failReferral, s_BABYDisappointedIntro_3xBABYDisappointedBase));

        // back to idle
        transitions.add(new Transition(s_BABYFeedMeIntro_3xBABYFeedMe01_BABYFeedMe02, c_repeated1Times, s_3xBABYIdle01_BABYIdle02));
        // Every baby reaction, disappointed and chewing included, returns to idle after one
        // repetition. Idle has no repeated1Times entry and leaves only through the idle-repetition
        // condition or an event.
        transitions.add(new Transition(s_BABYCryingIntro_5xBABYCryingBase, c_repeated1Times, s_3xBABYIdle01_BABYIdle02));
        transitions.add(new Transition(s_BABYDisappointedIntro_3xBABYDisappointedBase, c_repeated1Times, s_3xBABYIdle01_BABYIdle02));
        transitions.add(new Transition(s_BABYSleep01_BABYSleep02_5xBABYSleep03, c_repeated1Times, s_3xBABYIdle01_BABYIdle02));
        transitions.add(new Transition(s_3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin, c_repeated1Times, s_3xBABYIdle01_BABYIdle02));
        transitions.add(new Transition(s_BABYLoughingIntro_3xBABYLoughingBase, c_repeated1Times, s_3xBABYIdle01_BABYIdle02));
        transitions.add(new Transition(s_3xBABYChewing, c_repeated1Times, s_3xBABYIdle01_BABYIdle02));

        // ***  JUNIOR state *** //

        final State s_3xJUNIORIdle01_JUNIORIdle02 = new State("3xJUNIORIdle01_JUNIORIdle02", new String[] { "Hello!", "Hi!", "Hey there!",
                        "Hey, wanna make a prank call?", "Do you think that fish get thirsty?" }, Constants.TZ_IDLE_REPETINION);

        // Junior follows the baby layout, with yo-yo as the tap target, laughing as the rub target
        // and eating as the feed target.
        final State s_3xJUNIORFeedMe = new State("3xJUNIORFeedMe", new String[] { "Cookie, please?", "Can I have a cookie, please?",
                        "Cookie for Talkzilla?", "Cookie! Please? Pretty please?" });

        final State s_3xJUNIORGrumpy = new State("3xJUNIORGrumpy", new String[] { "Heeey, where's my cookies?!", "No cookies?!",
                        "Why no cookies?.." });

        final State s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink = new State("JUNIORDisappointedBase_3xJUNIORDisappointedBlink", new String[] {
                        "Awwww!", "Ah, too bad :(", "No?", "Maybe later..." });

        final State s_JUNIORSleeping01_5xJUNIORSleeping02 = new State("JUNIORSleeping01_5xJUNIORSleeping02", new String[] { "Tzzz-Tzzz-Tzzz" });

        final State s_3xJUNIORPlayingYoYo01_JUNIORPlayingYoYo02 = new State("3xJUNIORPlayingYoYo01_JUNIORPlayingYoYo02", new String[] { "Yaaay, let's play!",
                        "Let's play yo-yo!", "Wanna play yo-yo with me?" });

        final State s_JUNIORLaughingIntro_3xJUNIORLaughingBase_JUNIORLaughingBite = new State("JUNIORLaughingIntro_3xJUNIORLaughingBase_JUNIORLaughingBite",
                        new String[] { "Stop that!", "It tickles!", "Stop it, it tickles!", "Hihi, you're tickling me!", "Stop, I'll bite you!" });

        final State s_2xJUNIOREating = new State("2xJUNIOREating", new String[] { "Mnom-mnom!", "Mmmmm!", "Best cookies ever!", "Deeelicious!",
                        "Cookies are the best!" });

        // advance to JUNIOR state
        transitions.add(new Transition(s_3xBABYIdle01_BABYIdle02, c_advanceNextLevel, s_3xJUNIORIdle01_JUNIORIdle02));
        // When a user is present and the computed stage is above 0, apply resets current to an
        // idle scene first, so only the idle entry is consulted. The entries from the other baby
        // scenes serve when there is no user or the computed stage is 0.
        transitions.add(new Transition(s_BABYFeedMeIntro_3xBABYFeedMe01_BABYFeedMe02, c_advanceNextLevel, s_3xJUNIORIdle01_JUNIORIdle02));
        transitions.add(new Transition(s_BABYCryingIntro_5xBABYCryingBase, c_advanceNextLevel, s_3xJUNIORIdle01_JUNIORIdle02));
        transitions.add(new Transition(s_BABYDisappointedIntro_3xBABYDisappointedBase, c_advanceNextLevel, s_3xJUNIORIdle01_JUNIORIdle02));
        transitions.add(new Transition(s_BABYSleep01_BABYSleep02_5xBABYSleep03, c_advanceNextLevel, s_3xJUNIORIdle01_JUNIORIdle02));
        transitions.add(new Transition(s_3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin, c_advanceNextLevel, s_3xJUNIORIdle01_JUNIORIdle02));
        transitions.add(new Transition(s_BABYLoughingIntro_3xBABYLoughingBase, c_advanceNextLevel, s_3xJUNIORIdle01_JUNIORIdle02));
        transitions.add(new Transition(s_3xBABYChewing, c_advanceNextLevel, s_3xJUNIORIdle01_JUNIORIdle02));

        // JUNIOR Idle to repeat

        transitions.add(new Transition(s_3xJUNIORIdle01_JUNIORIdle02, c_repeatedIdleTimes, s_3xJUNIORFeedMe));
        // Four candidates on idle repetition, and again on tap, chosen at random. Grumpy and
        // sleeping can be reached only this way.
        transitions.add(new Transition(s_3xJUNIORIdle01_JUNIORIdle02, c_repeatedIdleTimes, s_3xJUNIORGrumpy));
        transitions.add(new Transition(s_3xJUNIORIdle01_JUNIORIdle02, c_repeatedIdleTimes, s_JUNIORSleeping01_5xJUNIORSleeping02));
        transitions.add(new Transition(s_3xJUNIORIdle01_JUNIORIdle02, c_repeatedIdleTimes, s_3xJUNIORPlayingYoYo01_JUNIORPlayingYoYo02));

        // idle -> tap
        transitions.add(new Transition(s_3xJUNIORIdle01_JUNIORIdle02, c_tap, s_3xJUNIORFeedMe));
        transitions.add(new Transition(s_3xJUNIORIdle01_JUNIORIdle02, c_tap, s_3xJUNIORGrumpy));
        transitions.add(new Transition(s_3xJUNIORIdle01_JUNIORIdle02, c_tap, s_JUNIORSleeping01_5xJUNIORSleeping02));
        transitions.add(new Transition(s_3xJUNIORIdle01_JUNIORIdle02, c_tap, s_3xJUNIORPlayingYoYo01_JUNIORPlayingYoYo02));

        // tap -> play
        transitions.add(new Transition(s_3xJUNIORFeedMe, c_tap, s_3xJUNIORPlayingYoYo01_JUNIORPlayingYoYo02));
        // The yo-yo scene has no tap entry, so a tap while playing keeps it.
        transitions.add(new Transition(s_3xJUNIORGrumpy, c_tap, s_3xJUNIORPlayingYoYo01_JUNIORPlayingYoYo02));
        transitions.add(new Transition(s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink, c_tap, s_3xJUNIORPlayingYoYo01_JUNIORPlayingYoYo02));
        transitions.add(new Transition(s_JUNIORSleeping01_5xJUNIORSleeping02, c_tap, s_3xJUNIORPlayingYoYo01_JUNIORPlayingYoYo02));
        transitions.add(new Transition(s_JUNIORLaughingIntro_3xJUNIORLaughingBase_JUNIORLaughingBite, c_tap, s_3xJUNIORPlayingYoYo01_JUNIORPlayingYoYo02));
        transitions.add(new Transition(s_2xJUNIOREating, c_tap, s_3xJUNIORPlayingYoYo01_JUNIORPlayingYoYo02));

        // Laughing has no rub entry, so rubbing again leaves it laughing.
        transitions.add(new Transition(s_3xJUNIORIdle01_JUNIORIdle02, c_rub, s_JUNIORLaughingIntro_3xJUNIORLaughingBase_JUNIORLaughingBite));

        transitions.add(new Transition(s_3xJUNIORFeedMe, c_rub, s_JUNIORLaughingIntro_3xJUNIORLaughingBase_JUNIORLaughingBite));
        transitions.add(new Transition(s_3xJUNIORGrumpy, c_rub, s_JUNIORLaughingIntro_3xJUNIORLaughingBase_JUNIORLaughingBite));
        transitions.add(new Transition(s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink, c_rub, s_JUNIORLaughingIntro_3xJUNIORLaughingBase_JUNIORLaughingBite));
        transitions.add(new Transition(s_JUNIORSleeping01_5xJUNIORSleeping02, c_rub, s_JUNIORLaughingIntro_3xJUNIORLaughingBase_JUNIORLaughingBite));
        transitions.add(new Transition(s_3xJUNIORPlayingYoYo01_JUNIORPlayingYoYo02, c_rub, s_JUNIORLaughingIntro_3xJUNIORLaughingBase_JUNIORLaughingBite));
        transitions.add(new Transition(s_2xJUNIOREating, c_rub, s_JUNIORLaughingIntro_3xJUNIORLaughingBase_JUNIORLaughingBite));

        // fed -> eating
        transitions.add(new Transition(s_3xJUNIORIdle01_JUNIORIdle02, c_tzFed, s_2xJUNIOREating));
        // Eating has no tzFed entry and keeps eating when fed again.
        transitions.add(new Transition(s_3xJUNIORFeedMe, c_tzFed, s_2xJUNIOREating));
        transitions.add(new Transition(s_3xJUNIORGrumpy, c_tzFed, s_2xJUNIOREating));
        transitions.add(new Transition(s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink, c_tzFed, s_2xJUNIOREating));
        transitions.add(new Transition(s_JUNIORSleeping01_5xJUNIORSleeping02, c_tzFed, s_2xJUNIOREating));
        transitions.add(new Transition(s_3xJUNIORPlayingYoYo01_JUNIORPlayingYoYo02, c_tzFed, s_2xJUNIOREating));
        transitions.add(new Transition(s_JUNIORLaughingIntro_3xJUNIORLaughingBase_JUNIORLaughingBite, c_tzFed, s_2xJUNIOREating));

        // JUNIOR --- disappointed |---
        transitions.add(new Transition(s_3xJUNIORIdle01_JUNIORIdle02, c_failFed, s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink));
        transitions.add(new Transition(s_3xJUNIORFeedMe, c_failFed, s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink));
        transitions.add(new Transition(s_3xJUNIORGrumpy, c_failFed, s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink));
        // Self-loop with the same target object, so apply reports no change.
        transitions.add(new Transition(s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink, c_failFed, s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink));
        transitions.add(new Transition(s_JUNIORSleeping01_5xJUNIORSleeping02, c_failFed, s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink));
        transitions.add(new Transition(s_3xJUNIORPlayingYoYo01_JUNIORPlayingYoYo02, c_failFed, s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink));
        transitions.add(new Transition(s_JUNIORLaughingIntro_3xJUNIORLaughingBase_JUNIORLaughingBite, c_failFed, s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink));
        transitions.add(new Transition(s_2xJUNIOREating, c_failFed, s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink));

        // JUNIOR --- disappointed |---
        transitions.add(new Transition(s_3xJUNIORIdle01_JUNIORIdle02, c_failReferral, s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink));
        transitions.add(new Transition(s_3xJUNIORFeedMe, c_failReferral, s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink));
        transitions.add(new Transition(s_3xJUNIORGrumpy, c_failReferral, s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink));
        transitions.add(new Transition(s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink, c_failReferral, s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink));
        transitions.add(new Transition(s_JUNIORSleeping01_5xJUNIORSleeping02, c_failReferral, s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink));
        transitions.add(new Transition(s_3xJUNIORPlayingYoYo01_JUNIORPlayingYoYo02, c_failReferral, s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink));
        transitions.add(new Transition(s_JUNIORLaughingIntro_3xJUNIORLaughingBase_JUNIORLaughingBite, c_failReferral, s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink));
        transitions.add(new Transition(s_2xJUNIOREating, c_failReferral, s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink));

        // JUNIOR Feed | grumpy | disappoint | sleep | play | laugh | eat | back to Idle
        transitions.add(new Transition(s_3xJUNIORFeedMe, c_repeated1Times, s_3xJUNIORIdle01_JUNIORIdle02));
        transitions.add(new Transition(s_3xJUNIORGrumpy, c_repeated1Times, s_3xJUNIORIdle01_JUNIORIdle02));
        transitions.add(new Transition(s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink, c_repeated1Times, s_3xJUNIORIdle01_JUNIORIdle02));
        transitions.add(new Transition(s_JUNIORSleeping01_5xJUNIORSleeping02, c_repeated1Times, s_3xJUNIORIdle01_JUNIORIdle02));
        transitions.add(new Transition(s_3xJUNIORPlayingYoYo01_JUNIORPlayingYoYo02, c_repeated1Times, s_3xJUNIORIdle01_JUNIORIdle02));
        transitions.add(new Transition(s_JUNIORLaughingIntro_3xJUNIORLaughingBase_JUNIORLaughingBite, c_repeated1Times, s_3xJUNIORIdle01_JUNIORIdle02));
        transitions.add(new Transition(s_2xJUNIOREating, c_repeated1Times, s_3xJUNIORIdle01_JUNIORIdle02));

        // *** TEEN state *** //

        final State s_3xTEENIdle01_TEENIdle02 = new State("3xTEENIdle01_TEENIdle02", new String[] { "Hello!", "S'up!", "Hey, s'up?", "Yo, s'up!",
                        "Yo yo!", "Why is the 0 on a phone after 1, and not before 1?" }, Constants.TZ_IDLE_REPETINION);

        // Teen idle repetition and tap each choose among three targets: feed me, music or
        // skateboarding.
        final State s_3xTEENFeedMe = new State("3xTEENFeedMe", new String[] { "Come ooon!", "Bring the cookies to me!", "What's taking you so long?",
                        "Hello?! I'm hungry here!", "Cookie, please!" });

        final State s_TEENDisappointedIntro_2xTEENDisappointedBase = new State("TEENDisappointedIntro_2xTEENDisappointedBase", new String[] { "Oh, maaaan!",
                        "Are you kidding me?!", "Seriously?", "Oh, come on!" });

        final State s_2xTEENListeningMusic = new State("2xTEENListeningMusic", new String[] { "Oh yeah!", "Good music, man!", "Listen to that!",
                        "Nana-na-naaaa!", "Oh, I love this song!" });

        final State s_TEENSkateBoardingIntro_TEENSkateBoardingStart_TEENSkateBoardingBase_TEENSkateBoardingSlideAndBrake_TEENSkateBoardingOutro = new State(
                        "TEENSkateBoardingIntro_TEENSkateBoardingStart_TEENSkateBoardingBase_TEENSkateBoardingSlideAndBrake_TEENSkateBoardingOutro", new String[] {
                                        "Wha-haa!", "Check this out!", "Hey, hey, check this out!", "Let me show you how it's done!", "This is how I roll!" });

        final State s_2xTEENChewing = new State("2xTEENChewing", new String[] { "Mmmm, mmm!", "Oh, yeah! Cookies!", "Bring them ON!", "Thanks, mate!",
                        "Got some mints, too?" });

        final State s_2xTEENLeaveMeAlone = new State("2xTEENLeaveMeAlone", new String[] { "Cut it out!", "C'mon, stop it!", "Leave me alone!",
                        "Hey, stop that!", "We're still doing that?!", "How about you call someone instead, huh?!" });

        // advance to TEEN state
        transitions.add(new Transition(s_3xJUNIORIdle01_JUNIORIdle02, c_advanceNextLevel, s_3xTEENIdle01_TEENIdle02));
        transitions.add(new Transition(s_3xJUNIORFeedMe, c_advanceNextLevel, s_3xTEENIdle01_TEENIdle02));
        transitions.add(new Transition(s_3xJUNIORGrumpy, c_advanceNextLevel, s_3xTEENIdle01_TEENIdle02));
        transitions.add(new Transition(s_JUNIORDisappointedBase_3xJUNIORDisappointedBlink, c_advanceNextLevel, s_3xTEENIdle01_TEENIdle02));
        transitions.add(new Transition(s_JUNIORSleeping01_5xJUNIORSleeping02, c_advanceNextLevel, s_3xTEENIdle01_TEENIdle02));
        transitions.add(new Transition(s_3xJUNIORPlayingYoYo01_JUNIORPlayingYoYo02, c_advanceNextLevel, s_3xTEENIdle01_TEENIdle02));
        transitions.add(new Transition(s_JUNIORLaughingIntro_3xJUNIORLaughingBase_JUNIORLaughingBite, c_advanceNextLevel, s_3xTEENIdle01_TEENIdle02));
        transitions.add(new Transition(s_2xJUNIOREating, c_advanceNextLevel, s_3xTEENIdle01_TEENIdle02));

        // idle --> Feed | listen to music | skate Boarding

        transitions.add(new Transition(s_3xTEENIdle01_TEENIdle02, c_repeatedIdleTimes, s_3xTEENFeedMe));
        transitions.add(new Transition(s_3xTEENIdle01_TEENIdle02, c_repeatedIdleTimes, s_2xTEENListeningMusic));
        transitions.add(new Transition(s_3xTEENIdle01_TEENIdle02, c_repeatedIdleTimes,
                        s_TEENSkateBoardingIntro_TEENSkateBoardingStart_TEENSkateBoardingBase_TEENSkateBoardingSlideAndBrake_TEENSkateBoardingOutro));

        // tap : idle
        transitions.add(new Transition(s_3xTEENIdle01_TEENIdle02, c_tap, s_3xTEENFeedMe));
        transitions.add(new Transition(s_3xTEENIdle01_TEENIdle02, c_tap, s_2xTEENListeningMusic));
        // Last of the three idle tap candidates. In the entries that follow, every other teen
        // reaction goes to skateboarding on tap. Skateboarding has no tap entry of its own and so
        // stays.
        transitions.add(new Transition(s_3xTEENIdle01_TEENIdle02, c_tap, s_TEENSkateBoardingIntro_TEENSkateBoardingStart_TEENSkateBoardingBase_TEENSkateBoardingSlideAndBrake_TEENSkateBoardingOutro));

        // tap : feed -> skate boarding
        transitions.add(new Transition(s_3xTEENFeedMe, c_tap, s_TEENSkateBoardingIntro_TEENSkateBoardingStart_TEENSkateBoardingBase_TEENSkateBoardingSlideAndBrake_TEENSkateBoardingOutro));
        // tap : disppointed -> skate boarding
        transitions.add(new Transition(s_TEENDisappointedIntro_2xTEENDisappointedBase, c_tap, s_TEENSkateBoardingIntro_TEENSkateBoardingStart_TEENSkateBoardingBase_TEENSkateBoardingSlideAndBrake_TEENSkateBoardingOutro));
        // tap : listen to music
        transitions.add(new Transition(s_2xTEENListeningMusic, c_tap, s_TEENSkateBoardingIntro_TEENSkateBoardingStart_TEENSkateBoardingBase_TEENSkateBoardingSlideAndBrake_TEENSkateBoardingOutro));
        // tap : leave me alone
        transitions.add(new Transition(s_2xTEENLeaveMeAlone, c_tap, s_TEENSkateBoardingIntro_TEENSkateBoardingStart_TEENSkateBoardingBase_TEENSkateBoardingSlideAndBrake_TEENSkateBoardingOutro));
        // tap : chewing
        transitions.add(new Transition(s_2xTEENChewing, c_tap, s_TEENSkateBoardingIntro_TEENSkateBoardingStart_TEENSkateBoardingBase_TEENSkateBoardingSlideAndBrake_TEENSkateBoardingOutro));

        // rub -> leave me alone: idle | feed | disappoint | listen music | skateBoarding | chewing
        transitions.add(new Transition(s_3xTEENIdle01_TEENIdle02, c_rub, s_2xTEENLeaveMeAlone));
        // Leave-me-alone has no rub entry, so further rubbing keeps that scene.
        transitions.add(new Transition(s_3xTEENFeedMe, c_rub, s_2xTEENLeaveMeAlone));
        transitions.add(new Transition(s_TEENDisappointedIntro_2xTEENDisappointedBase, c_rub, s_2xTEENLeaveMeAlone));
        transitions.add(new Transition(s_2xTEENListeningMusic, c_rub, s_2xTEENLeaveMeAlone));
        transitions.add(new Transition(s_TEENSkateBoardingIntro_TEENSkateBoardingStart_TEENSkateBoardingBase_TEENSkateBoardingSlideAndBrake_TEENSkateBoardingOutro, c_rub, s_2xTEENLeaveMeAlone));
        transitions.add(new Transition(s_2xTEENChewing, c_rub, s_2xTEENLeaveMeAlone));

        // tzFed -> chewing: idle | feed | disappoint | listen music | skateBoarding | leave me alone
        transitions.add(new Transition(s_3xTEENIdle01_TEENIdle02, c_tzFed, s_2xTEENChewing));
        // Chewing has no tzFed entry and stays put when fed again.
        transitions.add(new Transition(s_3xTEENFeedMe, c_tzFed, s_2xTEENChewing));
        transitions.add(new Transition(s_TEENDisappointedIntro_2xTEENDisappointedBase, c_tzFed, s_2xTEENChewing));
        transitions.add(new Transition(s_2xTEENListeningMusic, c_tzFed, s_2xTEENChewing));
        transitions.add(new Transition(s_TEENSkateBoardingIntro_TEENSkateBoardingStart_TEENSkateBoardingBase_TEENSkateBoardingSlideAndBrake_TEENSkateBoardingOutro, c_tzFed, s_2xTEENChewing));
        transitions.add(new Transition(s_2xTEENLeaveMeAlone, c_tzFed, s_2xTEENChewing));

        // TEEN --- disappointed |---
        transitions.add(new Transition(s_3xTEENIdle01_TEENIdle02, c_failFed, s_TEENDisappointedIntro_2xTEENDisappointedBase));
        transitions.add(new Transition(s_3xTEENFeedMe, c_failFed, s_TEENDisappointedIntro_2xTEENDisappointedBase));
        // Self-loop, which apply treats as no change.
        transitions.add(new Transition(s_TEENDisappointedIntro_2xTEENDisappointedBase, c_failFed, s_TEENDisappointedIntro_2xTEENDisappointedBase));
        transitions.add(new Transition(s_2xTEENListeningMusic, c_failFed, s_TEENDisappointedIntro_2xTEENDisappointedBase));
        transitions.add(new Transition(s_TEENSkateBoardingIntro_TEENSkateBoardingStart_TEENSkateBoardingBase_TEENSkateBoardingSlideAndBrake_TEENSkateBoardingOutro, c_failFed, s_TEENDisappointedIntro_2xTEENDisappointedBase));
        transitions.add(new Transition(s_2xTEENLeaveMeAlone, c_failFed, s_TEENDisappointedIntro_2xTEENDisappointedBase));
        transitions.add(new Transition(s_2xTEENChewing, c_failFed, s_TEENDisappointedIntro_2xTEENDisappointedBase));

        // TEEN --- disappointed |---
        transitions.add(new Transition(s_3xTEENIdle01_TEENIdle02, c_failReferral, s_TEENDisappointedIntro_2xTEENDisappointedBase));
        transitions.add(new Transition(s_3xTEENFeedMe, c_failReferral, s_TEENDisappointedIntro_2xTEENDisappointedBase));
        transitions.add(new Transition(s_TEENDisappointedIntro_2xTEENDisappointedBase, c_failReferral, s_TEENDisappointedIntro_2xTEENDisappointedBase));
        transitions.add(new Transition(s_2xTEENListeningMusic, c_failReferral, s_TEENDisappointedIntro_2xTEENDisappointedBase));
        transitions.add(new Transition(s_TEENSkateBoardingIntro_TEENSkateBoardingStart_TEENSkateBoardingBase_TEENSkateBoardingSlideAndBrake_TEENSkateBoardingOutro, c_failReferral, s_TEENDisappointedIntro_2xTEENDisappointedBase));
        transitions.add(new Transition(s_2xTEENLeaveMeAlone, c_failReferral, s_TEENDisappointedIntro_2xTEENDisappointedBase));
        transitions.add(new Transition(s_2xTEENChewing, c_failReferral, s_TEENDisappointedIntro_2xTEENDisappointedBase));

        // back to idle: Feed | disappoint | listen to music | skate Boarding | leave me alone | chewing
        transitions.add(new Transition(s_3xTEENFeedMe, c_repeated1Times, s_3xTEENIdle01_TEENIdle02));
        transitions.add(new Transition(s_TEENDisappointedIntro_2xTEENDisappointedBase, c_repeated1Times, s_3xTEENIdle01_TEENIdle02));
        transitions.add(new Transition(s_2xTEENListeningMusic, c_repeated1Times, s_3xTEENIdle01_TEENIdle02));
        transitions.add(new Transition(s_TEENSkateBoardingIntro_TEENSkateBoardingStart_TEENSkateBoardingBase_TEENSkateBoardingSlideAndBrake_TEENSkateBoardingOutro, c_repeated1Times, s_3xTEENIdle01_TEENIdle02));
        transitions.add(new Transition(s_2xTEENLeaveMeAlone, c_repeated1Times, s_3xTEENIdle01_TEENIdle02));
        transitions.add(new Transition(s_2xTEENChewing, c_repeated1Times, s_3xTEENIdle01_TEENIdle02));

        // *** ADULT state *** //

        final State s_3xADULTIdle01_ADULTIdle02 = new State("3xADULTIdle01_ADULTIdle02", new String[] { "Hello, there!", "You're looking sharp today!",
                        "Hi there, nice to see you!", "Looking good, looking good!", "And who are we calling today?",
                        "Is it true cannibals don’t eat clowns because they taste funny?" }, Constants.TZ_IDLE_REPETINION);

        // Adult idle repetition and tap each choose between coffee and phone. Angry serves as both
        // the failed-feed and the failed-referral scene.
        final State s_ADULTDrinkingCoffeeBase01_ADULTDrinkingCoffeeBase02 = new State(
                        "ADULTDrinkingCoffeeBase01_ADULTDrinkingCoffeeBase02", new String[] { "Mmm... Perfect...", "I could sure use a cookie right now!",
                                        "A cookie would be great with this!", "Got cookies?" });

        final State s_2xADULTAngry = new State("2xADULTAngry", new String[] { "Hello?!?!", "What's going on?", "Ah, snap!",
                        "Come on, what are you doing?" });

        final State s_ADULTTalkingPhoneTaping_ADULTTalkingPhoneBetween_3xADULTTalkingPhoneTalk = new State(
                        "ADULTTalkingPhoneTaping_ADULTTalkingPhoneBetween_3xADULTTalkingPhoneTalk", new String[] { "Whoa, this is a great app!",
                                        "Oh, look at that, I have missed calls!", "Let's check the e-mail...", "I wonder what this button does...",
                                        "Wait, I have to get this... Feel free to call someone too!" });

        final State s_2xADULTChewing = new State("2xADULTChewing", new String[] { "Mnom-mnom-mnom!", "Delicious cookies!", "This feels goooood!",
                        "Mmmmm, my favorites!", "I'm telling you, these cookies are delicious!" });

        final State s_2xADULTPuzzledAndIrritatedBase01_ADULTPuzzledAndIrritatedBase02 = new State(
                        "2xADULTPuzzledAndIrritatedBase01_ADULTPuzzledAndIrritatedBase02", new String[] { "What are you doing there?",
                                        "Stop that, that's not funny!", "Cut it out, seriously...", "Hey, what are you doing?!" });

        // advance to ADULT state
        transitions.add(new Transition(s_3xTEENIdle01_TEENIdle02, c_advanceNextLevel, s_3xADULTIdle01_ADULTIdle02));
        transitions.add(new Transition(s_3xTEENFeedMe, c_advanceNextLevel, s_3xADULTIdle01_ADULTIdle02));
        transitions.add(new Transition(s_TEENDisappointedIntro_2xTEENDisappointedBase, c_advanceNextLevel, s_3xADULTIdle01_ADULTIdle02));
        transitions.add(new Transition(s_2xTEENListeningMusic, c_advanceNextLevel, s_3xADULTIdle01_ADULTIdle02));
        transitions.add(new Transition(s_TEENSkateBoardingIntro_TEENSkateBoardingStart_TEENSkateBoardingBase_TEENSkateBoardingSlideAndBrake_TEENSkateBoardingOutro, c_advanceNextLevel, s_3xADULTIdle01_ADULTIdle02));
        transitions.add(new Transition(s_2xTEENLeaveMeAlone, c_advanceNextLevel, s_3xADULTIdle01_ADULTIdle02));
        transitions.add(new Transition(s_2xTEENChewing, c_advanceNextLevel, s_3xADULTIdle01_ADULTIdle02));

        // ADULT
        transitions.add(new Transition(s_3xADULTIdle01_ADULTIdle02, c_repeatedIdleTimes, s_ADULTDrinkingCoffeeBase01_ADULTDrinkingCoffeeBase02));
        transitions.add(new Transition(s_3xADULTIdle01_ADULTIdle02, c_repeatedIdleTimes, s_ADULTTalkingPhoneTaping_ADULTTalkingPhoneBetween_3xADULTTalkingPhoneTalk));

        transitions.add(new Transition(s_3xADULTIdle01_ADULTIdle02, c_tap, s_ADULTDrinkingCoffeeBase01_ADULTDrinkingCoffeeBase02));
        transitions.add(new Transition(s_3xADULTIdle01_ADULTIdle02, c_tap, s_ADULTTalkingPhoneTaping_ADULTTalkingPhoneBetween_3xADULTTalkingPhoneTalk));

        // The phone scene has no tap entry, so tapping it leaves it on the phone.
        transitions.add(new Transition(s_2xADULTAngry, c_tap, s_ADULTTalkingPhoneTaping_ADULTTalkingPhoneBetween_3xADULTTalkingPhoneTalk));
        transitions.add(new Transition(s_ADULTDrinkingCoffeeBase01_ADULTDrinkingCoffeeBase02, c_tap, s_ADULTTalkingPhoneTaping_ADULTTalkingPhoneBetween_3xADULTTalkingPhoneTalk));
        transitions.add(new Transition(s_2xADULTPuzzledAndIrritatedBase01_ADULTPuzzledAndIrritatedBase02, c_tap, s_ADULTTalkingPhoneTaping_ADULTTalkingPhoneBetween_3xADULTTalkingPhoneTalk));
        transitions.add(new Transition(s_2xADULTChewing, c_tap, s_ADULTTalkingPhoneTaping_ADULTTalkingPhoneBetween_3xADULTTalkingPhoneTalk));

        // rub -> puzzled
        transitions.add(new Transition(s_3xADULTIdle01_ADULTIdle02, c_rub, s_2xADULTPuzzledAndIrritatedBase01_ADULTPuzzledAndIrritatedBase02));
        // Puzzled has no rub entry and stays puzzled when rubbed again.
        transitions.add(new Transition(s_2xADULTAngry, c_rub, s_2xADULTPuzzledAndIrritatedBase01_ADULTPuzzledAndIrritatedBase02));
        transitions.add(new Transition(s_ADULTDrinkingCoffeeBase01_ADULTDrinkingCoffeeBase02, c_rub, s_2xADULTPuzzledAndIrritatedBase01_ADULTPuzzledAndIrritatedBase02));
        transitions.add(new Transition(s_ADULTTalkingPhoneTaping_ADULTTalkingPhoneBetween_3xADULTTalkingPhoneTalk, c_rub, s_2xADULTPuzzledAndIrritatedBase01_ADULTPuzzledAndIrritatedBase02));
        transitions.add(new Transition(s_2xADULTChewing, c_rub, s_2xADULTPuzzledAndIrritatedBase01_ADULTPuzzledAndIrritatedBase02));

        // fed -> chewing
        transitions.add(new Transition(s_3xADULTIdle01_ADULTIdle02, c_tzFed, s_2xADULTChewing));
        // Chewing has no tzFed entry, so feeding while chewing changes nothing.
        transitions.add(new Transition(s_2xADULTAngry, c_tzFed, s_2xADULTChewing));
        transitions.add(new Transition(s_ADULTDrinkingCoffeeBase01_ADULTDrinkingCoffeeBase02, c_tzFed, s_2xADULTChewing));
        transitions.add(new Transition(s_ADULTTalkingPhoneTaping_ADULTTalkingPhoneBetween_3xADULTTalkingPhoneTalk, c_tzFed, s_2xADULTChewing));
        transitions.add(new Transition(s_2xADULTPuzzledAndIrritatedBase01_ADULTPuzzledAndIrritatedBase02, c_tzFed, s_2xADULTChewing));

        // ADULT --- Angry |---
        transitions.add(new Transition(s_3xADULTIdle01_ADULTIdle02, c_failFed, s_2xADULTAngry));
        // Angry loops to itself, so repeated failures cause no further notification.
        transitions.add(new Transition(s_2xADULTAngry, c_failFed, s_2xADULTAngry));
        transitions.add(new Transition(s_ADULTDrinkingCoffeeBase01_ADULTDrinkingCoffeeBase02, c_failFed, s_2xADULTAngry));
        transitions.add(new Transition(s_ADULTTalkingPhoneTaping_ADULTTalkingPhoneBetween_3xADULTTalkingPhoneTalk, c_failFed, s_2xADULTAngry));
        transitions.add(new Transition(s_2xADULTPuzzledAndIrritatedBase01_ADULTPuzzledAndIrritatedBase02, c_failFed, s_2xADULTAngry));
        transitions.add(new Transition(s_2xADULTChewing, c_failFed, s_2xADULTAngry));

        // ADULT --- Angry |---
        transitions.add(new Transition(s_3xADULTIdle01_ADULTIdle02, c_failReferral, s_2xADULTAngry));
        transitions.add(new Transition(s_2xADULTAngry, c_failReferral, s_2xADULTAngry));
        transitions.add(new Transition(s_ADULTDrinkingCoffeeBase01_ADULTDrinkingCoffeeBase02, c_failReferral, s_2xADULTAngry));
        transitions.add(new Transition(s_ADULTTalkingPhoneTaping_ADULTTalkingPhoneBetween_3xADULTTalkingPhoneTalk, c_failReferral, s_2xADULTAngry));
        transitions.add(new Transition(s_2xADULTPuzzledAndIrritatedBase01_ADULTPuzzledAndIrritatedBase02, c_failReferral, s_2xADULTAngry));
        transitions.add(new Transition(s_2xADULTChewing, c_failReferral, s_2xADULTAngry));

        // back to Adult Idle: Angry | Drinking Coffee | Talking Phone | Puzzled | Chewing
        transitions.add(new Transition(s_2xADULTAngry, c_repeated1Times, s_3xADULTIdle01_ADULTIdle02));
        transitions.add(new Transition(s_ADULTDrinkingCoffeeBase01_ADULTDrinkingCoffeeBase02, c_repeated1Times, s_3xADULTIdle01_ADULTIdle02));
        transitions.add(new Transition(s_ADULTTalkingPhoneTaping_ADULTTalkingPhoneBetween_3xADULTTalkingPhoneTalk, c_repeated1Times, s_3xADULTIdle01_ADULTIdle02));
        transitions.add(new Transition(s_2xADULTPuzzledAndIrritatedBase01_ADULTPuzzledAndIrritatedBase02, c_repeated1Times, s_3xADULTIdle01_ADULTIdle02));
        transitions.add(new Transition(s_2xADULTChewing, c_repeated1Times, s_3xADULTIdle01_ADULTIdle02));

        // >>>. MONSTER

        final State s_MONSTERIdleIntro_3xMONSTERIdleBase = new State("MONSTERIdleIntro_3xMONSTERIdleBase", new String[] { "Awesome day!",
                        "Rawrrrr! I mean... hello there!", "Man, do we look good today!", "Why are those \"easy open\" food packages never easy to open?" },
                        Constants.TZ_IDLE_REPETINION);

        // Monster is the last stage and none of its scenes has an advanceNextLevel entry. When a
        // user's computed stage is 4, apply resets to adult idle and re-enters monster idle.
        // Without that reset the scene stays.
        final State s_3xMONSTERDrooling = new State("3xMONSTERDrooling", new String[] { "Must... have... cookie!", "Need cookies... now!",
                        "How about some cookies for me, eh?", "You know what would be great? Some cookies!" });

        final State s_3xMONSTERAngry01 = new State("3xMONSTERAngry01", new String[] { "Rawrrrrr!", "This is driving me mad!",
                        "Could this BE more annoying?", "Wanna piece of this?" });

        final State s_3xMONSTERChewingAndSatisfied01_MONSTERChewingAndSatisfied02 = new State("3xMONSTERChewingAndSatisfied01_MONSTERChewingAndSatisfied02",
                        new String[] { "Oh, yeah! Cookies!", "Mnom-mnom-mnom!", "Cookies are so gooood!", "Oh yeah, just what I needed!" });

        final State s_MONSTERBodyBuilding = new State("MONSTERBodyBuilding", new String[] { "Wow, I feel so powerful!",
                        "Feel like breaking something...", "You don't need this, do you?", "Body like this needs serious workout!", "Man, this feels good!" });

        final State s_MONSTERJohnnyBravoPoses = new State("MONSTERJohnnyBravoPoses", new String[] { "Check this out!", "Oh, yeah!", "Hey, how you doin'?" });

        // advance to MONSTER state
        transitions.add(new Transition(s_3xADULTIdle01_ADULTIdle02, c_advanceNextLevel, s_MONSTERIdleIntro_3xMONSTERIdleBase));
        transitions.add(new Transition(s_2xADULTAngry, c_advanceNextLevel, s_MONSTERIdleIntro_3xMONSTERIdleBase));
        transitions.add(new Transition(s_ADULTDrinkingCoffeeBase01_ADULTDrinkingCoffeeBase02, c_advanceNextLevel, s_MONSTERIdleIntro_3xMONSTERIdleBase));
        transitions.add(new Transition(s_ADULTTalkingPhoneTaping_ADULTTalkingPhoneBetween_3xADULTTalkingPhoneTalk, c_advanceNextLevel, s_MONSTERIdleIntro_3xMONSTERIdleBase));
        transitions.add(new Transition(s_2xADULTPuzzledAndIrritatedBase01_ADULTPuzzledAndIrritatedBase02, c_advanceNextLevel, s_MONSTERIdleIntro_3xMONSTERIdleBase));
        transitions.add(new Transition(s_2xADULTChewing, c_advanceNextLevel, s_MONSTERIdleIntro_3xMONSTERIdleBase));

        // Monster
        transitions.add(new Transition(s_MONSTERIdleIntro_3xMONSTERIdleBase, c_repeatedIdleTimes, s_3xMONSTERDrooling));
        // Idle repetition and tap each choose between drooling and body building.
        transitions.add(new Transition(s_MONSTERIdleIntro_3xMONSTERIdleBase, c_repeatedIdleTimes, s_MONSTERBodyBuilding));

        // MONSTER - idle tap
        transitions.add(new Transition(s_MONSTERIdleIntro_3xMONSTERIdleBase, c_tap, s_3xMONSTERDrooling));
        transitions.add(new Transition(s_MONSTERIdleIntro_3xMONSTERIdleBase, c_tap, s_MONSTERBodyBuilding));

        // MONSTER tap -> body building
        transitions.add(new Transition(s_3xMONSTERAngry01, c_tap, s_MONSTERBodyBuilding));
        // Body building has no tap entry and carries on when tapped.
        transitions.add(new Transition(s_3xMONSTERDrooling, c_tap, s_MONSTERBodyBuilding));
        transitions.add(new Transition(s_MONSTERJohnnyBravoPoses, c_tap, s_MONSTERBodyBuilding));
        transitions.add(new Transition(s_3xMONSTERChewingAndSatisfied01_MONSTERChewingAndSatisfied02, c_tap, s_MONSTERBodyBuilding));

        // MONSTER rub -> Johnny Bravo
        transitions.add(new Transition(s_MONSTERIdleIntro_3xMONSTERIdleBase, c_rub, s_MONSTERJohnnyBravoPoses));
        // Johnny Bravo poses has no rub entry and stays when rubbed again.
        transitions.add(new Transition(s_3xMONSTERAngry01, c_rub, s_MONSTERJohnnyBravoPoses));
        transitions.add(new Transition(s_3xMONSTERDrooling, c_rub, s_MONSTERJohnnyBravoPoses));
        transitions.add(new Transition(s_MONSTERBodyBuilding, c_rub, s_MONSTERJohnnyBravoPoses));
        transitions.add(new Transition(s_3xMONSTERChewingAndSatisfied01_MONSTERChewingAndSatisfied02, c_rub, s_MONSTERJohnnyBravoPoses));

        // MONSTER fed -> chewing
        transitions.add(new Transition(s_MONSTERIdleIntro_3xMONSTERIdleBase, c_tzFed, s_3xMONSTERChewingAndSatisfied01_MONSTERChewingAndSatisfied02));
        // The chewing scene has no tzFed entry, so feeding it again changes nothing.
        transitions.add(new Transition(s_3xMONSTERAngry01, c_tzFed, s_3xMONSTERChewingAndSatisfied01_MONSTERChewingAndSatisfied02));
        transitions.add(new Transition(s_3xMONSTERDrooling, c_tzFed, s_3xMONSTERChewingAndSatisfied01_MONSTERChewingAndSatisfied02));
        transitions.add(new Transition(s_MONSTERBodyBuilding, c_tzFed, s_3xMONSTERChewingAndSatisfied01_MONSTERChewingAndSatisfied02));
        transitions.add(new Transition(s_MONSTERJohnnyBravoPoses, c_tzFed, s_3xMONSTERChewingAndSatisfied01_MONSTERChewingAndSatisfied02));

        // MONSTER fail feed -> angry
        transitions.add(new Transition(s_MONSTERIdleIntro_3xMONSTERIdleBase, c_failFed, s_3xMONSTERAngry01));
        // Angry loops to itself on failed feeding, and apply reports no change.
        transitions.add(new Transition(s_3xMONSTERAngry01, c_failFed, s_3xMONSTERAngry01));
        transitions.add(new Transition(s_3xMONSTERDrooling, c_failFed, s_3xMONSTERAngry01));
        transitions.add(new Transition(s_MONSTERBodyBuilding, c_failFed, s_3xMONSTERAngry01));
        transitions.add(new Transition(s_MONSTERJohnnyBravoPoses, c_failFed, s_3xMONSTERAngry01));
        transitions.add(new Transition(s_3xMONSTERChewingAndSatisfied01_MONSTERChewingAndSatisfied02, c_failFed, s_3xMONSTERAngry01));

        // MONSTER fail referral -> angry
        transitions.add(new Transition(s_MONSTERIdleIntro_3xMONSTERIdleBase, c_failReferral, s_3xMONSTERAngry01));
        transitions.add(new Transition(s_3xMONSTERAngry01, c_failReferral, s_3xMONSTERAngry01));
        transitions.add(new Transition(s_3xMONSTERDrooling, c_failReferral, s_3xMONSTERAngry01));
        transitions.add(new Transition(s_MONSTERBodyBuilding, c_failReferral, s_3xMONSTERAngry01));
        transitions.add(new Transition(s_MONSTERJohnnyBravoPoses, c_failReferral, s_3xMONSTERAngry01));
        transitions.add(new Transition(s_3xMONSTERChewingAndSatisfied01_MONSTERChewingAndSatisfied02, c_failReferral, s_3xMONSTERAngry01));

        // MONSTER back to idle
        transitions.add(new Transition(s_3xMONSTERAngry01, c_repeated1Times, s_MONSTERIdleIntro_3xMONSTERIdleBase));
        // After one repetition each monster reaction returns to monster idle. The idle scene's own
        // repetition then sends it back to drooling or body building, keeping the cycle going.
        transitions.add(new Transition(s_3xMONSTERDrooling, c_repeated1Times, s_MONSTERIdleIntro_3xMONSTERIdleBase));
        transitions.add(new Transition(s_MONSTERBodyBuilding, c_repeated1Times, s_MONSTERIdleIntro_3xMONSTERIdleBase));
        transitions.add(new Transition(s_MONSTERJohnnyBravoPoses, c_repeated1Times, s_MONSTERIdleIntro_3xMONSTERIdleBase));
        transitions.add(new Transition(s_3xMONSTERChewingAndSatisfied01_MONSTERChewingAndSatisfied02, c_repeated1Times, s_MONSTERIdleIntro_3xMONSTERIdleBase));
    }
}
