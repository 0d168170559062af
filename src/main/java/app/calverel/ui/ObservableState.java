package app.calverel.ui;

import androidx.databinding.i_2;

/**
 * All three fields are final, so each reference stays the same for the lifetime of the object.
 */
public class ObservableState extends androidx.databinding.a_2 {
    public final i_2 first = new i_2();
    public final i_2 second = new i_2();
    public final i_2 third = new i_2();
}
