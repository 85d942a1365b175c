/*
 * Abstract base for animators over a fixed number of points, holding two floats and one color per
 * point plus a controller set with setOwner; the concrete lifecycle steps are left to subclasses.
 */
package unnamed;

import android.animation.Animator;

public abstract class PointsAnimator<T extends Animator> {
    public final int[] colors;
    public final float[] points;
    public AnimationController owner;

    public PointsAnimator(int count) {
        // Two slots per point, so a count of 3 gives points length 6 and colors length 3.
        this.points = new float[count * 2];
        this.colors = new int[count];
    }

    public abstract void prepare();

    public void setOwner(@NonNull AnimationController owner) {
        this.owner = owner;
    }

    // Offset of index from count, as a share of total.
    public float fraction(int index, int count, int total) {
        // For index 5, count 2 and total 10 this returns 0.3; a total of zero yields Infinity or
        // NaN from float division.
        return (float) (index - count) / total;
    }

    public abstract void reset();

    public abstract void applyState(@NonNull AnimationNotifier.AnimationCallback callback);

    public abstract void stop();

    public abstract void pause();

    public abstract void release();
}
