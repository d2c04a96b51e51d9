/*
 * Runs image-loading tasks one at a time on a single-thread pool whose queue hands out the newest
 * task first, and keeps at most three tasks waiting. Every task is a LoaderThread, whose creation
 * time drives the queue order and the checks in remove and updateTime. execute submits a task and
 * then trims the queue, and updateTime refreshes a queued task that is not already the newest.
 */
package com.qualatec.nciyuan.util;

import com.qualatec.nciyuan.log.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapLoadThreadTool {
    public static final String TAG = BitmapLoadThreadTool.class.getSimpleName();

    /**
     * Newest first: an older lhs returns 1 and sorts after. Ties return -1, never 0, and the casts
     * require every queued Runnable to be a LoaderThread.
     */
    static Comparator<Runnable> OrderIsdn = new Comparator<Runnable>() {
        public int compare(Runnable lhs, Runnable rhs) {
            return (((LoaderThread) lhs).getCreatTime() < ((LoaderThread) rhs).getCreatTime()) ? 1 : -1;
        }
    };

    private static PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(10, OrderIsdn);
    /**
     * One core thread and an unbounded priority queue: tasks arriving while the worker is busy
     * wait, and it next takes the newest waiting one.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, queue);

    public static void execute(LoaderThread run) {
        long startTime = System.currentTimeMillis();

        executor.execute(run);
        List<LoaderThread> threadList = new ArrayList<LoaderThread>();

        // 按创建时间从新到旧排序，只保留最新的三个等待任务
        for (Runnable runnable : queue) {
            LoaderThread task = (LoaderThread) runnable;
            threadList.add(task);
            for (int i = 0; i < threadList.size(); i++) {
                if (threadList.get(i).getCreatTime() <= task.getCreatTime()) {
                    threadList.remove(task);
                    threadList.add(i, task);
                    break;
                }
            }
        }
        // Waiting tasks past the third, 20 and 10 in that example, are removed and never run.
        for (int i = 3; i < threadList.size(); i++) {
            queue.remove(threadList.get(i));
        }


    }

    private static boolean remove(LoaderThread run) {
        boolean result = true;

        long startTime = System.currentTimeMillis();
        long time = -1;
        LoaderThread savein = null;
        // Matches by creation time, not identity, while tracking the newest time in the queue.
        for (Runnable runnable : executor.getQueue()) {
            LoaderThread task = (LoaderThread) runnable;
            time = Math.max(time, task.getCreatTime());
            if (task.getCreatTime() == run.getCreatTime()) {
                Logger.d("线程池中存在这个任务");
                savein = task;
            }
        }
        System.out.println("time is " + time);

        // The newest waiting task is kept and false returned; an older match is removed; no match
        // or removal returns true.
        if(savein != null && savein.getCreatTime() == time){
            result = false;
            System.out.println("remove"+(System.currentTimeMillis()-startTime));
        }else if(savein != null && savein.getCreatTime() != time){
            executor.remove(savein);
        }else{
            System.out.println("remove" + (System.currentTimeMillis() - startTime));
        }

        return result;
    }

    public static boolean updateTime(LoaderThread task) {

        boolean canRun = true;
        long time = -1;
        LoaderThread savein = null;
        for (Runnable runnable: executor.getQueue()) {
            LoaderThread gtask = (LoaderThread) runnable;
            time = Math.max(time, gtask.getCreatTime());
            if(gtask.getCreatTime() == task.getCreatTime()){
                savein = gtask;
            }
        }
        // No queued match gives false; a match older than the newest has its time updated and
        // gives true; a match that is already newest gives true untouched.
        if (savein == null || time != savein.getCreatTime()) {
            if(savein != null && savein.getCreatTime() != time){
                savein.updateTime();
            }else{
                canRun = false;
            }
        }

        return canRun;

    }

    public interface LoaderThread extends Runnable {


        long getCreatTime();

        void updateTime();
    }

}
