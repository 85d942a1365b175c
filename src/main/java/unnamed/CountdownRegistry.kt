/*
 * Keeps named integer counters that a repeating timer task raises by one each second, posting a
 * TimeEvent on the default EventBus after each tick. The counters map is shared between callers
 * and the timer thread, so every access synchronizes on the map. startTimer cancels any earlier
 * task before it schedules a new one. flagPaused goes true on stop or restart and back to false
 * after the next tick.
 */
package unnamed

import com.bravovel.freshstore.bean.TimeEvent

import org.greenrobot.eventbus.EventBus
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

object CountdownRegistry{

    private val counters = HashMap<String,Int>()
    private var flagPaused: Boolean = false
    private var tickTask: TimerTask? = null

    fun startCounter(key : String){
        synchronized(counters) { counters[key] = 0 }
    }

    fun setCounter(key : String	, i : Int ){
        synchronized(counters) { counters[key] = i }
    }

    fun stopAndClear(){
        if(tickTask!=null) tickTask!!.cancel()
        synchronized(counters) { counters.clear() }
        flagPaused =true
    }

    fun getCounter(key : String):Int{
        // A key that was never set, or was removed or cleared, reads as -1, so callers can tell it
        // apart from a counter that started at 0.
        return synchronized(counters) { counters[key] ?: -1 }
    }

    fun removeCounter(key : String){
        synchronized(counters) { counters.remove(key) }
    }

    fun startTimer(){
        if(tickTask!=null) tickTask!!.cancel()
        tickTask = null
        flagPaused =true
        if (tickTask == null) {
            tickTask = TickTask()
            // A delay of 0 makes the first tick run at once; after that it runs every 1000 ms, so
            // a counter set to 0 reads 1 right after starting.
            Timer().scheduleAtFixedRate(tickTask, 0, 1000)
        }
    }

    class TickTask : TimerTask() {
        override fun run() {
            // advances every counter by one on each tick
            synchronized(counters) {
                for ((k,v) in counters) {

                    // Replacing the value of a key that already exists is not a structural change
                    // to the HashMap, so the loop keeps iterating.
                    counters[k] = v +1
                }
            }
            flagPaused = false
            EventBus.getDefault().post(TimeEvent())
        }
    }
}
