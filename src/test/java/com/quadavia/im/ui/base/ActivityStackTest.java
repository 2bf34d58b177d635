package com.quadavia.im.ui.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

    @Test
    public void keepsActivitiesInOrderAndFinishesThemAll() {
        ActivityStack stack = ActivityStack.getInstance();
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        Activity third = Robolectric.buildActivity(Activity.class).create().get();
        stack.addActivity(first);
        stack.addActivity(second);
        stack.addActivity(third);
        assertSame(stack, ActivityStack.getInstance());
        assertSame(first, stack.getActivity(0));
        assertSame(second, stack.getPreviousActivity());

        stack.removeActivity(second);
        assertSame(first, stack.getPreviousActivity());

        stack.finishAll();
        assertFalse(stack.hasActivities());
        assertTrue(first.isFinishing());
        assertTrue(third.isFinishing());
        assertFalse(second.isFinishing());
    }
}
