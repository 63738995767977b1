/*
 * Switch that reports every checked-state change to a single OnSwitchListener, passing itself and
 * the new state.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * On/off switch. The listener hears every change of state, from a tap, toggle() or setSwitched().
 */
public class QBSwitch extends Switch {

    public interface OnSwitchListener {
        void onSwitched(View aSwitch, boolean on);
    }

    private OnSwitchListener switchListener;

    public QBSwitch(Context context) {
        super(context);
        // Registered once, in the constructor. A later call to setOnCheckedChangeListener would
        // replace it and cut off the OnSwitchListener.
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (switchListener != null)
                    switchListener.onSwitched(QBSwitch.this, isChecked);
            }
        });
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        switchListener = listener;
    }

    public void setSwitched(boolean on) {
        // setChecked notifies only on a real change, so setting the current state again does not
        // reach the listener.
        setChecked(on);
    }
}
