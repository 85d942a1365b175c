package unnamed;

import android.widget.SeekBar;

/** A value object for events on {@link SeekBar}. */
@AutoValue
public abstract class SeekBarEvents extends SeekBarEvent {
   /**
    * The result must be used; it is the observable built for this view.
    */
   @CheckResult @NonNull
   public static SeekBarEvents create(@NonNull SeekBar view) {
      return new SeekBarEventObservable(view);
   }
}
