/*
 * Tracks two touch pointers and reports how far the line between them turned since the previous
 * move event. onTouchEvent records pointer indices and positions on down events. On each move with
 * both pointers tracked, it computes the signed change in degrees, stores it in angle, calls the
 * listener, then saves the new positions as the baseline for the next move. Lifting a pointer
 * clears its index, which stops reporting until both pointers are tracked again.
 */
package unnamed;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

public class RotationGestureDetector {

    public interface OnRotationListener {
        boolean onRotate(RotationGestureDetector detector);
    }

    public static class SimpleOnRotationListener implements OnRotationListener {
        @Override
        public boolean onRotate(RotationGestureDetector detector) {
            return false;
        }
    }

    public OnRotationListener listener;
    public float previousFirstX;
    public float previousFirstY;
    public float previousSecondX;
    public float previousSecondY;
    /**
     * Set by each down event, so the next move only seeds positions and reports 0; later deltas
     * use positions read during moves.
     */
    public boolean justStarted;
    /**
     * Same value findPointerIndex returns for an unknown pointer id; here it marks a pointer that
     * is not tracked.
     */
    public static final int INVALID_POINTER_INDEX = -1;
    public int firstPointerIndex;
    public int secondPointerIndex;
    /**
     * Change over the last move only, not a running total; written as a side effect of
     * normalizeAngleDelta and read through getAngle.
     */
    public float angle;

    public RotationGestureDetector(OnRotationListener listener) {
        this.listener = listener;
        firstPointerIndex = INVALID_POINTER_INDEX;
        secondPointerIndex = INVALID_POINTER_INDEX;
    }

    public final float computeAngle(float previousSx, float previousSy, float previousFx, float previousFy,
                                    float newSx, float newSy, float newFx, float newFy) {
        // Direction of the vector from the first pointer to the second, in degrees between -180
        // and 180 as atan2 yields.
        float previous = (float) Math.toDegrees((float) Math.atan2(previousSy - previousFy, previousSx - previousFx));
        float newAngle = (float) Math.toDegrees((float) Math.atan2(newSy - newFy, newSx - newFx));

        return normalizeAngleDelta(previous, newAngle);
    }

    public final float normalizeAngleDelta(float previousAngle, float newAngle) {
        // The modulo keeps inputs beyond one turn in range, and the wrap picks the shorter
        // direction; for example, previous 170 and new -170 give -340, plus 360 is 20.
        angle = (newAngle % 360) - (previousAngle % 360);
        if (angle < -180.f) {
            angle += 360.0f;
        } else if (angle > 180.f) {
            angle -= 360.0f;
        }

        return angle;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                previousFirstX = event.getX();
                previousFirstY = event.getY();
                firstPointerIndex = event.findPointerIndex(event.getPointerId(0));
                angle = 0;
                justStarted = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                previousSecondX = event.getX();
                previousSecondY = event.getY();
                // A third finger replaces the tracked second pointer with the newest one.
                secondPointerIndex =
                        event.findPointerIndex(event.getPointerId(event.getActionIndex()));
                angle = 0;
                justStarted = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // Indices recorded at the down events are reused here; the count check keeps getX
                // in range, for example index 1 needs at least two pointers.
                if (firstPointerIndex != INVALID_POINTER_INDEX
                        && secondPointerIndex != INVALID_POINTER_INDEX
                        && event.getPointerCount() > secondPointerIndex) {
                    float nfx = event.getX(firstPointerIndex);
                    float nfy = event.getY(firstPointerIndex);
                    float nsx = event.getX(secondPointerIndex);
                    float nsy = event.getY(secondPointerIndex);
                    if (justStarted) {
                        angle = 0;
                        justStarted = false;
                    } else {
                        computeAngle(previousSecondX, previousSecondY, previousFirstX, previousFirstY, nsx, nsy, nfx, nfy);
                    }

                    if (listener != null) {
                        // Called on every tracked move, including the first one with angle 0; the
                        // delta is read through getAngle.
                        listener.onRotate(this);
                    }
                    // Saving these positions makes the next delta relative to this event, not to
                    // the gesture's start.
                    previousFirstX = nfx;
                    previousFirstY = nfy;
                    previousSecondX = nsx;
                    previousSecondY = nsy;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:

                // Any non-primary pointer lifting stops tracking, and moves are ignored until the
                // next pointer down.
                secondPointerIndex = INVALID_POINTER_INDEX;

                break;

            case MotionEvent.ACTION_UP:

                firstPointerIndex = INVALID_POINTER_INDEX;

                break;
        }

        // Every event is reported as consumed, whatever its action.
        return true;
    }

}
