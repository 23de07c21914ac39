/*
 * Runs a task at once and then every four seconds on a Handler until stopped. start clears any
 * pending post before posting, so starting again restarts the cycle instead of adding a second
 * one. run reschedules itself after each execution.
 */
package offo.vl.ru.offo.animation;

import android.os.Handler;

public class AnimationTask implements Runnable {

    private Runnable task;

    private final Handler handler;

    public AnimationTask(Handler handler, Runnable task){
        this.handler = handler;
        this.task = task;
    }

    public void start(){
        if(this.handler != null){
            this.handler.removeCallbacks(this);
            this.handler.post(this);
        }
    }

    public void stop(){
        if(this.handler != null){
            this.handler.removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        this.task.run();
        if(this.handler != null){
            this.handler.postDelayed(this, 4000L);
        }
    }
}
