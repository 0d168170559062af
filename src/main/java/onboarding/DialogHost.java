package onboarding;

/**
 * Hosts of onboarding and camera dialogs.
 */
public interface DialogHost {
    /**
     * Told when a dialog that leads on to the next step is dismissed.
     */
    interface DismissListener {
        void onNext();
    }
}
