/*
 * Keeps a process-wide stack of open activities so screens can be finished from anywhere: the top
 * one, one instance, all of a class, all but a class, or everything. The static stack is shared by
 * all ActivityStack objects and is created lazily by the first push. Each finish both calls
 * finish() and removes the entry.
 */
package com.melvolix.poppy.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理
 */
public class ActivityStack {

    private static Stack<Activity> activities;
    private static ActivityStack instance;

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void finishTopActivity() {
        Activity activity = getTopActivity();
        if (activity != null) {
            if (!activity.isFinishing()){
                activity.finish();
            }
            // removeElement drops only the first occurrence, so an activity pushed twice stays in
            // the stack once.
            activities.removeElement(activity);
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
            activities.removeElement(activity);
        }
    }

    /**
     * Finishes every activity of the given class in the stack.
     */
    public void finishActivity(Class<?> clazz) {
        if (activities == null) {
            return;
        }
        // Iterating over a copy lets finishActivity remove entries without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity != null && activity.getClass().equals(clazz)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * Finishes every activity in the stack and leaves it empty.
     */
    public void finishAll() {
        if (activities == null) {
            return;
        }
        for (Activity activity : new ArrayList<Activity>(activities)) {
            finishActivity(activity);
        }
        // Clears leftovers such as null entries, which finishActivity skips without removing.
        activities.clear();
    }

    public void pushActivity(Activity activity) {
        if (activities == null) {
            activities = new Stack<>();
        }
        activities.addElement(activity);
    }

    public Activity getTopActivity() {
        Activity activity = null;
        try {
            // An empty stack throws NoSuchElementException here and a never-created one a
            // NullPointerException; both are swallowed, so the result is null.
            activity = activities.lastElement();
        } catch (Exception e) {
        }
        return activity;
    }


    public void finishAllExcept(Class<?> clazz) {
        for (int i = 0, size = activities.size(); i < size; i++) {
            Activity activity = activities.get(i);
            if (null == activity || !activity.getClass().equals(clazz)) {
                finishActivity(activity);
                // A removal shifts later entries down, so size shrinks and index i is checked
                // again; e.g. [A,B,C] keeping B finishes A, checks B at index 0, then finishes C
                // at index 1.
                size--;
                i--;
            }
        }
    }
}
