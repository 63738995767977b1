/*
 * Arbitrates screen orientation requests per activity by priority. updateOrientation records a
 * request in the activity's state, which keeps one current and one pending request.
 * onActivityEvent releases a request and promotes the pending one. After each change
 * applyOrientation maps the current code to an ActivityInfo constant, and postOrientation sends it
 * through a lazily created Handler whose handleMessage sets it on the activity. A state is removed
 * from the list when a release leaves it without a current request.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class OrientationController implements Handler.Callback {
    private static OrientationController instance = null;
    /**
     * Created on first post, bound to the Looper of the posting thread, so orientations are
     * applied on that thread.
     */
    private Handler handler = null;

    /**
     * When true, postOrientation drops every request.
     */
    private boolean suspended = false;

    /**
     * An orientation code with its priority; orientation 0 means no request.
     */
    public class OrientationRequest {
        public int orientation = 0;
        public int priority = 0;

        public void set(int orientation, int priority) {
            this.orientation = orientation;
            this.priority = priority;
        }

        public void copyFrom(OrientationRequest request) {
            this.orientation = request.orientation;
            this.priority = request.priority;
        }

        public void reset() {
            this.orientation = 0;
            this.priority = 0;
        }
    }

    public class ActivityState {
        public Activity activity = null;
        public OrientationRequest current = null;
        /**
         * The request to fall back to when current is released.
         */
        public OrientationRequest pending = null;

        public ActivityState(Activity activity) {
            this.activity = activity;
            this.current = new OrientationRequest();
            this.pending = new OrientationRequest();
        }
    }

    /**
     * States of activities holding a request; getState searches it by identity.
     */
    private ArrayList<ActivityState> states = new ArrayList<ActivityState>();

    public static OrientationController getInstance() {
        if (instance == null) {
            instance = new OrientationController();
        }

        return instance;
    }

    private OrientationController() {

    }

    public boolean updateOrientation(Activity activity, int orientation, int priority) {
        boolean result = false;

        // getState returns a fresh unregistered state for an unknown activity, which is registered
        // here; only a null activity yields false.
        ActivityState state = getState(activity);
        if (state != null) {
            if (!states.contains(state)) {
                states.add(state);
            }

            OrientationRequest current = state.current;
            OrientationRequest pending = state.pending;

            // No request yet: the new one simply becomes current.
            if (current.orientation == 0) {
                current.set(orientation, priority);
            } else {
                // A current request of priority 2 cannot be displaced: another priority 2 request
                // is rejected with false, while any other priority only replaces pending. E.g.
                // with current {4,2}, a request {8,2} changes nothing and {3,1} becomes pending.
                if (current.priority == 2) {
                    if (priority == 2) {
                        return result;
                    } else {
                        pending.set(orientation, priority);
                    }
                } else {
                    // Otherwise the newest request wins and the displaced one becomes pending,
                    // e.g. current {3,1} plus request {4,0} gives current {4,0} and pending {3,1};
                    // any older pending is overwritten.
                    pending.copyFrom(current);
                    current.set(orientation, priority);
                }
            }

            applyOrientation(activity);

            result = true;
        }

        return result;
    }

    /**
     * event is the orientation code being released; the release only applies when priority is at
     * least that of the matching request.
     */
    public void onActivityEvent(Activity activity, int event, int priority) {
        ActivityState state = getState(activity);
        if (state != null) {
            OrientationRequest current = state.current;
            OrientationRequest pending = state.pending;

            // An activity without a current request, including one never registered, is ignored.
            if (current.orientation != 0) {
                // Releasing current promotes pending, e.g. current {4,2}, pending {3,1} and event
                // 4 with priority 2 leave current {3,1} and an empty pending; with an empty
                // pending, current becomes empty too.
                if (current.orientation == event && priority >= current.priority) {
                    current.copyFrom(pending);
                    pending.reset();
                } else if (pending.orientation == event && priority >= pending.priority) {
                    pending.reset();
                }

                applyOrientation(activity);
                // With every request released the activity is no longer tracked, so a finished
                // one can be freed.
                if (current.orientation == 0) {
                    states.remove(state);
                }
            }
        }
    }

    /**
     * Codes 0 and 6 go to unspecified, 3 and 4 use sensor variants where available, 7, 8, 9 and 10
     * map directly without adjustment, and 5 picks landscape or portrait from the device; any
     * other code posts nothing.
     */
    private void applyOrientation(Activity activity) {
        ActivityState state = getState(activity);
        if (state != null) {
            OrientationRequest current = state.current;

            if (current.orientation == 0 || current.orientation == 6) {
                postOrientation(state.activity, adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
            } else if (current.orientation == 3) { //标准服务 竖屏状态
                postOrientation(state.activity, adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
            } else if (current.orientation == 4) { //标准服务 横屏状态
                postOrientation(state.activity, adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
            } else if (current.orientation == 8) { //横向
                postOrientation(state.activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (current.orientation == 7) {
                postOrientation(state.activity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (current.orientation == 9) {
                postOrientation(state.activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (current.orientation == 10) {
                postOrientation(state.activity, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else if (current.orientation == 5) {
                //根据硬件来选择
                if (DeviceUtils.isLandscapePreferred(activity.getApplicationContext()) == true) {
                    postOrientation(state.activity, adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
                } else {
                    postOrientation(state.activity, adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                }
            }
        }
    }

    public ActivityState getState(Activity activity) {
        ActivityState result = null;

        if (activity != null) {
            for (Iterator<ActivityState> iter = states.iterator(); iter.hasNext();) {
                ActivityState state = iter.next();
                if (state.activity == activity) {
                    result = state;
                    break;
                }
            }

            if (result == null) {
                result = new ActivityState(activity);
            }
        }

        return result;
    }

    /**
     * From API level 9 plain landscape and portrait become their sensor variants, allowing either
     * rotation on that axis; other values pass through unchanged.
     */
    private int adjustOrientation(int orientation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // 使用带传感器的横竖屏方向
            switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;

            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            }
        }

        return orientation;
    }

    private void postOrientation(Activity activity, int orientation) {
        // Nothing is posted for a null or finishing activity, or while suspended.
        if (activity != null && !suspended && !activity.isFinishing()) {
            // The target orientation travels in arg1 and the activity in obj, which handleMessage
            // reads back.
            Message msg = new Message();
            msg.arg1 = orientation;
            msg.obj = activity;

            if (this.handler == null) {
                createHandler();
            }

            handler.sendMessage(msg);
        }
    }

    private void createHandler() {
        this.handler = new Handler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;

        int orientation = msg.arg1;
        Activity activity = (Activity) msg.obj;

        try {
            // Only a changed value is set; any exception is printed and the message is reported as
            // unhandled.
            if (activity.getRequestedOrientation() != orientation) {
                activity.setRequestedOrientation(orientation);
            }

            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }
}
