package com.sun.esmc.util;

import com.sun.esmc.debug.CppDebug;

import java.util.ArrayList;
import java.util.List;

/*
 * Class manages WorkerThreads
 *
 */
public class WorkerThreadPool {

    private String groupName;

    private ThreadGroup threadGroup;

    private int maxWorkers;

    private int /** holds the number of 1st threads to pre create */
            initialWorkers;

    private int spareWorkers;

    /**
     * Suffix for thread names, never reused; the first thread is named "WorkerThread-<group>-0".
     */
    private int counter = 0;

    private List /** holds the available threads */
             idleWorkers;

    /**
     * Threads handed out and not yet released. Idle plus busy is the total counted against
     * maxWorkers when spares are added.
     */
    private List busyWorkers;

    private boolean /** decides if we want to block if we don't have idleworkers */
             blocking;

    public WorkerThreadPool(

            String groupName,
            int maxWorkers,
            int initialWorkers) {

        this(groupName, maxWorkers, initialWorkers, 0);
    }

    /**
     * Overloaded constructor
     * 
     * @param groupName name of the thread group
     * @param maxWorkers maximum number of worker threads
     * @param initialWorkers number of worker threads created up front
     * @param spareWorkers number of idle worker threads to keep available
     */
    public WorkerThreadPool(

            String groupName,
            int maxWorkers,
            int initialWorkers,
            int spareWorkers) {

        this(groupName, maxWorkers, initialWorkers, spareWorkers, true);
    }

    /**
     * Constructor of WorkerThreadPool
     * 
     * @param groupName name of the thread group
     * @param maxWorkers maximum number of worker threads
     * @param initialWorkers number of worker threads created up front
     * @param spareWorkers number of idle worker threads to keep available
     * @param blocking whether to wait when no worker is available
     */
    public WorkerThreadPool(

            String groupName,
            int maxWorkers,
            int initialWorkers,
            int spareWorkers,
            boolean blocking) {

        if (CppDebug.isOn) {
            CppDebug.out(this, "WorkerThreadPool.java", 107, 8, "<init> args: group name: " + groupName +
                    ", " + "maxWorkers: " + maxWorkers + ", " +
                    "initialWorkers: " + initialWorkers + ", " +
                    "spareWorkers: " + spareWorkers + ", " +
                    "blocking: " + blocking);
        }

        // Setup the thread group
        this.threadGroup = new ThreadGroup(groupName);
        this.groupName = groupName;

        // Ensure none of the numbers are meaningless
        if (maxWorkers <= 0) {

            /*
             * throw an unchecked exception
             */
            throw
                    new IllegalArgumentException("" +
                    "The max number of worker threads " +
                    "in the pool cannot be <= 0");
        }

        // Example: maxWorkers 5 and initialWorkers 8 create 5 threads. A negative value creates
        // none. spareWorkers is not checked, and zero or less keeps no spares.
        if (initialWorkers > maxWorkers) {

            // just go with the maximum then
            initialWorkers = maxWorkers;
        }

        this.maxWorkers = maxWorkers;
        this.initialWorkers = initialWorkers;
        this.spareWorkers = spareWorkers;
        this.blocking = blocking;

        // Both lists are read and changed only while holding this pool's monitor.
        this.idleWorkers = new ArrayList(maxWorkers);
        this.busyWorkers = new ArrayList(maxWorkers);

        // create Initial number of threads
        createInitialThreads();
    }

    /**
     * Creates a single WorkerThread and activates it. When this method
     * completes a work thread is ready to accept a unit of work immediately.
     */
    private synchronized void createANewWorkerThread() {

        if (CppDebug.isOn) {
            CppDebug.out(this, "WorkerThreadPool.java", 158, 8, "method: createANewWorkerThread");
        }

        WorkerThread wt = new WorkerThread(
                "WorkerThread-" + groupName + "-" + counter++,
                threadGroup, this);

        if (CppDebug.isOn) {
            CppDebug.out(this, "WorkerThreadPool.java", 165, 16, "A new worker thread created with name: " +
                    wt.getName());
        }

        if (CppDebug.isOn) {
            CppDebug.out(this, "WorkerThreadPool.java", 169, 16, "Starting the worker thread: " + wt.getName());
        }
        // The thread is started before it is listed as idle. Work given before run0 begins stays
        // in its field until the loop picks it up.
        wt.start();

        if (CppDebug.isOn) {
            CppDebug.out(this, "WorkerThreadPool.java", 175, 16, "Adding the worker thread: " + wt.getName() +
                    " ," + " to the list of idle workers");
        }
        idleWorkers.add(wt);

        // Wakes getWorkerThread callers that are waiting for an idle thread.
        notifyAll();
    }

    /**
     * Creates an initial number of requested threads.
     * "initialWorkers" determines the number of threads we create here
     */
    private void createInitialThreads() {

        if (CppDebug.isOn) {
            CppDebug.out(this, "WorkerThreadPool.java", 143, 8, "method: createInitialThreads, " +
                    "initial number of threads: " + initialWorkers);
        }

        for(int i=0; i < initialWorkers; i++) {
            createANewWorkerThread();
        }
    }

    /**
     * Stops all idle and busy worker threads and clears both lists.
     */
    public synchronized void destroyAll() {

        // Each stopWorker sleeps about 100 ms while this monitor is held, so this takes roughly
        // 100 ms per thread. Workers that try to release meanwhile block here and are not
        // re-added.
        WorkerThread[] idles = (WorkerThread[])idleWorkers.
                toArray(new WorkerThread[0]);

        for(int i=0; i < idles.length; i++) {
            idles[i].stopWorker();
        }

        WorkerThread[] busys = (WorkerThread[])busyWorkers.
                toArray(new WorkerThread[0]);

        for(int i=0; i < busys.length; i++) {
            busys[i].stopWorker();
        }

        idleWorkers.clear();
        busyWorkers.clear();
    }

    /** Retrieves the next available WorkerThread from the pool. If the pool is
     *  blocking then it will wait for the thread. */
    public synchronized WorkerThread getWorkerThread()
            throws WorkerThreadPoolException {

        WorkerThread wt;

        if (CppDebug.isOn) {
            CppDebug.out(this, "WorkerThreadPool.java", 203, 8, "method: getWorkerThread");
        }

        if (idleWorkers.size() != 0) {

            if (CppDebug.isOn) {
                CppDebug.out(this, "WorkerThreadPool.java", 210, 16, "Idle thread exists");
            }

            // Oldest idle thread first.
            wt = (WorkerThread)idleWorkers.remove(0);

            if (CppDebug.isOn) {
                CppDebug.out(this, "WorkerThreadPool.java", 216, 16, "Returning idle thread: " + wt.getName());
            }

            busyWorkers.add(wt);

            // Tops up spares. Example: spare 2, max 10, 1 idle and 3 busy after the removal
            // creates one thread, giving 2 idle. It stops once idle plus busy reaches maxWorkers.
            while (idleWorkers.size() < spareWorkers) {
                if (CppDebug.isOn) {
                    CppDebug.out(this, "WorkerThreadPool.java", 227, 32, "The number of idle workers is below " +
                            "the specified spare workers");
                }

                if (idleWorkers.size() + busyWorkers.size() < maxWorkers) {
                    if (CppDebug.isOn) {
                        CppDebug.out(this, "WorkerThreadPool.java", 233, 32, "Creating a spare worker");
                    }
                    createANewWorkerThread();
                } else {
                    if (CppDebug.isOn) {
                        CppDebug.out(this, "WorkerThreadPool.java", 242, 32, "Cannot create a spare worker as "+
                                "the max number of workers has be created");
                    }
                    break;
                }
            }

            return wt;
        }

        if (CppDebug.isOn) {
            CppDebug.out(this, "WorkerThreadPool.java", 253, 16, "No idle thread exists");
        }

        // No idle threads available... do we create a new one?
        if (busyWorkers.size() < maxWorkers) {

            if (CppDebug.isOn) {
                CppDebug.out(this, "WorkerThreadPool.java", 259, 16, "Trying to create a new worker thread");
            }

            // as we are under the max we can create one and launch it
            createANewWorkerThread();

            // retry recursively. This will end up in the if clause above
            return getWorkerThread();
        } else {

            if (blocking) {

                if (CppDebug.isOn) {
                    CppDebug.out(this, "WorkerThreadPool.java", 281, 16, "Maxed out worker threads, blocking " +
                            "till one becomes available");
                }

                // wait releases the monitor so releaseWorkerThread can add a thread. An interrupt
                // is ignored and the size is checked again.
                while (idleWorkers.size() == 0) {
                    try {
                        wait();
                    } catch (Exception e) {
                    }
                }

                // An idle thread now exists, so this call takes the first branch.
                return getWorkerThread();
            } else {
                // we can't do anything more here
                throw (
                        new WorkerThreadPoolException("No worker available"));
            }
        }
    }

    /**
     * Determines if the pool blocks when it runs out of threads or not.
     *
     * @return True if blocking, else false.
     */
    public synchronized boolean isBlocking() {
        return blocking;
    }

    /**
     * Releases an active WorkerThread back to the pool so that it can be
     * reused.
     *
     *@param workerThread A WorkerThread that is no longer used.
     */
    public synchronized void releaseWorkerThread(
            WorkerThread workerThread) {

        if (CppDebug.isOn) {
            CppDebug.out(this, "WorkerThreadPool.java", 312, 8, "method: releaseWorkerThread, args: " +
                    workerThread.getName());
        }

        // Removed from busy in every case; a thread that is not working then sits in neither list
        // and no longer counts toward maxWorkers.
        busyWorkers.remove(workerThread);

        if (workerThread.isWorking()) {

            if (CppDebug.isOn) {
                CppDebug.out(this, "WorkerThreadPool.java", 321, 16, "Adding the released worker thread: " +
                        workerThread.getName() + ", to the idle list ");
            }

            // Stops a thread from being listed twice as idle.
            if (idleWorkers.contains(workerThread)) {
                return;
            }

            idleWorkers.add(workerThread);
            // Wakes callers blocked in getWorkerThread.
            notifyAll();
        }
    }

    /**
     * Sets the blocking flag.
     *
     * @param blocking true or false.
     */
    public synchronized void setBlocking(boolean blocking) {
        // Only later calls read this; a caller already waiting keeps waiting.
        this.blocking = blocking;
    }
}
