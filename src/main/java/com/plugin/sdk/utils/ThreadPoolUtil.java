/*
 * Runs delayed tasks on one shared pool of six scheduler threads, with every delay given in
 * seconds. A single slot keeps the latest cancelable task. A per-token counter limits order
 * polling to five scheduled runs before onFail is called.
 */
package com.plugin.sdk.utils;

import com.plugin.sdk.callback.MethodPasserCallback;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 定时任务
 */

public class ThreadPoolUtil {

    /**
     * Remaining polls per token. The HashMap is read and changed only under the class lock.
     */
    private static HashMap<String, Integer> orderLoopMap = new HashMap<>();
    /**
     * Only the latest cancelableSchedule task is kept, so an earlier one can no longer be
     * cancelled through cancelable().
     */
    private static ScheduledFuture scheduledFuture;// 可取消的任务
    private static final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(6);

    public static void cancelable() {
        // Does nothing before the first cancelableSchedule call; cancelling a finished task has no
        // effect.
        if(scheduledFuture != null) {
            scheduledFuture.cancel(true);// true表示正在执行也打断
        }
    }

    public static synchronized void cancelableLoopOrderSchedule(String token) {
        // Dropping the counter resets it, so the next loopOrderSchedule for this token starts
        // again at five. Runs already scheduled still happen.
        orderLoopMap.remove(token);
    }

    /**
     * 开辟可取消的定时任务
     * @param runnable
     * @param delay 多久后开始执行任务 单位秒
     */
    public static void cancelableSchedule(Runnable runnable, long delay) {
        scheduledFuture = scheduledExecutorService.schedule(runnable, delay, TimeUnit.SECONDS);
    }

    public static synchronized void loopOrderSchedule(String token, Runnable runnable, MethodPasserCallback methodPasser) {
        // Worked count: the first call sets 5, and calls one to five each decrement and schedule
        // the runnable 5 seconds later (5→4 … 1→0). The sixth call sees 0, removes the token and
        // calls onFail.
        if(!orderLoopMap.containsKey(token)) {
            orderLoopMap.put(token, 5);
        }
        if(orderLoopMap.get(token) > 0) {
            orderLoopMap.put(token, orderLoopMap.get(token) - 1);
            scheduledExecutorService.schedule(runnable, 5, TimeUnit.SECONDS);
        } else {
            orderLoopMap.remove(token);
            // onFail runs while the class lock is held, so it blocks other synchronized calls here
            // until it returns.
            methodPasser.onFail();
        }
    }

    /**
     * 开辟一定时任务
     * @param runnable
     * @param delay 多久后开始执行任务 单位秒
     */
    public static void schedule(Runnable runnable, long delay) {
        scheduledExecutorService.schedule(runnable, delay, TimeUnit.SECONDS);
    }


}
