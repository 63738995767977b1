/*
 * Holds one lazily created manager that dispatch initialises from the host's LaunchParams and that
 * post uses to run tasks. dispatch(CMD_INIT) hands the host context, class loader and install
 * location to AppCore, sets the default engine provider, and only then marks the manager
 * initialised; other commands do nothing. post runs sync tasks inline and sends async ones to one
 * worker thread, so they run one at a time in posting order.
 */
package com.tencent.mtt.miniqb.core;

import android.content.Context;

import com.tencent.mtt.miniqb.base.AppCore;
import com.tencent.mtt.miniqb.base.DefaultEngineProvider;
import com.tencent.mtt.miniqb.base.EngineFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the plug-in (dispatch 0) and runs its tasks.
 */
public class MiniQBManager {
    /** dispatch command: initialise from the LaunchParams that MiniQBLauncher.initMiniQB puts. */
    public static final int CMD_INIT = 0;

    private static MiniQBManager instance = null;
    /**
     * volatile so a thread other than the one that ran dispatch sees the flag once it is set.
     */
    private volatile boolean initialized = false;
    private ExecutorService executor = null;

    /** A piece of work; an async one runs on the manager's worker thread. */
    public interface Task {
        void run();

        boolean isSync();
    }

    /**
     * synchronized so concurrent first calls still create one instance.
     */
    public static synchronized MiniQBManager getInstance() {
        if (instance == null) {
            instance = new MiniQBManager();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void dispatch(int cmd, LaunchParams params) {
        if (cmd == CMD_INIT) {
            AppCore.getInstance().init((Context) params.get("host_context"),
                    (ClassLoader) params.get("dex_class_loader"), (String) params.get("tbs_install_location"));
            EngineFactory.setProvider(new DefaultEngineProvider());
            initialized = true;
        }
    }

    /** Runs a sync task now, on the caller's thread, and queues an async one. */
    public void post(Task task) {
        if (task.isSync()) {
            task.run();
            return;
        }
        synchronized (this) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r, "miniqb-task");
                    // A daemon thread does not keep the process alive when only queued tasks
                    // remain.
                    t.setDaemon(true);
                    return t;
                });
            }
        }
        executor.execute(task::run);
    }
}
